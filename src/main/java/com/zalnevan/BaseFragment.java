package com.zalnevan;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenrafen.MainScreen;

public class BaseFragment extends Fragment {

    public MainScreen mainScreen;

    /**
     * Called when an instance of that class is initially created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainScreen or this cast throws; it is null before onCreate.
        mainScreen = (MainScreen) getActivity();
    }

}
