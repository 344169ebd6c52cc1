/*
 * Fills the order summary from string extras passed through text(), so a missing extra shows as
 * empty text instead of failing. The total line is chosen from three cases using orderstatus and
 * IsPelipalContact. A reward matching "myrewardid" is removed from the shared
 * AppData.rewardModelArrayList, so other screens stop listing it. Done and back both restart
 * MainScreen.
 */
package com.zenrafen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.util.RewardModel;

import java.util.Iterator;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The order just placed, as CheckOutScreen.payDone hands it over: order id, recipient, photos and
 * message, tax, PeliPAL deduction, total, delivery date and points earned. A reward used for the
 * order ("myrewardid") is dropped from the rewards on hand. Done or back returns to MainScreen.
 */
public class ThankYouScreen extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        Intent intent = getIntent();
        // Turned into an empty string when absent, so the comparison below needs no null check.
        String orderstatus = text(intent.getStringExtra("orderstatus"));

        ((TextView) findViewById(R.id.tv_orderid_thankyou)).setText("Order #" + text(intent.getStringExtra("orderid")));
        ((TextView) findViewById(R.id.tv_address_thankyou)).setText(text(intent.getStringExtra("address")));
        ((TextView) findViewById(R.id.tv_quantity_thankyou)).setText(text(intent.getStringExtra("quantity")));
        ((TextView) findViewById(R.id.tv_photopay_thankyou)).setText(text(intent.getStringExtra("photopay")));
        if (intent.getIntExtra("ismessage", 0) == 1) {
            findViewById(R.id.ll_message_thankyou).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tv_saletax_thankyou)).setText(text(intent.getStringExtra("saletax")));
        ((TextView) findViewById(R.id.tv_delivery_thankyou)).setText(text(intent.getStringExtra("delivery")));
        ((TextView) findViewById(R.id.tv_points_thankyou)).setText(text(intent.getStringExtra("points")));

        String total;
        // "free" shows FREE only when the IsPelipalContact flag is off; with the flag on, the
        // PeliPAL branch wins. For example, a deduct of "5.00" and a total of "7.50" show "-$5.00"
        // and "$7.50". Otherwise the total is "$" plus totalpay.
        if (orderstatus.equals("free") && !intent.getBooleanExtra("IsPelipalContact", false)) {
            // a reward or free order: nothing was charged
            total = "FREE";
        } else if (intent.getBooleanExtra("IsPelipalContact", false)) {
            // paid partly or wholly from the PeliPAL balance; the rest by the chosen method
            findViewById(R.id.ll_pelipal_thankyou).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_pelipal_thankyou)).setText("-$" + text(intent.getStringExtra("pelipalDeductAmount")));
            total = "$" + text(intent.getStringExtra("pelipalTotalAmount"));
        } else {
            total = "$" + text(intent.getStringExtra("totalpay"));
        }
        ((TextView) findViewById(R.id.tv_total_thankyou)).setText(total);

        String image = intent.getStringExtra("addressurl");
        // With no image URL, the view keeps the drawable set by its layout.
        if (image != null && !image.isEmpty()) {
            Glide.with(this).load(image).placeholder(R.drawable.profilepic).into((ImageView) findViewById(R.id.iv_address_thankyou));
        }

        String rewardid = text(intent.getStringExtra("myrewardid"));
        if (!rewardid.isEmpty()) {
            // Uses Iterator.remove because removing from the list inside a for-each loop would
            // throw ConcurrentModificationException. Every match is removed, and the label shows
            // the title of the last one.
            for (Iterator<RewardModel> it = AppData.rewardModelArrayList.iterator(); it.hasNext(); ) {
                RewardModel reward = it.next();
                if (rewardid.equals(reward.getRewardid())) {
                    ((TextView) findViewById(R.id.tv_reward_thankyou)).setText("Reward used: " + reward.getRewardtitle());
                    findViewById(R.id.tv_reward_thankyou).setVisibility(View.VISIBLE);
                    it.remove();
                }
            }
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public void done(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainScreen.class);
        // CLEAR_TOP closes the screens stacked above an existing MainScreen, so the order flow
        // does not remain behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
