package com.zenrafen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.util.SessionManager;

/**
 * The launcher: routes to the main screen when signed in, else to the sign-in choice. Notification
 * taps arrive here too (extras ISFROMNOTI, ISAPPOPEN) and are handed on.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Read by the push service: when set, a push is only broadcast in-app. This launcher routes at
     * once and is never in front, so it leaves the flag unset.
     */
    public static boolean isInForeGroundActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
