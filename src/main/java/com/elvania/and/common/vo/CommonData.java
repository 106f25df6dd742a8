package com.elvania.and.common.vo;

import java.util.Date;

/**
 * Base of the value classes that carry a creation time, the organization and facility they
 * belong to and a status. Ids read 0, createdTime and status null until set.
 */
public class CommonData {

	private Date createdTime;
	private int organizationId;
	private int facilityId;
	private String status;

	public Date getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}
	public int getOrganizationId() {
		return organizationId;
	}
	public void setOrganizationId(int organizationId) {
		this.organizationId = organizationId;
	}
	public int getFacilityId() {
		return facilityId;
	}
	public void setFacilityId(int facilityId) {
		this.facilityId = facilityId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
