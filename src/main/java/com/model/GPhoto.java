/*
 * Camera metadata for one photo, read from and written to JSON by Gson. Each field binds to the
 * JSON key of the same name. The fields use boxed types, so a key absent from the JSON leaves its
 * field null rather than zero or false.
 */
package com.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GPhoto {

	@SerializedName("cameraMake")
	@Expose
	private String cameraMake;
	@SerializedName("cameraModel")
	@Expose
	private String cameraModel;
	@SerializedName("focalLength")
	@Expose
	private Double focalLength;
	@SerializedName("apertureFNumber")
	@Expose
	private Double apertureFNumber;
	/**
	 * A fractional JSON number under this key cannot fit an Integer, so Gson fails the parse
	 * instead of rounding it.
	 */
	@SerializedName("isoEquivalent")
	@Expose
	private Integer isoEquivalent;

	public String getCameraMake() {
		return cameraMake;
	}

	public void setCameraMake(String cameraMake) {
		this.cameraMake = cameraMake;
	}

	public String getCameraModel() {
		return cameraModel;
	}

	public void setCameraModel(String cameraModel) {
		this.cameraModel = cameraModel;
	}

	public Double getFocalLength() {
		return focalLength;
	}

	public void setFocalLength(Double focalLength) {
		this.focalLength = focalLength;
	}

	public Double getApertureFNumber() {
		return apertureFNumber;
	}

	public void setApertureFNumber(Double apertureFNumber) {
		this.apertureFNumber = apertureFNumber;
	}

	public Integer getIsoEquivalent() {
		return isoEquivalent;
	}

	public void setIsoEquivalent(Integer isoEquivalent) {
		this.isoEquivalent = isoEquivalent;
	}

}
