/*
 * Has only private fields and getters, so its values arrive by reflection.
 * SessionManager.gethomeBanner fills them with Gson, matching JSON keys to these field names.
 */
package com.util;

import java.io.Serializable;

/** One home-screen banner. */
public class HomeModel implements Serializable {
    private String imgurl, link, text, title, type, username;

    public HomeModel() {
    }

    public String getImgurl() { return imgurl; }
    public String getLink() { return link; }
    public String getText() { return text; }
    public String getTitle() { return title; }
    public String getType() { return type; }
    public String getUsername() { return username; }
}
