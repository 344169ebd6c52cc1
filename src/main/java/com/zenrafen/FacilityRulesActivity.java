/*
 * Shows the rules of one facility, handed over by FacilityActivity, as a vertical list followed by
 * one extra row stating the photo limit. onCreate reads the rule list and the photo count from the
 * intent and binds the inner adapter, which reads both straight from the activity's fields.
 * Tapping agree ends with RESULT_OK and no data, which FacilityActivity handles as request 20.
 * Back finishes without setting a result.
 */
package com.zenrafen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.util.RuleModel;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FacilityRulesActivity extends AppCompatActivity {

    private ArrayList<RuleModel> ruleModels;
    private String noofphoto;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_rules);
        // The photo count arrives as a string and is only shown as text in the last row.
        noofphoto=getIntent().getExtras().getString("noofphoto");
        ruleModels= (ArrayList<RuleModel>) getIntent().getSerializableExtra("rulelist");
        // A missing rule list becomes an empty one, so the adapter still shows the single
        // photo-limit row instead of failing on size().
        if(ruleModels==null){
            ruleModels=new ArrayList<>();
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // With nested scrolling off, the list does not start a nested scroll of its own and leaves
        // the gesture to a scrolling parent.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        MoviesAdapter mAdapter = new MoviesAdapter();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }
    public void backpress(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Inner, non-static adapter so that it can read ruleModels and noofphoto from the enclosing
     * activity.
     */
    public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView apptext,noofphoto;
            public ImageView image;

            public MyViewHolder(View view) {
                super(view);
                apptext = view.findViewById(R.id.apptext);
                noofphoto = view.findViewById(R.id.noofphoto);
                image = view.findViewById(R.id.facilityimage);
            }
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.facility_raw, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Positions below the rule count are rule rows and the one position after them is the
            // photo row. For example, three rules give four items: positions 0 to 2 show rules and
            // position 3 shows the limit.
            if(position<ruleModels.size()){
                // Holders are recycled between the two row kinds, so each bind sets the noofphoto
                // visibility again.
                holder.noofphoto.setVisibility(View.GONE);
                // Line breaks in the server text are removed so each rule reads as one run of
                // text.
                holder.apptext.setText(ruleModels.get(position).getApptext().replaceAll("\n", ""));
                Log.e("url",ruleModels.get(position).getImgurl());

                try{
                    // Glide shows the placeholder until the image URL loads, and any exception
                    // from starting the load is caught so that one row cannot stop the binding.
                    Glide.with(FacilityRulesActivity.this).load(ruleModels.get(position).getImgurl()).placeholder(R.mipmap.placeholder)                        .into(holder.image);}catch (Exception e){e.printStackTrace();}
            }
            else{
                // Extra last row shows the photo limit
                holder.noofphoto.setVisibility(View.VISIBLE);
                holder.noofphoto.setText(noofphoto);
                // The count is shown twice: alone in the badge view and inside the caption.
                holder.apptext.setText(noofphoto+" PHOTO MAX\nPER ORDER");
                holder.image.setImageResource(R.mipmap.ring);
            }
        }

        @Override
        public int getItemCount() {
            // One more than the rule count, for the trailing photo-limit row.
            return ruleModels.size()+1;
        }
    }
    public void iagreeclick(View v){
        // No data is attached; FacilityActivity returns the facility it already stored in book.
        setResult(RESULT_OK);
        finish();
    }
}
