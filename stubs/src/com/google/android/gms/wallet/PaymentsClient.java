package com.google.android.gms.wallet;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Stand-in for Google Pay's client (com.google.android.gms.wallet is not served; a billing
 * service). It answers unpaid: the device is not ready to pay and a payment request fails with
 * the buyer-account error. Only a test may set {@link #paid}; then the device is ready and a
 * request yields payment data for the test buyer's card: a token whose signedMessage holds the
 * amount, currency, gateway and card, and whose signature is the Base64 SHA-256 of the
 * signedMessage (the gateway stand-in checks it).
 */
public class PaymentsClient {

    /** Billing switch: false (the default) means Google Pay is not available. Set only by tests. */
    public static boolean paid = false;

    private final Activity activity;
    private final int environment;

    PaymentsClient(Activity activity, int environment) {
        this.activity = activity;
        this.environment = environment;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(paid && !request.allowedPaymentMethods.isEmpty());
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (!paid) {
            return Tasks.forException(new ApiException(new Status(WalletConstants.ERROR_CODE_BUYER_ACCOUNT_ERROR,
                    "Google Pay is not set up on this device")));
        }
        try {
            JSONObject message = new JSONObject();
            message.put("messageId", UUID.randomUUID().toString());
            message.put("environment", environment == WalletConstants.ENVIRONMENT_PRODUCTION ? "PRODUCTION" : "TEST");
            message.put("amount", request.transactionInfo.getTotalPrice());
            message.put("currency", request.transactionInfo.getCurrencyCode());
            if (request.tokenizationParameters != null) {
                for (java.util.Map.Entry<String, String> e : request.tokenizationParameters.getParameters().entrySet()) {
                    message.put(e.getKey(), e.getValue());
                }
            }
            message.put("cardNetwork", "VISA");
            message.put("cardDetails", "1111");
            String signedMessage = message.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signedMessage.getBytes(StandardCharsets.UTF_8));
            JSONObject token = new JSONObject();
            token.put("signedMessage", signedMessage);
            token.put("protocolVersion", "ECv1");
            token.put("signature", Base64.encodeToString(digest, Base64.NO_WRAP));
            int type = request.tokenizationParameters == null ? 0 : request.tokenizationParameters.getPaymentMethodTokenizationType();
            return Tasks.forResult(new PaymentData(new PaymentMethodToken(type, token.toString()),
                    new CardInfo("VISA 1111", new UserAddress("Google Pay Buyer")), "buyer@mail.example"));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
