/*
 * Shows three photo-bundle prices read from the stored session values, and a support button that
 * opens an email chooser with the recipient and subject already filled in.
 */
package com.zenrafen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.util.SessionManager;

public class Fragment_Pricing extends Fragment {

    private TextView photo5 ,photo10, photo20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SessionManager session = new SessionManager(getActivity());

        View rootView = inflater.inflate(R.layout.fragment__pricing, container, false);

        photo5 = rootView.findViewById(R.id.photo5);
        photo10 = rootView.findViewById(R.id.photo10);
        photo20 = rootView.findViewById(R.id.photo20);

        // The prices come from SessionManager as stored; each one is placed after a "$" with no
        // formatting, so a value of "4.99" shows as "5 photos for $4.99".
        photo5.setText("5 photos for $"+session.getPricing4to5());
        photo10.setText("10 photos for $"+session.getPricing6to10());
        photo20.setText("20 photos for $"+session.getPricing11to23());

        rootView.findViewById(R.id.customersupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_SENDTO with a bare "mailto:" URI restricts the chooser to apps that
                // handle email; the recipient and subject are passed as extras.
                Intent Email = new Intent(Intent.ACTION_SENDTO);
                Email.setData(Uri.parse("mailto:"));

                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                Email.putExtra(Intent.EXTRA_SUBJECT, "support/feedback");

                startActivity(Intent.createChooser(Email, "Email via..."));
            }
        });

        return rootView;
    }
}
