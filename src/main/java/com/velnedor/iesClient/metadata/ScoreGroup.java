package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the score distribution: a raw score and how many members got it. Only score and
 * member_count are bound to JSON keys by annotation; exNo and scoreGroupID are not.
 */
public class ScoreGroup implements Serializable {

	//--------------------------------------------------------------------------
	/** <code>exno</code>	練習編號 */
	private int exNo = 0;
	
	/** <code>score_group_id</code>	分數群組編號 */
	private int scoreGroupID = 0;
	
	/** <code>score</code>	分數  */
	@SerializedName("score")
	private double score = 0.0;
	
	/** <code>member_count</code>	人數 */
	@SerializedName("member_count")
	private int memberCount = 0;
	
	//--------------------------------------------------------------------------
	/**<code>exno</code>	練習編號
	 * getter
	 */
	public int getExNo() {
		return exNo;
	}

	/**<code>exno</code>	練習編號
	 * setter
	 * */
	public void setExNo(int exno) {
		this.exNo = exno;
	}
	
	/**<code>score_group_id</code>	分數群組編號
	 * getter
	 */
	public int getScoreGroupID() {
		return scoreGroupID;
	}

	/**<code>score_group_id</code>	分數群組編號
	 * setter
	 * */
	public void setScoreGroupID(int scoregroupid) {
		this.scoreGroupID = scoregroupid;
	}
	
	/**<code>score</code>	分數
	 * getter
	 */
	public double getScore() {
		// A raw score, not a percentage; Score.calculateScoreRateGroup divides it by its own
		// totalScore.
		return score;
	}

	/**<code>score</code>	分數
	 * setter
	 * */
	public void setScore(double score) {
		this.score = score;
	}	

	/**<code>member_count</code>	人數
	 * getter
	 */
	public int getMemberCount() {
		return memberCount;
	}

	/**<code>member_count</code>	人數
	 * setter
	 * */
	public void setMemberCount(int membercount) {
		this.memberCount = membercount;
	}
	
}
