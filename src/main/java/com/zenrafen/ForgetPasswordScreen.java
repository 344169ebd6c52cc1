/*
 * Asks for an email address, checks it with GeneralManager.validate and posts it to
 * ApiNames.FORGOT_URL to request a password reset. sendEmailWs shows a blocking progress dialog
 * and queues the request on AppData's queue. Its callbacks close that dialog and show one alert. A
 * success reply gets a message whose OK opens LoginScreen, a reply that is not a success or cannot
 * be parsed gets an invalid-email message, and any Volley error gets a network message.
 */
package com.zenrafen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.util.ApiNames;
import com.util.GeneralManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ForgetPasswordScreen extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to this
        // screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    private EditText For_email;
    private String Email_forget;
    private Toolbar mToolbar;
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newforgetpassword);
        For_email = findViewById(R.id.forget_email);
    }

    /*
    Click on Submit btn.
*/
    public void forgetSubmitClick(View v) {
        // Empty input and input rejected by GeneralManager.validate get the same error text on the
        // field, and only input that passes both checks reaches the server.
        Email_forget = For_email.getText().toString();
        Log.e("Email", "" + Email_forget);
        if (Email_forget.isEmpty()) {
            For_email.setError("Please enter a valid email id");
            For_email.setFocusable(true);
        } else if (!GeneralManager.validate(Email_forget)) {
            For_email.setError("Please enter a valid email id");
            For_email.setFocusable(true);
        } else {


            sendEmailWs(Email_forget);
        }
    }

    /**
     * Sends one POST with the address as form field EMAIL and reports the outcome in dialogs; the
     * final parameter lets the anonymous getParams below capture it.
     */
    private void sendEmailWs(final String email_forget) {

        // The last two arguments make the dialog non-indeterminate and non-cancelable, so the user
        // cannot dismiss it while the request runs. The dim-behind flag is then cleared so the
        // screen behind stays undimmed.
        final ProgressDialog pd = ProgressDialog.show(ForgetPasswordScreen.this, "", "loading", false, false);
        if(pd!=null&&pd.getWindow()!=null){
            pd.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);}

        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiNames.FORGOT_URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before anything else. Each later dismiss is guarded
                        // by isShowing, so repeating it in the branches below does nothing once it
                        // is closed.
                        if(pd!=null&&pd.isShowing()&&pd.getWindow()!=null){
                            pd.dismiss();}
                        Log.e("response",""+response);
                        try{
                            JSONObject jsonObject=new JSONObject(response);
                            // Only an exact, case-sensitive "T" counts as success; any other value
                            // falls to the invalid-email alert.
                            if(jsonObject.getString("success").equals("T")){
                                if(pd!=null&&pd.isShowing()&&pd.getWindow()!=null){
                                    pd.dismiss();}
                                AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPasswordScreen.this);
                                // The alert cannot be cancelled, so OK is the only way out. OK
                                // opens LoginScreen without finishing this screen, which stays on
                                // the back stack.
                                builder.setMessage("Please check your email for new password")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id)
                                            {
                                                Intent intent = new Intent(ForgetPasswordScreen.this, LoginScreen.class);
                                                startActivity(intent);

                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                            else{
                                if(pd!=null&&pd.isShowing()&&pd.getWindow()!=null){
                                    pd.dismiss();}
                                AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPasswordScreen.this);
                                // An unsuccessful reply is reported as an invalid email whatever
                                // the server's reason was.
                                builder.setMessage("Enter Valid Email!")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id)
                                            {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                if(alert.getWindow()!=null){
                                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);}
                                alert.show();
                            }
                        }catch (Exception e){
                            if(pd!=null&&pd.isShowing()&&pd.getWindow()!=null){
                                pd.dismiss();}
                            AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPasswordScreen.this);
                            builder.setMessage("Enter Valid Email!")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id)
                                        {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            if(alert.getWindow()!=null){
                                alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);}
                            alert.show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley reports timeouts, missing connectivity and error status codes
                        // through this listener, and all of them show the same network message.
                        if(pd!=null&&pd.isShowing()&&pd.getWindow()!=null){
                            pd.dismiss();}
                        AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPasswordScreen.this);
                        builder.setMessage("No network available!")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        if(alert.getWindow()!=null){
                            alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);}
                        alert.show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // For a POST StringRequest, Volley sends this map as the form-encoded request
                // body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("EMAIL", email_forget);
                return params;
            }
        };

        // One attempt with a 30-second timeout and no retries; the dialog stays up until one of
        // the two listeners runs.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppData.getInstance().getRequestQueue().add(postRequest);
    }


    /**
     * Click handler for the back control; it closes the screen like the back key.
     */
    public void backpress(View v) {
        finish();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
}
