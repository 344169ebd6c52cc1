/*
 * Runs the main signed-in screen: a content area showing one fragment at a time beside a side menu
 * held in a sliding pane. onCreate reads the intent extras, starts a version check and binds the
 * menu labels into viewlist. It then shows the profile and join date, sets up the pane, and opens
 * either the home fragment or order history. Menu taps go through slideMenuClick, which swaps the
 * fragment and restyles the title and labels through makeselected, setwhitetheme and
 * setcolortheme. onResume updates the gallery badge from a file count and calls checkphotolimit,
 * which stores server limits, prices and tax in SessionManager; logoutFromApp clears the shared
 * static lists, the cached files and the session flags.
 */
package com.zenrafen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.util.AddressDetail;
import com.util.ApiNames;
import com.util.AppConstant;
import com.util.LatestModel;
import com.util.Methods;
import com.util.SessionManager;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import ly.kite.instagramphotopicker.InstagramPhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainScreen extends ISLMainActivity {

    /**
     * Read from the intent extras by getBundleData; isFromOrder makes onCreate open order history
     * first and skip the version check.
     */
    boolean isFromReward = false, isFromOrder = false;

    private Toolbar toolbar;
    private TextView title;
    private int toolbarHeight, toolbarOffset = 0;
    private ImageView profilepic, imagenoteselection, galleryimage;
    private TextView username, badge;
    private AppBarLayout appBarLayout;
    /**
     * Indexed by Calendar.MONTH, which counts from 0, so index 0 is January and 11 is December.
     */
    private static String[] monthname;
    private SessionManager sessionManager;
    private ArrayList<LatestModel> selectedimage;
    /**
     * Filled in onCreate with every menu label; makeselected walks this list to set each label's
     * font.
     */
    private ArrayList<TextView> viewlist = new ArrayList<TextView>();
    private TextView historytext, contacttext, pelipaltext, pricingtext, ourpelipointstext, oursupportstext, returnpolicytext, oursettingtext, logouttext, mypelipoint, ourhistorytext;

    /**
     * Created on the first showprogessdialog call and reused after that.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the update dialog that is showing, so openUpdatePopUp can dismiss it before building a
     * new one.
     */
    Dialog customUpdatePopUp;

    /**
     * Gets a pixel value through setValueInPixels whenever the pane slides, opens or closes.
     */
    private CustomSlidepane mSlidingLayout;
    /**
     * Last known content fragment; onResume and slideMenuClick reread it from the container,
     * because fragments pushed through pushFragmentIgnoreCurrent never set it.
     */
    private Fragment fragment;
    /**
     * Pixel sizes read from resources; 25 is added to them before they go to setValueInPixels when
     * the pane closes over home or contacts.
     */
    private int dimensionforhome, dimensionforcontact;
    private RequestQueue requestQueue;


    static {
        // Runs once, when the class loads, before any instance can inflate a layout that uses
        // vector drawables.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        monthname = new String[]{"January", "February", "March", "April",
                "May", "June", "July", "August", "September", "October",
                "November", "December"};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Passing the results to super lets the support fragment machinery hand them on to any
        // fragment hosted here that asked for the permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    /**
     * Builds the dialog on the first call only, then shows it again on later calls. It cannot be
     * cancelled and does not dim the screen; any exception from show is printed and ignored.
     */
    public void showprogessdialog() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("loading....");
                if (progressDialog.getWindow() != null)
                    progressDialog.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                progressDialog.setCancelable(false);
            }
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only a dialog that is showing, so calling it twice, or before the dialog exists,
     * does nothing.
     */
    public void dissmisDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressDialog.getWindow() != null)
                progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving the window it is
        // attached to.
        dissmisDialog();
        super.onDestroy();

    }

    /**
     * Only the exact string "0" (case is irrelevant for digits) clears the activated flag; any
     * other value, such as "00" or "", sets it. A null mpoint throws, and the catch leaves both
     * the flag and the label unchanged.
     */
    public void setMypelipoint(String mpoint) {
        try {
            if (mpoint.equalsIgnoreCase("0")) {
                sessionManager.setIsActivated(false);
            } else {
                sessionManager.setIsActivated(true);
            }

            // For example "120" is shown as "120 PeliPOINTS".
            mypelipoint.setText(mpoint + " PeliPOINTS");
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Reloads the picture URL from the session, cropped to a circle and sized 200 by 200 pixels.
     * The username is set outside the try, so it still updates if the image call throws.
     */
    public void updateprofilepic() {

        try {
            Glide.with(this).load(sessionManager.getprofilepicture())
                    .bitmapTransform(new CropCircleTransformation(this)).placeholder(R.drawable.profilepic).crossFade()
                    .override(200, 200)
                    .into(profilepic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        username.setText(sessionManager.getLoginusernamel());

    }

    /**
     * Makes tview bold and every other label light, but never changes ourpelipointstext. A null
     * tview matches no label, so all the others turn light. Each label's typeface is created again
     * from assets on every call.
     */
    private void makeselected(TextView tview) {
        for (TextView tv : viewlist) {
            if (tv == ourpelipointstext) {

            } else if (tv == tview) {
                tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf"));

            } else {
                tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf"));

            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // A restored instance, for example after the process was killed, closes this activity
            // and the ones below it in the task instead of rebuilding the screen.
            if (savedInstanceState != null) {
                this.finishAffinity();
            } else if (isFromReward) {
                fragment = new Fragment_reward();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                fragmentTransaction.replace(R.id.activity_main_content_fragment, fragment);
                fragmentTransaction.commit();
            } else {
                // sessionManager must exist before any of the steps below, since most of them read
                // it.
                sessionManager = new SessionManager(this);
                requestQueue = AppData.getInstance().getRequestQueue();
                getBundleData();
                // The order-history entry path skips the server version check.
                if (!isFromOrder) {
                    versioninfo();
                }

                // The content view must be set before any findViewById call below, or each of them
                // returns null.
                setContentView(R.layout.main_screen);
                AppData.getKeyHash(this);
                TextView version = findViewById(R.id.version);
                try {
                    PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // A versionName of "2.3" with versionCode 45 shows as "V2.3 (45) ".
                    version.setText("V" + pi.versionName + " (" + pi.versionCode + ") ");

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                AppData.getmyRewardOption(null, sessionManager.getloginid());

                // The order of these adds is the order makeselected visits the labels.
                historytext = findViewById(R.id.historytext);
                viewlist.add(historytext);
                contacttext = findViewById(R.id.contacttext);
                viewlist.add(contacttext);
                pelipaltext = findViewById(R.id.pelipaltext);
                viewlist.add(pelipaltext);
                ourpelipointstext = findViewById(R.id.ourpelipointstext);
                viewlist.add(ourpelipointstext);
                oursupportstext = findViewById(R.id.oursupportstext);
                viewlist.add(oursupportstext);
                returnpolicytext = findViewById(R.id.returnpolicytext);
                viewlist.add(returnpolicytext);
                pricingtext = findViewById(R.id.pricingtext);
                viewlist.add(pricingtext);
                oursettingtext = findViewById(R.id.oursettingtext);
                viewlist.add(oursettingtext);
                logouttext = findViewById(R.id.logouttext);
                viewlist.add(logouttext);

                galleryimage = findViewById(R.id.galleryimage);
                badge = findViewById(R.id.badge);
                profilepic = findViewById(R.id.profilepic);

                Log.e("pic", sessionManager.getprofilepicture());

                try {
                    Glide.with(this).load(sessionManager.getprofilepicture())
                            .bitmapTransform(new CropCircleTransformation(this)).
                                    thumbnail(0.1f).placeholder(R.drawable.profilepic)
                            .into(profilepic);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                dimensionforhome = getResources().getDimensionPixelSize(R.dimen.testhome);
                dimensionforcontact = getResources().getDimensionPixelSize(R.dimen.testcontact);


                username = findViewById(R.id.username);
                TextView join_date = findViewById(R.id.membersince);

                Log.e("joindate", sessionManager.getjoindate());
                // The stored date must match "MMMM dd, yyyy, hh:mm" with English month names, such
                // as "March 05, 2017, 10:30". That gives month index 2 and the text "Member since
                // March 2017". If parsing fails, the row keeps its layout text and stays visible;
                // an empty date hides it.
                if (!sessionManager.getjoindate().isEmpty()) {
                    String rawDateString = sessionManager.getjoindate();
                    SimpleDateFormat inSDF = new SimpleDateFormat("MMMM dd, yyyy, hh:mm", Locale.US);
                    Calendar mydate = Calendar.getInstance();

                    try {
                        Date yourdate = inSDF.parse(rawDateString);
                        mydate.setTime(yourdate);
                        join_date.setText("Member since " + monthname[mydate.get(Calendar.MONTH)] + " " + mydate.get(Calendar.YEAR));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    join_date.setVisibility(View.GONE);
                }

                username.setText(sessionManager.getLoginusernamel());
                mypelipoint = findViewById(R.id.mypelipoints);

                toolbar = findViewById(R.id.toolbar);
                // The toolbar becomes the action bar with its own title hidden, because the screen
                // title is shown in a separate TextView.
                setSupportActionBar(toolbar);

                ActionBar ab = getSupportActionBar();
                ab.setDisplayShowTitleEnabled(false);
                ab.setDisplayHomeAsUpEnabled(false);


                appBarLayout = findViewById(R.id.appbar);
                imagenoteselection = findViewById(R.id.pelipostimage);
                mSlidingLayout = findViewById(R.id.sliding_pane_layout);
                // With sliding turned off, the pane moves only through toggleMenu, onBackPressed
                // and the menu handlers; the transparent fade color stops the content from being
                // tinted while the menu is open.
                mSlidingLayout.setSlidingEnabled(false);
                mSlidingLayout.setSliderFadeColor(Color.TRANSPARENT);
                mSlidingLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {

                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {

                        // While moving and when fully open, the pane gets 0; the value that
                        // depends on the fragment is set only on close.
                        mSlidingLayout.setValueInPixels(0);

                    }

                    @Override
                    public void onPanelOpened(View panel) {

                        // Expanding the app bar when the menu opens brings a collapsed toolbar
                        // back into view.
                        appBarLayout.setExpanded(true, true);

                        mSlidingLayout.setValueInPixels(0);
                    }

                    @Override
                    public void onPanelClosed(View panel) {

                        // On close, home gets testhome plus 25 pixels, contacts gets testcontact
                        // plus 25, and any other fragment, including a null one, gets 0.
                        if (fragment instanceof HomeFragment) {
                            mSlidingLayout.setValueInPixels(dimensionforhome + 25);
                        } else if (fragment instanceof Fragment_MY_Contact) {
                            mSlidingLayout.setValueInPixels(dimensionforcontact + 25);
                        } else {
                            mSlidingLayout.setValueInPixels(0);
                        }
                    }
                });

                // Fetches the addresses ahead of time with empty callbacks; gotomain later checks
                // AppData.addressDetailArrayList to decide whether it must fetch again.
                AppData.findaddress(this, sessionManager.getloginid(), new AddressListner() {
                    @Override
                    public void onSucess(String jsonresponse, String message, ArrayList<AddressDetail> addressDetails) {


                    }

                    @Override
                    public void onError(VolleyError e) {

                    }
                });

                title = findViewById(R.id.activity_main_content_title);
                // Must run after title is found, because setcolortheme writes to it along with
                // badge, galleryimage and the pane.
                setcolortheme();
                title.setText("");

                imagenoteselection.setVisibility(View.VISIBLE);

                // Starts with the home value, even when order history is opened next.
                mSlidingLayout.setValueInPixels(dimensionforhome + 25);
                if (isFromOrder) {
                    // pushFragmentIgnoreCurrent does not set fragment, so fragment stays null here
                    // until onResume reads the container.
                    makeselected(historytext);
                    pushFragmentIgnoreCurrent(new Fragment_OrderHistory(), 0);
                    setwhitetheme("ORDER HISTORY");
                    mSlidingLayout.closePane();
                } else {
                    fragment = new HomeFragment();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.activity_main_content_fragment, fragment);
                    fragmentTransaction.commit();
                }
            }

    }

    /**
     * Missing extras, or missing keys, leave both flags false.
     */
    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromReward = bundle.getBoolean("isFromReward", false);
            isFromOrder = bundle.getBoolean("isFromOrder", false);
        }
    }

    /**
     * Applies the home look: an empty white title and the note and gallery images shown. The badge
     * is hidden when its trimmed text is "0" or its text is empty, and shown otherwise, so "3"
     * shows it.
     */
    void setcolortheme() {

        mSlidingLayout.setSlidingEnabled(false);
        title.setText("");
        title.setTextColor(Color.WHITE);


        if (badge.getText().toString().trim().equals("0")) {

            badge.setVisibility(View.GONE);
            galleryimage.setVisibility(View.VISIBLE);

        } else if (badge.getText().toString().isEmpty()) {
            badge.setVisibility(View.GONE);
            galleryimage.setVisibility(View.VISIBLE);

        } else {
            badge.setVisibility(View.VISIBLE);
            galleryimage.setVisibility(View.VISIBLE);

        }
        imagenoteselection.setVisibility(View.VISIBLE);

    }

    /**
     * Applies the look used for the other pages: the home images and badge are hidden and the
     * title turns grey. The value "pelipoints", in any case, is shown as "REWARDS!", and every
     * other title is shown as given.
     */
    void setwhitetheme(String titletext) {


        mSlidingLayout.setSlidingEnabled(false);
        imagenoteselection.setVisibility(View.GONE);
        badge.setVisibility(View.GONE);
        galleryimage.setVisibility(View.GONE);

        if (titletext.equalsIgnoreCase("pelipoints")) {
            title.setTextColor(Color.parseColor("#595959"));
            title.setText("REWARDS!");
        } else {
            title.setTextColor(Color.parseColor("#595959"));
            title.setText(titletext);
        }


    }

    public void changetitlecolor() {
        title.setTextColor(Color.parseColor("#595959"));
    }

    /**
     * Posts to the version endpoint and compares the installed versionName with the server's
     * android_ver. Only an older installed version opens the update popup; an installed "1.2"
     * against a server "1.10" gives -1. Network errors and bad JSON are ignored.
     */
    private void versioninfo() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppData.host + "mobileapp_version_info/versioninfo.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    JSONObject jsonObject = new JSONObject(response);
                    String android_ver = jsonObject.getString("android_ver");
                    int res = versionCompare(version, android_ver);
                    if (res < 0) {
                        openUpdatePopUp(android_ver);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // A 30 second timeout with 0 retries means the request is attempted once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppData.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Sends a GET request and opens the update popup, with an empty version, only when the
     * response's status is true; a missing status or a body that is not JSON is caught and
     * printed.
     */
    private void callServerUpdate() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, AppData.host + "api/users/getserverupdate", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        openUpdatePopUp("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppData.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Builds the update dialog from a custom layout after dismissing any one still showing.
     * Because it cannot be cancelled, the back key does not close it, so the update button is the
     * only way out.
     */
    private void openUpdatePopUp(String serverversion) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.custom_update_popup, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainScreen.this);

        final TextView tvNewVersion = dialogLayout.findViewById(R.id.tvNewVersion);
        final Button btnUpdatePopUp = dialogLayout.findViewById(R.id.btnUpdatePopUp);
        builder.setView(dialogLayout);

        if (customUpdatePopUp != null) {
            if (customUpdatePopUp.isShowing()) {
                customUpdatePopUp.dismiss();
            }
        }

        // The lambda reads customUpdatePopUp when it is clicked, which by then is the dialog
        // created below. It then logs out with the flag that opens the store page.
        btnUpdatePopUp.setOnClickListener(v -> {
            Methods.avoidDoubleClicks(v);
            customUpdatePopUp.dismiss();
            logoutFromApp(true);
        });


        customUpdatePopUp = builder.create();
        customUpdatePopUp.getWindow().getAttributes().windowAnimations = R.style.animationForDialog;
        customUpdatePopUp.setCancelable(false);
        customUpdatePopUp.show();
        // The window's background is set after show, so the custom layout's own shape is drawn
        // with nothing behind it.
        customUpdatePopUp.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Opens the app's store listing with an ACTION_VIEW intent, which a store app or a browser can
     * handle.
     */
    public void rateApp(String appPackage) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage + "&hl=en")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage + "&hl=en")));

        }
    }

    // Compares dotted version strings part by part; a missing part counts as 0
    private int versionCompare(String installedversion, String server_version) {
        // Builds each part as a number by reading digits up to the next dot. For "1.2.10" against
        // "1.2.9", the parts 1 and 2 are equal, then 10 beats 9, giving 1. For "1.2" against
        // "1.2.0", the third round reads nothing from the first string, so it counts as 0 and the
        // result is 0.
        int vnum1 = 0, vnum2 = 0;

        // The OR keeps looping while either string has parts left; the index of the shorter string
        // has already passed its length, so its while loop adds nothing.
        for (int i = 0, j = 0; (i < installedversion.length() || j < server_version.length()); ) {
            while (i < installedversion.length() && installedversion.charAt(i) != '.') {
                vnum1 = vnum1 * 10 + (installedversion.charAt(i) - '0');
                i++;
            }

            while (j < server_version.length() && server_version.charAt(j) != '.') {
                vnum2 = vnum2 * 10 + (server_version.charAt(j) - '0');
                j++;
            }


            // The first part that differs decides the result, and later parts are never read.
            if (vnum1 > vnum2) return 1;
            if (vnum2 > vnum1) return -1;


            // if equal, reset both parts and move past the dots
            vnum1 = vnum2 = 0;
            // Steps over the dot. The loop ends when both strings are used up.
            i++;
            j++;
        }
        return 0;
    }


    /**
     * The given view must contain an itemname TextView, or tv is null and setTypeface throws.
     */
    public void setItemSelected(View view) {
        TextView tv;
        tv = view.findViewById(R.id.itemname);

        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AEH.ttf"));
    }

    /**
     * Decodes Base64 text into a new PNG file in the cache directory, named with the current time
     * in milliseconds. An IOException is printed and the file is still returned, even if it is
     * empty or was never created.
     */
    private File convertStringToByteToFile(String imageInformation) {

        File file = new File(getApplicationContext().getCacheDir(), "Pellipost" + System.currentTimeMillis() + ".png");

        try {
            FileOutputStream fos = null;
            file.createNewFile();

            fos = new FileOutputStream(file);
            byte[] fileAsBytes = Base64.decode(imageInformation, Base64.DEFAULT);


            fos.write(fileAsBytes);

            fos.flush();

            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The home button toggles the side menu, and the item is still passed to super.
            toggleMenu(null);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The view argument exists so a layout onClick can call this method; it is ignored and may be
     * null.
     */
    public void toggleMenu(View view) {
        if (mSlidingLayout.isOpen()) {

            mSlidingLayout.closePane();

        } else {

            mSlidingLayout.openPane();

        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply the fonts named in layouts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * True for 3 seconds after the first back press with the menu open; a second press in that
     * time leaves the screen.
     */
    private boolean exit;

    @Override
    public void onBackPressed() {

        // With the menu closed, back opens it instead of leaving. With the menu open, the first
        // press shows a toast and the second, within 3 seconds, closes the pane and sends the task
        // to the background without finishing the activity.
        if (!mSlidingLayout.isOpen()) {

            mSlidingLayout.openPane();

        } else {

            if (exit) {
                mSlidingLayout.closePane();

                moveTaskToBack(true);


            } else {
                Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
                exit = true;

                // Posted on the main thread; each first press schedules its own reset after 3000
                // ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        exit = false;

                    }
                }, 3 * 1000);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // appBarLayout is null when onCreate took the finishAffinity or reward branch, because no
        // content view was set there. Expanding without animation makes the toolbar fully shown on
        // return.
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, false);
        }

    }

    @Override
    protected void onResume() {
        // Reads the fragment the container actually shows, since pushed fragments never update the
        // field.
        fragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment);
        // A static flag set from elsewhere; it is cleared first so the switch to pelipals happens
        // only once per request.
        if (AppConstant.isRedirectPelipal) {
            AppConstant.isRedirectPelipal = false;
            makeselected(pelipaltext);
            setwhitetheme("PELIPALS");
            fragment = new PelipalsFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.activity_main_content_fragment, fragment);
            fragmentTransaction.commit();
        } else if (fragment instanceof HomeFragment) {
            // The badge counts the entries in this files directory. A missing directory gives a
            // null list and hides the badge.
            path = this.getFilesDir().toString() + "/" + "pelipostjigsfile";
            File dir = new File(path);
            File[] fList = dir.listFiles();
            if (fList != null && fList.length > 0) {
                badge.setText("" + fList.length);
                badge.setVisibility(View.VISIBLE);
                galleryimage.setVisibility(View.VISIBLE);
            } else {
                badge.setText("");
                badge.setVisibility(View.GONE);
                galleryimage.setVisibility(View.VISIBLE);
            }
        }
        // Runs on every resume, whichever branch was taken above.
        checkphotolimit();

        super.onResume();
    }

    /**
     * Posts USER_ID and stores the reply. The blocked flag and the chat views are applied first.
     * Photo limit and order status are stored only when success is "T" in any case, while prices
     * and sales tax are stored regardless of success. Any missing key throws, and the catch skips
     * every step after it; a network error shows a toast.
     */
    public void checkphotolimit() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiNames.FREEPIC_LIMIT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("success");
                    String PROMO_AVAILABLE = jsonObject.getString("PROMO_AVAILABLE");
                    String photo_limit = jsonObject.getString("photo_limit");
                    String chat = jsonObject.getString("CHAT");
                    // Only the exact string "1" counts as true, and any other value hides the chat
                    // view; BLOCKED below works the same way.
                    boolean ischat = chat.equals("1");

                    String blocked = jsonObject.getString("BLOCKED");
                    boolean isblocked = blocked.equals("1");
                    sessionManager.setIsBlocked(isblocked);
                    viewshowhide(ischat);
                    String order_statu = jsonObject.getString("order_status");


                    String FREE_ORDERS = jsonObject.getString("FREE_ORDERS");

                    if (status.equalsIgnoreCase("T")) {
                        // A photo_limit that is not an integer throws NumberFormatException, which
                        // skips the pricing and tax steps below.
                        sessionManager.setPhotolimit(Integer.parseInt(photo_limit));
                        sessionManager.setorderstatus(order_statu);
                    }

                    JSONObject jres = jsonObject.getJSONObject("PRICING");
                    sessionManager.setMessageprice(jres.getString("msg_price"));
                    sessionManager.setPrice1to3olduser(jres.getString("photo3_old_price"));
                    sessionManager.setPrice1to3newuser(jres.getString("photo3_new_price"));
                    sessionManager.setPricing4to5(jres.getString("photo5_price"));
                    sessionManager.setPricing6to10(jres.getString("photo10_price"));
                    sessionManager.setPricing11to23(jres.getString("photo20_price"));

                    JSONArray taxConfigJSONArray = jsonObject.getJSONArray("SALES_TAX");
                    HashMap<String, String> saletaxHashMap = new HashMap<String, String>();
                    for (int i = 0; i < taxConfigJSONArray.length(); i++) {
                        JSONObject taxConfigObj = taxConfigJSONArray.getJSONObject(i);
                        // Builds a map from CODE to TAX; if a code appears twice, the later entry
                        // overwrites the earlier one.
                        saletaxHashMap.put(taxConfigObj.getString("CODE"), taxConfigObj.getString("TAX"));
                        Log.d("saletax--", "onResponse:-- " + taxConfigObj.getString("CODE") + " : " + taxConfigObj.getString("TAX"));
                    }
                    sessionManager.saveSaletaxHashMap(saletaxHashMap);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainScreen.this, "No network available", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("USER_ID", sessionManager.getloginid());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppData.getInstance().getRequestQueue().add(stringRequest);
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Set to the files directory plus "/pelipostjigsfile" by onResume and logoutFromApp before it
     * is used.
     */
    String path = "";

    /**
     * Splits a duration into hours modulo 24, minutes and seconds, then parses them as a time of
     * day in the default time zone. For example, 3,723,000 ms gives 1, 2 and 3, parsed from
     * "1:2:3" as 01:02:03. Whole days are dropped, and null is returned if parsing fails.
     */
    public Date timeago(final long milliseconds) {


        String seconds = String.valueOf((milliseconds / 1000) % 60);
        String minutes = String.valueOf((milliseconds / (1000 * 60)) % 60);
        String hours = String.valueOf((milliseconds / (1000 * 60 * 60)) % 24);

        Log.e("TIME_s", "" + seconds);
        Log.e("TIME_s", "" + minutes);


        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date d1 = null;
        try {
            d1 = formatter.parse(hours + ":" + minutes + ":" + seconds);
            Log.e("Date", "" + d1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d1;
    }


    /**
     * Asks for confirmation first; only Yes calls logoutFromApp with the flag, and No just closes
     * the dialog.
     */
    public void logout(final boolean isFromUpdateNow) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        logoutFromApp(isFromUpdateNow);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to log out of your Zenrafen account?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Clears the photo picker login, the cropped images, the saved files, the static address and
     * reward data, the session flags and the Facebook login. It then opens the login screen and
     * closes this task's activities; when the flag is set, it also opens the store page.
     */
    public void logoutFromApp(boolean isFromUpdateNow) {


        InstagramPhotoPicker.logout(this);


        UploadFragment.cropedbitmap.clear();
        // selectedimage points to the same static list, so both clears act on one list.
        selectedimage = UploadFragment.cropedbitmap;
        selectedimage.clear();

        path = this.getFilesDir().toString() + "/" + "pelipostjigsfile";
        Log.e("Files", "Path: " + path);
        // Deletes only files directly inside path.
        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files != null) {
            Log.d("Files", "Size: " + files.length);
            for (int i = 0; i < files.length; i++) {
                Log.e("Files", "FileName:" + Uri.fromFile(files[i]));

                // The new File points to the same path as files[i]. Failed deletions are ignored,
                // and a subdirectory with contents is not removed.
                File fdelete = new File(Uri.fromFile(files[i]).getPath());
                fdelete.delete();

            }
        }


        AppData.addressDetailArrayList.clear();
        AppData.rewardresponse = "";
        EarnRewards.earnModelArrayList.clear();
        sessionManager.setIslogin(false);
        sessionManager.setIsFbLogin(false);
        sessionManager.removeFavoriteall();
        LoginManager.getInstance().logOut();
        Intent intent = new Intent(this, LogSignScreen.class);
        startActivity(intent);
        // Closing this activity and those below it keeps back from returning to the signed-in
        // screens.
        finishAffinity();
        if (isFromUpdateNow)
            rateApp("com.zenrafen");
    }


    /**
     * Dispatches by the id of the tapped menu item. Each entry only closes the pane when its
     * fragment is already showing. Contacts, pricing, settings and home replace the content, with
     * contacts and home clearing the back stack first, while pelipals, order history and points
     * push through pushFragmentIgnoreCurrent.
     */
    public void slideMenuClick(View view) {
        Methods.avoidDoubleClicks(view);
        // Pushed entries do not set fragment, so the checks below read what the container shows.
        fragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment);
        int id = view.getId();

        switch (id) {
            case R.id.close:
                // If home is already showing, this refreshes the limits and closes the menu.
                // Otherwise it rebuilds home; setcolortheme runs after setwhitetheme, so the final
                // look is the home look with an empty white title.
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment);
                System.out.println("!@@fragment_ = " + currentFragment.getClass().getName());
                if (currentFragment instanceof HomeFragment) {
                    checkphotolimit();
                    mSlidingLayout.closePane();
                } else {
                    fragment = new HomeFragment();
                    appBarLayout.setExpanded(true, true);
                    setwhitetheme("Zenrafen");
                    // A null argument matches no label, so every label except the points one turns
                    // light.
                    makeselected(null);
                    setcolortheme();
                    // Clearing the back stack before the replace stops pushed pages from coming
                    // back over home.
                    clearBackStack();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.activity_main_content_fragment, fragment);
                    fragmentTransaction.commit();
                    mSlidingLayout.closePane();
                }
                break;
            case R.id.contact:
                if (!(fragment instanceof Fragment_MY_Contact)) {
                    makeselected(contacttext);
                    setwhitetheme("CONTACTS");
                    clearBackStack();
                    fragment = new Fragment_MY_Contact();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    fragmentTransaction.replace(R.id.activity_main_content_fragment, fragment);
                    fragmentTransaction.commit();
                    mSlidingLayout.closePane();
                } else {
                    mSlidingLayout.closePane();
                }

                break;

            case R.id.pelipal:

                if (!(fragment instanceof PelipalsFragment)) {
                    makeselected(pelipaltext);
                    pushFragmentIgnoreCurrent(new PelipalsFragment(), 0);
                    setwhitetheme("PELIPALS");
                    mSlidingLayout.closePane();
                } else {
                    mSlidingLayout.closePane();
                }

                break;
            case R.id.orderhistory:

                if (!(fragment instanceof Fragment_OrderHistory)) {
                    makeselected(historytext);
                    pushFragmentIgnoreCurrent(new Fragment_OrderHistory(), 0);
                    setwhitetheme("ORDER HISTORY");
                    mSlidingLayout.closePane();
                } else {
                    mSlidingLayout.closePane();
                }

                break;

            case R.id.pricing:

                if (!(fragment instanceof Fragment_Pricing)) {
                    makeselected(pricingtext);
                    fragment = new Fragment_Pricing();
                    setwhitetheme("PRICING");
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    fragmentTransaction.replace(R.id.activity_main_content_fragment, fragment);
                    fragmentTransaction.commit();
                    mSlidingLayout.closePane();
                } else {
                    mSlidingLayout.closePane();
                }

                break;
            case R.id.support:

                // Support and return policy open a web page in WebViewActivity, passing the
                // address as the url extra; the content fragment does not change.
                if (!(fragment instanceof Fragment_Support)) {
                    Intent intent = new Intent(MainScreen.this, WebViewActivity.class);
                    intent.putExtra("url", "https://support.example/hc/en-us");
                    startActivity(intent);

                    mSlidingLayout.closePane();
                } else {
                    mSlidingLayout.closePane();
                }

                break;
            case R.id.returnpolicy:

                if (!(fragment instanceof Fragment_ReturnPolicy)) {

                    Intent intent = new Intent(MainScreen.this, WebViewActivity.class);
                    intent.putExtra("url", "https://support.example/hc/en-us/articles/220111707");
                    startActivity(intent);

                    mSlidingLayout.closePane();
                } else {
                    mSlidingLayout.closePane();
                }

                break;
            case R.id.pelipoints:

                if (!(fragment instanceof FragmentRewardActivate)) {
                    makeselected(ourpelipointstext);
                    pushFragmentIgnoreCurrent(new FragmentRewardActivate(), 0);
                    setwhitetheme("PELIPOINTS");
                    mSlidingLayout.closePane();
                } else {
                    mSlidingLayout.closePane();
                }

                break;
            case R.id.setting:

                if (!(fragment instanceof FragmentMyAccount)) {
                    makeselected(oursettingtext);
                    fragment = new FragmentMyAccount();
                    setwhitetheme("MY ACCOUNT");
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    fragmentTransaction.replace(R.id.activity_main_content_fragment, fragment);
                    fragmentTransaction.commit();
                    mSlidingLayout.closePane();
                } else {
                    mSlidingLayout.closePane();
                }

                break;

            case R.id.logout:
                // The pane closes before the confirmation dialog appears; nothing is cleared
                // unless Yes is chosen.
                makeselected(logouttext);
                mSlidingLayout.closePane();
                logout(false);

                break;
            default:
                break;
        }


    }

    /**
     * The view is null when this is called from code. Cached addresses go straight to upload; with
     * none cached, they are fetched first.
     */
    public void gotomain(View view) {
        if (view != null)
            Methods.avoidDoubleClicks(view);
        if (AppData.addressDetailArrayList.size() > 0) {
            Intent intent = new Intent(MainScreen.this, UploadActivity.class);
            startActivity(intent);
        } else {
            contactrequest();
        }
    }

    /**
     * Shows the progress dialog and fetches the addresses. Success with none saved opens the
     * contact screen, and success with some opens upload. An error offers Try again, which calls
     * this method again and sends a new request each time.
     */
    private void contactrequest() {
        showprogessdialog();
        AppData.findaddress(this, sessionManager.getloginid(), new AddressListner() {
            @Override
            public void onSucess(String jsonresponse, String message, ArrayList<AddressDetail> addressDetails) {
                dissmisDialog();
                if (AppData.addressDetailArrayList.size() == 0) {
                    Intent intent = new Intent(MainScreen.this, ContactActivity.class);
                    intent.putExtra("openfragment", "");
                    // The static flag is set before startActivity, so it is already in place when
                    // the contact screen starts.
                    ContactActivity.moveforward = true;
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainScreen.this, UploadActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(VolleyError e) {
                dissmisDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(MainScreen.this);
                builder.setMessage("Check Your Connection").setCancelable(false).setPositiveButton("Try again",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                contactrequest();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                // Clearing the dim flag leaves the screen behind the alert undimmed, matching the
                // progress dialog.
                if (alert.getWindow() != null)
                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                alert.show();
            }
        });
    }

    /**
     * Chat on shows the chat view and the small warning and hides the profile view; chat off does
     * the reverse. The value comes from the CHAT field in checkphotolimit.
     */
    private void viewshowhide(boolean ischat) {
        if (ischat) {
            findViewById(R.id.chatview).setVisibility(View.VISIBLE);
            findViewById(R.id.profileview).setVisibility(View.GONE);
            findViewById(R.id.smallwarning).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.chatview).setVisibility(View.GONE);
            findViewById(R.id.profileview).setVisibility(View.VISIBLE);
            findViewById(R.id.smallwarning).setVisibility(View.GONE);
        }

    }

    public void startChat(View view) {
        // Sets the visitor's name and email, and a note repeating the email, before the chat
        // activity opens, so the chat starts with those details.
        ZopimChat.setVisitorInfo(new VisitorInfo.Builder().name(sessionManager.getLoginusernamel()).email(sessionManager.getLoginemail()).note("my emailid is=" + sessionManager.getLoginemail()).build());
        startActivity(new Intent(this, ZopimChatActivity.class));
    }
}
