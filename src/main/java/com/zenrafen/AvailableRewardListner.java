/*
 * Callback for a rewards request: the reward list on success, or the Volley error.
 */
package com.zenrafen;

import com.android.volley.VolleyError;

import com.util.RewardModel;

import java.util.ArrayList;

public interface AvailableRewardListner {

    public void onSucess(ArrayList<RewardModel> arrayList);

    public void onError(VolleyError error);
}
