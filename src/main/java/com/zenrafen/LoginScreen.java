/*
 * Signs a user in either with e-mail and password or through Facebook, then stores the account
 * data the server returns in a SessionManager and opens MainScreen. A password sign-in runs from
 * signInClick, which checks the fields, to loginUser, which posts them with device data through
 * the shared Volley queue held by AppData. A Facebook sign-in runs from FacebookLogin to a Graph
 * call for the profile, then to Facebook_check, which falls back to Fbinvokews to register the
 * account when the check response can't be read in full. The fb_ fields and the date strings set
 * in onCreate are shared state that the request bodies read later. onActivityResult must pass
 * results on to the CallbackManager, or the Facebook path never finishes.
 */
package com.zenrafen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.onesignal.OneSignal;
import com.util.ApiNames;
import com.util.AppConstant;
import com.util.GeneralManager;
import com.util.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Login activity; each public method taking a View is a click handler the layout refers to by
 * name.
 */
public class LoginScreen extends AppCompatActivity{

    private EditText email,password;
    /**
     * date and Join_date are formatted once in onCreate and reused by every request this screen
     * sends. The fb_ fields are filled by the Graph callback and read later by Facebook_check and
     * Fbinvokews.
     */
    private String loginid,date,fb_id,fb_name,fb_email,fb_profile,Join_date;
    /**
     * Written on each successful login; MainScreen and the rest of the app read the logged-in
     * state from here.
     */
    private SessionManager sessionManager;

    /**
     * Receives the Facebook login result forwarded from onActivityResult.
     */
    private CallbackManager callbackManager;
    /**
     * Declared but never assigned or read in this class.
     */
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    /**
     * Starts empty and is filled asynchronously by the OneSignal callback in loginUser.
     */
    String  player_id="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the two-part "Need an account? REGISTER HERE" label and prepares the Facebook SDK
        // and the login timestamps.
        setContentView(R.layout.newloginscreen1);
        TextView haveAccount=findViewById(R.id.haveaccount);
        Typeface italic = Typeface.createFromAsset(this.getResources().getAssets(),
                "fonts/Lato-Italic.ttf");
        Typeface regular = Typeface.createFromAsset(this.getResources().getAssets(),
                "fonts/Lato-Regular.ttf");
        SpannableStringBuilder str = new SpannableStringBuilder("Need an account? REGISTER HERE");
        // The first 17 characters, "Need an account? " with its trailing space, take the italic
        // face; 17 to 30 covers the 13 characters of "REGISTER HERE". The offsets must be updated
        // if the text changes.
        str.setSpan(new CustomTypefaceSpan("", italic), 0, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#676666")), 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new CustomTypefaceSpan("", regular), 17, 30, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#0092c4")), 17, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        haveAccount.setText(str);
        sessionManager=new SessionManager(this);
        // The SDK is initialised here, before FacebookLogin can run.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // The CallbackManager must exist before FacebookLogin registers a callback on it and
        // before onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        // The timestamp is taken when the screen is created, not when the user taps sign in, and
        // is sent as LOGINDATE and by Fbinvokews as JOINDATE.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = sdf.format(Calendar.getInstance().getTime());
        Log.e("date",date);
        email=findViewById(R.id.login_email);

        password=findViewById(R.id.login_password);

        // Join_date uses a readable format, for example "March 5, 2021, 04:30 PM" with a 12-hour
        // clock, and is sent only by Facebook_check as JOINDATE.
        SimpleDateFormat sdf1 = new SimpleDateFormat("MMMM d, yyyy, hh:mm a");
         Join_date = sdf1.format(Calendar.getInstance().getTime());


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to the inflated
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Opens the sign-up screen and finishes this one, so back from sign-up does not return here.
     */
    public  void RegisterClick(View view)
    {
        Intent intent=new Intent(LoginScreen.this,SignupScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();

    }
    /**
     * Opens password recovery without finishing, so back returns to this screen.
     */
    public  void forgetPasswordScreen(View view)
    {
        Intent intent=new Intent(LoginScreen.this,ForgetPasswordScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);


    }
    /**
     * Checks the fields in order and sends only when all checks pass. Empty or badly formed e-mail
     * marks the e-mail field; an empty password marks the password field. The first failure stops
     * the chain.
     */
    public void signInClick(View view)
    {

        String e_mail=email.getText().toString();
        String pass=password.getText().toString();
        // An empty e-mail is handled first, so GeneralManager.validate only ever sees a non-empty
        // string.
        if(e_mail.isEmpty())
        {
            email.setError("Please enter valid a email id");
            email.requestFocus();

        }
      else if(!GeneralManager.validate(e_mail))
        {
            email.setError("Please enter valid a email id");
            email.requestFocus();

        }
        else if(pass.isEmpty())
        {
            password.setError("Please enter a password");
            password.setFocusable(true);
        }else

        {
            loginUser(e_mail,pass);
        }

    }
    /**
     * Posts the credentials to LOGIN_URL. On success "T" it copies the reply fields into the
     * session and opens MainScreen; otherwise it shows the server's message, or a fixed message if
     * the reply can't be parsed.
     */
    private void loginUser(final String semail, final String spassword)
    {

        // The callback may fire after the request is built; getParams reads player_id when Volley
        // builds the body, so it may still hold its initial empty value.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerId, String registrationId) {
                player_id = playerId;

            }
        });

