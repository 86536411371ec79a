package com.velnedor.iesClient.metadata.outline;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the flipped-class feedback calls (read flag, target reply, target file or exam) read
 * by Gson: {"result":"success","data":{"outline_id":..,"result_type":"R|T",...}}.
 */
public class OutlineFeedbackStatus {

    @SerializedName("result")
    private String          result      = "";

    /**
     * Stays null when the reply has no "data" key.
     */
    @SerializedName("data")
    private OutlineFeedback data        = null;
}
