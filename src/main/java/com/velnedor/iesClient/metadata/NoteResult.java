package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET /api_exercise/notes: {"result":"success","data":[note, ...]}.
 */
public class NoteResult implements Serializable {

    @SerializedName("result")
    private String      result      = "";

    /**
     * Stays null when the reply has no "data" key.
     */
    @SerializedName("data")
    private List<Note>  data        = null;

    public List<Note> getData() {
        return data;
    }
}
