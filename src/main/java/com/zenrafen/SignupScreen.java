/*
 * Runs the signup screen, which offers two ways to register: an email and password form, or a
 * Facebook login. The email path checks the form locally and confirms a network is present. It
 * then asks the server whether the address is free and only then posts the registration. The
 * Facebook path logs in through LoginManager, reads the profile through the Graph API and asks the
 * server whether that account exists; a known account logs in and opens MainScreen, and a reply
 * that fails to parse leads to registration. State is shared through instance fields: the form
 * snapshot, two timestamps taken in onCreate, the OneSignal player id and the fb_* profile values,
 * which the Volley requests read when their bodies are built. Each successful reply is copied into
 * SessionManager before the next screen starts.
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
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.onesignal.OneSignal;
import com.util.ApiNames;
import com.util.AppConstant;
import com.util.GeneralManager;
import com.util.Methods;
import com.util.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Holds the widgets, the Facebook callback manager and the values passed between the asynchronous
 * callbacks below as instance fields, so each request sends whatever those fields hold when Volley
 * builds its body.
 */
public class SignupScreen extends AppCompatActivity {
    /**
     * Input widgets found in onCreate; createAccountClick copies their text into the string fields
     * below before validation runs.
     */
    private EditText Sign_email, Sign_password, Sign_firstname, Sign_mobile;
    /**
     * Lastname is only ever the empty string in this code, so it contributes nothing to Name but
     * the separator space.
     */
    private String Mobile, Lastname = "";
    /**
     * Snapshot taken on the create click; validateAndRegister checks these copies, not the live
     * widget text.
     */
    private String Email, Passowrd;
    private String Firstname, Name;
    private SessionManager sessionManager;
    /**
     * Filled by the Graph callback in FacebookLogin and read later by Facebook_check and
     * Fbinvokews, so they must be set before either of those requests is queued.
     */
    private String fb_name, fb_email, fb_id, fb_profile;
    /**
     * Empty until the OneSignal idsAvailable callback stores an id; registration requests send
     * whatever it holds at the moment their body is built.
     */
    String player_id = "";
    /**
     * Both timestamps are formatted once in onCreate, so every request sends the time this screen
     * was created, not the time of the click.
     */
    private String date;
    /**
     * Formatted with a month name and a 12-hour clock, and sent only by Facebook_check as
     * JOINDATE; the other requests send date for that key.
     */
    private String Join_date;


    //****** facebook ********//

    private CallbackManager callbackmanager;
    /**
     * Optional number field; its text is read inside invokeWs's getParams and sent as
     * PENPAL_NUMBER, as an empty string when left blank.
     */
    private EditText penpal;

