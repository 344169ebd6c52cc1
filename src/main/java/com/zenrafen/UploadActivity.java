/*
 * Wraps the context with Calligraphy's font wrapper and shows the upload layout; the
 * UploadFragment is added only on first creation, because on recreation the fragment manager
 * restores the existing one and a second add would stack a copy.
 */
package com.zenrafen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts UploadFragment, the photo picker for the selected contact.
 */
public class UploadActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.upload_container, new UploadFragment())
                    .commit();
        }
    }
}
