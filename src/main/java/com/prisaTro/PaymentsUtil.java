package com.prisaTro;

import android.app.Activity;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.ShippingAddressRequirements;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Contains helper static methods for dealing with the Payments API.
 * Many of the parameters used in the code are optional and are set here merely to call
 * out their existence.
 * Please consult the documentation to see which parameters are required and which ones
 * are optional.
 */
public class PaymentsUtil {

    /**
     * Exact scale-0 one million, so dividing any long by it always terminates and never throws
     * ArithmeticException.
     */
    private static final BigDecimal MICROS = new BigDecimal(1000000d);

    private PaymentsUtil()
    {
    }

    /**
     * Creates an instance of {@link PaymentsClient} for use in an {@link Activity} using the
     * environment set in {@link Constants}.
     *
     * @param activity is the caller's activity.
     */
    public static PaymentsClient createPaymentsClient(Activity activity) {
        // The environment comes only from Constants, so changing it affects every client this
        // creates.
        Wallet.WalletOptions walletOptions =
                new Wallet.WalletOptions.Builder().setEnvironment(Constants.PAYMENTS_ENVIRONMENT).build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    public static PaymentDataRequest createPaymentDataRequest(TransactionInfo transactionInfo)
    {
        // Gateway tokenization sends the gateway name first, then every pair from
        // GATEWAY_TOKENIZATION_PARAMETERS in list order.
        final PaymentMethodTokenizationParameters.Builder paramsBuilder =
                PaymentMethodTokenizationParameters.newBuilder()
                        .setPaymentMethodTokenizationType(
                                WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY)
                        .addParameter("gateway", Constants.GATEWAY_TOKENIZATION_NAME);
        for (Pair<String, String> param : Constants.GATEWAY_TOKENIZATION_PARAMETERS)
            paramsBuilder.addParameter(param.first, param.second);
        return createPaymentDataRequest(transactionInfo, paramsBuilder.build());
    }

    public static PaymentDataRequest createPaymentDataRequestDirect(TransactionInfo transactionInfo)
    {
        final PaymentMethodTokenizationParameters.Builder paramsBuilder =
                PaymentMethodTokenizationParameters.newBuilder()
                        .setPaymentMethodTokenizationType(
                                WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_DIRECT)
                        .addParameter("publicKey", Constants.DIRECT_TOKENIZATION_PUBLIC_KEY);
        return createPaymentDataRequest(transactionInfo, paramsBuilder.build());
    }

    private static PaymentDataRequest createPaymentDataRequest(
            TransactionInfo transactionInfo, PaymentMethodTokenizationParameters params) {
        // Email and billing address are required, and prepaid cards are accepted. Phone and
        // shipping address are not required, so the allowed-country list only matters if shipping
        // becomes required.
        PaymentDataRequest.Builder request =
                PaymentDataRequest.newBuilder()
                        .setPhoneNumberRequired(false)
                        .setEmailRequired(true)
                        .setShippingAddressRequired(false)
                        .setShippingAddressRequirements(ShippingAddressRequirements.newBuilder()
                                .addAllowedCountryCodes(Constants.SHIPPING_SUPPORTED_COUNTRIES)
                                .build())
                        .setTransactionInfo(transactionInfo)
                        .addAllowedPaymentMethods(Constants.SUPPORTED_METHODS)
                        .setCardRequirements(
                                CardRequirements.newBuilder()
                                    .addAllowedCardNetworks(Constants.SUPPORTED_NETWORKS)
                                    .setAllowPrepaidCards(true)
                                    .setBillingAddressRequired(true)
                                    .build())
                        .setPaymentMethodTokenizationParameters(params)
                        .setUiRequired(true);

        return request.build();
    }


        /**
         * Determine the viewer's ability to pay with a payment method supported by your app and
         * display a Google Pay payment button.
         *
         * @param paymentsClient used to run requests
         * @return a Task you can inspect to find out if a Google Pay payment button should be shown
         */
    public static Task<Boolean> isReadyToPay(PaymentsClient paymentsClient) {
        // Uses the same SUPPORTED_METHODS as the payment data request, so a true result matches
        // what checkout will accept.
        IsReadyToPayRequest.Builder request = IsReadyToPayRequest.newBuilder();
        for (Integer allowedMethod : Constants.SUPPORTED_METHODS) {
            request.addAllowedPaymentMethod(allowedMethod);
        }
        return paymentsClient.isReadyToPay(request.build());
    }

        /**
         * Creates an instance of {@link TransactionInfo} using the set price and currency code
         *
         * @return transaction info
         */
    public static TransactionInfo createTransaction(String price) {
        // The price string is passed through unchanged, so it should already be formatted, for
        // example by microsToString. The total is marked final and always uses
        // Constants.CURRENCY_CODE.
        return TransactionInfo.newBuilder()
                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                .setTotalPrice(price)
                .setCurrencyCode(Constants.CURRENCY_CODE)
                .build();

    }


        /**
         * Convert micros to a string format accepted by {@link PaymentsUtil#createPaymentDataRequest}
         *
         * @param micros value of the price in micros
         */
        public static String microsToString(long micros) {
        // For example, 1234567 micros gives 1.234567, which rounds to "1.23". Ties round to even:
        // 1005000 gives "1.00" and 1015000 gives "1.02". Negative inputs keep their sign.
        return new BigDecimal(micros)
                .divide(MICROS)
                .setScale(2, RoundingMode.HALF_EVEN)
                .toString();
    }
}
