/*
 * Gson maps a movie JSON object onto this holder: the status and player_type numbers and the
 * nested video_data object, each bound by @SerializedName so the Java names can differ from the
 * JSON keys. Missing keys leave 0 or null.
 */
package com.velnedor.aclassonemobile.videojsontranslation;

import com.google.gson.annotations.SerializedName;

public class MovieData {

    @SerializedName("status")
    private int status;

    @SerializedName("player_type")
    private  int playerType;

    @SerializedName("video_data")
    private MovieVideoData videoData;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public MovieVideoData getVideoData() {
        return videoData;
    }

    public void setVideoData(MovieVideoData videoData) {
        this.videoData = videoData;
    }



}
