package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply to joining a course by its major code (POST /api_course/major):
 * {"result":"success"} when joined, or {"result":"error_param","error_code":"data_state_error"}
 * when the student is already in the course.
 */
public class CourseMajorResult implements Serializable {

    @SerializedName("result")
    private String  result          = "";

    @SerializedName("error_code")
    private String  errorCode       = "";

    public String getResult() {
        return result;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
