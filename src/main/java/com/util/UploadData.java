package com.util;

import java.io.Serializable;

/** An image already uploaded: the server's id and the local file it came from. */
public class UploadData implements Serializable {
    private String uploadid, uploadimagepath;

    public UploadData() {
    }

    public String getUploadid() { return uploadid; }
    public void setUploadid(String uploadid) { this.uploadid = uploadid; }
    public String getUploadimagepath() { return uploadimagepath; }
    public void setUploadimagepath(String uploadimagepath) { this.uploadimagepath = uploadimagepath; }

    @Override
    public String toString() {
        return uploadid + "=" + uploadimagepath;
    }
}