        // A non-cancelable dialog blocks input until one of the listeners dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "loading", false, false);
        if(progressDialog.getWindow() != null) {
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        StringRequest loginrequest = new StringRequest(Request.Method.POST, ApiNames.LOGIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null && progressDialog.isShowing()) {

                            if(progressDialog.getWindow() != null) {
                                progressDialog.dismiss();
                            }

                        }

                        Log.e("login_respone",""+response);
                        try {
                            // Any missing key or non-JSON body throws here or below and lands in
                            // the catch, which shows the generic invalid-credentials alert.
                            JSONObject jObj = new JSONObject(response);
                            String success = jObj.getString("success");
                            String es = jObj.getString("message");
                            // Only the exact string "T" counts as success; any other value takes
                            // the server-message branch.
                            if (success.equals("T")) {
                                String responseusername = jObj.getString("NAME");
                                String BraintreeID=jObj.getString("BRAINTREEID");
                                loginid=jObj.getString("ID");
                                String orderstatus=jObj.getString("order_status");
                                String phoneno=jObj.getString("PHONENUMBER");
                                String promocode=jObj.getString("PROMOCODE");
                                int photo_limit=jObj.getInt("photos_limit");
                                // The stored e-mail is the one the user typed, not a value from
                                // the reply.
                                String responseemail=semail;
                                 String responsejoindate = jObj.getString("JOINDATE");
                                sessionManager.setjoindate(responsejoindate);
                                sessionManager.setbraintree(BraintreeID);
                                sessionManager.setloginid(loginid);
                                sessionManager.setprofilepicture(jObj.getString("PROFILEIMAGE"));
                                sessionManager.setLoginemail(responseemail);
                                sessionManager.setLoginusername(responseusername);
                                sessionManager.setorderstatus(orderstatus);
                                sessionManager.setPhotolimit(photo_limit);
                                sessionManager.setpromocode(promocode);
                                sessionManager.setphone(phoneno);
                                // The login flag is set only after every other field is stored, so
                                // a getString failure above leaves the user logged out.
                                sessionManager.setIslogin(true);
                                // Reached with the progress dialog already dismissed at the top of
                                // onResponse.
                                openMainScreen();
                            }else{

                                if (progressDialog != null && progressDialog.isShowing()) {

                                    if(progressDialog.getWindow() != null) {
                                        progressDialog.dismiss();
                                    }

                                }
                                // The alert is not cancelable; only OK closes it, and the user
                                // stays on this screen.
                                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginScreen.this);
                                alertDialogBuilder.setMessage(es)
                                        .setCancelable(false).setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                final AlertDialog alertDialog = alertDialogBuilder.create();
                                if(alertDialog.getWindow() != null){
                                    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                }
                                alertDialog.show();

                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            if (progressDialog != null && progressDialog.isShowing()) {

                                if(progressDialog.getWindow() != null) {
                                    progressDialog.dismiss();
                                }

                            }
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginScreen.this);
                            alertDialogBuilder.setMessage("Enter valid email and password!!")
                                    .setCancelable(false).setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            if(alertDialog.getWindow() != null){
                                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            }
                            alertDialog.show();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure, including a timeout after 30 seconds, ends up here
                        // with a short toast.
                        if (progressDialog != null && progressDialog.isShowing()) {

                            if(progressDialog.getWindow() != null) {
                                progressDialog.dismiss();
                            }

                        }
                        Toast.makeText(LoginScreen.this, "network error", Toast.LENGTH_SHORT).show();
                    }
                }) {
            // Volley calls this when it builds the POST body, so the values of date and player_id
            // at that moment are sent.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> param = new HashMap<String, String>();
                Log.e("email="+semail,"Ip"+AppConstant.ip+"Logindate"+date+"token"+AppConstant.GCMTOKEN);
                param.put("EMAIL", semail);
                param.put("PASSWORD",spassword);
                param.put("DEVICE","Android");
                param.put("IP",AppConstant.ip);
                param.put("LOGINDATE",date);
                param.put("ANDROID_TOKEN", AppConstant.GCMTOKEN);
                // Holds an empty string if the OneSignal callback has not run yet.
                param.put("ANDROID_PLAYERID",player_id);

                return param;
            }

            // Runs before onErrorResponse, so the dialog may already be dismissed when that
            // listener checks it.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Use the server's error body as the error message, if there is one
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    // The raw response bytes become the message, so the toast below shows the
                    // server's error body as text.
                    VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                    volleyError = error;

                    try {
                        Toast.makeText(LoginScreen.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return super.parseNetworkError(volleyError);
            }


        };

        // 30-second timeout and zero retries, so a failed login is reported once and never sent
        // twice.
        loginrequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppData.getInstance().getRequestQueue().add(loginrequest);
    }
    public void backpress(View view)
    {


        onBackPressed();

    }
    /**
     * Adds nothing to the default back behaviour; backpress routes the layout's back button
     * through it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Starts the Facebook login and registers the callback that handles its result. The result
     * arrives through onActivityResult, which forwards it to callbackManager.
     */
    public void FacebookLogin(View view)
    {
        // Requests the email, user_photos and public_profile read permissions; the user may still
        // decline e-mail, which the Graph callback handles.
        LoginManager.getInstance().logInWithReadPermissions(LoginScreen.this, Arrays.asList("email", "user_photos", "public_profile"));
        // Each call registers a new callback on the same CallbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // These are Graph field names, not permissions; joined they give
                // "email,name,picture.type(large)".
                String[] permissionNeeds = {"email", "name","picture.type(large)"};
                Bundle bundls = new Bundle();
                bundls.putString("fields", TextUtils.join(",", permissionNeeds));

                Log.e("facebook_test", TextUtils.join(",", permissionNeeds));
                // Asks the Graph API for the "me" node of the just-issued access token.
                GraphRequest graphRequest = new GraphRequest(loginResult.getAccessToken(), "me",
                        bundls, null,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                if (response != null) {
                                    // An anonymous JSON callback is built and invoked at once with
                                    // the response's JSON, so the parsing logic runs inside this
                                    // completion.
                                    new GraphRequest.GraphJSONObjectCallback() {

                                        @Override
                                        public void onCompleted(JSONObject response, GraphResponse graphResponse) {
                                            // On a Graph error nothing is stored and
                                            // Facebook_check is not called, so the login silently
                                            // stops.
                                            if (graphResponse.getError() != null) {
                                                System.out.println("ERROR");
                                            } else {
                                                System.out.println("Success");
                                                try {


                                                    String jsonresult = String.valueOf(response);
                                                    System.out.println("JSONResult" + jsonresult);
                                                    // Both branches fill the same four fields and call
                                                    // Facebook_check; they differ only in where fb_email
                                                    // comes from.
                                                    if (response.has("email")) {
                                                        fb_email = response.getString("email");
                                                        fb_name = response.getString("name");
                                                        fb_id = response.getString("id");
                                                        fb_profile = response.getJSONObject("picture").getJSONObject("data").getString("url");
                                                        Log.e("fbinfo", "fb_email" + fb_email + "fbname=" + fb_name + "fb_id=" + fb_id);
                                                        Facebook_check();

                                                    } else {
                                                        // No e-mail shared: derive one from the Facebook id
                                                        fb_email = response.getString("id").concat("@facebook.com");
                                                        fb_name = response.getString("name");
                                                        fb_id = response.getString("id");


                                                        // Reads picture.data.url; a missing level throws and
                                                        // the catch only logs it, so Facebook_check is
                                                        // skipped.
                                                        fb_profile = response.getJSONObject("picture").getJSONObject("data").getString("url");

                                                        Log.e("fbinfo", "fb_email" + fb_email + "fbname=" + fb_name + "fb_id=" + fb_id);
                                                        Facebook_check();

                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();

                                                }
                                            }
                                        }
                                    }.onCompleted(response.getJSONObject(), response);

                                } else {

                                    // A null Graph response only logs, and the user stays on this
                                    // screen.
                                    Log.e("Test", "Facebook_login");
                                }
                            }
                        });
                // Runs the request off the main thread; onCompleted is delivered back to the
                // caller.
                graphRequest.executeAsync();
            }

            // A cancelled login leaves the screen unchanged.
            @Override
            public void onCancel() {
                Log.d("Login", "On cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e("Login", exception.toString());

                // Only authorization errors are retried; any other Facebook error shows the
                // network toast.
                if (exception instanceof FacebookAuthorizationException) {

                    // A stale session is logged out and the login retried
                    if (AccessToken.getCurrentAccessToken() != null) {
                        // Logging out clears the current token before FacebookLogin starts a fresh
                        // login with the same view.
                        LoginManager.getInstance().logOut();
                        FacebookLogin(view);

                        Log.e("call", "again");
                    } else {
                        Toast.makeText(LoginScreen.this, "network error", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(LoginScreen.this, "network error", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Asks CHECKFACBOOK_URL whether the Facebook id is known. On "T" it fills the session from the
     * reply plus the fb_name and fb_email fields. On any parse failure it hands the fb_ fields to
     * Fbinvokews to create the account.
     */
    private void Facebook_check(){

        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "", false, false);
        if(progressDialog.getWindow() != null) {
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Same timeout and no-retry policy as loginUser, set below.
        StringRequest loginrequest = new StringRequest(Request.Method.POST, ApiNames.CHECKFACBOOK_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            if(progressDialog.getWindow() != null) {
                                progressDialog.dismiss();
                            }
                        }
                        Log.e("FBresponse",""+response);
                        try {
                            // BRAINTREEID, ID, order_status, PROMOCODE and photos_limit are read
                            // before success is checked, so a reply lacking any of them goes
                            // straight to registration even when success is not "T".
                            JSONObject jObj = new JSONObject(response);
                            String success = jObj.getString("success");
                            String BraintreeID=jObj.getString("BRAINTREEID");
                            String loginid=jObj.getString("ID");
                            String orderstatus=jObj.getString("order_status");
                            String promocode=jObj.getString("PROMOCODE");
                            int photo_limit=jObj.getInt("photos_limit");
                            // The name and e-mail stored come from the Graph response, not from
                            // the server.
                            if (success.equals("T")) {
                                String responseusername=fb_name;
                                String responseemail=fb_email;

                                String responsejoindate = jObj.getString("JOINDATE");
                                sessionManager.setjoindate(responsejoindate);
                                sessionManager.setIslogin(true);
                                sessionManager.setbraintree(BraintreeID);
                                sessionManager.setloginid(loginid);
                                sessionManager.setLoginemail(responseemail);
                               sessionManager.setprofilepicture(jObj.getString("PROFILEIMAGE"));
                                sessionManager.setLoginusername(responseusername);
                                sessionManager.setorderstatus(orderstatus);
                                sessionManager.setpromocode(promocode);
                                sessionManager.setPhotolimit(photo_limit);
                                sessionManager.setphone("984521");
                                // Marks the session as a Facebook login in addition to setIslogin.
                                sessionManager.setIsFbLogin(true);

                                // openMainScreen ends this task, so the user can't go back to the
                                // login screen.
                                openMainScreen();
                            }else{
                                // A non-"T" reply with all fields present only closes the dialog
                                // and shows no message.
                                if (progressDialog != null && progressDialog.isShowing()) {

                                    if(progressDialog.getWindow() != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }

                        } catch (Exception e) {

                            // Unknown Facebook account: register it
                            Fbinvokews(fb_name,fb_email,fb_id);
                            // Fbinvokews runs first, so its request is queued even if printing the
                            // stack trace were to fail.
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            if(progressDialog.getWindow() != null) {
                                progressDialog.dismiss();
                            }
                        }
                        // Network errors here show nothing to the user; only the stack trace is
                        // printed.
                        error.printStackTrace();

                    }
                }) {
            // Built when Volley sends the request, so it reads the fb_ fields as filled by the
            // Graph callback just before.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> param = new HashMap<String, String>();
                Log.e("myfbparaminfo","fb_email="+
                        fb_email+"fbname="+fb_name+"fb_id="+fb_id+"Device=androidIP="+AppConstant.ip+"token="+AppConstant.GCMTOKEN+"joindate="+Join_date);
                param.put("FACEBOOKID",fb_id);
                param.put("DEVICE","Android");
                param.put("IP",AppConstant.ip);
                // Both date strings come from onCreate, not from the moment of this call.
                param.put("LOGINDATE",date);
                param.put("ANDROID_TOKEN", AppConstant.GCMTOKEN);
                param.put("EMAIL",fb_email);
                param.put("NAME",fb_name);
                param.put("JOINDATE",Join_date);
                return param;
            }
        };

        loginrequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppData.getInstance().getRequestQueue().add(loginrequest);
    }
    /**
     * Shared end of every successful login path.
     */
    private void openMainScreen(){
        Intent intent = new Intent(LoginScreen.this, MainScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // finishAffinity closes this activity and those below it with the same affinity, so
        // MainScreen starts with no login screens beneath it.
        finishAffinity();
    }
    /**
     * Registers a new Facebook account at host plus "facebook". It uses the passed name, e-mail
     * and id, plus fb_profile read from the field. On "T" it fills the session like
     * Facebook_check, except that the promo code and phone are not stored.
     */
    private  void Fbinvokews(final String name, final String fbemail, final String fb_id)
    {
        Log.e("method","fb");
        // This dialog is separate from Facebook_check's, which was dismissed before this method
        // was called.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "loading", false, false);
        if(progressDialog.getWindow() != null) {
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        StringRequest loginrequest = new StringRequest(Request.Method.POST, AppData.host+"facebook",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null && progressDialog.isShowing()) {

                            if(progressDialog.getWindow() != null) {
                                progressDialog.dismiss();
                            }

                        }

                        // The dialog is already dismissed here, so the else-branch toast below
                        // appears with no overlay.
                        Log.e("rigester_respone",""+response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String success = jObj.getString("success");
                            // As in Facebook_check, these keys are read before success, so a reply
                            // missing any of them shows the already-exists alert instead of
                            // error_msg.
                            String BraintreeID=jObj.getString("BRAINTREEID");
                            String loginid=jObj.getString("ID");
                            String orderstatus=jObj.getString("order_status");
                            int photo_limit=jObj.getInt("photos_limit");

                            Log.e("test",""+success);
                            // Only "T" stores the session; any other value shows the server's
                            // error_msg, which itself throws to the catch if that key is absent.
                            if (success.equals("T")) {
                                String responsejoindate = jObj.getString("JOINDATE");
                                sessionManager.setjoindate(responsejoindate);
                                sessionManager.setIslogin(true);
                                sessionManager.setbraintree(BraintreeID);
                                sessionManager.setloginid(loginid);
                                sessionManager.setLoginemail(fbemail);
                                sessionManager.setLoginusername(name);
                                sessionManager.setorderstatus(orderstatus);
                                sessionManager.setprofilepicture(jObj.getString("PROFILEIMAGE"));
                                sessionManager.setPhotolimit(photo_limit);
                                // The Facebook flag lets the rest of the app tell this session
                                // apart from a password login.
                                sessionManager.setIsFbLogin(true);
                               openMainScreen();

                            }else{
                                Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {

                            // Every parse failure, not only a duplicate e-mail, produces the
                            // "Email id already exists" alert.
                            if (progressDialog != null && progressDialog.isShowing()) {

                                if(progressDialog.getWindow() != null) {
                                    progressDialog.dismiss();
                                }

                            }
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginScreen.this);
                            alertDialogBuilder.setMessage("Email id already exists")
                                    .setCancelable(false).setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            if(alertDialog.getWindow() != null){
                                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            }
                            alertDialog.show();

                        }
                    }
                },
                new Response.ErrorListener() {
                    // Any Volley error, including the 30-second timeout, shows the no-network
                    // alert and leaves the user on this screen.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {

                            if(progressDialog.getWindow() != null) {
                                progressDialog.dismiss();
                            }

                        }
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginScreen.this);
                        alertDialogBuilder.setMessage("No network available!")
                                .setCancelable(false).setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        if(alertDialog.getWindow() != null){
                            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        }
                        alertDialog.show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Built at send time; the profile URL comes from the field set by the Graph
                // callback, not from a parameter.
                Map<String, String> param = new HashMap<>();
                param.put("NAME",name);
                param.put("EMAIL", fbemail);
                param.put("FACEBOOKID",fb_id);
                // Sends the yyyy-MM-dd HH:mm:ss string from onCreate as JOINDATE, while
                // Facebook_check sends the readable Join_date for the same key.
                param.put("JOINDATE",date);
                param.put("DEVICE","Android");
                param.put("LOGINDATE",date);
                param.put("IP",AppConstant.ip);
                param.put("PROFILEIMAGE",fb_profile);
                param.put("ANDROID_TOKEN", AppConstant.GCMTOKEN);
                Log.e("param","Name"+param.toString());
                return param;
            }


        };

        // 30-second timeout and zero retries, so a failed registration request is never sent
        // twice.
        loginrequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppData.getInstance().getRequestQueue().add(loginrequest);

    }

    /**
     * The Facebook login activity returns here, and the result must be passed on for the
     * registered callbacks to run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Without this call onSuccess, onCancel and onError in FacebookLogin never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }





}
