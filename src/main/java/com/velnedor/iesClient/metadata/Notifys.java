package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET /api_notify/notifys:
 * {"result":"success","data":[notify, ...],"extra":{"has_more":"T|F","has_license":"T|F"}}.
 */
public class Notifys implements Serializable {

    @SerializedName("result")
    private String          result      = "";

    /**
     * Stays null when the reply has no "data" key.
     */
    @SerializedName("data")
    private List<Notify>    data        = null;

    /**
     * Stays null when the reply has no "extra" key.
     */
    @SerializedName("extra")
    private NotifyExtra     extra       = null;

    public List<Notify> getData() {
        return data;
    }

    public NotifyExtra getExtra() {
        return extra;
    }
}
