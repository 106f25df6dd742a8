/*
 * Describes one file with the object it belongs to, the position and speed where it was captured
 * and a purpose token, on top of CommonData's organization and facility ids; fields are stored and
 * returned unchanged.
 */
package com.elvania.and.common.vo;

/**
 * A captured file waiting for, or done with, its upload. Status and createdTime come from CommonData.
 */
public class FileUploadData extends CommonData {
	
	private int fileId;
	private String fileName;
	private String purposeToken;
	/**
	 * objectType and objectId together name the owner; they are separate fields with no check that
	 * they match.
	 */
	private String objectType;
	private int objectId;
	/**
	 * Latitude and longitude read 0.0 until set, which is a real point, so an unset position can't
	 * be told from one at 0,0.
	 */
	private double lattitude;
	private double longitude;
	private float speed;
	
	public int getFileId() {
		return fileId;
	}
	public void setFileId(int fileId) {
		this.fileId = fileId;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getPurposeToken() {
		return purposeToken;
	}
	public void setPurposeToken(String purposeToken) {
		this.purposeToken = purposeToken;
	}
	public String getObjectType() {
		return objectType;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public int getObjectId() {
		return objectId;
	}
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}
	public double getLattitude() {
		return lattitude;
	}
	public void setLattitude(double lattitude) {
		this.lattitude = lattitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public float getSpeed() {
		return speed;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
}
