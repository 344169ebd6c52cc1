/*
 * Offers a choice between the guided tour and skipping it. Each onCreate records Take_tour as
 * "True" in the MyPrefs preferences. The Tour button opens How_its_work and Skip opens TourScreen.
 * Both back press and backpress send the whole task to the background instead of finishing this
 * screen.
 */
package com.Fentefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.zenrafen.R;
import com.zenrafen.TourScreen;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Take_a_Tour  extends AppCompatActivity {
    Button Skip,Tour;
    SharedPreferences sharedpreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newtaketour1);



        Tour = findViewById(R.id.tour);
        Skip = findViewById(R.id.skip);
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("Take_tour", "True");
         // commit writes synchronously, so the flag is stored before this method goes on to wire
         // the buttons.
         editor.commit();
        Tour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Take_a_Tour.this,How_its_work.class);
                // This activity stays on the back stack, so finishing How_its_work returns here.
                startActivity(intent);

            }
        });
        Skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Take_a_Tour.this,TourScreen.class);
                // Skipping also leaves this screen underneath TourScreen.
                startActivity(intent);

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void backpress(View v)
    {
        moveTaskToBack(true);
    }
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
