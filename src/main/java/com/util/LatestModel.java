package com.util;

import android.graphics.Bitmap;

import java.io.Serializable;

/** One picked photo: the bitmap shown and uploaded (the crop), the full image, and its file. */
public class LatestModel implements Serializable {
    private Bitmap cropBitmap;
    private Bitmap bitmap;
    private String filepath;

    public LatestModel() {
    }

    public LatestModel(Bitmap cropBitmap, Bitmap bitmap, String filepath) {
        this.cropBitmap = cropBitmap;
        this.bitmap = bitmap;
        this.filepath = filepath;
    }

    public Bitmap getCropBitmap() { return cropBitmap; }
    public Bitmap getBitmap() { return bitmap; }
    public String getFilepath() { return filepath; }
}
