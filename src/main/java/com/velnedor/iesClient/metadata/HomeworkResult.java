/*
 * Holds one member's result for a homework: who they are, whether and when they completed it, what
 * they handed in, and whether the current user may grade it. It is a plain mutable bean with no
 * logic beyond its getters and setters.
 */
package com.velnedor.iesClient.metadata;

import java.io.Serializable;

public class HomeworkResult implements Serializable {
	private int memberID = 0;
	private String realName = "";
	private int seatNo = 0;
	/**
	 * The two flag fields start as the literal "F" rather than null, so code comparing them
	 * against that string works on a fresh object.
	 */
	private String hasComplete = "F";
	private String uploadFilename = "";
	private String url = "";
	private String onlineDesc = "";
	private String myCanGrade = "F";
	/**
	 * Starts at -1, not 0, so an untouched value differs from any zero that a setter stores.
	 */
	private int myGradeOther = -1;
	/**
	 * Completion time is split into a date, a time-zone string and an int type, defaulting to
	 * empty strings and 0. The three are set independently, and nothing here keeps them in step.
	 */
	private String completeDTDate = "";
	private String completeDTTimeZone = "";
	private int completeDTTimeZoneType = 0;	
    private String viewDisplayType = "";
    private String gradeDisplayType = "";
    
	public int getMemberID() {
		return memberID;
	}
	public void setMemberID(int memberID) {
		this.memberID = memberID;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public int getSeatNo() {
		return seatNo;
	}
	public void setSeatNo(int seatNo) {
		this.seatNo = seatNo;
	}
	public String getHasComplete() {
		return hasComplete;
	}
	public void setHasComplete(String hasComplete) {
		this.hasComplete = hasComplete;
	}
	public String getUploadFilename() {
		return uploadFilename;
	}
	public void setUploadFilename(String uploadFilename) {
		this.uploadFilename = uploadFilename;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getOnlineDesc() {
		return onlineDesc;
	}
	public void setOnlineDesc(String onlineDesc) {
		this.onlineDesc = onlineDesc;
	}
	public String getMyCanGrade() {
		return myCanGrade;
	}
	public void setMyCanGrade(String myCanGrade) {
		this.myCanGrade = myCanGrade;
	}
	public int getMyGradeOther() {
		return myGradeOther;
	}
	public void setMyGradeOther(int myGradeOther) {
		this.myGradeOther = myGradeOther;
	}
	public String getCompleteDTDate() {
		return completeDTDate;
	}
	public void setCompleteDTDate(String completeDTDate) {
		this.completeDTDate = completeDTDate;
	}
	public String getCompleteDTTimeZone() {
		return completeDTTimeZone;
	}
	public void setCompleteDTTimeZone(String completeDTTimeZone) {
		this.completeDTTimeZone = completeDTTimeZone;
	}
	public int getCompleteDTTimeZoneType() {
		return completeDTTimeZoneType;
	}
	public void setCompleteDTTimeZoneType(int completeDTTimeZoneType) {
		this.completeDTTimeZoneType = completeDTTimeZoneType;
	}
	public String getViewDisplayType() {
		return viewDisplayType;
	}
	public void setViewDisplayType(String viewDisplayType) {
		this.viewDisplayType = viewDisplayType;
	}
	public String getGradeDisplayType() {
		return gradeDisplayType;
	}
	public void setGradeDisplayType(String gradeDisplayType) {
		this.gradeDisplayType = gradeDisplayType;
	}
	
}
