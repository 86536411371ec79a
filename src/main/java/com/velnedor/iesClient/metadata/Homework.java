/*
 * Holds one homework entry as a mutable bean: identifiers, the caller's own completion, score and
 * grade state, start, end and completion times, and a list of attachments. Every field is read and
 * written only through its getter and setter pair, with no validation, derivation or cross-field
 * checks, so callers must keep related fields consistent themselves. Each time value is split
 * across three fields (a date string, a time-zone string and an int type) that are set
 * independently.
 */
package com.velnedor.iesClient.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization of an instance also writes attachList, so every HomeworkAttach placed in it
 * must itself be Serializable, or writing fails with NotSerializableException.
 */
public class Homework implements Serializable {
	private int homeworkNo;
	private int courseNo;
	/**
	 * The String fields declared without an initializer, from title down to myCanHandin, start as
	 * null. The date and status fields below start as empty strings instead, so callers reading
	 * these before they are set must allow for null.
	 */
	private String title;
	private int mode;
	private String desc;
	private String hasAttach;
	private String canViewOther;
	private String canGradeOther;
	private String myHasComplete;
	private int myCompleteRank;
	private String myHasTeacherScore;
	private int myTeacherScore;
	private String myTeacherDesc;
	private String myHasGrade;
	private int myGradeStar;
	private String myCanHandin;
	private int exno;
	/**
	 * Start, end and own-completion times each use this date, time-zone and time-zone-type triple.
	 * The strings default to empty and the type to 0, so an unset time reads as empty strings and
	 * 0 rather than null.
	 */
	private String startDTDate = "";
	private String startDTTimeZone = "";
	private int startDTTimeZoneType = 0;
	private String endDTDate = "";
	private String endDTTimeZone = "";
	private int endDTTimeZoneType = 0;
	private String myCompleteDTDate = "";
	private String myCompleteDTTimeZone = "";
	private int myCompleteDTTimeZoneType = 0;
    private String status = "";
    private String otherDisplayType = "";
	/**
	 * Starts as an empty list, so a fresh object never returns null from getAttachList; only
	 * setAttachList(null) can make it null.
	 */
	private List<HomeworkAttach> attachList = new ArrayList<HomeworkAttach>();

	public int getHomeworkNo() {
		return homeworkNo;
	}

	public void setHomeworkNo(int homeworkNo) {
		this.homeworkNo = homeworkNo;
	}

	public int getCourseNo() {
		return courseNo;
	}

	public void setCourseNo(int courseNo) {
		this.courseNo = courseNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getHasAttach() {
		return hasAttach;
	}

	public void setHasAttach(String hasAttach) {
		this.hasAttach = hasAttach;
	}

	public String getCanViewOther() {
		return canViewOther;
	}

	public void setCanViewOther(String canViewOther) {
		this.canViewOther = canViewOther;
	}

	public String getCanGradeOther() {
		return canGradeOther;
	}

	public void setCanGradeOther(String canGradeOther) {
		this.canGradeOther = canGradeOther;
	}

	public String getMyHasComplete() {
		return myHasComplete;
	}

	public void setMyHasComplete(String myHasComplete) {
		this.myHasComplete = myHasComplete;
	}

	public int getMyCompleteRank() {
		return myCompleteRank;
	}

	public void setMyCompleteRank(int myCompleteRank) {
		this.myCompleteRank = myCompleteRank;
	}

	public String getMyHasTeacherScore() {
		return myHasTeacherScore;
	}

	public void setMyHasTeacherScore(String myHasTeacherScore) {
		this.myHasTeacherScore = myHasTeacherScore;
	}

	public int getMyTeacherScore() {
		return myTeacherScore;
	}

	public void setMyTeacherScore(int myTeacherScore) {
		this.myTeacherScore = myTeacherScore;
	}

	public String getMyTeacherDesc() {
		return myTeacherDesc;
	}

	public void setMyTeacherDesc(String myTeacherDesc) {
		this.myTeacherDesc = myTeacherDesc;
	}

	public String getMyHasGrade() {
		return myHasGrade;
	}

	public void setMyHasGrade(String myHasGrade) {
		this.myHasGrade = myHasGrade;
	}

	public int getMyGradeStar() {
		return myGradeStar;
	}

	public void setMyGradeStar(int myGradeStar) {
		this.myGradeStar = myGradeStar;
	}

	public String getMyCanHandin() {
		return myCanHandin;
	}

	public void setMyCanHandin(String myCanHandin) {
		this.myCanHandin = myCanHandin;
	}

	public int getExno() {
		return exno;
	}

	public void setExno(int exno) {
		this.exno = exno;
	}

	public String getStartDTDate() {
		return startDTDate;
	}

	public void setStartDTDate(String startDTDate) {
		this.startDTDate = startDTDate;
	}

	public String getStartDTTimeZone() {
		return startDTTimeZone;
	}

	public void setStartDTTimeZone(String startDTTimeZone) {
		this.startDTTimeZone = startDTTimeZone;
	}

	public int getStartDTTimeZoneType() {
		return startDTTimeZoneType;
	}

	public void setStartDTTimeZoneType(int startDTTimeZoneType) {
		this.startDTTimeZoneType = startDTTimeZoneType;
	}

	public String getEndDTDate() {
		return endDTDate;
	}

	public void setEndDTDate(String endDTDate) {
		this.endDTDate = endDTDate;
	}

	public String getEndDTTimeZone() {
		return endDTTimeZone;
	}

	public void setEndDTTimeZone(String endDTTimeZone) {
		this.endDTTimeZone = endDTTimeZone;
	}

	public int getEndDTTimeZoneType() {
		return endDTTimeZoneType;
	}

	public void setEndDTTimeZoneType(int endDTTimeZoneType) {
		this.endDTTimeZoneType = endDTTimeZoneType;
	}

	public String getMyCompleteDTDate() {
		return myCompleteDTDate;
	}

	public void setMyCompleteDTDate(String myCompleteDTDate) {
		this.myCompleteDTDate = myCompleteDTDate;
	}

	public String getMyCompleteDTTimeZone() {
		return myCompleteDTTimeZone;
	}

	public void setMyCompleteDTTimeZone(String myCompleteDTTimeZone) {
		this.myCompleteDTTimeZone = myCompleteDTTimeZone;
	}

	public int getMyCompleteDTTimeZoneType() {
		return myCompleteDTTimeZoneType;
	}

	public void setMyCompleteDTTimeZoneType(int myCompleteDTTimeZoneType) {
		this.myCompleteDTTimeZoneType = myCompleteDTTimeZoneType;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing elements through the
	 * result changes this object's attachments.
	 */
	public List<HomeworkAttach> getAttachList() {
		return attachList;
	}

	/**
	 * Keeps the caller's list reference as is, so later changes the caller makes to that list show
	 * up here; passing null replaces the default empty list with null.
	 */
	public void setAttachList(List<HomeworkAttach> attachList) {
		this.attachList = attachList;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOtherDisplayType() {
		return otherDisplayType;
	}

	public void setOtherDisplayType(String otherDisplayType) {
		this.otherDisplayType = otherDisplayType;
	}
	
}
