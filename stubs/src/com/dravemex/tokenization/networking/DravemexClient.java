/*
 * Runs each tokenize call on a new thread, posts the card as a UTF-8 form with the API key as a
 * bearer token, and calls the listener on the main thread. Status 200 with an "id" gives a
 * PaymentMethod. Any other status, a 200 without "id", or a connection failure gives the raw error
 * body; a connection failure is reported as status -1, with its message in a "network" list.
 */
package com.dravemex.tokenization.networking;

import android.os.Handler;
import android.os.Looper;

import com.dravemex.tokenization.models.CreditCard;
import com.dravemex.tokenization.models.PaymentMethod;
import com.zenrafen.AppData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the card tokenization SDK's client (its classes are not served). Tokenizing a card
 * is no payment: the card is sent to the tokenization service stand-in at AppData.host +
 * "dravemex/tokenize" (the configuration's outside base URL is not called) and the token it
 * issues is handed back, or its error body (a JSON object of field name -> list of messages).
 * Listeners are called on the main thread, as the SDK does.
 */
public class DravemexClient {

    public interface TokenizationListener {
        void onPaymentMethodCreated(PaymentMethod paymentMethod);

        void onPaymentMethodCreateError(String message);
    }

    private final DravemexConfiguration configuration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DravemexClient(DravemexConfiguration configuration) {
        this.configuration = configuration;
    }

    public void tokenize(final CreditCard card, final TokenizationListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                int status;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(AppData.host + "dravemex/tokenize").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setRequestProperty("Authorization", "Bearer " + configuration.getApiKey());
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    String form = "person_name=" + enc(card.personName) + "&card_number=" + enc(card.cardNumber)
                            + "&card_exp=" + enc(card.cardExp) + "&address_zip=" + enc(card.addressZip)
                            + "&address_1=" + enc(card.address1) + "&address_2=" + enc(card.address2)
                            + "&address_city=" + enc(card.addressCity) + "&address_state=" + enc(card.addressState)
                            + "&address_country=" + enc(card.addressCountry) + "&phone=" + enc(card.phone)
                            + "&email=" + enc(card.email) + "&note=" + enc(card.note);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                    status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    body = read(in);
                } catch (Exception e) {
                    status = -1;
                    body = "{\"network\":[\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"]}";
                }
                final int code = status;
                final String response = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(code, response, listener);
                    }
                });
            }
        }).start();
    }

    private static void deliver(int code, String response, TokenizationListener listener) {
        if (code == 200) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("id")) {
                    PaymentMethod method = new PaymentMethod();
                    method.setId(json.getString("id"));
                    method.setPersonName(json.optString("person_name"));
                    listener.onPaymentMethodCreated(method);
                    return;
                }
            } catch (Exception e) {
                listener.onPaymentMethodCreateError("{\"response\":[\"Unreadable answer\"]}");
                return;
            }
        }
        listener.onPaymentMethodCreateError(response);
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
