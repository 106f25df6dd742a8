/*
 * Adds a division id and two names to CommonData's fields; setters store the values as given, and
 * divisionId reads 0 until set.
 */
package com.elvania.and.common.vo;

/**
 * A division and sub-division of the organization. createdTime comes from CommonData.
 */
public class DivisionData extends CommonData {
	
	private int divisionId;
	/**
	 * The two names are independent strings; nothing here ties a sub-division to its division.
	 */
	private String division;
	private String subDivision;
	
	public int getDivisionId() {
		return divisionId;
	}
	public void setDivisionId(int divisionId) {
		this.divisionId = divisionId;
	}
	public String getDivision() {
		return division;
	}
	public void setDivision(String division) {
		this.division = division;
	}
	public String getSubDivision() {
		return subDivision;
	}
	public void setSubDivision(String subDivision) {
		this.subDivision = subDivision;
	}
}
