package com.velnedor.aclassonemobile.videojsontranslation;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "marker" array: a mark the student set in the film, with the same keys that
 * /api_movie/update_player_marker and delete_player_marker take (marker_time, marker_type).
 */
public class MovieVideoMarker {

    @SerializedName("marker_time")
    private int markerTime;

    @SerializedName("marker_type")
    private int markerType;
}
