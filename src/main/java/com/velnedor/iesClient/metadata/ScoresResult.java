package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET /api_exercise/scores and /api_exercise/score:
 * {"result":"success","data":[score, ...]}.
 */
public class ScoresResult implements Serializable {

    @SerializedName("result")
    private String      result      = "";

    /**
     * Stays null when the reply has no "data" key.
     */
    @SerializedName("data")
    private List<Score> data        = null;

    public List<Score> getData() {
        return data;
    }
}
