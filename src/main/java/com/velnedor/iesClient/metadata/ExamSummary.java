/*
 * Describes one exam together with the current user's standing in it, as a Gson-mapped bean.
 * Annotated fields take their values from snake_case JSON keys, while fields without the
 * annotation are matched by their own names. Flags such as myHasComplete and myCanAnswer are
 * strings, not booleans, so comparisons are textual. The completion time appears twice, as the
 * DateTime myCompleteDT and as three flat date, zone and zone-type fields, and no code here keeps
 * the two in step.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;
import com.velnedor.commonclient.interfacedef.CommonClientInterface;

import java.io.Serializable;

public class ExamSummary implements CommonClientInterface, Serializable {
	
	/**
	 * Starts at -1, so -1 after parsing means the exno key was absent or held -1.
	 */
	@SerializedName("exno") 		
	private int exNo = -1;
	@SerializedName("exname") 		
	private String exName = "";
	@SerializedName("extype") 		
	private String exType = "";
	@SerializedName("ex_can_temp") 		
	private String exCanTemp = "";
	@SerializedName("desc") 		
	private String desc = "";
	@SerializedName("total_score") 	
	private double totalScore = 0.0;
	private double trueRate = 0.0;
	
	@SerializedName("my_has_complete") 	
	private String myHasComplete = ""; 
	/**
	 * Null until it is set or parsed from my_complete_dt, so getMyCompleteDT can return null.
	 */
	@SerializedName("my_complete_dt") 		
	private DateTime myCompleteDT = null;
	private String myCompleteDTDate = "";
	private String myCompleteDTTimeZone = "";
	private int myCompleteDTTimeZoneType = 0;
	/**
	 * Defaults to 0 when my_star_rank is missing. No range is enforced on values coming from JSON
	 * or from the setter.
	 */
	@SerializedName("my_star_rank") 		
	private int myStarRank = 0;
	@SerializedName("my_result") 		
	private String myResult = "";
	@SerializedName("my_can_answer") 		
	private String myCanAnswer = "";
	
	
	public int getExNo() {
		return this.exNo;
	}
	
	public void setExNo(int exNo) {
		this.exNo = exNo;
	}
	
	public String getExName() {
		return this.exName;
	}
	
	public void setExName(String exName) {
		this.exName = exName;
	}
	
	public String getExType() {
		return this.exType;
	}
	
	public void setExType(String exType) {
		this.exType = exType;
	}
	
	public String getExCanTemp() {
		return this.exCanTemp;
	}
	
	public void setExCanTemp(String exCanTemp) {
		this.exCanTemp = exCanTemp;
	}
	
	public String getDesc() {
		return this.desc;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public double getTotalScore() {
		return this.totalScore;
	}
	
	public void setTotalScore(double totalScore) {
		this.totalScore = totalScore;
	}
	
	public double getTrueRate() {
		return this.trueRate;
	}
	
	public void setTrueRate(double trueRate) {
		this.trueRate = trueRate;
	}
	
	public String getMyHasComplete() {
		return this.myHasComplete;
	}
	
	public void setMyHasComplete(String myHasComplete) {
		this.myHasComplete = myHasComplete;
	}
	
	public String getMyCompleteDTDate() {
		return this.myCompleteDTDate;
	}
	
	public void setMyCompleteDTDate(String myCompleteDTDate) {
		this.myCompleteDTDate = myCompleteDTDate;
	}
	
	public String getMyCompleteDTTimeZone() {
		return this.myCompleteDTTimeZone;
	}
	
	public void setMyCompleteDTTimeZone(String myCompleteDTTimeZone) {
		this.myCompleteDTTimeZone = myCompleteDTTimeZone;
	}
	
	public int getMyCompleteDTTimeZoneType() {
		return this.myCompleteDTTimeZoneType;
	}
	
	public void setMyCompleteDTTimeZoneType(int myCompleteDTTimeZoneType) {
		this.myCompleteDTTimeZoneType = myCompleteDTTimeZoneType;
	}
	
	
	public int getMyStarRank() {
		return this.myStarRank;
	}
	
	public void setMyStarRank(int myStarRank) {
		this.myStarRank = myStarRank;
	}
	
	public String getMyResult() {
		return this.myResult;
	}
	
	public void setMyResult(String myResult) {
		this.myResult = myResult;
	}
	
	public String getMyCanAnswer() {
		return this.myCanAnswer;
	}
	
	public void setMyCanAnswer(String myCanAnswer) {
		this.myCanAnswer = myCanAnswer;
	}
	
	public DateTime getMyCompleteDT() {
		return this.myCompleteDT;
	}
	
	public void setMyCompleteDT(DateTime myCompleteDT) {
		this.myCompleteDT = myCompleteDT;
	}
}
