/*
 * Shows the rewards a user can buy with points and performs a purchase. onCreate reads the balance
 * from the launching intent, then either fetches the catalogue into a static list shared by every
 * instance or reuses that list. The inner adapter renders the list and enables a row's button only
 * when the balance covers its cost. A click runs redeempoints, which charges the points on the
 * loyalty endpoint; on success addtomyreward records the reward on the app server, shows a
 * confirmation and refreshes the user's reward list. Both requests share one progress dialog, and
 * back returns RESULT_OK only after a successful charge.
 */
package com.zenrafen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.Button;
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
import com.util.RedeemModel;
import com.util.RewardModel;
import com.util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RedeemReward extends AppCompatActivity {

    /**
     * Static, so the catalogue outlives this activity and the adapter reads it directly;
     * rewardOption only appends to it and nothing here clears it.
     */
    private static ArrayList<RedeemModel> redeemRewardArrayList=new ArrayList<>();
    private RecyclerView recyclerView;
    private  SessionManager sessionManager;
    /**
     * Current balance; onBindViewHolder compares it with each row's cost, and it is replaced by
     * the server's figure after a successful charge.
     */
    private int  totalpoints;
    private TextView point;
    private RedeemRewardAdapter redeemRewardAdapter;
    /**
     * Returned from onBackPressed; stays RESULT_CANCELED unless a charge in redeempoints succeeds.
     */
    private int result=RESULT_CANCELED;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so the fonts it configures apply to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_reward);
        sessionManager=new SessionManager(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor("#FF0083B0"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_white_arrow);
        final TextView textViewmaintitle = findViewById(R.id.maintitle);
        textViewmaintitle.setTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backpress(view);
            }
        });
        textViewmaintitle.setText("REDEEM POINTS");
        point= findViewById(R.id.pointis);
        Bundle  bundle=  getIntent().getExtras();
        // The balance arrives as a string extra; getExtras() is null when there are no extras, and
        // a non-numeric value makes parseInt throw, so the caller must pass digits under "point",
        // e.g. "500".
        String pointtopass=  bundle.getString("point","0");
        totalpoints= Integer.parseInt(pointtopass);
        point.setText(" "+pointtopass+ " PeliPOINTS");
        recyclerView= findViewById(R.id.redeemrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The reward list is cached statically, so it is only fetched once
        if(redeemRewardArrayList==null||redeemRewardArrayList.size()==0) {

            rewardOption();
        }else{
             // The adapter reads the static list itself, so it needs only a context.
             redeemRewardAdapter=new RedeemRewardAdapter(this);
            recyclerView.setAdapter(redeemRewardAdapter);
        }
    }

    /**
     * Fetches the catalogue with a GET and fills the static list; the adapter is attached only
     * when the server reports success, so after any failure the recycler has no adapter and shows
     * no rows.
     */
    private void rewardOption() {

        // Non-cancelable loader with the dim removed; every outcome below closes it, checking the
        // window first.
        final ProgressDialog progresseDialog = ProgressDialog.show(this, "", "", false, false);
        if (progresseDialog.getWindow() != null) {
            progresseDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiNames.REDEEM_POINT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Res",response);
                try {
                    JSONObject rootObject = new JSONObject(response);
                    String sucess=    rootObject.getString("success");
                    // The flag is compared ignoring case, so "T" and "t" both count as success;
                    // any other value only closes the loader.
                    if (sucess.equalsIgnoreCase("T")) {

                        JSONArray jsonArray=rootObject.getJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++) {
                            JSONObject jsonObjectchild = jsonArray.getJSONObject(i);
                               // Every field is read with getString, so a missing key throws and
                               // jumps to the catch; points arrive as text and are parsed, e.g.
                               // "250" becomes 250. Items added before a failing item stay in the
                               // list.
                               RedeemModel redeemModel=new RedeemModel(jsonObjectchild.getString("ID"),jsonObjectchild.getString("title"),jsonObjectchild.getString("description"),
                            jsonObjectchild.getString("image"),Integer.parseInt(jsonObjectchild.getString("points")),jsonObjectchild.getString("photo_count"),jsonObjectchild.getString("type"));
                            redeemRewardArrayList.add(redeemModel);
                        }
                        if(progresseDialog!=null&&progresseDialog.isShowing()){
                            if(progresseDialog.getWindow() != null){
                                progresseDialog.dismiss();}}
                        // Created after the loop so the first layout sees the complete list.
                        redeemRewardAdapter=new RedeemRewardAdapter(RedeemReward.this);
                        recyclerView.setAdapter(redeemRewardAdapter);
                    } else if(progresseDialog!=null&&progresseDialog.isShowing()){
                        if(progresseDialog.getWindow() != null){
                            progresseDialog.dismiss();}}
                } catch (Exception e) {
                    Log.e("Err",e.toString());
                    if(progresseDialog!=null&&progresseDialog.isShowing()){
                        if(progresseDialog.getWindow() != null){
                            progresseDialog.dismiss();}}
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progresseDialog!=null&&progresseDialog.isShowing()){
                    if(progresseDialog.getWindow() != null){
                        progresseDialog.dismiss();}}
                Toast.makeText(RedeemReward.this,"Check your connection",Toast.LENGTH_SHORT).show();

            }
        });
        // 30000 ms timeout with zero retries, so a slow or failed request reaches the error
        // listener once and Volley never resends it.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

     // Requests go to the shared queue held by AppData; Volley delivers responses on the main
     // thread, so the listeners can touch views directly.
     AppData.getInstance().getRequestQueue().add(stringRequest);
    }



    /**
     * Charges the reward's cost on the loyalty endpoint. On success the loader it opens is handed
     * to addtomyreward and closed there, so it covers both requests; every other outcome closes it
     * here.
     */
    private  void redeempoints(final RedeemModel redeemModel){
        final ProgressDialog progresseDialog = ProgressDialog.show(this, "", "loading", false, false);
        if (progresseDialog.getWindow() != null) {
            progresseDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppData.host + "api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("resp",response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    String status=jsonObject.getString("status");
                    if(status.equals("success")){

                        // RESULT_OK tells the caller that the balance changed
                        result=RESULT_OK;
                        // the points are taken: the reward is recorded even if the balance below is missing
                        addtomyreward(progresseDialog,redeemModel);
                        // Expected shape is receipt.transaction.balance.points as a string; if any
                        // level is absent getJSONObject throws, the catch closes the loader and
                        // the label keeps the old balance.
                        JSONObject transcation=jsonObject.getJSONObject("receipt").getJSONObject("transaction");
                        JSONObject  balance=  transcation.getJSONObject("balance");
                        String point=balance.getString("points");
                         // The server's balance replaces the local one instead of the cost being
                         // subtracted here.
                         totalpoints=Integer.parseInt(point);

                        RedeemReward.this.point.setText(" "+totalpoints+" PeliPOINTS");

                            // Rebinding reruns the affordability check in onBindViewHolder, so
                            // rows the new balance cannot cover become disabled.
                            redeemRewardAdapter.notifyDataSetChanged();

                    } else if (progresseDialog.isShowing()) {
                        // refused (e.g. not enough points left): the loader must not lock the screen
                        progresseDialog.dismiss();
                        // The server's "error" text is shown as is; if that key is absent
                        // getString throws after the loader is already closed, and no toast
                        // appears.
                        Toast.makeText(RedeemReward.this,jsonObject.getString("error"),Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){

                    e.printStackTrace();
                    if(progresseDialog!=null&&progresseDialog.isShowing()){
                        if(progresseDialog.getWindow() != null){
                            progresseDialog.dismiss();}}
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                        Log.e("error",error.toString());
                        if(progresseDialog!=null&&progresseDialog.isShowing()){
                            if(progresseDialog.getWindow() != null){
                                progresseDialog.dismiss();}}

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form fields for the charge: fixed account and campaign identifiers, the
                // logged-in id as code, the reward's cost in points, and its title as the
                // authorization text.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", "YOUR_USER_ID");
                params.put("user_password", "YOUR_USER_PASSWORD");
                params.put("type","redeem");
                params.put("account_id","YOUR_ACCOUNT_ID");
                params.put("campaign_id","YOUR_CAMPAIGN_ID");
                params.put("code",sessionManager.getloginid() );
                params.put("custom_points_redeem", redeemModel.getPoints()+"");
                params.put("authorization", redeemModel.getTitle());
                params.put("output", "JSON");
                return params;
            }
        };
        DefaultRetryPolicy policy = new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

      AppData.getInstance().getRequestQueue().add(stringRequest);
    }

/**
 * Records the redeemed reward against the user on the app server, then confirms it. It is called
 * only from the success branch of redeempoints and closes the loader passed in on every outcome.
 */
private void  addtomyreward(final ProgressDialog progressDialog, final RedeemModel redeemModel){
    StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiNames.ADD_REWARD_URL, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {



            Log.e("Res",response);
            try {
                JSONObject rootObject = new JSONObject(response);
                String sucess=    rootObject.getString("success");
                if (sucess.equalsIgnoreCase("T")) {

                    if(progressDialog!=null&&progressDialog.isShowing()){
                        if(progressDialog.getWindow() != null){
                            progressDialog.dismiss();}}
                    // Rewards typed "FREE Photos" (any case) get a message naming the points
                    // spent; every other type gets the customer-team message.
                    if(redeemModel.getType().equalsIgnoreCase("FREE Photos")){

                        AlertDialog.Builder builder=new AlertDialog.Builder(RedeemReward.this);
                        builder.setTitle("Congratulations");
                        // Not cancelable, so only OK closes it.
                        builder.setMessage("You've successfully redeemed "+redeemModel.getPoints()+" points. Thank you for being a loyal Zenrafen customer :)").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                              dialogInterface.dismiss();
                            }
                        });
                        AlertDialog  alertDialog=  builder.create();
                        if (alertDialog.getWindow() != null) {
                            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        }
                        alertDialog.show();





                    }else{
                        AlertDialog.Builder builder=new AlertDialog.Builder(RedeemReward.this);
                        builder.setTitle("Congratulations");
                        builder.setMessage("Your points have been redeemed and our customer team will email you shortly.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        AlertDialog alertDialog=  builder.create();
                        if (alertDialog.getWindow() != null) {
                            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        }
                        alertDialog.show();
                    }
                    // Rebinds the rows again; by now redeempoints has already stored the new
                    // balance, because it does so right after queuing this request.
                    redeemRewardAdapter.notifyDataSetChanged();
                    // Asks AppData for the user's reward list with the login id; the success
                    // callback does nothing here, and only an error shows a toast.
                    AppData.getmyRewardOption(new AvailableRewardListner() {
                        @Override
                        public void onSucess(ArrayList<RewardModel> arrayList) {

                        }

                        @Override
                        public void onError(VolleyError error) {
                            Toast.makeText(RedeemReward.this,"Check your connection",Toast.LENGTH_SHORT).show();
                        }
                    },sessionManager.getloginid());



                } else {
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        if(progressDialog.getWindow() != null){
                            progressDialog.dismiss();}}
                    Toast.makeText(RedeemReward.this,rootObject.getString("message"),Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e("Err",e.toString());
                if(progressDialog!=null&&progressDialog.isShowing()){
                    if(progressDialog.getWindow() != null){
                        progressDialog.dismiss();}}
                e.printStackTrace();
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if(progressDialog!=null&&progressDialog.isShowing()){
                if(progressDialog.getWindow() != null){
                    progressDialog.dismiss();}}
            Toast.makeText(RedeemReward.this,"Check your connection",Toast.LENGTH_SHORT).show();

        }
    }){
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<>();
            // The catalogue ID ties the record to the item that was charged.
            params.put("USER_ID", sessionManager.getloginid());
            params.put("REDEEM_POINT_ID",redeemModel.getId());
            return params;
        }
    };
    DefaultRetryPolicy policy = new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    stringRequest.setRetryPolicy(policy);

   AppData.getInstance().getRequestQueue().add(stringRequest);
}


    public class RedeemRewardAdapter extends RecyclerView.Adapter<RedeemRewardAdapter.MyViewHolder>{
        private Context context;


        /**
         * Holds one row's views; the click listener is set once per holder, not on every bind.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView title,desc,points;
            public Button redeembtn;

            public MyViewHolder(View view) {
                super(view);
                imageView= view.findViewById(R.id.imageearn);
                title= view.findViewById(R.id.earntitle);
                desc= view.findViewById(R.id.earndesc);
                points= view.findViewById(R.id.points);
                redeembtn= view.findViewById(R.id.redeembtn);
                redeembtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The position is read at click time, not captured at bind, so it follows
                        // the row after rebinding.
                        int pos=  MyViewHolder.this.getAdapterPosition();
                        redeempoints(redeemRewardArrayList.get(pos));


                    }
                });


            }
        }


        /**
         * The context is used only to inflate rows; the data comes from the outer static list.
         */
        public RedeemRewardAdapter(Context context) {
            this.context = context;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.redeem_row, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            holder.title.setText(redeemRewardArrayList.get(position).getTitle());
            holder.desc.setText(redeemRewardArrayList.get(position).getDesc());
            holder.points.setText(redeemRewardArrayList.get(position).getPoints()+" points");
            // Glide loads the image with a corner radius of 15 and a margin of 2, and shows the
            // placeholder until the image arrives.
            Glide.with(RedeemReward.this).load(redeemRewardArrayList.get(position).getImageurl()).bitmapTransform(new RoundedCornersTransformation(RedeemReward.this,15,2)).placeholder(R.mipmap.placeholder).into(holder.imageView);
            // Only rewards the current balance can cover are redeemable
            if(totalpoints>=redeemRewardArrayList.get(position).getPoints()){
                // E.g. with a balance of 500, a 300-point row gets the active style and a
                // 600-point row gets the inactive style and cannot be clicked.
                holder.redeembtn.setBackgroundResource(R.drawable.btnborderredeem);
                holder.redeembtn.setEnabled(true);

            }else{
                holder.redeembtn.setBackgroundResource(R.drawable.btnborderredeemunselect);
                holder.redeembtn.setEnabled(false);
            }



        }



        @Override
        public int getItemCount() {
            // Counts the shared static list, so it reflects whatever rewardOption has appended.
            return redeemRewardArrayList.size();
        }
    }



    public void backpress(View view) {
        onBackPressed();
    }


    @Override
    public void onBackPressed() {

        // Finishes with the stored result instead of calling super, so both the toolbar arrow and
        // the system back button report it to the caller.
        setResult(result);
        finish();
    }
}
