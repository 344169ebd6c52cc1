/*
 * Lists the rewards in the shared AppData.rewardModelArrayList through an inner adapter that reads
 * that list directly. Because of that, the fetch started in onCreate only has to notify the
 * adapter when it returns. The header shows the "point" extra, or 0 when it is absent. A row's use
 * button is shown only for FREE Photos rewards and ends the screen with RESULT_OK; back ends it
 * with RESULT_CANCELED.
 */
package com.zenrafen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.util.RewardModel;
import com.util.SessionManager;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The rewards the user holds (AppData.rewardModelArrayList, refreshed on opening). A free-photos
 * reward is used by sending photos: "Use now" returns RESULT_OK, and the rewards hub then goes
 * home, where checkout offers the reward.
 */
public class MyrewardActivity extends AppCompatActivity {

    private MyrewardAdapter adapter;
    private TextView norewards;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myreward);
        ((TextView) findViewById(R.id.maintitle)).setText("MY REWARDS");
        Bundle bundle = getIntent().getExtras();
        String point = bundle == null ? null : bundle.getString("point");
        ((TextView) findViewById(R.id.pointis)).setText(" " + (point == null ? "0" : point) + " PeliPOINTS");
        norewards = (TextView) findViewById(R.id.norewardtext);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.myrewardrecyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MyrewardAdapter();
        recyclerView.setAdapter(adapter);
        // Runs before the fetch, using whatever the shared list already holds, so rewards loaded
        // earlier show at once.
        showempty();

        // The success callback does not use the arrayList it is given. The adapter and showempty
        // reread AppData.rewardModelArrayList.
        AppData.getmyRewardOption(new AvailableRewardListner() {
            @Override
            public void onSucess(ArrayList<RewardModel> arrayList) {
                adapter.notifyDataSetChanged();
                showempty();
            }

            @Override
            public void onError(VolleyError error) {
                // On failure, the rewards already shown stay on screen.
                Toast.makeText(MyrewardActivity.this, "Check your connection", Toast.LENGTH_SHORT).show();
            }
        }, new SessionManager(this).getloginid());
    }

    private void showempty() {
        norewards.setVisibility(AppData.rewardModelArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void backpress(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back sets an explicit cancel result, so the caller never reads it as a reward being
        // used.
        setResult(RESULT_CANCELED);
        finish();
    }

    private class MyrewardAdapter extends RecyclerView.Adapter<MyrewardAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView title, detail;
            Button use;

            MyViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.rewardtitle);
                detail = (TextView) view.findViewById(R.id.rewarddetail);
                use = (Button) view.findViewById(R.id.usereward);
                use.setOnClickListener(v -> {
                    // Every use button returns the same bare result. No reward id goes back, so
                    // the caller learns only that a free-photos reward was chosen.
                    setResult(RESULT_OK);
                    finish();
                });
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(MyrewardActivity.this).inflate(R.layout.myreward_row, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            RewardModel reward = AppData.rewardModelArrayList.get(position);
            holder.title.setText(reward.getRewardtitle());
            // The type check ignores case, so "free photos" also matches. Both branches set the
            // button's visibility because row views are recycled.
            if (reward.getType().equalsIgnoreCase("FREE Photos")) {
                holder.detail.setText("Up to " + reward.getNoofphoto() + " photos, free at checkout");
                holder.use.setVisibility(View.VISIBLE);
            } else {
                holder.detail.setText("Our customer team will email you about this reward.");
                holder.use.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return AppData.rewardModelArrayList.size();
        }
    }
}
