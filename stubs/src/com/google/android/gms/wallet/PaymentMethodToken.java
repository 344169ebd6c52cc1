package com.google.android.gms.wallet;

/* Stand-in for Google Pay (com.google.android.gms.wallet, not served; a billing service): only the members the app calls. See PaymentsClient. */
public final class PaymentMethodToken {
    private final int tokenizationType;
    private final String token;

    PaymentMethodToken(int tokenizationType, String token) {
        this.tokenizationType = tokenizationType;
        this.token = token;
    }

    public int getPaymentMethodTokenizationType() {
        return tokenizationType;
    }

    /** The JSON the gateway reads: signedMessage, protocolVersion, signature. */
    public String getToken() {
        return token;
    }
}
