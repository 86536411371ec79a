/*
 * Carries a result type string, an outline id, average and personal completion percentages, and
 * one learn resource and one learn target. It has no Gson annotations, so any JSON mapping would
 * use the field names themselves as keys.
 */
package com.velnedor.iesClient.metadata;

import java.io.Serializable;

public class OutlineFeedbackUpdateResult implements Serializable {

    private String                    resultType                = "";
    private int                       outlineId                 = 0 ;
    private double                    avgCompletePercentage     = 0.0 ;
    private double                    myCompletePercentage      = 0.0 ;
    /**
     * learnResource and learnTarget start as fresh instances rather than null, so each result owns
     * its own pair. Their getters return a non-null object unless a setter was handed null.
     */
    private LearnResource             learnResource             = new LearnResource() ;
    private LearnTarget               learnTarget               = new LearnTarget() ;

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public int getOutlineId() {
        return outlineId;
    }

    public void setOutlineId(int outlineId) {
        this.outlineId = outlineId;
    }

    public double getAvgCompletePercentage() {
        return avgCompletePercentage;
    }

    public void setAvgCompletePercentage(double avgCompletePercentage) {
        this.avgCompletePercentage = avgCompletePercentage;
    }

    public double getMyCompletePercentage() {
        return myCompletePercentage;
    }

    public void setMyCompletePercentage(double myCompletePercentage) {
        this.myCompletePercentage = myCompletePercentage;
    }

    public LearnResource getLearnResource() {
        return learnResource;
    }

    public void setLearnResource(LearnResource learnResource) {
        this.learnResource = learnResource;
    }

    public LearnTarget getLearnTarget() {
        return learnTarget;
    }

    public void setLearnTarget(LearnTarget learnTarget) {
        this.learnTarget = learnTarget;
    }

}
