/*
 * Caches the host activity, cast to ReturnAddressListActivity in onCreate, so subclasses' view
 * callbacks can reach it; any other host fails the cast.
 */
package com.zenrafen.returnaddress;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseReturnFragment extends Fragment {
    public ReturnAddressListActivity rActivity;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rActivity = (ReturnAddressListActivity)getActivity();
    }

}
