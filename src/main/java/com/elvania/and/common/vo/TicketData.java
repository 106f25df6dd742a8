/*
 * Plain holder of a ticket's id, status, subject, description, resolution and creation time; it
 * does not extend CommonData, and every getter returns what its setter stored.
 */
package com.elvania.and.common.vo;

/**
 * A support ticket. createdTime is epoch milliseconds and reads 0 until set.
 */
public class TicketData {
	
	/**
	 * The ticket id reads 0 until set.
	 */
	private int ticketId;
	/**
	 * Status is free text and resolution stays null until set; nothing here ties one to the other.
	 */
	private String ticketStatus;
	private String subject;
	private String description;
	private String resolution;
	private long createdTime;
	
	public int getTicketId() {
		return ticketId;
	}
	public void setTicketId(int ticketId) {
		this.ticketId = ticketId;
	}
	public String getTicketStatus() {
		return ticketStatus;
	}
	public void setTicketStatus(String ticketStatus) {
		this.ticketStatus = ticketStatus;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	public long getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
}
