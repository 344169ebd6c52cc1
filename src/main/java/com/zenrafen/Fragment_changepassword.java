/*
 * Lets a signed-in user set a new password. The submit listener checks the two fields in a fixed
 * order; only when every check passes does changePassword post the user id, email and new password
 * to the password endpoint through the shared Volley queue. The views, the progress dialog and the
 * SessionManager are all bound in onCreateView, and the click listener and the response callbacks
 * use them later, so changePassword depends on onCreateView having run first. The server's JSON
 * reply decides what happens next: either the fields are cleared and the screen is left, or the
 * returned message is shown. A reply that cannot be parsed and a network failure each get their
 * own notice.
 */
package com.zenrafen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.util.ApiNames;
import com.util.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Fragment_changepassword extends Fragment {

    /**
     * Field for the new password; its text is what gets sent when every check passes.
     */
    private EditText Change_password;
    /**
     * Confirmation field; it is only compared with the new password and is never sent.
     */
    private EditText Change_confirm;
    private Button submit;
    private SessionManager sessionManager;
    /**
     * Progress dialog shown for the life of one request; both the success callback and the error
     * callback dismiss it first.
     */
    private ProgressDialog prgDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_changepassword, container, false);
        Change_password = rootview.findViewById(R.id.newpassword);
        prgDialog = new ProgressDialog(getActivity());
        prgDialog.setMessage("Loading....");
        // Making the dialog non-cancelable keeps the user from backing out of it while the request
        // is still pending.
        prgDialog.setCancelable(false);
        if(prgDialog.getWindow()!=null){
            // Clearing FLAG_DIM_BEHIND keeps the form visible and undimmed behind the dialog.
            prgDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        Change_confirm = rootview.findViewById(R.id.confirmpassword);
        submit = rootview.findViewById(R.id.submitbtn);
        sessionManager = new SessionManager(getActivity());
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String new_pas = Change_password.getText().toString();
                String confirmpas = Change_confirm.getText().toString();

                // The checks run in order, and the first one that fails sets an error on its field
                // and moves focus there, which skips the rest. For example, a new password of
                // "abc" with an empty confirmation reports the 3 < 8 length error on the first
                // field, not the empty confirmation.
                if (new_pas.isEmpty()) {
                    Change_password.setError("Please enter a password");
                    Change_password.requestFocus();
                } else if (new_pas.length() < 8) {
                    Change_password.setError("Please enter minimum 8 characters");
                    Change_password.requestFocus();
                } else if (confirmpas.isEmpty()) {

                    Change_confirm.setError("Please enter a password");
                    Change_confirm.requestFocus();
                } else if (confirmpas.length() < 8) {
                    Change_confirm.setError("Please enter minimum 8 characters");
                    Change_confirm.requestFocus();
                } else if (!new_pas.equals(confirmpas)) {
                    Change_confirm.setError("Your password do not match");
                    Change_confirm.requestFocus();

                } else {
                    // The id and email are read from the session at click time and passed through
                    // unchanged to become request parameters.
                    String loginid = sessionManager.getloginid();
                    String loginemail = sessionManager.getLoginemail();

                     changePassword(loginid,loginemail,new_pas);
                }
            }
        });
        return rootview;
    }

           /**
            * Shows the progress dialog, queues the POST and returns at once; the outcome arrives
            * later in the listener or the error listener on the main thread, which is why those
            * callbacks can touch the views.
            */
           private void changePassword(String loginid,String loginemail,String new_pas){
           prgDialog.show();
           StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiNames.PASSWORD_URL,
                   new Response.Listener<String>() {
                       @Override
                       public void onResponse(String response) {
                           prgDialog.dismiss();
                           Log.e("respone", "" + response);
                           try {
                               // getString throws JSONException when "success" or "message" is
                               // missing, and the catch below turns that into a generic error
                               // dialog.
                               JSONObject result = new JSONObject(response);
                               String success = result.getString("success");
                               String errormessage = result.getString("message");
                               // Only "T" counts as success. Any other value leaves the fields
                               // filled and shows the server's message.
                               if (success.equals("T")) {
                                   // The fields are emptied before the confirmation appears, so
                                   // the entered password is no longer on screen.
                                   Change_confirm.setText("");
                                   Change_password.setText("");
                                   AlertDialog alertDialog = new AlertDialog.Builder(
                                           getActivity()).create();

                                   alertDialog.setMessage(errormessage);

                                   alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           dialog.dismiss();
                                           // Pressing OK dismisses the dialog and asks the host
                                           // activity to go back, which leaves this screen.
                                           getActivity().onBackPressed();

                                       }
                                   });
                                   if(alertDialog.getWindow()!=null){
                                       alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                   }
                                   alertDialog.show();
                               } else {
                                   AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                   alertDialog.setMessage(errormessage);
                                   alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           dialog.dismiss();
                                       }
                                   });
                                   alertDialog.show();
                               }

                           } catch (Exception e) {
                               // A reply that is not valid JSON, or that lacks one of the keys,
                               // ends up here. The progress dialog has already been dismissed at
                               // the top of onResponse.
                               AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                               alertDialog.setTitle("Error");
                               alertDialog.setMessage("Enter valid password");

                               alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       dialog.dismiss();

                                   }
                               });
                               if(alertDialog.getWindow()!=null){
                                   alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                               }
                               alertDialog.show();
                               e.printStackTrace();
                           }
                       }
                   }, new Response.ErrorListener() {
               @Override
               public void onErrorResponse(VolleyError error) {
                   // Volley calls this for a failure with no usable response, such as a timeout, a
                   // lost connection or an HTTP error status.
                   prgDialog.dismiss();
                   Toast.makeText(getActivity(),"network error",Toast.LENGTH_SHORT).show();
               }
           }
           ) {
               @Override
               protected Map<String, String> getParams() throws AuthFailureError {
                   Map<String, String> params = new HashMap<>();
                   params.put("USER_ID", loginid);
                   params.put("EMAIL", loginemail);
                   params.put("NEW_PASSWORD", new_pas);
                   return params;
               }
           };
           // The request has a 30000 ms timeout and 0 retries, so it is sent exactly once. With no
           // retries the 1.0 backoff multiplier never applies, and a timeout goes straight to the
           // error listener.
           stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                                    0,
                                    1.0F));
                   // The request goes on the app-wide queue held by AppData, which runs it off the
                   // main thread.
                   AppData.getInstance().getRequestQueue().add(stringRequest);
               }
}
