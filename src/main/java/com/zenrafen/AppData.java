package com.zenrafen;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;
import com.syleZo.MyNotificationOpenedHandler;

import java.security.MessageDigest;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: one request queue, the backend's base URL (the "api_host" setting, or the
 * zenrafen.host system property where a run points it elsewhere), fonts, push set-up and the caches
 * the screens share.
 */
public class AppData extends Application {

    public static Context context;
    public static String host = "";
    public static String draveMexApiKey = "";
    public static String rewardresponse = "";

    private static AppData instance;
    private RequestQueue requestQueue;
    /** Set while an upload-finished notification is showing. */
    private boolean notificationActive;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        host = System.getProperty("zenrafen.host", getString(R.string.api_host));
        draveMexApiKey = getString(R.string.dravemex_api_key);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Lato-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();
    }

    public static synchronized AppData getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /** Removes the upload-finished notification (id 108) once the user is back. */
    public void cacelnotification() {
        if (notificationActive) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(108);
            notificationActive = false;
        }
    }

    public void activenotification() {
        notificationActive = true;
    }

    /** Logs the signing key hash that Facebook log-in asks to be registered. */
    public static void getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null) return;
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyBoardFromView(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
