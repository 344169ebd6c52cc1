/*
 * A Room entity; each private field is a column of the same name, read and written through the
 * getter and setter pairs. Room builds rows with the no-arg constructor and then calls the
 * setters.
 */
package com.dorraro.roommodel;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/** A saved payment card (or PayPal e-mail) with its billing address, one row in card_table. */
@Entity(tableName = "card_table")
public class CardDetailBean {
    /**
     * With autoGenerate, an id of 0 on insert lets SQLite assign the next row id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Renaming a field renames its column and changes the table schema.
     */
    private String cardNumber;
    private String cardcvv;
    private String cardToken;
    private String cardType;
    private String cardHolderName;
    private String cardExp;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zipCode;
    private String loginId;
    /**
     * Stored in the same row as the card columns; any of them may be null.
     */
    private String paypalEmail;

    /**
     * Room needs this constructor to build rows read from the table.
     */
    public CardDetailBean() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public String getCardcvv() { return cardcvv; }
    public void setCardcvv(String cardcvv) { this.cardcvv = cardcvv; }
    public String getCardToken() { return cardToken; }
    public void setCardToken(String cardToken) { this.cardToken = cardToken; }
    public String getCardType() { return cardType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
    public String getCardHolderName() { return cardHolderName; }
    public void setCardHolderName(String cardHolderName) { this.cardHolderName = cardHolderName; }
    public String getCardExp() { return cardExp; }
    public void setCardExp(String cardExp) { this.cardExp = cardExp; }
    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = address1; }
    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getZipCode() { return zipCode; }
    public void setZipCode(String zipCode) { this.zipCode = zipCode; }
    public String getLoginId() { return loginId; }
    public void setLoginId(String loginId) { this.loginId = loginId; }
    public String getPaypalEmail() { return paypalEmail; }
    public void setPaypalEmail(String paypalEmail) { this.paypalEmail = paypalEmail; }
}
