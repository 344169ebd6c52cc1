package com.zenrafen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.util.ApiNames;
import com.util.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher, a splash: fetches the home screen's banners into the session, then routes to the
 * main screen when signed in, else to the sign-in choice. Notification taps arrive here too
 * (extras ISFROMNOTI, ISAPPOPEN) and are handed on.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Read by the push service: when set, a push is only broadcast in-app. This launcher routes as
     * soon as the banners are in and leaves the flag unset.
     */
    public static boolean isInForeGroundActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an answer the banners kept from the last start stay.
        StringRequest request = new StringRequest(Request.Method.GET, ApiNames.HOME_BANNER_URL, response -> {
            try {
                JSONObject reply = new JSONObject(response);
                if (reply.getString("success").equals("T")) {
                    new SessionManager(this).sethomeBanner(reply.getJSONArray("data").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            route();
        }, error -> route());
        AppData.getInstance().getRequestQueue().add(request);
    }

    private void route() {
        if (isFinishing()) return;
        Intent next;
        if (new SessionManager(this).isLogin()) {
            next = new Intent(this, MainScreen.class);
            if (getIntent().getExtras() != null) next.putExtras(getIntent().getExtras());
        } else {
            next = new Intent(this, LogSignScreen.class);
            // Any extra makes the sign-in choice fade in, as a splash does.
            next.putExtra("fromsplash", true);
        }
        startActivity(next);
        finish();
    }
}
