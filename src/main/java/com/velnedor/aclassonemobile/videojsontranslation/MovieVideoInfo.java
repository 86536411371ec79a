package com.velnedor.aclassonemobile.videojsontranslation;

import com.google.gson.annotations.SerializedName;

/**
 * The "info" object of video_data: what the film is (title, length in seconds, thumbnail URL).
 */
public class MovieVideoInfo {

    @SerializedName("title")
    private String title;

    @SerializedName("duration")
    private int duration;

    @SerializedName("thumbnail")
    private String thumbnail;

    public String getTitle() {
        return title;
    }
}
