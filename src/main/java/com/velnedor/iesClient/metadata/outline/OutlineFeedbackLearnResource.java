/*
 * Maps one learning resource from the feedback JSON through Gson. It combines the resource's own
 * text fields, a completion count and the user's own completion state, with a nested info object
 * for playback and download details. Defaults of 0, an empty string or null are kept for keys the
 * JSON leaves out.
 */
package com.velnedor.iesClient.metadata.outline;

import com.google.gson.annotations.SerializedName;
import com.velnedor.iesClient.metadata.DateTime;

public class OutlineFeedbackLearnResource {

    @SerializedName("id")
    private int id = 0;

    @SerializedName("name")
    private String name = "";

    @SerializedName("desc")
    private String desc = "";

    @SerializedName("keyword")
    private String keyword = "";

    @SerializedName("display_type")
    private String displayType = "";

    /**
     * Taken as a whole number from complete_count; 0 when absent.
     */
    @SerializedName("complete_count")
    private int completeCount = 0;

    /**
     * Kept as the raw string from my_has_complete; no conversion to a boolean happens here.
     */
    @SerializedName("my_has_complete")
    private String myHasComplete = "";

    /**
     * Stays 0 when the JSON has no my_complete_rank.
     */
    @SerializedName("my_complete_rank")
    private int myCompleteRank = 0;

    /**
     * Null unless my_complete_dt is present, so getMyCompleteDT callers must handle null.
     */
    @SerializedName("my_complete_dt")
    private DateTime myCompleteDT = null;

    /**
     * Filled from the info key. The accessor names below follow the field name rather than the
     * JSON key. Null when absent.
     */
    @SerializedName("info")
    private OutlineFeedbackLearnResourceInfo outlineFeedbackLearnResourceInfo = null;

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int pCompleteCount) {
        completeCount = pCompleteCount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String pDesc) {
        desc = pDesc;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String pDisplayType) {
        displayType = pDisplayType;
    }

    public int getId() {
        return id;
    }

    public void setId(int pId) {
        id = pId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String pKeyword) {
        keyword = pKeyword;
    }

    public DateTime getMyCompleteDT() {
        return myCompleteDT;
    }

    public void setMyCompleteDT(DateTime pMyCompleteDT) {
        myCompleteDT = pMyCompleteDT;
    }

    public int getMyCompleteRank() {
        return myCompleteRank;
    }

    public void setMyCompleteRank(int pMyCompleteRank) {
        myCompleteRank = pMyCompleteRank;
    }

    public String getMyHasComplete() {
        return myHasComplete;
    }

    public void setMyHasComplete(String pMyHasComplete) {
        myHasComplete = pMyHasComplete;
    }

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        name = pName;
    }

    public OutlineFeedbackLearnResourceInfo getOutlineFeedbackLearnResourceInfo() {
        return outlineFeedbackLearnResourceInfo;
    }

    public void setOutlineFeedbackLearnResourceInfo(OutlineFeedbackLearnResourceInfo pOutlineFeedbackLearnResourceInfo) {
        outlineFeedbackLearnResourceInfo = pOutlineFeedbackLearnResourceInfo;
    }
}
