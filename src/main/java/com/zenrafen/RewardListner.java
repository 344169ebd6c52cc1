/*
 * Callback pair for an async call: a string on success, a Volley error on failure.
 */
package com.zenrafen;

import com.android.volley.VolleyError;

public interface RewardListner {

    public void onSucess(String result);

    public void onError(VolleyError error);
}
