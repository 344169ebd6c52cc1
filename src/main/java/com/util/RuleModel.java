package com.util;

import java.io.Serializable;

/** One rule of a facility (what may be sent there), as SEARCH_FACILITY_URL lists it under "rules". */
public class RuleModel implements Serializable {
    private String rulename, apptext, imgurl;

    public RuleModel() {
    }

    public RuleModel(String rulename, String apptext, String imgurl) {
        this.rulename = rulename;
        this.apptext = apptext;
        this.imgurl = imgurl;
    }

    public String getApptext() { return apptext; }
    public String getImgurl() { return imgurl; }
}
