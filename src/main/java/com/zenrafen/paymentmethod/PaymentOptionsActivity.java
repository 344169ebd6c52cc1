/*
 * Shows a payment options screen with the total passed in by the caller, and reports the chosen
 * option back through activity result codes. One card returns RESULT_OK at once, another opens
 * AddNewCardInformationActivity for a result, and the Google Pay card asks the PaymentsClient for
 * payment data, which arrives in onActivityResult. A Google Pay token is turned into a JSON
 * purchase payload, signed with an HMAC using properties from EnvData for the environment in mEnv,
 * and posted with Volley; an approved status finishes with 1001. The displayed amount text and
 * mEnv are shared state, read again when the payment is built and sent.
 */
package com.zenrafen.paymentmethod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.prisaTro.EnvData;
import com.prisaTro.EnvProperties;
import com.prisaTro.PaymentsUtil;
import com.zenrafen.R;
import com.util.Methods;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PaymentOptionsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Links the Google Pay resolution started in requestPayment to the branch in onActivityResult
     * that reads PaymentData, so both must use the same value.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;
    private PaymentsClient mPaymentsClient;
    RelativeLayout card_googlePay;
    CardView card_paypalPay, card_debitCreditPay;

    TextView tv_totalAmount;
    private boolean isGooglePayAvailable = false;
    /**
     * Both are read from the launching Intent; when an extra is absent getStringExtra returns
     * null, and that replaces the empty default.
     */
    String totalAmount, uniqueOrderId = "";
    /**
     * Key passed to EnvData.getProperties for the URL, API key, token and secret; it is set in
     * initView before any request can be built.
     */
    private String mEnv;
    String transaction_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_options);
        try {
            totalAmount = getIntent().getStringExtra("totalAmount");
            uniqueOrderId = getIntent().getStringExtra("uniqueOrderId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        mPaymentsClient = PaymentsUtil.createPaymentsClient(this);
        mEnv = "CERT";
        // The readiness check completes asynchronously, so its result reaches setPwgAvailable only
        // after the unconditional call on the next line.
        checkIsReadyToPay();
        setPwgAvailable(true);
        card_debitCreditPay = findViewById(R.id.card_creditDebitPayment_paymentOptions);
        card_googlePay = findViewById(R.id.card_googlePay_paymentOptions);
        card_paypalPay = findViewById(R.id.card_paypalPay_paymentOptions);
        tv_totalAmount = findViewById(R.id.tv_totalAmount_paymentOptions);

        card_paypalPay.setOnClickListener(this);
        card_debitCreditPay.setOnClickListener(this);
        card_googlePay.setOnClickListener(this);

        // The amount shown here is later read back from this view by requestPayment and
        // getRequestPayload, so this text is what gets charged.
        tv_totalAmount.setText(totalAmount);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // Checks only the first connected network: slow ones show a toast and fail.
    private boolean isSpeedAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfoArray = connectivityManager.getAllNetworkInfo();
            if (networkInfoArray != null) {
                for (NetworkInfo networkInfo : networkInfoArray) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        if (!isConnectionSpeed(networkInfo.getType(), networkInfo.getSubtype())) {
                            Toast.makeText(this, "Slow internet connection.", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        // Reached with no toast when no network reports CONNECTED, or when the service or its
        // array is null.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_paypalPay_paymentOptions:
                // Each case calls avoidDoubleClicks on its own card before acting.
                Methods.avoidDoubleClicks(card_paypalPay);
                // RESULT_OK is this option's only signal; the caller decides what happens next.
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.card_creditDebitPayment_paymentOptions:
                Methods.avoidDoubleClicks(card_debitCreditPay);
                if (isSpeedAvailable()) {
                    Intent intent = new Intent(this, AddNewCardInformationActivity.class);
                    intent.putExtra("totalAmount", totalAmount);
                    // Request code 247 is matched in onActivityResult, which finishes this screen
                    // with 501 unless the card screen returned 999.
                    startActivityForResult(intent, 247);

                }
                break;

            case R.id.card_googlePay_paymentOptions:
                Methods.avoidDoubleClicks(card_googlePay);
                // Readiness is not checked here; requestPayment only validates the amount before
                // building the request.
                requestPayment();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 999 tells the caller the user left without choosing; onActivityResult treats the same
        // code from the card screen as backing out.
        setResult(999);
        super.onBackPressed();
    }

    public void googlePayComingSoonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Coming Soon");
        builder.setMessage("We’re working on Google Pay for the next version of Snapmail.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // PaymentData.getFromIntent reads the Google Pay result out of the returned
                    // Intent.
                    PaymentData paymentData = PaymentData.getFromIntent(data);
                    handlePaymentSuccess(paymentData);
                    break;
                case Activity.RESULT_CANCELED:
                    // Nothing to here normally - the user simply cancelled without selecting a
                    // payment method.
                    break;
                case AutoResolveHelper.RESULT_ERROR:
                    Status status = AutoResolveHelper.getStatusFromIntent(data);
                    // The status code is only logged; the toast is the same for every code.
                    handleError(status.getStatusCode());
                    break;
            }

            // Runs after every result code, including cancel and error, so the Google Pay card can
            // be tapped again.
            card_googlePay.setEnabled(true);
        }
        // Any result from the card screen other than 999, RESULT_CANCELED included, finishes this
        // screen with 501.
        if (requestCode == 247 && resultCode != 999) {
            setResult(501);
            finish();
        }
    }

    private void checkIsReadyToPay() {
        Task<Boolean> isReadyToPayTask = PaymentsUtil.isReadyToPay(mPaymentsClient);
        isReadyToPayTask.addOnCompleteListener(
                new OnCompleteListener<Boolean>() {
                    public void onComplete(Task<Boolean> task) {
                        try {
                            // getResult(ApiException.class) rethrows an API failure as
                            // ApiException, which is logged without calling setPwgAvailable.
                            boolean result = task.getResult(ApiException.class);
                            setPwgAvailable(result);
                        } catch (ApiException exception) {
                            Log.w("isReadyToPay failed", exception);
                        }
                    }
                });
    }

    private void requestPayment() {
        String price = tv_totalAmount.getText().toString();
        try {
            // The parsed value is discarded; this only rejects text that is not a number, such as
            // an empty view when no amount extra was passed.
            Double.parseDouble(price);
        } catch (Exception e) {
            Toast.makeText(this, "Invalid amount", Toast.LENGTH_SHORT).show();
            return;
        }

        PaymentDataRequest request =
                PaymentsUtil.createPaymentDataRequest(PaymentsUtil.createTransaction(price));
        // loadPaymentData returns a pending task; resolveTask shows the Google Pay sheet and
        // delivers the outcome to onActivityResult under LOAD_PAYMENT_DATA_REQUEST_CODE.
        Task<PaymentData> futurePaymentData = mPaymentsClient.loadPaymentData(request);
        System.out.println("!@@@@@@GooglePayRequest = " + futurePaymentData.toString());
        AutoResolveHelper.resolveTask(futurePaymentData, this, LOAD_PAYMENT_DATA_REQUEST_CODE);
    }

    private void handlePaymentSuccess(PaymentData paymentData) {
        // Without a payment method token there is nothing to send, so the result is dropped
        // without a message.
        if (paymentData.getPaymentMethodToken() != null) {
            paymentData.getCardInfo().getBillingAddress().getName();
            Log.d("PaymentData", "PaymentMethodToken received");

            sendRequestToFirstData(paymentData);
        }
    }

    private void handleError(int statusCode) {
        Toast.makeText(this, "Way too much!!", Toast.LENGTH_LONG).show();
        Log.w("loadPaymentData failed", String.format("Error code: %d", statusCode));
    }

    public void sendRequestToFirstData(PaymentData paymentData) {
        try {
            System.out.println("!@@@@@@GooglePaypaymentData = " + paymentData);
            // The token is a JSON string whose signedMessage, protocolVersion and signature fields
            // are copied into the 3DS section; a missing field throws JSONException, caught below
            // with the parse-error toast.
            String paymentMethodData = paymentData.getPaymentMethodToken().getToken();

            JSONObject json = new JSONObject(paymentMethodData);
            final JSONObject payload = getRequestPayload(json.getString("signedMessage"), json.getString("protocolVersion"), json.getString("signature"));

            // The payload is serialised once so that the exact string signed by computeHMAC is
            // also the body returned by getBody; the signature only matches if both use these same
            // bytes.
            final String payloadString = payload.toString();
            final Map<String, String> headers = computeHMAC(payloadString);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, getUrl(mEnv), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("!@@@@@response = " + response);
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        System.out.println("!@@@@@Googlepayresponse = " + response);
                        String state = jsonObject.getString("transaction_status");

                        // Only "declined" and "approved", in any letter case, are acted on; any
                        // other status leaves the screen open with no message.
                        if (state.equalsIgnoreCase("declined")) {
                            Toast.makeText(getApplicationContext(), "You entered wrong details. Please try again", Toast.LENGTH_LONG).show();
                        } else if (state.equalsIgnoreCase("approved")) {
                            // 1001 tells the caller the Google Pay charge was approved, distinct
                            // from the 501 used after the card screen.
                            setResult(1001);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Your payment could not be processed. Please try another payment method.", Toast.LENGTH_LONG).show();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("!@@@error = " + error);
                    Toast.makeText(getApplicationContext(), "Your payment could not be processed. Please try another payment method.", Toast.LENGTH_LONG).show();

                }
            }) {
                @Override
                public byte[] getBody() {
                    return payloadString.getBytes(StandardCharsets.UTF_8);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Copies the HMAC headers so apikey and token can be added on each call; if
                    // computeHMAC produced an empty map, only these two are sent.
                    final Map<String, String> headerMap = new HashMap<>(headers);

                    // Read from EnvData for the same mEnv, so they match the apiKey and token
                    // inside the signed string.
                    headerMap.put("apikey", EnvData.getProperties(mEnv).getApiKey());
                    headerMap.put("token", EnvData.getProperties(mEnv).getToken());

                    System.out.println("!@@@HEADER = " + headerMap.keySet().toString());

                    return headerMap;
                }

                @Override
                protected VolleyError parseNetworkError(VolleyError volleyError) {
                    final NetworkResponse response = volleyError.networkResponse;
                    try {
                        // The error body is logged before the superclass builds the error passed
                        // to onErrorResponse.
                        if (response.data != null) {
                            final String errorBody = new String(response.data, StandardCharsets.UTF_8);
                            Log.d("!@@@ CARD ERRORBody", errorBody);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return super.parseNetworkError(volleyError);
                }

                @Override
                public String getBodyContentType() {
                    // Declares JSON to match the payload bytes returned by getBody.
                    return "application/json";
                }
            };
            // An initial timeout of 0 ms and a retry limit of -1 mean Volley's retry policy makes
            // no further attempt after the first failure.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // A new request queue is created for each payment sent.
            Volley.newRequestQueue(this).add(stringRequest);
        } catch (Exception e) {
            // Catches failures anywhere above, including a non-numeric amount thrown from
            // formatAmount, and shows the same toast.
            Toast.makeText(this, "Error parsing JSON payload", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a 3DS purchase request; for example uniqueOrderId "A17" and amount text "12.5" give
     * merchant_ref "GP_A17" and amount "1250" in USD, with the token's three fields nested under
     * "3DS" with type "G".
     */
    private JSONObject getRequestPayload(String signedMessage, String protocolVersion, String signature) {
        final Map<String, Object> obj = new HashMap<>();

        obj.put("merchant_ref", "GP_" + uniqueOrderId);
        obj.put("transaction_type", "purchase");

        //Method
        obj.put("method", "3DS");

        //Amount
        obj.put("amount", formatAmount(tv_totalAmount.getText().toString()));
        //Currency
        obj.put("currency_code", "USD");

        //3DS Google Pay Info
        final Map<String, Object> nestedObj = new HashMap<>();
        nestedObj.put("signature", signature);
        nestedObj.put("type", "G");
        nestedObj.put("version", protocolVersion);
        // The token's signedMessage goes in under the key "data".
        nestedObj.put("data", signedMessage);

        obj.put("3DS", nestedObj);

        return new JSONObject(obj);
    }

    private Map<String, String> computeHMAC(final String payloadString) {
        final EnvProperties props = EnvData.getProperties(mEnv);

        final String secret = props.getApiSecret();
        final String apiKey = props.getApiKey();
        final String token = props.getToken();
        final Map<String, String> headers = new HashMap<>();

        // With no secret, or if any step below throws, the map stays empty and the request goes
        // out without nonce, timestamp or Authorization.
        if (secret != null) {
            try {
                // The nonce and millisecond timestamp make each signed input distinct and are sent
                // as headers so the receiver can rebuild the same input.
                final String randomString = Long.toString(Math.abs(SecureRandom.getInstance("SHA1PRNG").nextLong()));
                final String timestampString = Long.toString(System.currentTimeMillis());

                final Mac encryptor = Mac.getInstance("HmacSHA256");
                final SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
                encryptor.init(secretKey);

                // Order matters: the signed string is apiKey, nonce, timestamp, token, then the
                // exact body, for example "K" + "42" + "123" + "T" + "{...}".
                final String hmacInputString = apiKey + randomString + timestampString + token + payloadString;
                final byte[] digest = encryptor.doFinal(hmacInputString.getBytes(StandardCharsets.UTF_8));

                // The digest is hex-encoded first and that hex text is then Base64-encoded, so the
                // header carries Base64 of 64 lowercase hex characters rather than of the raw 32
                // bytes.
                final String hmacString = bytesToHex(digest);
                final String base64 = Base64.encodeToString(hmacString.getBytes(), Base64.NO_WRAP);

                headers.put("nonce", randomString);
                headers.put("timestamp", timestampString);
                headers.put("Authorization", base64);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return headers;
    }

    /**
     * Masking with 0xFF keeps negative bytes as two digits, for example byte -1 becomes 255 and
     * prints "ff"; the output is always twice as long as the input.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder strBuilder = new StringBuilder(2 * bytes.length);
        for (byte thisByte : bytes) {
            strBuilder.append(String.format("%02x", thisByte & 0xFF));
        }
        return strBuilder.toString();
    }

    private static  String getUrl(final String env) {
        // The endpoint for env comes from the same EnvData properties used for keys and signing.
        return EnvData.getProperties(env).getUrl();
    }

    // Amount in cents as a string, e.g. "12.5" -> "1250".
    private String formatAmount(final String amountString) {
        final BigDecimal bd = new BigDecimal(amountString);
        // Rounds half-even to two places, so "2.345" becomes "2.34" then "234" and "7" becomes
        // "7.00" then "700"; a non-numeric string makes the BigDecimal constructor throw
        // NumberFormatException.
        final String out = bd.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString();

        return out.replace(".", "");
    }

    private void setPwgAvailable(boolean available) {
    }

    /**
     * Wi-Fi always passes; for mobile, the subtypes listed as false and any unlisted subtype fail,
     * for example LTE passes and EDGE fails; every other connection type fails.
     */
    public boolean isConnectionSpeed(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }
}
