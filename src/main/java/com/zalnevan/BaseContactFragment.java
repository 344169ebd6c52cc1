package com.zalnevan;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenrafen.ContactActivity;

public class BaseContactFragment extends Fragment {

    public ContactActivity cActivity;

    /**
     * Called when an instance of that class is initially created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ContactActivity or this cast throws; the field stays null until
        // onCreate runs.
        cActivity = (ContactActivity) getActivity();
    }
}
