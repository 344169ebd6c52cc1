package com.payeezypaymentUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.zenrafen.paymentmethod.AddNewCardInformationActivity;
import com.zenrafen.paymentmethod.CheckoutNewActivity;

/**
 * Stand-in for the Payeezy gateway helper (not served; a billing service): its card check
 * answers declined. The outcome goes out as the local broadcast the calling screen listens for,
 * "PaymentSuccessForAddNewCard" (new-card screen) or "PaymentSuccessForSavedCard" (saved-card
 * screen), with the boolean extra "isApproved" false, and that screen's payment loader is
 * dismissed.
 */
public class RequestTask extends AsyncTask<String, String, String> {

    private final Context context;
    private final boolean fromNewCard;

    public RequestTask(Context context, boolean fromNewCard, boolean showProgress, String merchantRef) {
        this.context = context;
        this.fromNewCard = fromNewCard;
    }

    @Override
    protected String doInBackground(String... args) {
        return "declined";
    }

    @Override
    protected void onPostExecute(String answer) {
        Dialog loader = fromNewCard ? AddNewCardInformationActivity.customAddPaymentLoader : CheckoutNewActivity.customSavedPaymentLoader;
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
        Intent intent = new Intent(fromNewCard ? "PaymentSuccessForAddNewCard" : "PaymentSuccessForSavedCard");
        intent.putExtra("isApproved", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
