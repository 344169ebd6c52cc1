/*
 * Holds one photo entry that Gson fills from JSON (id, baseUrl, mimeType, filename), plus a
 * selected flag that has no serialized-name annotation, and carries it between Android components
 * as a Parcel. The Parcel constructor and writeToParcel must handle the same five values in the
 * same order.
 */
package com.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One Google Photos item; selected is the picker's own flag. */
public class MediaItem implements Parcelable {

	@SerializedName("id")
	@Expose
	private String id;
	@SerializedName("baseUrl")
	@Expose
	private String baseUrl;
	@SerializedName("mimeType")
	@Expose
	private String mimeType;
	@SerializedName("filename")
	@Expose
	private String filename;
	private boolean selected;

	public MediaItem() {
	}

	/**
	 * Reads the values in exactly the order writeToParcel writes them, so a field added to one
	 * method must go at the same place in the other.
	 */
	protected MediaItem(Parcel in) {
		id = in.readString();
		baseUrl = in.readString();
		mimeType = in.readString();
		filename = in.readString();
		selected = in.readByte() != 0;
	}

	public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
		@Override
		public MediaItem createFromParcel(Parcel in) {
			return new MediaItem(in);
		}

		@Override
		public MediaItem[] newArray(int size) {
			return new MediaItem[size];
		}
	};

	public String getId() {
		return id;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(baseUrl);
		dest.writeString(mimeType);
		dest.writeString(filename);
		dest.writeByte((byte) (selected ? 1 : 0));
	}
}
