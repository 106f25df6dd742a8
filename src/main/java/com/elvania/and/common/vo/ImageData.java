/*
 * Plain holder of an image file's id, name, owning object id and three times; it does not extend
 * CommonData, so its creation time is a long rather than a Date.
 */
package com.elvania.and.common.vo;

/**
 * An image taken by a carrier's camera. All times are epoch milliseconds.
 */
public class ImageData {
	
	private int fileId;
	private String fileName;
	private int objectId;
	/**
	 * Start and end are stored independently; nothing here keeps the end at or after the start.
	 */
	private long startTime;
	private long endTime;
	private long createdTime;
	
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
	public int getObjectId() {
		return objectId;
	}
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public long getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
}
