package com.util;

import java.io.Serializable;

/** One reward the user holds (redeemed with PeliPOINTS and not used yet), as AppData.getmyRewardOption reads it. */
public class RewardModel implements Serializable {
    private String rewardid, rewardtitle, type;
    private int noofphoto;

    public RewardModel() {
    }

    public RewardModel(String rewardid, String rewardtitle, String type, int noofphoto) {
        this.rewardid = rewardid;
        this.rewardtitle = rewardtitle;
        this.type = type;
        this.noofphoto = noofphoto;
    }

    public String getRewardid() { return rewardid; }
    public String getRewardtitle() { return rewardtitle; }
    public String getType() { return type; }
    public int getNoofphoto() { return noofphoto; }
}
