package com.dravemex.tokenization.models;

/**
 * Stand-in for the card tokenization SDK's payment method (not served): the token the service
 * issued for a card, to be charged by the app's server.
 */
public class PaymentMethod {

    private String id;
    private String personName;

    public PaymentMethod() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }
}
