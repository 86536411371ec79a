/*
 * Holds course list results: a list of Course objects and two int flags, each read and written
 * through a plain getter and setter with no checks.
 */
package com.velnedor.aclassonemobile.dto;

import com.velnedor.iesClient.metadata.Course;

import java.util.List;

public class CourseDTO {
	/**
	 * Starts at -1 and keeps that value until setCourseDispatcherFlag is called; majorFlag below
	 * has the same default.
	 */
	private int courseDispatcherFlag = -1;
	private List<Course> courseList = null;
	private int majorFlag = -1;
	
	public int getCourseDispatcherFlag() {
		return courseDispatcherFlag;
	}
	public void setCourseDispatcherFlag(int courseDispatcherFlag) {
		this.courseDispatcherFlag = courseDispatcherFlag;
	}
	
	public List<Course> getCourseList() {
		return courseList;
	}
	public void setCourseList(List<Course> courseList) {
		this.courseList = courseList;
	}
	public int getMajorFlag() {
		return majorFlag;
	}
	public void setMajorFlag(int majorFlag) {
		this.majorFlag = majorFlag;
	}
	
}
