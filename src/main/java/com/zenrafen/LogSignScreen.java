/*
 * Shows the welcome screen with a two-style "SIGN IN" prompt and buttons that open the sign-up or
 * login screen. When launched with extras, the views fade in after a delay; otherwise they appear
 * at once. Back sends the task to the background instead of closing this screen.
 */
package com.zenrafen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.util.Methods;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LogSignScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_sign_screen);

        TextView tv = findViewById(R.id.logsigntextview3);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Lato-Italic.ttf");
        final Typeface font_regular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        // Indices 0 to 17 cover "Have an account? " including its trailing space, and 17 to 24
        // cover "SIGN IN" up to the end. Changing this text means changing all four span ranges.
        String s = "Have an account? SIGN IN";
        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
//For italic
        ssb.setSpan(
                new CustomTypefaceSpan("", font),
                0, // start
                17, // end
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        );
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#8d8a8a")), 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
//For regular
        ssb.setSpan(
                new CustomTypefaceSpan("", font_regular),
                17, // start
                24, // end
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        );
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#008FC8")), 17, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);

        // With extras present, each view animates to full opacity over 1500 ms, starting 2000 ms
        // after creation; with no extras, the same six views are made fully opaque at once.
        if (getIntent().getExtras() != null) {
            // The no-argument Handler posts to the looper of the thread running onCreate, so the
            // animations start on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.welcomttext).animate().alpha(1f)
                            .setDuration(1500);
                    findViewById(R.id.logsigntextview).animate().alpha(1f)
                            .setDuration(1500);
                    findViewById(R.id.logsigntextview2).animate().alpha(1f)
                            .setDuration(1500);
                    findViewById(R.id.spalashimage).animate().alpha(1f)
                            .setDuration(1500);
                    findViewById(R.id.logsignbtn).animate().alpha(1f)
                            .setDuration(1500);
                    findViewById(R.id.logsigntextview3).animate().alpha(1f)
                            .setDuration(1500);
                }

            }, 2000);
        } else {
            findViewById(R.id.welcomttext).setAlpha(1f);
            findViewById(R.id.logsigntextview).setAlpha(1f);
            findViewById(R.id.logsigntextview2).setAlpha(1f);
            findViewById(R.id.spalashimage).setAlpha(1f);
            findViewById(R.id.logsignbtn).setAlpha(1f);
            findViewById(R.id.logsigntextview3).setAlpha(1f);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Public with a single View parameter, the signature an XML onClick handler needs.
     */
    public void signUpClick(View view) {
        Methods.avoidDoubleClicks(view);

        Intent i = new Intent(this, SignupScreen.class);
        // This screen is not finished here, so leaving the sign-up screen returns to it.
        i.putExtra("key","value");
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Moves the whole task to the background instead of finishing, so back never closes this
        // screen.
        moveTaskToBack(true);
    }



    public void loginClick(View view) {
        Intent i = new Intent(this, LoginScreen.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        // Finishing here removes this screen from the back stack, unlike the sign-up path, so back
        // from login does not return to it.
        finish();
    }
}
