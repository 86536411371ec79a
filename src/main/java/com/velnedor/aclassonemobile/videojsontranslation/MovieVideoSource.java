package com.velnedor.aclassonemobile.videojsontranslation;

import com.google.gson.annotations.SerializedName;

/**
 * The "source" object of video_data: where the film is played from (a stream or file URL, or a
 * YouTube link) and the title to show over it. url stays null while the film is not available.
 */
public class MovieVideoSource {

    @SerializedName("url")
    private String url;

    @SerializedName("title")
    private String title;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
