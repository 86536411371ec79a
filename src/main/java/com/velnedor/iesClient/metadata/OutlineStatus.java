package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET /api_course/flipclass_outline_summarys read by Gson:
 * {"result":"success","data":[outline, ...]}.
 */
public class OutlineStatus implements Serializable {

    @SerializedName("result")
    private String          result          = "";

    /**
     * Stays null when the reply has no "data" key.
     */
    @SerializedName("data")
    private List<Outline>   outlineList     = null;
}
