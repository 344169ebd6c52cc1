/*
 * Shows the user's referral promo code and gives several ways to pass it on: copy it to the
 * clipboard, send it by SMS, send it by email, or share it through any app the user picks. The
 * code is read once from SessionManager in onCreateView. The SMS and email texts read the code
 * view when clicked, while the social-media text is built once during setup. Tapping the detail
 * text opens an information dialog whose text comes from a string resource.
 */
package com.zenrafen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.util.SessionManager;

public class Fragment_freephoto extends Fragment {
    /**
     * Buttons that start the SMS invite and the email invite.
     */
    private Button btnInvitetext, btnInviteEmail;
    /**
     * promoCodeTxt holds the promo code and is also where each invite message reads it from.
     */
    private TextView getfreephotos,txtshareOnSocialMedia, promoCodeTxt, detailtextview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View freephotoview = inflater.inflate(R.layout.fragment_freephoto, container, false);

        promoCodeTxt = freephotoview.findViewById(R.id.promotext);
        // Making the text selectable lets the user long-press and select the code, in addition to
        // the tap-to-copy below.
        promoCodeTxt.setTextIsSelectable(true);
        detailtextview = freephotoview.findViewById(R.id.detailtextview);
        detailtextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Refer a friend!");
                // With setCancelable(true), back or an outside tap also closes the dialog; OK
                // cancels it explicitly.
                builder.setMessage(R.string.aleart).setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                         dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                if(alert.getWindow()!=null){
                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                alert.show();
                TextView tv1 = alert.findViewById(android.R.id.message);
                // The dialog's message view exists only after show(), so the text size of 15 (sp
                // by default) can only be applied after showing.
                tv1.setTextSize(15);
            }
        });

        SessionManager sessionManager = new SessionManager(getActivity());

        btnInvitetext = freephotoview.findViewById(R.id.btnTextInvite);
        btnInviteEmail = freephotoview.findViewById(R.id.btnEmailInvite);
        txtshareOnSocialMedia = freephotoview.findViewById(R.id.shareonSocialMedia);

        promoCodeTxt.setText(sessionManager.getPromocode());
        promoCodeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gets a handle to the clipboard service.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Puts the promo code on the clipboard
                clipboard.setText((promoCodeTxt.getText()));
                Toast.makeText(getActivity(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        // Built once when the view is created, so it captures the promo code as shown at that
        // moment. It is used only by the social-media share.
        final String message = "Download the Photobridge- The Easy Way to Send Photos to Inmates. Use referral code " + promoCodeTxt.getText().toString() + " & get up to 5 photos free on your first order: https://short.example/abc123";

        btnInvitetext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sendIntent;
                // An ACTION_VIEW intent on a bare "sms:" URI opens a messaging app, and the
                // "sms_body" extra pre-fills the message text.
                sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra("sms_body", "Your first Photobridge order is FREE (up to 5 photos) with promo code '" + promoCodeTxt.getText().toString()
                        + "'. Enjoy! Download the app: https://www.photobridge.example" + "\n" + "\n" + "Photobridge- The \"Photos-to-Prison\" app");
                // If no installed app handles the intent, startActivity throws
                // ActivityNotFoundException, and the user is told instead.
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "No messaging app found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnInviteEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent;
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setData(Uri.parse("mailto:"));
                sendIntent.setType("text/plain");
                // The subject and body go in standard extras that email and share targets read;
                // the body embeds the current promo code.
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Here's a free order on Photobridge");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Send photos to your incarcerated loved one today!"+"\n"+"\n"+"I'm giving you a FREE order on the Photobridge app (up to 5 photos). To redeem, download the app and enter code '" +promoCodeTxt.getText().toString()+ "'. Enjoy!" +" \n"+ "Get more info at www.photobridge.example"+"\n"+"\n"+"Photobridge- The \"Photos-to-Prison\" app" );
                startActivity(sendIntent);
            }
        });

                txtshareOnSocialMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setData(Uri.parse("mailto:"));
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Download the latest app");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                // Wrapping the intent in createChooser shows the "Send Email" picker every time
                // instead of reusing a default app.
                startActivity(Intent.createChooser(sendIntent, "Send Email"));
            }
        });
        return freephotoview;
    }
}
