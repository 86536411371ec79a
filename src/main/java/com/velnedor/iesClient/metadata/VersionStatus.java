package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of GET /api_core/version_status:
 * {"result":"success","data":{"page_data_count":20,"site_id":"..."}}.
 */
public class VersionStatus implements Serializable {

    @SerializedName("result")
    private String      result      = "";

    /**
     * Stays null when the reply has no "data" key.
     */
    @SerializedName("data")
    private PageData    data        = null;

    public PageData getData() {
        return data;
    }
}
