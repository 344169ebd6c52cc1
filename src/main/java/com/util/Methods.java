package com.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;

public class Methods {

    /** Disables the view for a second so a double tap does not run its action twice. */
    public static void avoidDoubleClicks(final View view) {
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    public static String App_Version(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
