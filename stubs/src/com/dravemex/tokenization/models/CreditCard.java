/*
 * Keeps the twelve card and billing strings, set once in constructor order; DravemexClient sends
 * any null one as empty.
 */
package com.dravemex.tokenization.models;

/**
 * Stand-in for the card tokenization SDK's card model (not served): the card and its billing
 * address, in the order the app passes them.
 */
public class CreditCard {

    public final String personName;
    public final String cardNumber;
    public final String cardExp;
    public final String addressZip;
    public final String address1;
    public final String address2;
    public final String addressCity;
    public final String addressState;
    public final String addressCountry;
    public final String phone;
    public final String email;
    public final String note;

    public CreditCard(String personName, String cardNumber, String cardExp, String addressZip,
                      String address1, String address2, String addressCity, String addressState,
                      String addressCountry, String phone, String email, String note) {
        this.personName = personName;
        this.cardNumber = cardNumber;
        this.cardExp = cardExp;
        this.addressZip = addressZip;
        this.address1 = address1;
        this.address2 = address2;
        this.addressCity = addressCity;
        this.addressState = addressState;
        this.addressCountry = addressCountry;
        this.phone = phone;
        this.email = email;
        this.note = note;
    }
}
