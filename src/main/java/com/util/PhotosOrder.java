package com.util;

import java.io.Serializable;

/** One photo of an order in the order history: its file name and where its image is served. */
public class PhotosOrder implements Serializable {
    private String FILENAME = "";
    private String IMAGEPATH = "";

    public PhotosOrder() {
    }

    public void setFILENAME(String FILENAME) { this.FILENAME = FILENAME; }
    public String getIMAGEPATH() { return IMAGEPATH; }
    public void setIMAGEPATH(String IMAGEPATH) { this.IMAGEPATH = IMAGEPATH; }
}
