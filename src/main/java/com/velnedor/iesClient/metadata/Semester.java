/*
 * Holds one semester as an academic year and an order number within it, plus a string flag marking
 * the current one as y or n; the accessors only get and set, with no checks.
 */
package com.velnedor.iesClient.metadata;

import java.io.Serializable;

public class Semester implements Serializable {

	/** <code>academicYear</code> 學年 */
	private int academicYear = 0;
	
	/** <code>sorder</code> 學期 */
	private int sorder = 0;
	
	/** <code>isCurrent</code> 是否為目前學期  y or n  */
	private String isCurrent = "";
	
	public int getAcademicYear() {
		return academicYear;
	}
	public void setAcademicYear(int academicyear) {
		this.academicYear = academicyear;
	}
	
	public int getSorder() {
		return sorder;
	}
	public void setSorder(int sorder) {
		this.sorder = sorder;
	}
	
	public String getIsCurrent() {
		return isCurrent;
	}
	public void setIsCurrent(String iscurrent) {
		this.isCurrent = iscurrent;
	}	
}
