package com.velnedor.iesClient.metadata;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of GET /api_core/version: {"result":"success","data":...}. The data is kept as parsed
 * JSON, whatever its shape.
 */
public class Version {

    @SerializedName("result")
    private String      result      = "";

    @SerializedName("data")
    private JsonElement data        = null;
}
