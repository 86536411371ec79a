package com.velnedor.hiteach.metadata;

/**
 * One seat of the teacher's roster: seat number (SID), name and gender ("M" for male, "F" for
 * female, "" when unknown).
 */
public class StudentInfo {

    private int studentSID;
    private String studentName;
    private String gender;

    public StudentInfo() {

        studentSID = 0;
        studentName = "";
        // The roster adapter calls equals on the gender, so it starts as "" rather than null.
        gender = "";

    }

    public int getStudentSID() {

        return studentSID;

    }

    public void setStudentSID(int studentSID) {

        this.studentSID = studentSID;

    }

    public String getStudentName() {

        return studentName;

    }

    public void setStudentName(String studentName) {

        this.studentName = studentName;

    }

    public String getGender() {

        return gender;

    }

    public void setGender(String gender) {

        this.gender = gender;

    }

    @Override
    public String toString() {

        return "SID/Name/Gender = " + studentSID + "/" + studentName + "/" + gender;

    }

}
