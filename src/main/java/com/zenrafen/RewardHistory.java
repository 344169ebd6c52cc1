/*
 * Lists the user's point transactions handed over by the previous screen and offers a way to earn
 * more. onCreate takes the list from the intent extra "array" and gives it to the inner adapter,
 * which colours and words each row by whether it was a redemption or an earning. earnPoints
 * forwards the same "point" extra this screen received to EarnRewards.
 */
package com.zenrafen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.util.HistoryModel;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RewardHistory extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Replaced in onCreate by the list from the intent, so this initial empty list is never bound.
     */
    private ArrayList<HistoryModel> transcationhistory = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.parseColor("#FF515050"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_white_arrow);
        final TextView textViewmaintitle = findViewById(R.id.maintitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backpress(view);
            }
        });
        textViewmaintitle.setText("REWARDS HISTORY");
        textViewmaintitle.setTextColor(Color.WHITE);
        recyclerView = findViewById(R.id.recycler_viewtransc);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Unchecked cast of the serialized extra; the caller must put an ArrayList of HistoryModel
        // under "array", because the adapter reads its size and items directly.
        transcationhistory = (ArrayList<HistoryModel>) getIntent().getSerializableExtra("array");
        HistortyAdapter historyAdapter = new HistortyAdapter(this, transcationhistory);
        recyclerView.setAdapter(historyAdapter);

    }


    /**
     * Binds the list given at construction and keeps no other state.
     */
    public class HistortyAdapter extends RecyclerView.Adapter<HistortyAdapter.MyViewHolder> {
        private Context context;
        private ArrayList<HistoryModel> models;


        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView transcationtitle, transcationauth, transcationdate;

            public MyViewHolder(View view) {
                super(view);
                transcationtitle = view.findViewById(R.id.transcationstatus);
                transcationauth = view.findViewById(R.id.transcationdesc);
                transcationdate = view.findViewById(R.id.date);


            }
        }


        public HistortyAdapter(Context context, ArrayList<HistoryModel> models) {
            this.context = context;
            this.models = models;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.transcationhistoryrow, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            Log.e("po", "" + position);
            HistoryModel historyModel = models.get(position);
            // Redemptions use the textcolor resource and "You Redeemed"; earnings use green and
            // "You earned". E.g. an earned amount of 50 reads "You earned 50 pts."
            if (historyModel.isredeem()) {
                holder.transcationtitle.setTextColor(getResources().getColor(R.color.textcolor));
                holder.transcationtitle.setText("You Redeemed " + historyModel.getAmount() + " pts.");
            } else {
                holder.transcationtitle.setTextColor(Color.parseColor("#02b578"));
                holder.transcationtitle.setText("You earned " + historyModel.getAmount() + " pts.");
            }
            // The authorization text and date are shown exactly as the model holds them.
            holder.transcationauth.setText(historyModel.getAuthorization());
            holder.transcationdate.setText(historyModel.getDate());
        }


        @Override
        public int getItemCount() {
            return models.size();
        }
    }

    public void backpress(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // Default back behaviour sets no result, so a caller waiting for one gets RESULT_CANCELED.
        super.onBackPressed();
    }

    /**
     * Passes the balance string on under the same "point" key, defaulting to "0" if absent, and
     * starts EarnRewards with request code 1.
     */
    public void earnPoints(View view) {

        Intent intent = new Intent(this, EarnRewards.class);
        Bundle bundle = getIntent().getExtras();
        String points = bundle.getString("point", "0");
        intent.putExtra("point", points);
        startActivityForResult(intent, 1);
    }
}
