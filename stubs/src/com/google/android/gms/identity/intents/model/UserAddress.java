package com.google.android.gms.identity.intents.model;

/* Stand-in for Google Pay's address model (not served): the billing name the app reads. */
public final class UserAddress {
    private final String name;

    public UserAddress(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