    /**
     * Inflates the form, prepares the Facebook SDK and callback manager before any login tap can
     * reach them, captures the request timestamps and styles three labels with spans.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsignupscreen1);
        // The SDK is initialised before AppEventsLogger and CallbackManager are used on the next
        // lines, because those calls depend on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // callbackmanager receives the login result through onActivityResult, and FacebookLogin
        // registers its callback on it.
        callbackmanager = CallbackManager.Factory.create();
        sessionManager = new SessionManager(this);
        Sign_firstname = findViewById(R.id.sign_firstname);
        Sign_email = findViewById(R.id.sign_email);
        penpal = findViewById(R.id.siguppaypaltext);
        Sign_password = findViewById(R.id.sign_password);
        // Zero-padded 24-hour pattern; with no locale or time zone given, SimpleDateFormat uses
        // the device defaults.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = sdf.format(Calendar.getInstance().getTime());
        // Second pattern spells out the month and uses a 12-hour clock with an AM/PM marker, both
        // taken from the default locale.
        sdf = new SimpleDateFormat("MMMM d, yyyy, hh:mm a");
        Join_date = sdf.format(Calendar.getInstance().getTime());

        Typeface fontsforFirst = Typeface.createFromAsset(getAssets(), "fonts/Lato-Italic.ttf");// Name
        TextView textView = findViewById(R.id.sign_nameText);
        String nameText = getString(R.string.full_name_first_last_name);
        SpannableStringBuilder builderFirst = new SpannableStringBuilder(nameText);
        // Indices 11 to 27 refer to the string resource read above; if that text is shorter than
        // 27 characters, setSpan throws IndexOutOfBoundsException, so edits to the resource must
        // keep the range valid.
        builderFirst.setSpan(
                new CustomTypefaceSpan("", fontsforFirst),
                11,
                27,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(builderFirst);


        TextView penpalText = findViewById(R.id.paypaltext);
        Typeface fonts_for_center_first = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        // In this 27-character text, 0 to 17 covers "PeliPAL Number # " including its trailing
        // space and 17 to 27 covers "(Optional)", so the two halves get different fonts and greys.
        SpannableStringBuilder builder7 = new SpannableStringBuilder("PeliPAL Number # (Optional)");
        // EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the font, while the colour
        // spans use EXCLUSIVE_EXCLUSIVE and do not grow that way.
        builder7.setSpan(
                new CustomTypefaceSpan("", fonts_for_center_first),
                0,
                17,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder7.setSpan(new ForegroundColorSpan(Color.parseColor("#6c6c6c")),
                0,
                17,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder7.setSpan(
                new CustomTypefaceSpan("", fontsforFirst),
                17,
                27,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder7.setSpan(new ForegroundColorSpan(Color.parseColor("#A4A4A4")),
                17,
                27,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        penpalText.setText(builder7);

        TextView haveAccount = findViewById(R.id.haveaccount);
        // Of the 24 characters, 0 to 17 is "Have an account? " with its space and 17 to 24 is
        // "SIGN IN", which gets the regular font and the accent colour.
        SpannableStringBuilder builder = new SpannableStringBuilder("Have an account? SIGN IN");
        builder.setSpan(
                new CustomTypefaceSpan("", fontsforFirst),
                0,
                17,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#676666")),
                0,
                17,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(
                new CustomTypefaceSpan("", fonts_for_center_first),
                17,//starting index of span we set
                24, //Up to what we want font to be applied all char in between will be changed
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0092c4")),
                17,
                24,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        haveAccount.setText(builder);

    }



    /**
     * Wrapping the base context lets Calligraphy apply fonts to views inflated later, so it has to
     * happen here, before onCreate inflates the layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //****** back click ******//

