/*
 * Maps a JSON feedback object for one outline onto fields through Gson's SerializedName keys, with
 * two nested objects for the learning resource and the learning target. Field initializers give
 * the values kept when a key is absent: 0, 0.0, an empty string, or null for the nested objects.
 */
package com.velnedor.iesClient.metadata.outline;

import com.google.gson.annotations.SerializedName;

public class OutlineFeedback {

    @SerializedName("outline_id")
    private int outlineId = 0;

    @SerializedName("result_type")
    private String resultType = "";

    /**
     * Both percentages are stored as the doubles sent in avg_complete_percentage and
     * my_complete_percentage. No scaling or range check happens here.
     */
    @SerializedName("avg_complete_percentage")
    private double avgCompletePercentage = 0.0;

    @SerializedName("my_complete_percentage")
    private double myCompletePercentage = 0.0;

    /**
     * Null unless the JSON carries a learn_resource object, so callers of getLearnResource must
     * check for null.
     */
    @SerializedName("learn_resource")
    private OutlineFeedbackLearnResource learnResource = null;

    /**
     * Same rule for learn_target: the field stays null when that key is absent.
     */
    @SerializedName("learn_target")
    private OutlineFeedbackLearnTarget learnTarget = null;

    public double getAvgCompletePercentage() {
        return avgCompletePercentage;
    }

    public void setAvgCompletePercentage(double pAvgCompletePercentage) { avgCompletePercentage = pAvgCompletePercentage; }

    public OutlineFeedbackLearnResource getLearnResource() {

        return learnResource;
    }
    public void setLearnResource(OutlineFeedbackLearnResource pLearnResource) { learnResource = pLearnResource; }

    public OutlineFeedbackLearnTarget getLearnTarget() { return learnTarget; }

    public void setLearnTarget(OutlineFeedbackLearnTarget pLearnTarget) {
        learnTarget = pLearnTarget;
    }

    public double getMyCompletePercentage() {
        return myCompletePercentage;
    }

    public void setMyCompletePercentage(double pMyCompletePercentage) {
        myCompletePercentage = pMyCompletePercentage;
    }

    public int getOutlineId() {
        return outlineId;
    }

    public void setOutlineId(int pOutlineId) {
        outlineId = pOutlineId;
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String pResultType) {
        resultType = pResultType;
    }
}
