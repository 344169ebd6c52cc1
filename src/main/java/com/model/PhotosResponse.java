/*
 * Gson-mapped wrapper that reads the "albums" JSON array into a list of MediaItem, which starts
 * out empty rather than null.
 */
package com.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PhotosResponse {

	@SerializedName("albums")
	@Expose
	private ArrayList<MediaItem> albums = new ArrayList<MediaItem>();

	public ArrayList<MediaItem> getAlbums() {
		return albums;
	}

	public void setAlbums(ArrayList<MediaItem> albums) {
		this.albums = albums;
	}
}
