package com.zenrafen;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric finishes only the caller on finishAffinity(); the phone also finishes the screens
 * below it in the task. This shadow tells the driver, which then does the same.
 */
@Implements(Activity.class)
public class ShadowAffinityActivity extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void finishAffinity() {
        super.finishAffinity();
        Driver.AFFINITY_FINISHED.add(activity);
    }
}
