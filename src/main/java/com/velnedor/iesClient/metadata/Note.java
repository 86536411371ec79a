/*
 * Holds one note entry tied to a course and an exercise number. Gson reads it from JSON, binding
 * each snake_case key in @SerializedName to its field, and it is exposed through plain getters and
 * setters with no logic.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Note implements Serializable {

    /**
     * Numeric fields default to 0 and text fields to empty strings, so a key missing from the JSON
     * reads as those values.
     */
    @SerializedName("course_no")
    private int courseNo = 0;

    /**
     * Bound to the key "exno" without an underscore, unlike "course_no" above, so the key spelling
     * must match exactly.
     */
    @SerializedName("exno")
    private int exNo = 0;
    @SerializedName("exname") private String exName = "";
    @SerializedName("extype") private String exType = "";
    @SerializedName("course_name") private String courseName = "";
    @SerializedName("teacher_name") private String teacherName = "";
    @SerializedName("ex_note_name") private String exNoteName = "";
    @SerializedName("ex_note_type") private String exNoteType = "";
    /**
     * The only field that is neither primitive nor String; it starts as null and stays null when
     * "create_dt" is absent, so callers must check it before use.
     */
    @SerializedName("create_dt") private DateTime createDT = null;

    public int getCourseNo() {
        return courseNo;
    }

    public void setCourseNo(int courseNo) {
        this.courseNo = courseNo;
    }

    public int getExNo() {
        return exNo;
    }

    public void setExNo(int exNo) {
        this.exNo = exNo;
    }

    public String getExName() {
        return exName;
    }

    public void setExName(String exName) {
        this.exName = exName;
    }

    public String getExType() {
        return exType;
    }

    public void setExType(String exType) {
        this.exType = exType;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getExNoteName() {
        return exNoteName;
    }

    public void setExNoteName(String exNoteName) {
        this.exNoteName = exNoteName;
    }

    public String getExNoteType() {
        return exNoteType;
    }

    public void setExNoteType(String exNoteType) {
        this.exNoteType = exNoteType;
    }

    public DateTime getCreateDT() {
        return createDT;
    }

    public void setCreateDT(DateTime createDT) {
        this.createDT = createDT;
    }

}
