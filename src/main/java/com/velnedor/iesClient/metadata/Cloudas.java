/*
 * Plain serializable bean for one exercise entry: its number, type, name, course number and
 * creation time. Every field defaults to 0 or an empty string, and the setters apply no
 * validation.
 */
package com.velnedor.iesClient.metadata;

import java.io.Serializable;

public class Cloudas implements Serializable {
	
	private int exNo = 0;
	private String exType = "";
	private String exName = "";
	/**
	 * The creation time is kept as three separate values: a date string, a time-zone string and an
	 * int zone type, with no DateTime object. Keeping them consistent is up to whoever sets them.
	 */
	private String createDTDate = "";
	private String createDTTimeZone = "";
	private int createDTTimeZoneType = 0;
	private int courseNo = 0;
	
	public int getExNo() {
		return this.exNo;
	}
	
	public void setExNo(int exNo) {
		this.exNo = exNo;
	}
	
	public String getExType() {
		return this.exType;
	}
	
	public void setExType(String exType) {
		this.exType = exType;
	}
	
	public String getExName() {
		return this.exName;
	}
	
	public void setExName(String exName) {
		this.exName = exName;
	}
	
	public String getCreateDTDate() {
		return this.createDTDate;
	}
	
	public void setCreateDTDate(String createDTDate) {
		this.createDTDate = createDTDate;
	}
	
	public String getCreateDTTimeZone() {
		return this.createDTTimeZone;
	}
	
	public void setCreateDTTimeZone(String createDTTimeZone) {
		this.createDTTimeZone = createDTTimeZone;
	}
	
	public int getCreateDTTimeZoneType() {
		return this.createDTTimeZoneType;
	}
	
	public void setCreateDTTimeZoneType(int createDTTimeZoneType) {
		this.createDTTimeZoneType = createDTTimeZoneType;
	}
	
	public int getCourseNo() {
		return this.courseNo;
	}
	
	public void setCourseNo(int courseNo) {
		this.courseNo = courseNo;
	}
}
