package com.google.android.gms.wallet;

import java.util.LinkedHashMap;
import java.util.Map;

/* Stand-in for Google Pay (com.google.android.gms.wallet, not served; a billing service): only the members the app calls. See PaymentsClient. */
public final class PaymentMethodTokenizationParameters {
    int tokenizationType;
    final Map<String, String> parameters = new LinkedHashMap<>();

    private PaymentMethodTokenizationParameters() {
    }

    public int getPaymentMethodTokenizationType() {
        return tokenizationType;
    }

    /**
     * Unlike the library, whose getParameters gives a Bundle, this returns the live
     * insertion-ordered map itself, so editing it edits the parameters.
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final PaymentMethodTokenizationParameters params = new PaymentMethodTokenizationParameters();

        public Builder setPaymentMethodTokenizationType(int type) {
            params.tokenizationType = type;
            return this;
        }

        public Builder addParameter(String name, String value) {
            params.parameters.put(name, value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return params;
        }
    }
}
