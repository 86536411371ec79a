/*
 * Wraps a list response: result holds the status string, and the JSON key data holds the list of
 * OutlineSummarys.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OutlineSummarysStatus implements Serializable {

    @SerializedName("result")
    private String              result        = "";
    /**
     * Null, not an empty list, when data is absent from the payload.
     */
    @SerializedName("data")
    private List<OutlineSummarys> outlineSummarysList    = null;

    public List<OutlineSummarys> getOutlineSummarysList() {
        return outlineSummarysList;
    }

    public void setOutlineSummarysList(List<OutlineSummarys> outlineSummarysList) {
        this.outlineSummarysList = outlineSummarysList;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
