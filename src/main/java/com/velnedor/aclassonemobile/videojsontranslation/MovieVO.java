package com.velnedor.aclassonemobile.videojsontranslation;

import com.google.gson.annotations.SerializedName;

/**
 * The whole reply of /api_movie/movie, in the server's envelope: {"result": "...", "data":
 * {status, player_type, video_data}}. data stays null when the reply has none.
 */
public class MovieVO {

    @SerializedName("result")
    private String result;

    @SerializedName("data")
    private MovieData data;

    public MovieData getData() {
        return data;
    }
}
