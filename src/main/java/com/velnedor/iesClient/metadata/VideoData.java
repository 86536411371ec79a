/*
 * Holds a course number and an rid that Gson fills from the JSON keys course_no and rid; both stay
 * 0 when a key is missing.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoData implements Serializable {

    @SerializedName("course_no")
    private int courseNo;

    @SerializedName("rid")
    private int rid;


    public int getCourseNo() { return courseNo;     }
    public void setCourseNo(int pCourseNo) {
        this.courseNo = pCourseNo;
    }
    public int getRid() {
        return rid;
    }
    public void setRid(int pRid) {
        this.rid = pRid;
    }
}
