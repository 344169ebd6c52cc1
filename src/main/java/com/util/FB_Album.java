/*
 * Holds one photo album's id, name, cover image and photo count, each set separately through its
 * own setter.
 */
package com.util;

import java.io.Serializable;

/** One Facebook album; the cover is "Defult" when the album has no cover photo. */
public class FB_Album implements Serializable {
    private String album_id;
    private String album_name;
    private String cover_imagee;
    /**
     * image_count is 0 until setImage_count is called, and the three strings start null.
     */
    private int image_count;

    public FB_Album() {
    }

    public String getAlbum_id() { return album_id; }
    public void setAlbum_id(String album_id) { this.album_id = album_id; }
    public String getAlbum_name() { return album_name; }
    public void setAlbum_name(String album_name) { this.album_name = album_name; }
    public String getCover_imagee() { return cover_imagee; }
    public void setCover_imagee(String cover_imagee) { this.cover_imagee = cover_imagee; }
    public int getImage_count() { return image_count; }
    public void setImage_count(int image_count) { this.image_count = image_count; }
}
