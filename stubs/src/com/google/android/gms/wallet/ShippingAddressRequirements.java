package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/* Stand-in for Google Pay (com.google.android.gms.wallet, not served; a billing service): only the members the app calls. See PaymentsClient. */
public final class ShippingAddressRequirements {
    final List<String> allowedCountryCodes = new ArrayList<>();

    private ShippingAddressRequirements() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ShippingAddressRequirements requirements = new ShippingAddressRequirements();

        public Builder addAllowedCountryCodes(Collection<String> codes) {
            requirements.allowedCountryCodes.addAll(codes);
            return this;
        }

        public ShippingAddressRequirements build() {
            return requirements;
        }
    }
}
