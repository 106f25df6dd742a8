/*
 * Carries one attendance summary as six ints, each stored and returned unchanged by a plain getter
 * and setter, and extends CommonData.
 */
package com.elvania.and.common.vo;

public class AttendanceSummaryData extends CommonData {

	private int summaryId;
	private int attendanceCount;
	private int noShowCount;
	private int absenteeMarkedCount;
	private int plannedCount;
	/**
	 * Set on its own, not computed from the counts above. After plannedCount or attendanceCount
	 * changes, the caller must set it again to keep them consistent, and values outside 0 to 100
	 * are not rejected.
	 */
	private int availabilityPercentage;
	public int getPlannedCount() {
		return plannedCount;
	}
	public void setPlannedCount(int plannedCount) {
		this.plannedCount = plannedCount;
	}
	public int getAbsenteeMarkedCount() {
		return absenteeMarkedCount;
	}
	public void setAbsenteeMarkedCount(int absenteeMarkedCount) {
		this.absenteeMarkedCount = absenteeMarkedCount;
	}
	public int getNoShowCount() {
		return noShowCount;
	}
	public void setNoShowCount(int noShowCount) {
		this.noShowCount = noShowCount;
	}
	public int getAttendanceCount() {
		return attendanceCount;
	}
	public void setAttendanceCount(int attendanceCount) {
		this.attendanceCount = attendanceCount;
	}
	public int getSummaryId() {
		return summaryId;
	}
	public void setSummaryId(int summaryId) {
		this.summaryId = summaryId;
	}
	public int getAvailabilityPercentage() {
		return availabilityPercentage;
	}
	public void setAvailabilityPercentage(int availabilityPercentage) {
		this.availabilityPercentage = availabilityPercentage;
	}
	
}
