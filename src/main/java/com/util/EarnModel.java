/*
 * Holds one task that earns points. It is filled once through its constructor and then read
 * through getters, and only the completed flag can change later, through setIscomplete.
 */
package com.util;

import java.io.Serializable;

/** One way to earn PeliPOINTS (EARN_REWARD_OPTIONS_URL): the task, its points, and where it leads. */
public class EarnModel implements Serializable {
    /**
     * points is kept as text rather than a number, so any arithmetic on it needs parsing first.
     */
    private String id, title, desc, imageurl, points, type, username, redirecturl;
    private boolean iscomplete;

    public EarnModel() {
    }

    /**
     * The constructor takes iscomplete between points and type, not in field order, so callers
     * must pass the boolean as the sixth argument.
     */
    public EarnModel(String id, String title, String desc, String imageurl, String points, boolean iscomplete,
                     String type, String username, String redirecturl) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.imageurl = imageurl;
        this.points = points;
        this.iscomplete = iscomplete;
        this.type = type;
        this.username = username;
        this.redirecturl = redirecturl;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getImageurl() { return imageurl; }
    public String getPoints() { return points; }
    public String getType() { return type; }
    public String getUsername() { return username; }
    public String getRedirecturl() { return redirecturl; }
    public boolean iscomplete() { return iscomplete; }
    public void setIscomplete(boolean iscomplete) { this.iscomplete = iscomplete; }
}
