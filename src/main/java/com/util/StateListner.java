package com.util;

import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * Answer of AppData.getAllState: the state list, or the error that kept it from loading.
 */
public interface StateListner {

    void onSucess(ArrayList<StateCodeandNameBean> stateList);

    void onError(VolleyError error);
}
