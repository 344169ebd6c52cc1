package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.identity.intents.model.UserAddress;

/*
 * Stand-in for Google Pay (com.google.android.gms.wallet, not served; a billing service): the
 * payment data Google Pay hands back, carried in the result intent's extras.
 */
public final class PaymentData {
    /**
     * Unlike the library, which keeps PaymentData as one parcelled extra, this stub spreads it
     * over these extras, so getFromIntent reads back only intents that putInto filled; a missing
     * token type reads as 0.
     */
    static final String EXTRA_TOKEN = "com.google.android.gms.wallet.PaymentData.token";
    static final String EXTRA_TOKEN_TYPE = "com.google.android.gms.wallet.PaymentData.tokenType";
    static final String EXTRA_CARD = "com.google.android.gms.wallet.PaymentData.card";
    static final String EXTRA_NAME = "com.google.android.gms.wallet.PaymentData.name";
    static final String EXTRA_EMAIL = "com.google.android.gms.wallet.PaymentData.email";

    private final PaymentMethodToken paymentMethodToken;
    private final CardInfo cardInfo;
    private final String email;

    PaymentData(PaymentMethodToken paymentMethodToken, CardInfo cardInfo, String email) {
        this.paymentMethodToken = paymentMethodToken;
        this.cardInfo = cardInfo;
        this.email = email;
    }

    public static PaymentData getFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_TOKEN)) {
            return null;
        }
        return new PaymentData(
                new PaymentMethodToken(data.getIntExtra(EXTRA_TOKEN_TYPE, 0), data.getStringExtra(EXTRA_TOKEN)),
                new CardInfo(data.getStringExtra(EXTRA_CARD), new UserAddress(data.getStringExtra(EXTRA_NAME))),
                data.getStringExtra(EXTRA_EMAIL));
    }

    void putInto(Intent intent) {
        intent.putExtra(EXTRA_TOKEN, paymentMethodToken.getToken());
        intent.putExtra(EXTRA_TOKEN_TYPE, paymentMethodToken.getPaymentMethodTokenizationType());
        intent.putExtra(EXTRA_CARD, cardInfo.getCardDescription());
        intent.putExtra(EXTRA_NAME, cardInfo.getBillingAddress().getName());
        intent.putExtra(EXTRA_EMAIL, email);
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public String getEmail() {
        return email;
    }
}
