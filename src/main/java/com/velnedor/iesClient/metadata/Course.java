package com.velnedor.iesClient.metadata;

import java.io.Serializable;

/**
 * One course of a semester, as kept in the courses table (year, sorder, course_no, course_name,
 * student_count, has_flipclass, major_code). Strings start as "" so they can be bound as they are.
 */
public class Course implements Serializable {

    private int     academicYear    = 0;
    private int     sorder          = 0;
    private int     courseNo        = 0;
    private String  courseName      = "";
    private int     studentCount    = 0;
    /**
     * "T" when the course has a flipped class, otherwise "F".
     */
    private String  hasFlipClass    = "";
    private String  majorCode       = "";

    public Course() {
    }

    public int getAcademicYear() {
        return academicYear;
    }

    public void setAcademicYear(int academicYear) {
        this.academicYear = academicYear;
    }

    public int getSorder() {
        return sorder;
    }

    public void setSorder(int sorder) {
        this.sorder = sorder;
    }

    public int getCourseNo() {
        return courseNo;
    }

    public void setCourseNo(int courseNo) {
        this.courseNo = courseNo;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public String getHasFlipClass() {
        return hasFlipClass;
    }

    public void setHasFlipClass(String hasFlipClass) {
        this.hasFlipClass = hasFlipClass;
    }

    public String getMajorCode() {
        return majorCode;
    }

    public void setMajorCode(String majorCode) {
        this.majorCode = majorCode;
    }
}
