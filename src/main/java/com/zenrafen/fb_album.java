package com.zenrafen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class fb_album extends AppCompatActivity
{
    protected void attachBaseContext(Context paramContext)
    {
        // Calligraphy must wrap the base context here for its fonts to apply to this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(paramContext));
    }

    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
    }
}
