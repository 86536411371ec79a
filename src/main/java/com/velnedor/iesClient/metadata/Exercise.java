/*
 * Holds one exercise's number, name, type, course, question and member counts, two status values,
 * end time and attachment list. It is a serializable bean with no Gson annotations and no logic.
 * All counts default to 0, strings to empty, and the attachment list to a fresh empty ArrayList.
 */
package com.velnedor.iesClient.metadata;

import com.velnedor.iesClient.interfaceDef.IESClientInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Exercise implements IESClientInterface, Serializable {
	
	private int exNo = 0;
	private String exName = "";
	private String exType = "";
	private String exCanTemp = "";
	private int courseNo = 0;
	private String courseName = "";	
	/**
	 * The three counts are stored independently. Nothing checks that completeMemberCount stays
	 * within courseMemberCount or that any count is non-negative.
	 */
	private int quesCount = 0;
	private int courseMemberCount = 0;
	private int completeMemberCount = 0;
	/**
	 * status is a String while deviceStatus below is an int. They are separate fields, and neither
	 * is derived from the other.
	 */
	private String status = "";
	private String endDTDate = "";
	private String endDTTimeZone = "";
	private int endDTTimeZoneType = 0;
	private int deviceStatus = 0;
	
	/**
	 * Starts as an empty list, so the getter never returns null unless setExerciseAttachList is
	 * given null.
	 */
	private List<ExerciseAttach> exerciseAttachList = new ArrayList<ExerciseAttach>();
	
	public int getExNo() {
		return this.exNo;
	}
	
	public void setExNo(int exNo) {
		this.exNo = exNo;
	}
	
	public String getExName() {
		return this.exName;
	}
	
	public void setExName(String exName) {
		this.exName = exName;
	}
	
	public String getExType() {
		return this.exType;
	}
	
	public void setExType(String exType) {
		this.exType = exType;
	}
	
	public String getExCanTemp() {
		return this.exCanTemp;
	}
	
	public void setExCanTemp(String exCanTemp) {
		this.exCanTemp = exCanTemp;
	}
	
	public int getCourseNo() {
		return this.courseNo;
	}
	
	public void setCourseNo(int courseNo) {
		this.courseNo = courseNo;
	}	
	
	public String getCourseName() {
		return this.courseName;
	}
	
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}	
	
	public int getQuesCount() {
		return this.quesCount;
	}
	
	public void setQuesCount(int quesCount) {
		this.quesCount = quesCount;
	}	
	
	public int getCourseMemberCount() {
		return this.courseMemberCount;
	}
	
	public void setCourseMemberCount(int courseMemberCount) {
		this.courseMemberCount = courseMemberCount;
	}
	
	public int getCompleteMemberCount() {
		return this.completeMemberCount;
	}
	
	public void setCompleteMemberCount(int completeMemberCount) {
		this.completeMemberCount = completeMemberCount;
	}
	
	public String getEndDTDate() {
		return this.endDTDate;
	}
	
	public void setEndDTDate(String endDTDate) {
		this.endDTDate = endDTDate;
	}
	
	public String getEndDTTimeZone() {
		return this.endDTTimeZone;
	}
	
	public void setEndDTTimeZone(String endDTTimeZone) {
		this.endDTTimeZone = endDTTimeZone;
	}
	
	public int getEndDTTimeZoneType() {
		return this.endDTTimeZoneType;
	}
	
	public void setEndDTTimeZoneType(int endDTTimeZoneType) {
		this.endDTTimeZoneType = endDTTimeZoneType;
	}
	
	public int getDeviceStatus() {
		return this.deviceStatus;
	}
	
	public void setDeviceStatus(int deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
	
	/**
	 * Returns the stored list itself, not a copy, so adding or removing items through it changes
	 * this exercise.
	 */
	public List<ExerciseAttach> getExerciseAttachList() {
		return this.exerciseAttachList;
	}
	
	/**
	 * Replaces the list reference, so the caller's list is then shared with this object.
	 */
	public void setExerciseAttachList(List<ExerciseAttach> exerciseAttachList) {
		this.exerciseAttachList = exerciseAttachList;
	}
	
	public String getStatus() {
		return this.status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
}
