/*
 * Holds one catalogue entry that points can buy. It is filled once by its constructor and has no
 * setters.
 */
package com.util;

import java.io.Serializable;

/** One entry of the redeem catalogue (REDEEM_POINT_URL): what it gives and the points it costs. */
public class RedeemModel implements Serializable {
    private String id, title, desc, imageurl, photocount, type;
    /**
     * points is an int, unlike the text points of EarnModel, so costs can be compared directly.
     */
    private int points;

    public RedeemModel() {
    }

    /**
     * Takes points fifth, before photocount and type. photocount is stored but has no getter.
     */
    public RedeemModel(String id, String title, String desc, String imageurl, int points, String photocount, String type) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.imageurl = imageurl;
        this.points = points;
        this.photocount = photocount;
        this.type = type;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getImageurl() { return imageurl; }
    public String getType() { return type; }
    public int getPoints() { return points; }
}
