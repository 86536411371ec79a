/*
 * Describes one remedy item read from JSON (id, title, type and URL). It is tagged with
 * unannotated exNo and itemIndex values that start at -1 until set.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Remedy implements Serializable {

    private int exNo                = -1;
    private int itemIndex           = -1;

    @SerializedName("id")
    private int    id               = 0;
    @SerializedName("title")
    private String title            = "";
    @SerializedName("remedy_type")
    private String remedyType       = "";
    /**
     * Kept as a plain String; it is not parsed or checked here.
     */
    @SerializedName("remedy_url")
    private String remedyURL        = "";

    public int getExNo() {
        return exNo;
    }

    public void setExNo(int exNo) {
        this.exNo = exNo;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemedyType() {
        return remedyType;
    }

    public void setRemedyType(String remedyType) {
        this.remedyType = remedyType;
    }

    public String getRemedyURL() {
        return remedyURL;
    }

    public void setRemedyURL(String remedyURL) {
        this.remedyURL = remedyURL;
    }

    /**
     * Prints only title, type and URL, joined by slashes. For example, Intro, video and u give
     * Intro/video/u. id, exNo and itemIndex are left out, and a null field prints as null.
     */
    @Override
    public String toString() {
        return   title + "/" + remedyType + "/" + remedyURL;
    }



}
