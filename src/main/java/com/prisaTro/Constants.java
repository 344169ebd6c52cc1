/*
 * Holds fixed Google Pay settings that PaymentsUtil reads when building its client, transaction
 * and payment requests: the wallet environment, currency, accepted card networks and payment
 * methods, allowed shipping countries and gateway tokenization values.
 */
package com.prisaTro;

import android.util.Pair;

import com.google.android.gms.wallet.WalletConstants;

import java.util.Arrays;
import java.util.List;

/**
 * Checkout-specific constants.
 */
public class Constants {

    /**
     * Selects the live wallet environment for every client PaymentsUtil creates.
     */
    public static final int PAYMENTS_ENVIRONMENT = WalletConstants.ENVIRONMENT_PRODUCTION;

    private Constants() {
    }

    public static final String MERCHANTID = "YOUR_GATEWAY_MERCHANT_ID";
    public static final String CURRENCY_CODE = "USD";

    public static final int GOOGLE_PAYMENT_REQUEST = 1001;

    //supported networks, auth methods, shipping country and name of gateway token
    public static final List<Integer> SUPPORTED_NETWORKS = Arrays.asList(
            WalletConstants.CARD_NETWORK_AMEX,
            WalletConstants.CARD_NETWORK_DISCOVER,
            WalletConstants.CARD_NETWORK_VISA,
            WalletConstants.CARD_NETWORK_MASTERCARD);

    public static final List<Integer> SUPPORTED_METHODS = Arrays.asList(
            WalletConstants.PAYMENT_METHOD_CARD,
            WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD);
    public static final List<String>
            SHIPPING_SUPPORTED_COUNTRIES = Arrays.asList("US");
    public static final String GATEWAY_TOKENIZATION_NAME = "firstdata";

    /**
     * Built from MERCHANTID at class initialization, so every gateway request sends the same
     * merchant id; PaymentsUtil adds each pair after the gateway name.
     */
    public static final List<Pair<String, String>> GATEWAY_TOKENIZATION_PARAMETERS = Arrays.asList(
            Pair.create("gatewayMerchantId", MERCHANTID));


    public static final String DIRECT_TOKENIZATION_PUBLIC_KEY = "";


}
