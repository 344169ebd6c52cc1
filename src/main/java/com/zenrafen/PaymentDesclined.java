/*
 * Shows the payment-declined screen and returns the outcome of a retry to whichever screen started
 * it. onCreate keeps the totalAmount extra, and retryPayment sends it on to CheckoutNewActivity
 * under request code 247. When that checkout comes back, onActivityResult passes its result code
 * and data straight through as this screen's result and then finishes. tryAgainLater clears the
 * task stack and opens MainScreen.
 */
package com.zenrafen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.braintreepayments.api.dropin.DropInResult;
import com.zenrafen.paymentmethod.CheckoutNewActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PaymentDesclined extends AppCompatActivity {
    String totalAmount;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_desclined);
        Intent intent = getIntent();
        // This can be null if the launching intent had no "totalAmount" extra; it is forwarded to
        // the retry unchanged either way.
        totalAmount = intent.getStringExtra("totalAmount");
    }

    public void retryPayment(View view) {

        Intent intent = new Intent(PaymentDesclined.this, CheckoutNewActivity.class);
        intent.putExtra("totalAmount", totalAmount);
        startActivityForResult(intent, 247);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the Drop-in result's nonce is returned under the key "nounce", so callers
        // must read that exact key.
        if (requestCode == 12345) {
            if (resultCode == RESULT_OK) {
                DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                // hand the payment method nonce back to the caller
                String nonce = result.getPaymentMethodNonce().getNonce();
                Intent intent = new Intent();
                intent.putExtra("nounce", nonce);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        if (requestCode == 247) {
            // hand the retried payment's result back to the checkout; backing out of it (999)
            // ends as trying again later does
            if (resultCode == 999) tryAgainLater(null);
            // This still runs after tryAgainLater, so the 999 code is also set as this activity's
            // result before it finishes.
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void tryAgainLater(View view) {

        Intent intent = new Intent(PaymentDesclined.this, MainScreen.class);
        startActivity(intent);
        finishAffinity();
    }
    /**
     * With an empty body the back key does nothing, so the user must choose either retry or try
     * again later.
     */
    @Override
    public void onBackPressed() {

    }
}
