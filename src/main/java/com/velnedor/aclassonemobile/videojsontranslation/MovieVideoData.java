/*
 * Gson fills this holder for one video_data object by matching each @SerializedName key: an
 * integer rid, the user_id_level, update_url and delete_url strings, nested info and source
 * objects, and three lists of indexes, students and markers. The setters let code build or change
 * an instance without JSON.
 */
package com.velnedor.aclassonemobile.videojsontranslation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MovieVideoData {

    /**
     * Being a primitive, rid reads 0 both when the key is absent and when the JSON holds 0, so the
     * two cases look the same.
     */
    @SerializedName("rid")
    private int rid;

    @SerializedName("user_id_level")
    private String userIdLevel;

    @SerializedName("update_url")
    private String updateUrl;

    @SerializedName("delete_url")
    private String deleteUrl;

    @SerializedName("info")
    private MovieVideoInfo videoInfo;

    @SerializedName("source")
    private  MovieVideoSource source;

    /**
     * Gson leaves each of the three lists null, not empty, when its key is missing or set to null,
     * so callers check before iterating.
     */
    @SerializedName("indexes")
    private List<MovieVideoIndexes> indexList;

    @SerializedName("students")
    private List<MovieVideoStudents> studentsList;

    @SerializedName("marker")
    private List<MovieVideoMarker> markerList;


    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getUserIdLevel() {
        return userIdLevel;
    }

    public void setUserIdLevel(String userIdLevel) {
        this.userIdLevel = userIdLevel;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getDeleteUrl() {
        return deleteUrl;
    }

    public void setDeleteUrl(String deleteUrl) {
        this.deleteUrl = deleteUrl;
    }

    public MovieVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(MovieVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public MovieVideoSource getSource() {
        return source;
    }

    public void setSource(MovieVideoSource source) {
        this.source = source;
    }


    public List<MovieVideoIndexes> getIndexList() {
        return indexList;
    }

    public void setIndexList(List<MovieVideoIndexes> indexList) {
        this.indexList = indexList;
    }

    public List<MovieVideoStudents> getStudentsList() {
        return studentsList;
    }

    public void setStudentsList(List<MovieVideoStudents> studentsList) {
        this.studentsList = studentsList;
    }

    public List<MovieVideoMarker> getMarkerList() {
        return markerList;
    }

    public void setMarkerList(List<MovieVideoMarker> markerList) {
        this.markerList = markerList;
    }


}
