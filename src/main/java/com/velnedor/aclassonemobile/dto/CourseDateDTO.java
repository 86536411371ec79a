package com.velnedor.aclassonemobile.dto;

import com.velnedor.iesClient.metadata.Course;

/**
 * One course with the date of an event on it (for "course_add": when the course was joined).
 * date is "yyyy-MM-dd HH:mm:ss"; both fields stay null until set.
 */
public class CourseDateDTO {
	private Course course = null;
	private String date = null;

	public Course getCourse() {
		return course;
	}
	public void setCourse(Course course) {
		this.course = course;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
