package com.util;

import java.io.Serializable;

/** One "how did you hear about us" option: its id and its text. */
public class ReferalModel implements Serializable {
    private String id, name;

    public ReferalModel() {
    }

    public ReferalModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public String getName() { return name; }
}
