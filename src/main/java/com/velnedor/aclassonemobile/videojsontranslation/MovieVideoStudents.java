/*
 * Gson maps one entry of the students array onto this holder: a string id plus that student's own
 * irs list, which stays null rather than empty when the key is missing.
 */
package com.velnedor.aclassonemobile.videojsontranslation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MovieVideoStudents {

    @SerializedName("id")
    private String id;

    @SerializedName("irs")
    private List<MovieVideoStudentsIrs> irsList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<MovieVideoStudentsIrs> getIrsList() {
        return irsList;
    }

    public void setIrsList(List<MovieVideoStudentsIrs> irsList) {
        this.irsList = irsList;
    }
}
