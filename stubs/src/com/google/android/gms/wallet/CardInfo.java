package com.google.android.gms.wallet;

import com.google.android.gms.identity.intents.model.UserAddress;

/* Stand-in for Google Pay (com.google.android.gms.wallet, not served; a billing service): only the members the app calls. See PaymentsClient. */
public final class CardInfo {
    private final String cardDescription;
    private final UserAddress billingAddress;

    CardInfo(String cardDescription, UserAddress billingAddress) {
        this.cardDescription = cardDescription;
        this.billingAddress = billingAddress;
    }

    public String getCardDescription() {
        return cardDescription;
    }

    public UserAddress getBillingAddress() {
        return billingAddress;
    }
}
