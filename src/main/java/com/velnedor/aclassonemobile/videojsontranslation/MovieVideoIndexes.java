package com.velnedor.aclassonemobile.videojsontranslation;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "indexes" array: a chapter of the film, starting at time (seconds).
 */
public class MovieVideoIndexes {

    @SerializedName("time")
    private int time;

    @SerializedName("title")
    private String title;
}
