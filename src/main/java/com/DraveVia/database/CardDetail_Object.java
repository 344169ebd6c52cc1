/*
 * Plain data holder that pairs a login id with a card number string, read and written through
 * getters and setters.
 */
package com.DraveVia.database;

public class CardDetail_Object {

    private String login_id ;


    private String cardNumber ;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }


    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }
}
