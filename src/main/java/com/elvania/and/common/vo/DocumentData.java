/*
 * Carries one document record between layers as a plain mutable bean: each private field is read
 * and written only through its matching getter and setter, with no checks, conversions or derived
 * values. Unlike the other value classes here it has no base class. A fresh instance holds null in
 * every String field and 0 in every numeric field, so callers must set what they need before
 * reading it back.
 */
package com.elvania.and.common.vo;

public class DocumentData {

	private int  documentId;
	private String  objectType;
	private int  objectId;
	private String  documentrefId;
	private int  fileUploadId;
	private String  comments;
	/**
	 * Both times are plain long values stored exactly as given; nothing here enforces a unit or
	 * any order between startTime and expirationTime.
	 */
	private long expirationTime;
	private String notifyStatus;
	private long startTime;
	private String optionDesc;
	private String vehicleNumber;
	private String fileName;

	public int getDocumentId() {
		return documentId;
	}
	public void setDocumentId(int documentId) {
		this.documentId = documentId;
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
	public String getDocumentrefId() {
		return documentrefId;
	}
	public void setDocumentrefId(String documentrefId) {
		this.documentrefId = documentrefId;
	}
	public int getFileUploadId() {
		return fileUploadId;
	}
	public void setFileUploadId(int fileUploadId) {
		this.fileUploadId = fileUploadId;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public long getExpirationTime() {
		return expirationTime;
	}
	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}
	public String getNotifyStatus() {
		return notifyStatus;
	}
	public void setNotifyStatus(String notifyStatus) {
		this.notifyStatus = notifyStatus;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public String getOptionDesc() {
		return optionDesc;
	}
	public void setOptionDesc(String optionDesc) {
		this.optionDesc = optionDesc;
	}
	public String getVehicleNumber() {
		return vehicleNumber;
	}
	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}    
}
