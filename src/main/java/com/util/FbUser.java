package com.util;

import java.io.Serializable;

/** One Facebook photo: the URL of its largest image. */
public class FbUser implements Serializable {
    private String imageurl;

    public FbUser() {
    }

    public FbUser(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getImageurl() { return imageurl; }
}
