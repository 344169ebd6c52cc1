/*
 * Lets the user pick a photo-count reward for an order and returns the choice to the calling
 * activity as a result. onCreate reads the order's photo count from the launching intent, keeps
 * only the shared reward entries whose type is "FREE Photos", and shows them in a list through the
 * inner adapter. Tapping a row returns the reward's id and title with RESULT_OK when the reward
 * covers the count. Otherwise an alert explains the limit, and donUse backs out with
 * RESULT_CANCELED.
 */
package com.zenrafen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.util.RewardModel;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CheckReward extends AppCompatActivity {
    /**
     * Filtered copy of the shared reward list. The adapter reads positions from it, so it must be
     * filled before the adapter is set.
     */
    private ArrayList<RewardModel> rewardModels = new ArrayList<>();

    /**
     * Number of photos in the caller's order, compared against each reward's limit when a row is
     * tapped.
     */
    private int photoCount;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its custom fonts to the
        // views inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_reward);

        // Defaults to 0 when "size" is absent, but getExtras() must be non-null, so the caller has
        // to send some extras.
        photoCount = getIntent().getExtras().getInt("size", 0);

        for (RewardModel model:AppData.rewardModelArrayList) {
            // The match ignores case, so "free photos" also passes. Entries of any other type are
            // left out of the list.
            if (model.getType().equalsIgnoreCase("FREE Photos")) {
                rewardModels.add(model);
            }
        }

        RecyclerView rewardList = findViewById(R.id.myrewardrecyclerview);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(CheckReward.this);

        rewardList.setHasFixedSize(true);
        rewardList.setLayoutManager(mLayoutManager);
        rewardList.setItemAnimator(new DefaultItemAnimator());

        rewardList.setAdapter(new MyrewardAdapter(CheckReward.this));
    }

    /**
     * Ends without a reward, so the caller receives RESULT_CANCELED and no extras.
     */
    public void donUse(View v){
        setResult(RESULT_CANCELED);
        finish();
    }

    private class MyrewardAdapter extends RecyclerView.Adapter<MyrewardAdapter.MyViewHolder> {
        private Context context;

        public MyrewardAdapter(Context context) {
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.my_rewardcheck_row, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Concatenating with an empty string turns the numeric count into text for setText.
            holder.noofphoto.setText("" + rewardModels.get(position).getNoofphoto());
            holder.upto.setText("Up to " + rewardModels.get(position).getNoofphoto() + " photos");
        }

        @Override
        public int getItemCount() {
            return rewardModels.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView noofphoto, upto;

            public MyViewHolder(View itemView) {
                super(itemView);

                noofphoto = itemView.findViewById(R.id.noofphoto);
                upto = itemView.findViewById(R.id.upto);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A reward applies when its limit is at least the order size. With a limit
                        // of 10, an order of 10 photos is accepted and an order of 12 shows the
                        // alert.
                        if (rewardModels.get(getAdapterPosition()).getNoofphoto() >= photoCount) {
                            Intent intent = new Intent();
                            // The caller reads these two extras from the result intent to learn
                            // which reward was chosen.
                            intent.putExtra("rewardid", rewardModels.get(getAdapterPosition()).getRewardid());
                            intent.putExtra("rewardtitle", rewardModels.get(getAdapterPosition()).getRewardtitle());

                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        else {
                            new AlertDialog.Builder(context)
                                    .setTitle("Oops!")
                                    .setMessage("It looks like you exceeded the number of photos that you can send with this offer. Go back and remove some photos from your order to redeem this reward.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Dismissing only closes the alert. The activity stays
                                            // open so another reward can be picked.
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            }
        }
    }
}
