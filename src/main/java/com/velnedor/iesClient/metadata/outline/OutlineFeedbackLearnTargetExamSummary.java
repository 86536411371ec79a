/*
 * Holds an exam summary parsed by Gson from keys such as exno, extype and total_score. It declares
 * no accessors, so Gson writes its private fields by reflection.
 */
package com.velnedor.iesClient.metadata.outline;

import com.google.gson.annotations.SerializedName;
import com.velnedor.iesClient.metadata.DateTime;

public class OutlineFeedbackLearnTargetExamSummary {

    /**
     * exNo starts at -1 rather than 0, so it reads -1 when the JSON has no exno key.
     */
    @SerializedName("exno")
    private int exNo = -1;

    @SerializedName("exname")
    private String exName= "";

    @SerializedName("extype")
    private String exType = "";

    @SerializedName("ex_can_temp")
    private String exCanTemp = "";

    @SerializedName("desc")
    private String desc = "";

    @SerializedName("total_score")
    private double totalScore = 0.0;

    @SerializedName("my_has_complete")
    private String myHasComplete = "";

    @SerializedName("my_complete_dt")
    private DateTime myCompleteDT = null;

    @SerializedName("my_star_rank")
    private int myStarRank = 0;

    @SerializedName("my_result")
    private String myResult = "";

    @SerializedName("my_can_answer")
    private String myCanAnswer = "";
}
