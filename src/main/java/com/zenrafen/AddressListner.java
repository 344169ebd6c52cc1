/*
 * Callback for AppData's contact requests: on success it gets two strings and the parsed contacts,
 * and on failure it gets a VolleyError.
 */
package com.zenrafen;

import com.android.volley.VolleyError;
import com.util.AddressDetail;

import java.util.ArrayList;

/** Answer of AppData.findaddress and AppData.GetandAddPelipalContact. */
public interface AddressListner {

    public void onSucess(String response, String message, ArrayList<AddressDetail> addressDetails);

    public void onError(VolleyError error);
}
