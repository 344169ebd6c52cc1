package com.google.android.gms.wallet;

/* Stand-in for Google Pay (com.google.android.gms.wallet, not served; a billing service): only the members the app calls. See PaymentsClient. */
public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;

    public static final int CARD_NETWORK_AMEX = 1;
    public static final int CARD_NETWORK_DISCOVER = 2;
    public static final int CARD_NETWORK_MASTERCARD = 4;
    public static final int CARD_NETWORK_VISA = 5;

    public static final int PAYMENT_METHOD_CARD = 1;
    public static final int PAYMENT_METHOD_TOKENIZED_CARD = 2;

    public static final int PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY = 1;
    public static final int PAYMENT_METHOD_TOKENIZATION_TYPE_DIRECT = 3;

    public static final int TOTAL_PRICE_STATUS_FINAL = 3;

    /** Status code of a payment the buyer's account cannot make. */
    public static final int ERROR_CODE_BUYER_ACCOUNT_ERROR = 409;

    private WalletConstants() {
    }
}