    public void signClick(View view) {
        // Opens the login screen without a transition and finishes this one, so going back from
        // login does not return to this instance.
        Intent intent = new Intent(this, LoginScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    //****** create click ******//

    public void createAccountClick(View view) {
        Methods.avoidDoubleClicks(view);
        // Values are snapshotted here; validateAndRegister and the requests it starts use these
        // copies.
        Firstname = Sign_firstname.getText().toString();
        // With Lastname empty, a first name of "Ann" yields the Name "Ann " with a trailing space,
        // and that exact string is sent as NAME.
        Name = Firstname + " " + Lastname;
        Email = Sign_email.getText().toString();
        Passowrd = Sign_password.getText().toString();
        Log.e("Name", Name);
        validateAndRegister();


        // The lookup is registered after validateAndRegister has already queued its first request.
        // The id reaches player_id only when OneSignal calls back, and invokeWs reads it when its
        // body is built, so a late callback leaves it empty for that request.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerId, String registrationId) {
                player_id = playerId;
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets an inline error and
     * focus: first name, empty email, email format via GeneralManager.validate, empty password,
     * then length. Only input passing all five reaches the network check, and only with a network
     * does registerEmail start.
     */
    private void validateAndRegister() {
        if (Firstname.isEmpty()) {
            Sign_firstname.setError("Please enter first name");
            Sign_firstname.requestFocus();

        } else if (Email.isEmpty()) {
            Sign_email.setError("Please enter valid email ID");
            Sign_email.requestFocus();

        } else if (!GeneralManager.validate(Email)) {
            Sign_email.setError("Please enter valid email ID");
            Sign_email.requestFocus();

        } else if (Passowrd.isEmpty()) {

            Sign_password.setError("Please enter valid password");
            Sign_password.requestFocus();

        } else if (Passowrd.length() < 8) {

            Sign_password.setError("Password should be 8 characters long");
            Sign_password.requestFocus();

        } else {
            // Nothing is sent without a network; the alert only informs, and the user must tap
            // create again.
            if (!GeneralManager.isNetworkAvailable(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("No network available!")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });
                AlertDialog alert = builder.create();
                if (alert.getWindow() != null) {
                    // Clearing FLAG_DIM_BEHIND shows the alert without darkening the form behind
                    // it.
                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                alert.show();

            } else {
                // Passes the current email text together with the Name and Passowrd snapshot;
                // registerEmail checks the address first and calls invokeWs only if it is free.
                registerEmail(Sign_email.getText().toString(), Name, Passowrd);
            }

        }
    }


    /**
     * Posts the registration to REGISTER_URL and is reached only from registerEmail after the
     * server reports the address free. A "T" reply is stored in SessionManager and opens
     * HearAcivity; another value toasts error_msg; an exception while reading the reply, or a
     * transport error, shows the no-network alert.
     */
    private void invokeWs(final String name, final String email, final String passowrd) {
        Log.e("method", "regular");
        // The last two arguments make the dialog indeterminate and not cancelable, so the user
        // stays blocked until a listener dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "loading", false, false);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        final StringRequest request = new StringRequest(Request.Method.POST, ApiNames.REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Dismissed before parsing begins, so a parse failure cannot leave it on
                        // screen.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            if (progressDialog.getWindow() != null)
                                progressDialog.dismiss();
                        }
                        Log.e("inwokews", "" + s);

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // BRAINTREEID, ID, order_status, photos_limit and PROMOCODE are read
                            // before success is checked, so a reply lacking any of them throws and
                            // lands in the catch below rather than in the error_msg branch; getInt
                            // also accepts a numeric string.
                            String Trueorfalse = jsonObject.getString("success");
                            String brainTreeKey = jsonObject.getString("BRAINTREEID");
                            String loginid = jsonObject.getString("ID");
                            String paymentstatus = jsonObject.getString("order_status");
                            int photoslimit = jsonObject.getInt("photos_limit");
                            String promocode = jsonObject.getString("PROMOCODE");


                            Log.e("test", "" + Trueorfalse);
                            if (Trueorfalse.equals("T")) {
                                // Session fields are written before HearAcivity starts so that
                                // screen can read them; this activity is not finished and stays on
                                // the back stack.
                                sessionManager.setIslogin(true);
                                String Joindate = jsonObject.getString("JOINDATE");
                                sessionManager.setjoindate(Joindate);
                                sessionManager.setbraintree(brainTreeKey);
                                sessionManager.setloginid(loginid);
                                sessionManager.setLoginemail(email);
                                sessionManager.setLoginusername(name);
                                sessionManager.setorderstatus(paymentstatus);
                                sessionManager.setprofilepicture(jsonObject.getString("PROFILEIMAGE"));
                                sessionManager.setPhotolimit(photoslimit);
                                sessionManager.setpromocode(promocode);


                                Intent intent1 = new Intent(SignupScreen.this, HearAcivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent1);

                            } else {

                                // error_msg must be present too; if getString throws here, the
                                // catch shows the no-network alert instead of a toast.
                                String errormsg = jsonObject.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Whatever the exception, the user sees the same no-network alert as
                            // for a transport error.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                if (progressDialog.getWindow() != null)
                                    progressDialog.dismiss();
                            }

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(SignupScreen.this);
                            builder1.setMessage("No network available!")
                                    .setCancelable(false)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();

                                                }
                                            });
                            //Creating dialog box
                            AlertDialog alert1 = builder1.create();
                            if (alert1.getWindow() != null) {
                                alert1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            }
                            alert1.show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (progressDialog.getWindow() != null)
                        progressDialog.dismiss();
                }
                // Runs for timeouts and HTTP failures; with zero retries it is reached after the
                // first failed attempt.
                Log.e("err", volleyError.toString());

                AlertDialog.Builder builder = new AlertDialog.Builder(SignupScreen.this);
                builder.setMessage("No network available!")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });
                //Creating dialog box
                AlertDialog alert = builder.create();
                if (alert.getWindow() != null) {
                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                alert.show();


            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the POST body, not when the request is created,
                // so the penpal text and player_id are read at that moment; DEVICE is fixed and IP
                // and ANDROID_TOKEN come from AppConstant.
                Map<String, String> params = new HashMap<String, String>();
                params.put("NAME", name);
                params.put("EMAIL", email);
                params.put("PASSWORD", passowrd);
                // JOINDATE and LOGINDATE both carry date, the timestamp taken in onCreate.
                params.put("JOINDATE", date);
                params.put("DEVICE", "Android");
                params.put("LOGINDATE", date);
                params.put("IP", AppConstant.ip);
                params.put("PENPAL_NUMBER",penpal.getText().toString());
                params.put("ANDROID_TOKEN", AppConstant.GCMTOKEN);
                params.put("ANDROID_PLAYERID", player_id);
                return params;
            }

        };
        // 30-second timeout, zero retries and a backoff multiplier of 1, so the registration POST
        // is attempted once.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));

        // Queued on the queue AppData returns; the listeners above run only after the response or
        // error is delivered, never inline.
        AppData.getInstance().getRequestQueue().add(request);
    }


    /**
     * When the launching intent had no extras, back goes to LoginScreen and finishes this screen;
     * with any extras the default back behaviour applies.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            Intent intent = new Intent(this, LoginScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }

    }

    //## facebook ##//


    public void FacebookLogin(final View view) {

        // Starts the login with email, photos and public profile permissions. The result arrives
        // later through onActivityResult and callbackmanager, which is why registering the
        // callback on the next line, after this call, still receives it. Each tap registers a
        // fresh callback.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "user_photos", "public_profile"));

        LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the granted token is used; the Graph request asks for the logged-in user
                // ("me").
                Log.v("Token", loginResult.getAccessToken().getToken());


                String fields[] = {"email", "name", "picture.type(large)"};
                Bundle param = new Bundle();
                // Joining gives "email,name,picture.type(large)", the comma-separated form the
                // Graph fields parameter takes.
                param.putString("fields", TextUtils.join(",", fields));
                Log.e("facebook_test", TextUtils.join(",", fields));

                GraphRequest graphRequest = new GraphRequest(loginResult.getAccessToken(), "me", param, null, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            if (response != null) {
                                // The anonymous GraphJSONObjectCallback is created and called at
                                // once with the response's JSON, so its body runs synchronously
                                // inside this onCompleted.
                                new GraphRequest.GraphJSONObjectCallback() {

                                    @Override
                                    public void onCompleted(JSONObject data, GraphResponse response) {
                                        // Each returned key and value is logged before the error
                                        // check.
                                        Iterator<?> iterator = data.keys();
                                        while (iterator.hasNext()) {
                                            String key = (String) iterator.next();
                                            try {
                                                Object value = data.get(key);
                                                Log.e("key", key);
                                                Log.e("va", value + "");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Profile fields are taken only when the Graph response
                                        // has no error; with an error, nothing further happens and
                                        // no server request is made.
                                        if (response.getError() != null) {
                                            System.out.println("ERROR");
                                        } else {
                                            System.out.println("Success");
                                            try {
                                                String jsonresult = String.valueOf(data);
                                                System.out.println("JSONResult" + jsonresult);
                                                // With an email the Facebook values are used as
                                                // given, and both branches then call Facebook_check.
                                                // picture.data.url must exist in either branch, or
                                                // the catch swallows the failure and Facebook_check
                                                // is never reached.
                                                if (data.has("email")) {
                                                    fb_email = data.getString("email");
                                                    fb_name = data.getString("name");
                                                    fb_id = data.getString("id");
                                                    fb_profile = data.getJSONObject("picture").getJSONObject("data").getString("url");
                                                    Log.e("fburl", fb_profile);
                                                    Log.e("fbinfo", "fb_email" + fb_email + "fbname=" + fb_name + "fb_id=" + fb_id);
                                                    Facebook_check();

                                                } else {
                                                    // No e-mail shared: derive one from the Facebook id
                                                    fb_email = data.getString("id").concat("@facebook.com");
                                                    fb_name = data.getString("name");
                                                    fb_id = data.getString("id");
                                                    fb_profile = data.getJSONObject("picture").getJSONObject("data").getString("url");
                                                    Log.e("fburl", fb_profile);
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
                                Log.e("Test", "Facebook_login");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Sends the Graph call asynchronously; the callback above runs once it completes.
                graphRequest.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled login only logs; no toast or request follows.
                Log.d("signupscreen","On cancel");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("signupscreen",e.toString());
                // An authorization error while a token is stored logs out and restarts
                // FacebookLogin with the same view; other errors, or no stored token, show a
                // network toast.
                if(e instanceof FacebookAuthorizationException){
                    if(AccessToken.getCurrentAccessToken()!=null){
                        LoginManager.getInstance().logOut();
                        FacebookLogin(view);
                        Log.e("signup","again call");
                    } else {
                        Toast.makeText(SignupScreen.this, "network error", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(SignupScreen.this, "network error", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    /**
     * Asks CHECKFACBOOK_URL whether the Facebook account already exists, using the fb_* fields set
     * by the Graph callback. A parsed "T" reply logs the user in and opens MainScreen; any
     * exception while parsing or reading the expected keys sends the flow to Fbinvokews to
     * register the account.
     */
    private void Facebook_check() {

        // Empty title and message, indeterminate and not cancelable.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "", false, false);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        final StringRequest headerrequest = new StringRequest(Request.Method.POST, ApiNames.CHECKFACBOOK_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            if (progressDialog.getWindow() != null)
                                progressDialog.dismiss();
                        }
                        Log.e("FBresponse", "" + s);

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String Trueorfalse = jsonObject.getString("success");
                            // All five keys must be present for either branch to run; a reply
                            // missing any of them is handled through the catch as an account to
                            // register.
                            String BRAINTREEID = jsonObject.getString("BRAINTREEID");
                            String loginid = jsonObject.getString("ID");
                            String order_status = jsonObject.getString("order_status");
                            String promocode = jsonObject.getString("PROMOCODE");
                            int photoslimit = jsonObject.getInt("photos_limit");

                            if (Trueorfalse.equals("T")) {
                                String Joindate = jsonObject.getString("JOINDATE");
                                sessionManager.setjoindate(Joindate);
                                // Stores the account and marks the session as a Facebook login;
                                // MainScreen starts without this screen being finished.
                                sessionManager.setIslogin(true);
                                sessionManager.setbraintree(BRAINTREEID);
                                sessionManager.setloginid(loginid);
                                sessionManager.setLoginemail(fb_email);
                                sessionManager.setLoginusername(fb_name);
                                sessionManager.setprofilepicture(jsonObject.getString("PROFILEIMAGE"));
                                sessionManager.setorderstatus(order_status);
                                sessionManager.setpromocode(promocode);
                                sessionManager.setPhotolimit(photoslimit);
                                sessionManager.setphone("984521");
                                sessionManager.setIsFbLogin(true);


                                Intent intent = new Intent(SignupScreen.this, MainScreen.class);
                                startActivity(intent);

                            } else {
                                // For a parsed reply other than "T", no message is shown and the
                                // user stays on this screen.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    if (progressDialog.getWindow() != null)
                                        progressDialog.dismiss();
                                }

                            }
                        } catch (Exception e) {
                            // Unknown Facebook account: register it
                            Fbinvokews(fb_name, fb_email, fb_id);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Toast and dismiss only; no registration is attempted when the check itself fails
                // to reach the server.
                Toast.makeText(SignupScreen.this, "network error", Toast.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (progressDialog.getWindow() != null)
                        progressDialog.dismiss();
                }
                volleyError.printStackTrace();

            }
        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Read at body-build time, so fb_id, fb_email and fb_name must already be set,
                // which the Graph callback does before calling Facebook_check; JOINDATE here is
                // Join_date, not date.
                Map<String, String> params = new HashMap<String, String>();


                Log.e("myfbparaminfo", "fb_email=" + fb_email + "fbname=" + fb_name + "fb_id=" + fb_id + "Device=android" + "IP=" + AppConstant.ip + "token=" + AppConstant.GCMTOKEN + "joindate=" + Join_date);
                params.put("FACEBOOKID", fb_id);
                params.put("DEVICE", "Android");
                params.put("IP", AppConstant.ip);
                params.put("LOGINDATE", date);
                params.put("ANDROID_TOKEN", AppConstant.GCMTOKEN);
                params.put("EMAIL", fb_email);
                params.put("NAME", fb_name);
                params.put("JOINDATE", Join_date);

                return params;
            }
        };

        // Same single-attempt policy as the other requests: 30-second timeout, no retries.
        headerrequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));

        AppData.getInstance().getRequestQueue().add(headerrequest);

    }


    /**
     * Registers a Facebook account at FACEBOOK_URL with the given name, email and id plus
     * fb_profile from the field. A "T" reply stores the session, flags it as a Facebook login and
     * opens HearAcivity; another value toasts error_msg; an exception shows an already-exists
     * alert and a transport error a no-network alert.
     */
    private void Fbinvokews(final String name, final String email, final String fb_id) {
        Log.e("method", "fb");
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "loading", false, false);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        final StringRequest request = new StringRequest(Request.Method.POST, ApiNames.FACEBOOK_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            if (progressDialog.getWindow() != null)
                                progressDialog.dismiss();
                        }
                        Log.e("rigester_respone", "" + s);

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String Trueorfalse = jsonObject.getString("success");
                            // As in invokeWs, these keys are read before success is checked, so
                            // their absence leads to the catch; PROMOCODE is not read here, so no
                            // promo code is written to the session on this path.
                            String BRAINTREEID = jsonObject.getString("BRAINTREEID");
                            String loginid = jsonObject.getString("ID");
                            String order_status = jsonObject.getString("order_status");
                            int photoslimit = jsonObject.getInt("photos_limit");

                            Log.e("test", "" + Trueorfalse);
                            if (Trueorfalse.equals("T")) {

                                sessionManager.setIslogin(true);
                                String Joindate = jsonObject.getString("JOINDATE");
                                sessionManager.setjoindate(Joindate);
                                sessionManager.setbraintree(BRAINTREEID);
                                sessionManager.setloginid(loginid);
                                sessionManager.setLoginemail(email);
                                sessionManager.setprofilepicture(jsonObject.getString("PROFILEIMAGE"));
                                sessionManager.setLoginusername(name);
                                sessionManager.setorderstatus(order_status);
                                sessionManager.setPhotolimit(photoslimit);
                                sessionManager.setIsFbLogin(true);


                                Intent intent1 = new Intent(SignupScreen.this, HearAcivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent1);

                            } else {

                                String errormsg = jsonObject.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                            // Every exception raised in the response handler produces this alert,
                            // not only a duplicate address.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                if (progressDialog.getWindow() != null)
                                    progressDialog.dismiss();
                            }
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(SignupScreen.this);
                            builder1.setMessage("Email id already exists")
                                    .setCancelable(false)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            //Creating dialog box
                            AlertDialog alert1 = builder1.create();
                            if (alert1.getWindow() != null) {
                                alert1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            }
                            alert1.show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog is closed before the no-network alert is built, so the two never
                // overlap.
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (progressDialog.getWindow() != null)
                        progressDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SignupScreen.this);
                builder.setMessage("No network available!")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                //Creating dialog box
                AlertDialog alert = builder.create();
                alert.show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // PROFILEIMAGE comes from fb_profile, set by the Graph callback; the map is logged
                // before it is returned.
                Map<String, String> map = new HashMap<String, String>();
                map.put("NAME", name);
                map.put("EMAIL", email);
                map.put("FACEBOOKID", fb_id);
                map.put("JOINDATE", date);
                map.put("DEVICE", "Android");
                map.put("PROFILEIMAGE", fb_profile);
                map.put("LOGINDATE", date);
                map.put("IP", AppConstant.ip);
                map.put("ANDROID_TOKEN", AppConstant.GCMTOKEN);
                map.put("ANDROID_PLAYERID", player_id);
                Log.e("param", "Name" + map.toString());
                return map;
            }

        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));

        AppData.getInstance().getRequestQueue().add(request);

    }

    /**
     * Forwarding to callbackmanager delivers the Facebook login result to the callback registered
     * in FacebookLogin; without it, onSuccess, onCancel and onError never run.
     */
    @Override

    public void onActivityResult(int requestcode, int resultCode, Intent data) {
        super.onActivityResult(requestcode, resultCode, data);

        callbackmanager.onActivityResult(requestcode, resultCode, data);
    }

    ///########### end ############////

    ////########## register email ############///

    private void registerEmail(final String sign_email, final String name, final String password) {
        // Checks at CHECKEMAIL_URL, sending only EMAIL, whether the address is free. "T" chains
        // straight to invokeWs with the same name and password, and any other value shows an
        // already-registered alert.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "loading ...",
                false, false);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        final StringRequest request = new StringRequest(Request.Method.POST, ApiNames.CHECKEMAIL_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // cancel also dismisses the dialog; here the window check sits in the same
                        // condition rather than in a nested if.
                        if (progressDialog != null && progressDialog.isShowing() && progressDialog.getWindow() != null)
                            progressDialog.cancel();

                        Log.e("registeremail response", "" + s);

                        try {
                            // The body is trimmed first, so whitespace or newlines around the JSON
                            // do not break parsing.
                            JSONObject jsonObject = new JSONObject(s.trim());
                            String isTrue = jsonObject.getString("success");
                            Log.e("test", "" + isTrue);
                            if (isTrue.equals("T")) {
                                progressDialog.cancel();
                                invokeWs(name, sign_email, password);
                            } else {
                                progressDialog.cancel();
                                AlertDialog.Builder builder = new AlertDialog.Builder(SignupScreen.this);
                                builder.setMessage("Email id already register")
                                        .setCancelable(false)
                                        .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                //Creating dialog box
                                AlertDialog alert = builder.create();
                                if (alert.getWindow() != null) {
                                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                }
                                alert.show();
                            }
                        } catch (Exception e) {

                            // A parse failure is only printed; the dialog is already closed and
                            // the user sees no message.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (progressDialog != null && progressDialog.isShowing() && progressDialog.getWindow() != null)
                    progressDialog.cancel();

                // getMessage can return null; string concatenation prints it as "null" rather than
                // throwing.
                Log.d("signup", volleyError.getMessage() + "  " + volleyError.getLocalizedMessage());
                AlertDialog.Builder builder1 = new AlertDialog.Builder(SignupScreen.this);
                builder1.setMessage("No network available!")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                //Creating dialog box
                AlertDialog alert1 = builder1.create();
                if (alert1.getWindow() != null) {
                    alert1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                alert1.show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("EMAIL", sign_email);
                return params;
            }

        };
        // Same single-attempt policy: 30-second timeout and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));

        AppData.getInstance().getRequestQueue().add(request);

    }

    /**
     * Same navigation as signClick: login screen without animation, with this activity finished.
     */
    public void signIn(View view) {
        Intent intent = new Intent(this, LoginScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Routes an in-layout back control through onBackPressed, so it follows the same extras rule
     * as the system back key.
     */
    public void backpress(View view) {
        onBackPressed();
    }
}
