/*
 * Holds one message with its sender and receiver, each given as an object type, an int id and a
 * separate XMPP id string, plus a packet id and a carrier id, alongside the organization and
 * facility ids from CommonData; every value is stored and returned as given.
 */
package com.elvania.and.common.vo;

/**
 * One message of the notification list, sent or received. Status and createdTime come from CommonData.
 */
public class NotificationData extends CommonData {
	
	private int notificationId;
	/**
	 * The sender's type, id and XMPP id are three independent fields; nothing keeps them
	 * consistent, and the same holds for the receiver's three below.
	 */
	private String frmObjectType;
	private int frmObjectId;
	private String frmObjectXMPPId;
	private String toObjectType;
	private int toObjectId;
	private String toObjectXMPPId;
	private String message;
	/**
	 * The packet id is a string, null until set, while carrierId reads 0 until set.
	 */
	private String packetId;
	private int carrierId;
	
	public int getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	public String getFrmObjectType() {
		return frmObjectType;
	}
	public void setFrmObjectType(String frmObjectType) {
		this.frmObjectType = frmObjectType;
	}
	public int getFrmObjectId() {
		return frmObjectId;
	}
	public void setFrmObjectId(int frmObjectId) {
		this.frmObjectId = frmObjectId;
	}
	public String getFrmObjectXMPPId() {
		return frmObjectXMPPId;
	}
	public void setFrmObjectXMPPId(String frmObjectXMPPId) {
		this.frmObjectXMPPId = frmObjectXMPPId;
	}
	public String getToObjectType() {
		return toObjectType;
	}
	public void setToObjectType(String toObjectType) {
		this.toObjectType = toObjectType;
	}
	public int getToObjectId() {
		return toObjectId;
	}
	public void setToObjectId(int toObjectId) {
		this.toObjectId = toObjectId;
	}
	public String getToObjectXMPPId() {
		return toObjectXMPPId;
	}
	public void setToObjectXMPPId(String toObjectXMPPId) {
		this.toObjectXMPPId = toObjectXMPPId;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getPacketId() {
		return packetId;
	}
	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}
	public int getCarrierId() {
		return carrierId;
	}
	public void setCarrierId(int carrierId) {
		this.carrierId = carrierId;
	}
}
