/*
 * Shows the user's point balance and a list of reward tasks, which are fetched from the
 * earn-reward options endpoint into the shared static list and drawn by the inner adapter. Tapping
 * an unfinished row posts that row's id with the user id to the completion endpoint. On success
 * the row is marked complete, a one-shot broadcast alarm is scheduled and a dialog appears whose
 * OK button opens the task's target through openurl. The static helpers choose between a native
 * app intent and the in-app web view, and fall back to the web view when no activity handles the
 * intent.
 */
package com.zenrafen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.util.ApiNames;
import com.util.EarnModel;
import com.util.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EarnRewards extends AppCompatActivity {


    /**
     * Supplies the logged-in user id that both requests send as USER_ID; it is created in onCreate
     * before any request can be built.
     */
    private SessionManager sessionManager;

    private RecyclerView recyclerView;

    /**
     * Static, so the list outlives each activity instance until the user logs out
     * (MainScreen.logoutFromApp clears it). The adapter, the click handler and the request
     * callbacks all index into it by position.
     */
    static ArrayList<EarnModel> earnModelArrayList = new ArrayList<>();

    /**
     * Created only once the list has data, either directly in onCreate or after the fetch.
     * earnrewardcomplete calls notifyDataSetChanged on it, and that method is only reached from a
     * row click, so the adapter is already set by then.
     */
    private EarnRewardAdapter earnRewardAdapter;


    /**
     * Wraps the base context with Calligraphy so the library can apply its configured fonts to the
     * views this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_rewards);
        sessionManager = new SessionManager(EarnRewards.this);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.parseColor("#FF00B57D"));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_white_arrow);

        TextView title = findViewById(R.id.maintitle);
        title.setTextColor(Color.WHITE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backpress(view);

            }
        });

        title.setText("EARN REWARDS");


        TextView pointsText = findViewById(R.id.pointis);
        Bundle bundle = getIntent().getExtras();
        // The caller passes the balance as the string extra "point"; if the key is absent "0" is
        // used, and "100" for example renders as " 100 PeliPOINTS".
        String point = bundle.getString("point", "0");
        pointsText.setText(" " + point + " PeliPOINTS");
        recyclerView = findViewById(R.id.earnrecyclerview);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // the reward list is kept statically, so it is only fetched once per login
        if (earnModelArrayList == null || earnModelArrayList.size() == 0)
            callEarnRewardService();

        else {
            // Reuses the list from an earlier visit, so no request is sent and no progress dialog
            // is shown.
            earnRewardAdapter = new EarnRewardAdapter(EarnRewards.this);
            recyclerView.setAdapter(earnRewardAdapter);
        }


    }

    /**
     * Reports the reward at list index pos as done. pos comes from getAdapterPosition in the row
     * click handler and is read again inside the callbacks and in getParams, so the list must keep
     * the same order between the click and the response.
     */
    private void earnrewardcomplete(final int pos) {


        // Both flags are false, so the dialog is not cancelable; it stays up until one of the
        // callbacks dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "", false, false);

        if (progressDialog.getWindow() != null) {
            // Clearing FLAG_DIM_BEHIND keeps the screen behind the spinner undimmed while the
            // request runs.
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        final StringRequest request = new StringRequest(Request.Method.POST, ApiNames.EARN_REWARD_COMPLETE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Res", response);

                try {


                    // The dialog is dismissed before parsing, so it is gone whatever the body
                    // holds; a success value other than "T" then takes no further action.
                    if(progressDialog!=null && progressDialog.isShowing())
                    {
                        if(progressDialog.getWindow()!=null)
                        {
                            progressDialog.dismiss();
                        }
                    }


                    JSONObject object = new JSONObject(response);

                    String success = object.getString("success");


                    // The comparison ignores case, so "t" also counts as success.
                    if (success.equalsIgnoreCase("T")) {

                        earnModelArrayList.get(pos).setIscomplete(true);
                        // Rebinding changes the row's label to "completed", and later taps on it
                        // show the "already earn" toast instead of posting again.
                        earnRewardAdapter.notifyDataSetChanged();


                        // notify the receiver about the earned points two minutes later
                        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                        Intent myIntent = new Intent(EarnRewards.this, MyReceiver.class);
                        myIntent.putExtra("point", earnModelArrayList.get(pos).getPoints());
                        myIntent.putExtra("title", earnModelArrayList.get(pos).getTitle());

                        long alramtime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2);

                        // The current time as request code gives each alarm its own PendingIntent,
                        // so a second completion adds an alarm instead of replacing a pending one;
                        // FLAG_ONE_SHOT lets each fire once. The cast to int keeps only the low 32
                        // bits of the millisecond count.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(EarnRewards.this, (int) System.currentTimeMillis(), myIntent, PendingIntent.FLAG_ONE_SHOT);
                        // RTC_WAKEUP uses wall-clock time and wakes the device; the extras carry
                        // the reward's points and title to MyReceiver.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alramtime, pendingIntent);

                        Log.e("alarmset", new Date(alramtime).toString());


                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EarnRewards.this);
                        // Title and body are chosen from the reward type; type "Instagram", for
                        // example, gives the title "Follow us on Instagram".
                        alertDialogBuilder.setTitle(findtitle(earnModelArrayList.get(pos).getType()));
                        // Because the dialog cannot be cancelled, OK is the only way out, and it
                        // opens the task's target through openurl.
                        alertDialogBuilder
                                .setMessage(findbody(earnModelArrayList.get(pos).getType()))
                                .setCancelable(false)
                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {


                                        dialog.cancel();


                                        openurl(earnModelArrayList.get(pos).getType(), earnModelArrayList.get(pos).getUsername(), earnModelArrayList.get(pos).getRedirecturl(), EarnRewards.this);


                                    }
                                });

                        // Any exception thrown while building or showing the dialog, or while
                        // restyling its message, is caught and printed instead of ending the
                        // callback.
                        try {
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            if (alertDialog.getWindow() != null) {
                                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            }
                            alertDialog.show();
                            alertDialog.getWindow().getAttributes();
                            // AlertDialog builds its content views when shown, so the message
                            // TextView is looked up only after show().
                            TextView textView = alertDialog.findViewById(android.R.id.message);
                            textView.setTextSize(14);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    Log.e("Err", e.toString());

                    if(progressDialog!=null && progressDialog.isShowing())
                    {
                        if(progressDialog.getWindow()!=null)
                        {
                            progressDialog.dismiss();
                        }
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(progressDialog!=null && progressDialog.isShowing())
                {
                    if(progressDialog.getWindow()!=null)
                    {
                        progressDialog.dismiss();
                    }
                }
                // Every Volley error, a timeout included, gives the same toast; with no retries
                // one failure ends the attempt.
                Toast.makeText(EarnRewards.this, "Check your connection", Toast.LENGTH_SHORT).show();

            }
        }) {
            // Volley calls this when it builds the form body, so pos is resolved against the list
            // at send time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> hashMap = new HashMap<>();

                hashMap.put("USER_ID", sessionManager.getloginid());
                hashMap.put("EARN_REWARD_ID", earnModelArrayList.get(pos).getId());


                return hashMap;

            }
        };

        // One 30-second attempt with zero retries, so the backoff multiplier never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Sent through the application-wide request queue held by AppData.
        AppData.getInstance().getRequestQueue().add(request);
    }

    /**
     * Exact, case-sensitive match on the reward type; any other type, "url" included, gets the
     * title "Zenrafen".
     */
    private String findtitle(String type) {


        if (type.equals("Facebook"))
            return "Like our Facebook page";
        else if (type.equals("Instagram"))
            return "Follow us on Instagram";
        else if (type.equals("Twitter"))
            return "Follow us on Twitter";
        else if (type.equals("Review"))
            return "Rate Us";
        else
            return "Zenrafen";

    }

    /**
     * Matches the same way as findtitle; the "Review" branch and the fallback return identical
     * text.
     */
    private String findbody(String type) {

        if (type.equals("Facebook"))
            return "It may take up to one hour for points to be credited ones. We conform you liked our Facebook page.";
        else if (type.equals("Instagram"))
            return "It may take up to one hour for points to be credited ones. We conform you follow us on Instagram.";
        else if (type.equals("Twitter"))
            return "It may take up to one hour for points to be credited ones. We conform you follow us on Twitter.";
        else if (type.equals("Review"))

            return "It may take up to one hour for points to be credited ones the review confirmation process is completed.";
        else
            return "It may take up to one hour for points to be credited ones the review confirmation process is completed.";


    }


    /**
     * If the Facebook app package is installed, its version code decides between a facewebmodal
     * URI wrapping link and a page URI built from facebookId. If the package is not installed,
     * link itself is returned unchanged, and openurl relies on that equality to detect the missing
     * app.
     */
    public static String getFacebookPageURL(Context context, String link, String facebookId) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + link;
            } else { //older versions of fb app
                return "fb://page/" + facebookId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return link; //normal web url
        }
    }


    /**
     * Targets the Instagram app by package. When that app is missing, startActivity throws
     * ActivityNotFoundException and the same http URI loads in WebViewActivity.
     */
    private static void openInstaprofile(String username, Context context) {

        String uri = "http://instagram.com/_u/" + username;
        Uri sendUri = Uri.parse(uri);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, sendUri);
        sendIntent.setPackage("com.instagram.android");
        try {
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", uri);
            context.startActivity(intent);

        }


    }

    /**
     * Tries the twitter: scheme and catches any Exception, not only ActivityNotFoundException,
     * before falling back to the web profile in WebViewActivity.
     */
    public static void opentwitter(String username, Context context) {


        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + username));


            context.startActivity(intent);

        } catch (Exception e) {

            Intent webIntent = new Intent(context, WebViewActivity.class);
            webIntent.putExtra("url", "https://twitter.com/#!/" + username);
            context.startActivity(webIntent);
        }


    }

    /**
     * Opens this app's own store listing through the market: scheme, or the https store page in
     * WebViewActivity if no app handles market links.
     */
    public static void rateus(Context context) {


        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object


        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", "https://play.google.com/store/apps/details?id=" + appPackageName);
            context.startActivity(intent);
        }


    }

    /**
     * Dispatches on the reward type with exact, case-sensitive matching. "url" and unknown types
     * load redirectUrl in WebViewActivity; Facebook, Instagram and Twitter use username as the
     * page id or handle; Review ignores both username and redirectUrl. A null type makes the
     * string switch throw NullPointerException.
     */
    public static void openurl(String type, String username, String redirectUrl, Context context) {
        switch (type) {


            case "url":
                Intent intent = new Intent(context, WebViewActivity.class);

                intent.putExtra("url", redirectUrl);
                context.startActivity(intent);
                break;
            case "Facebook":

                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                String facebookUrl = getFacebookPageURL(context, redirectUrl, username);
                facebookIntent.setData(Uri.parse(facebookUrl));


                // Equal strings mean getFacebookPageURL found no Facebook app, so the web link
                // goes straight to the web view. Otherwise the fb: URI is tried, and if nothing
                // handles it the same web view is used.
                if (redirectUrl.equals(facebookUrl)) {
                    Intent facebookweb = new Intent(context, WebViewActivity.class);

                    facebookweb.putExtra("url", redirectUrl);
                    context.startActivity(facebookweb);
                } else {
                    try {
                        context.startActivity(facebookIntent);

                    } catch (android.content.ActivityNotFoundException ex) {

                        Intent web = new Intent(context, WebViewActivity.class);

                        web.putExtra("url", redirectUrl);
                        context.startActivity(web);

                    }

                }


                break;
            case "Instagram":
                openInstaprofile(username, context);


                break;
            case "Twitter":


                opentwitter(username, context);


                break;

            case "Review":
                rateus(context);


                break;

            default:

                Intent oweb = new Intent(context, WebViewActivity.class);

                oweb.putExtra("url", redirectUrl);
                context.startActivity(oweb);
                break;
        }


    }


    /**
     * Fetches the reward options for the logged-in user and appends each element of "data" to the
     * static list, then attaches a new adapter after the whole array is read. onCreate calls it
     * only while the list is empty, so appending does not duplicate entries.
     */
    private void callEarnRewardService() {

        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "", false, false);

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        final StringRequest request = new StringRequest(Request.Method.POST, ApiNames.EARN_REWARD_OPTIONS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("!@@@@Res", response);

                try {
                    JSONObject object = new JSONObject(response);


                    String success = object.getString("success");


                    if (success.equalsIgnoreCase("T")) {

                        JSONArray data = object.getJSONArray("data");


                        for (int i = 0; i < data.length(); i++) {


                            JSONObject jsonObject = data.getJSONObject(i);
                            // Each field is read with getString, so a missing key throws into the
                            // JSONException catch. complete is true only for exactly "1": "1" is
                            // completed, while "0" or "true" is not.
                            EarnModel earnModel = new EarnModel(
                                    jsonObject.getString("ID"),
                                    jsonObject.getString("title"),
                                    jsonObject.getString("description"),
                                    jsonObject.getString("image"),
                                    jsonObject.getString("points"),
                                    jsonObject.getString("complete").equals("1"),
                                    jsonObject.getString("type"),
                                    jsonObject.getString("username"),
                                    jsonObject.getString("url"));
                            earnModelArrayList.add(earnModel);


                        }

                        if(progressDialog!=null && progressDialog.isShowing())
                        {
                            if(progressDialog.getWindow()!=null)
                            {
                                progressDialog.dismiss();
                            }
                        }



                        earnRewardAdapter = new EarnRewardAdapter(EarnRewards.this);
                        recyclerView.setAdapter(earnRewardAdapter);


                    } else {

                        // A non-"T" response adds nothing and sets no adapter; only the dialog is
                        // dismissed.
                        if(progressDialog!=null && progressDialog.isShowing())
                        {
                            if(progressDialog.getWindow()!=null)
                            {
                                progressDialog.dismiss();
                            }
                        }
                    }

                } catch (JSONException e) {
                    Log.e("Err", e.toString());

                    if(progressDialog!=null && progressDialog.isShowing())
                    {
                        if(progressDialog.getWindow()!=null)
                        {
                            progressDialog.dismiss();
                        }
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(progressDialog!=null && progressDialog.isShowing())
                {
                    if(progressDialog.getWindow()!=null)
                    {
                        progressDialog.dismiss();
                    }
                }
                Toast.makeText(EarnRewards.this, "Check your connection", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> hashMap = new HashMap<>();

                hashMap.put("USER_ID", sessionManager.getloginid());

                System.out.println("!@@@@hashMap = " + hashMap.toString());

                return hashMap;

            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppData.getInstance().getRequestQueue().add(request);
    }


    public void backpress(View view) {
        onBackPressed();
    }

    /**
     * The toolbar arrow (through backpress) and the system back key both end here, finishing with
     * RESULT_CANCELED for any caller that started this activity for a result.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Holds no list of its own; every method reads the outer static list, so the row count always
     * follows that list, and a change to the list appears only after a notify call. It is an inner
     * class so row clicks can call the activity's earnrewardcomplete.
     */
    public class EarnRewardAdapter extends RecyclerView.Adapter<EarnRewardAdapter.MyViewHolder> {


        private Context context;


        // Provide a suitable constructor (depends on the kind of dataset)
        public EarnRewardAdapter(Context context) {
            this.context = context;

        }


        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public TextView title;
            public TextView desc;
            public TextView points;
            public TextView iscomplete;


            public MyViewHolder(View v) {
                super(v);


                imageView = v.findViewById(R.id.imageearn);

                title = v.findViewById(R.id.earntitle);
                desc = v.findViewById(R.id.earndesc);
                points = v.findViewById(R.id.points);
                iscomplete = v.findViewById(R.id.completenoncompletebtn);


                // The listener is set once per holder, so the position is read at click time
                // through getAdapterPosition and matches the row currently bound, not the row
                // bound when the holder was created.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (earnModelArrayList.get(getAdapterPosition()).iscomplete()) {
                            Toast.makeText(context, "You already earn this reward", Toast.LENGTH_SHORT).show();

                        } else {
                            earnrewardcomplete(getAdapterPosition());
                        }


                    }
                });


            }
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(context).inflate(R.layout.earn_reward_row, parent, false);

            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            holder.title.setText(earnModelArrayList.get(position).getTitle());
            holder.desc.setText(earnModelArrayList.get(position).getDesc());
            holder.points.setText("+" + earnModelArrayList.get(position).getPoints() + " points");


            // Both branches set text and colour because a recycled holder still shows the previous
            // row's state.
            if (earnModelArrayList.get(position).iscomplete()) {

                holder.iscomplete.setText("completed");
                holder.iscomplete.setTextColor(Color.parseColor("#93D270"));

            } else {

                holder.iscomplete.setText("not completed");
                holder.iscomplete.setTextColor(Color.parseColor("#B7001C"));


            }


            // Tied to the activity's lifecycle. The placeholder shows until the image arrives, and
            // loading into a recycled ImageView replaces its earlier request.
            Glide
                    .with(EarnRewards.this)
                    .load(earnModelArrayList.get(position).getImageurl())
                    .placeholder(R.mipmap.placeholder).into(holder.imageView);
        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // The count comes straight from the static list, so it is zero until the fetch fills
            // it.
            return earnModelArrayList.size();
        }


    }
}
