package com.payeezypaymentUtils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.prisaTro.EnvData;
import com.prisaTro.EnvProperties;
import com.zenrafen.paymentmethod.AddNewCardInformationActivity;
import com.zenrafen.paymentmethod.CheckoutNewActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Payeezy gateway helper (not served): runs one card check against the gateway
 * named by EnvData "CERT" (the gateway stand-in behind AppData.host, which declines unless a test
 * switches it to approve). "avsauthorizevoid" authorizes the amount with the card and its billing
 * address and, when approved, voids that authorization at once. The outcome goes out as a local
 * broadcast with the boolean extra "isApproved": "PaymentSuccessForAddNewCard" for the new-card
 * screen, "PaymentSuccessForSavedCard" for the saved-card screen; the screen's payment loader is
 * dismissed.
 *
 * Arguments: operation, amount, method, currency, card type, holder, number, expiry (MMYY), cvv,
 * city, country, phone type, phone number, street, state, zip, e-mail [, login e-mail].
 */
public class RequestTask extends AsyncTask<String, String, String> {

    private final Context context;
    private final boolean fromNewCard;
    private final boolean showProgress;
    private final String merchantRef;

    public RequestTask(Context context, boolean fromNewCard, boolean showProgress, String merchantRef) {
        this.context = context;
        this.fromNewCard = fromNewCard;
        this.showProgress = showProgress;
        this.merchantRef = merchantRef;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            ProgressDialog dialog = ProgressDialog.show(context, "", "Verifying card ...", false, false);
            if (fromNewCard) {
                AddNewCardInformationActivity.progressDialog_AddnewCard = dialog;
            } else {
                CheckoutNewActivity.progressDialog_savedCard = dialog;
            }
        }
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            if (args.length < 17 || !"avsauthorizevoid".equals(args[0])) {
                return "{\"transaction_status\":\"error\",\"message\":\"unsupported request\"}";
            }
            EnvProperties env = EnvData.getProperties("CERT");
            JSONObject card = new JSONObject();
            card.put("type", args[4]);
            card.put("cardholder_name", args[5]);
            card.put("card_number", args[6]);
            card.put("exp_date", args[7]);
            card.put("cvv", args[8]);
            JSONObject billing = new JSONObject();
            billing.put("city", args[9]);
            billing.put("country", args[10]);
            billing.put("email", args[16]);
            JSONObject phone = new JSONObject();
            phone.put("type", args[11]);
            phone.put("number", args[12]);
            billing.put("phone", phone);
            billing.put("street", args[13]);
            billing.put("state_province", args[14]);
            billing.put("zip_postal_code", args[15]);

            JSONObject authorize = new JSONObject();
            authorize.put("merchant_ref", merchantRef);
            authorize.put("transaction_type", "authorize");
            authorize.put("method", args[2]);
            authorize.put("amount", args[1].replace(".", ""));
            authorize.put("currency_code", args[3]);
            authorize.put("credit_card", card);
            authorize.put("billing_address", billing);
            String answer = post(env, env.getUrl(), authorize.toString());
            JSONObject result = new JSONObject(answer);
            if ("approved".equalsIgnoreCase(result.optString("transaction_status"))) {
                JSONObject voidIt = new JSONObject();
                voidIt.put("merchant_ref", merchantRef);
                voidIt.put("transaction_type", "void");
                voidIt.put("method", args[2]);
                voidIt.put("transaction_id", result.optString("transaction_id"));
                voidIt.put("transaction_tag", result.optString("transaction_tag"));
                voidIt.put("amount", args[1].replace(".", ""));
                voidIt.put("currency_code", args[3]);
                post(env, env.getUrl(), voidIt.toString());
            }
            return answer;
        } catch (Exception e) {
            return "{\"transaction_status\":\"error\",\"message\":\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}";
        }
    }

    @Override
    protected void onPostExecute(String answer) {
        boolean approved = false;
        try {
            approved = "approved".equalsIgnoreCase(new JSONObject(answer).optString("transaction_status"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss(fromNewCard ? AddNewCardInformationActivity.progressDialog_AddnewCard : CheckoutNewActivity.progressDialog_savedCard);
        dismiss(fromNewCard ? AddNewCardInformationActivity.customAddPaymentLoader : CheckoutNewActivity.customSavedPaymentLoader);
        Intent intent = new Intent(fromNewCard ? "PaymentSuccessForAddNewCard" : "PaymentSuccessForSavedCard");
        intent.putExtra("isApproved", approved);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Posts the JSON payload with the gateway's HMAC headers; returns the answer body. */
    private static String post(EnvProperties env, String url, String payload) throws Exception {
        String nonce = Long.toString(Math.abs(new SecureRandom().nextLong()));
        String timestamp = Long.toString(System.currentTimeMillis());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(env.getApiSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal((env.getApiKey() + nonce + timestamp + env.getToken() + payload).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b & 0xFF));

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("apikey", env.getApiKey());
        connection.setRequestProperty("token", env.getToken());
        connection.setRequestProperty("nonce", nonce);
        connection.setRequestProperty("timestamp", timestamp);
        connection.setRequestProperty("Authorization", Base64.encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(payload.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) body.write(buffer, 0, n);
            in.close();
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}
