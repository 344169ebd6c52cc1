package com.util;

import java.io.Serializable;

/** One PeliPOINTS transaction of the loyalty history: points, what it was for, its date, earned or redeemed. */
public class HistoryModel implements Serializable {
    private String amount, authorization, date;
    private boolean isredeem;

    public HistoryModel() {
    }

    public HistoryModel(String amount, String authorization, String date, boolean isredeem) {
        this.amount = amount;
        this.authorization = authorization;
        this.date = date;
        this.isredeem = isredeem;
    }

    public String getAmount() { return amount; }
    public String getAuthorization() { return authorization; }
    public String getDate() { return date; }
    public boolean isredeem() { return isredeem; }
}
