package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Score implements Serializable {

	//--------------------------------------------------------------------------
	/** <code>course_no</code>	課程編號 */
	@SerializedName("course_no")
	private int courseNo = 0;
	
	/**<code>exno</code>	練習編號*/
	@SerializedName("exno")
	private int exNo = 0;
	
	/**<code>exname</code>	練習名稱*/
	@SerializedName("exname")
	private String exName = "";
	
	/**<code>extype</code>	練習類別( homework :作業 	exam :考試)*/
	@SerializedName("extype")
	private String exType = "";
	
	/**<code>course_name</code>	課程名稱*/
	@SerializedName("course_name")
	private String courseName = "";
	
	/**<code>ques_count</code>	題目數量*/
	@SerializedName("ques_count")
	private int quesCount = 0;
	
	/**<code>stu_count</code>	學生人數*/
	@SerializedName("stu_count")
	private int stuCount = 0;
	
	/**<code>total_score</code>	總分*/
	@SerializedName("total_score")
	private double totalScore = 0.0;
	
	/**<code>avg_score</code>	平均分數*/
	@SerializedName("avg_score")
	private double avgScore = 0.0;

	/**<code>true_count</code>	答對人數*/
	@SerializedName("true_count")
	private double trueCount = 0.0;
	
	/**<code>true_rate</code>	答對率*/
	@SerializedName("true_rate")
	private double trueRate = 0.0;
	
	/**<code>create_dt</code>	建立日期*/
	@SerializedName("create_dt")
	private DateTime createdDT = null;
	
	/**<code>my_has_complete</code>	我的練習有完成?( y:是  n:否)*/
	@SerializedName("my_has_complete")
	private String myHasComplete = "";
	
	/**<code>complete_dt</code>	作答完成時間*/
	@SerializedName("complete_dt")
	private DateTime completeDT = null;

	/**<code>my_ans_count</code>	我作答題數*/
	@SerializedName("my_ans_count")
	private int myAnsCount = 0;
	
	/**<code>my_true_count</code>	我答對題數*/
	@SerializedName("my_true_count")
	private int myTrueCount = 0;
	
	/**<code>my_true_rate</code>	我的答對率*/
	@SerializedName("my_true_rate")
	private double myTrueRate = 0.0;
	
	/**<code>my_score</code>	我的得分*/
	@SerializedName("my_score")
	private double myScore = 0.0;
	
	/**<code>ex_has_note</code>	練習是否有參考文件*/
	@SerializedName("ex_has_note")
	private String exHasNote = "";
	
	/**<code>ex_note_name</code>	練習參考文件名稱*/
	@SerializedName("ex_note_name")
	private String exNoteName = "";
	
	/**<code>ex_note_type</code>	練習參考檔案類型*/
	@SerializedName("ex_note_type")
	private String exNoteType = "";
	
	/**<code>my_has_cloudas</code>	我是否使用平台分析報告?( y:是  n:否)*/
	@SerializedName("my_has_cloudas")
	private String myHasCloudas = "";
	
	/**<code>my_has_omr</code>	我是否有考卷OMR*/
	@SerializedName("my_has_omr")
	private String myHasOMR = "";
	
	/**<code>my_omr_name</code>	我的考卷OMR 檔名*/
	@SerializedName("my_omr_name")
	private String myOMRName = "";
	
	/**<code>my_omr_type</code>	我的考卷OMR 檔案類型*/
	@SerializedName("my_omr_type")
	private String myOmrType = "";
	
	/**<code>score_rate_group_array</code>	成績分布資料*/
	private int[] scoreRateGroupArray = {0, 0, 0, 0, 0, 0};
	
	/**<code>score_group</code>	成績分布均等分群 Array*/
	@SerializedName("score_group")
	private List<ScoreGroup> scoreGroupList = null;
	
	/**<code>movie_list</code>	講解影片*/
	@SerializedName("movie_list")
	private List<ExerciseResource> scoreFilmList = null;
	
	//--------------------------------------------------------------------------
	/**<code>course_no</code>	課程編號
	 * getter
	 */
	public int getCourseNo() {
		return courseNo;
	}

	/**<code>course_no</code>	課程編號
	 * setter
	 * */
	public void setCourseNo(int courseno) {
		this.courseNo = courseno;
	}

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

	/**<code>exname</code>	練習名稱
	 * getter
	 */
	public String getExName() {
		return exName;
	}

	/**<code>exname</code>	練習名稱
	 * setter
	 * */
	public void setExName(String exname) {
		this.exName = exname;
	}

	/**<code>extype</code>	練習類別( homework :作業 	exam :考試)
	 * getter
	 */
	public String getExType() {
		return exType;
	}

	/**<code>extype</code>	練習類別( homework :作業 	exam :考試)
	 * setter
	 * */
	public void setExType(String extype) {
		this.exType = extype;
	}	

	/**<code>course_name</code>	課程名稱
	 * getter
	 */
	public String getCourseName() {
		return courseName;
	}

	/**<code>course_name</code>	課程名稱
	 * setter
	 * */
	public void setCourseName(String coursename) {
		this.courseName = coursename;
	}
	
	/**<code>ques_count</code>	題目數量
	 * getter
	 */
	public int getQuesCount() {
		return quesCount;
	}

	/**<code>ques_count</code>	題目數量
	 * setter
	 * */
	public void setQuesCount(int quescount) {
		this.quesCount = quescount;
	}

	/**<code>stu_count</code>	學生人數
	 * getter
	 */
	public int getStuCount() {
		return stuCount;
	}

	/**<code>stu_count</code>	學生人數
	 * setter
	 * */
	public void setStuCount(int stucount) {
		this.stuCount = stucount;
	}	
	
	/**<code>total_score</code>	總分
	 * getter
	 */
	public double getTotalScore() {
		return totalScore;
	}

	/**<code>total_score</code>	總分
	 * setter
	 * */
	public void setTotalScore(double totalscore) {
		this.totalScore = totalscore;
	}

	/**
	 * true_count getter. The value is a double here, while myTrueCount and the per-question count
	 * in TestItemInfo are int.
	 */
	public double getTrueCount() {
		return trueCount;
	}

	/**<code>true_count</code>	答對人數
	 * setter
	 * */
	public void setTrueCount(double truecount) {
		this.trueCount = truecount;
	}
	
	/**<code>true_rate</code>	答對率
	 * getter
	 */
	public double getTrueRate() {
		return trueRate;
	}

	/**<code>true_rate</code>	答對率
	 * setter
	 * */
	public void setTrueRate(double truerate) {
		this.trueRate = truerate;
	}
	
	/**<code>avg_score</code>	平均分數
	 * getter
	 */
	public double getAvgScore() {
		return avgScore;
	}

	/**<code>avg_score</code>	平均分數
	 * setter
	 * */
	public void setAvgScore(double avgscore) {
		this.avgScore = avgscore;
	}	
	
	/**<code>my_has_complete</code>	我的練習有完成?( y:是  n:否)
	 * getter
	 */
	public String getMyHasComplete() {
		return myHasComplete;
	}

	/**<code>my_has_complete</code>	我的練習有完成?( y:是  n:否)
	 * setter
	 * */
	public void setMyHasComplete(String mycomplete) {
		this.myHasComplete = mycomplete;
	}

	/**<code>my_ans_count</code>	我作答題數
	 * getter
	 */
	public int getMyAnsCount() {
		return myAnsCount;
	}

	/**<code>my_ans_count</code>	我作答題數
	 * setter
	 * */
	public void setMyAnsCount(int ansCount) {
		this.myAnsCount = ansCount;
	}
	
	/**<code>my_true_count</code>	我答對題數
	 * getter
	 */
	public int getMyTrueCount() {
		return myTrueCount;
	}

	/**<code>my_true_count</code>	我答對題數
	 * setter
	 * */
	public void setMyTrueCount(int myTrueCount) {
		this.myTrueCount = myTrueCount;
	}
	
	/**<code>my_true_rate</code>	我的答對率
	 * getter
	 */
	public double getMyTrueRate() {
		return myTrueRate;
	}

	/**<code>my_true_rate</code>	我的答對率
	 * setter
	 * */
	public void setMyTrueRate(double myTruerate) {
		this.myTrueRate = myTruerate;
	}
	
	/**<code>my_score</code>	我的得分
	 * getter
	 */
	public double getMyScore() {
		return myScore;
	}

	/**<code>my_score</code>	我的得分
	 * setter
	 * */
	public void setMyScore(double myscore) {
		this.myScore = myscore;
	}	

	/**<code>my_has_cloudas</code>	我是否使用平台分析報告?( y:是  n:否)
	 * getter
	 */
	public String getMyHasCloudas() {
		return myHasCloudas;
	}

	/**<code>my_has_cloudas</code>	我是否使用平台分析報告?( y:是  n:否)
	 * setter
	 * */
	public void setMyHasCloudas(String mycloudas) {
		this.myHasCloudas = mycloudas;
	}
	
	/**<code>ex_has_note</code>	練習是否有參考文件?( y:是  n:否)
	 * getter
	 */
	public String getExHasNote() {
		return exHasNote;
	}

	/**<code>ex_has_note</code>	練習是否有參考文件?( y:是  n:否)
	 * setter
	 * */
	public void setExHasNote(String exhasnote) {
		this.exHasNote = exhasnote;
	}

	/**<code>my_has_omr</code>	我是否有考卷OMR?( y:是  n:否)
	 * getter
	 */
	public String getMyHasOMR() {
		return myHasOMR;
	}

	/**<code>my_has_omr</code>	我是否有考卷OMR?( y:是  n:否)
	 * setter
	 * */
	public void setMyHasOMR(String myhasomr) {
		this.myHasOMR = myhasomr;
	}
	
	/**<code>ex_note_name</code>	練習參考文件名稱
	 * getter
	 */
	public String getExNoteName() {
		return exNoteName;
	}

	/**<code>ex_note_name</code>	練習參考文件名稱
	 * setter
	 * */
	public void setExNoteName(String exnotename) {
		this.exNoteName = exnotename;
	}
	
	/**<code>my_omr_name</code>	我的考卷OMR 檔名
	 * getter
	 */
	public String getMyOMRName() {
		return myOMRName;
	}

	/**<code>my_omr_name</code>	我的考卷OMR 檔名
	 * setter
	 * */
	public void setMyOMRName(String myomrname) {
		this.myOMRName = myomrname;
	}
	
	/**
	 * score_group getter. Returns null when the JSON has no score_group, and returns the stored
	 * list itself.
	 */
	public List<ScoreGroup> getScoreGroupList() {
		return scoreGroupList;
	}

	/**<code>score_group</code>	成績分布均等分群
	 * setter
	 * */
	public void setScoreGroupList(List<ScoreGroup> scoreGrouplist) {
		this.scoreGroupList = scoreGrouplist;
	}	
	
	/**
	 * movie_list getter. Returns null until set, or when movie_list is absent.
	 */
	public List<ExerciseResource> getScoreFilmList() {
		return scoreFilmList;
	}
	
	/**<code>movie_list</code>	講解影片
	 * setter
	 * */
	public void setScoreFilmList(List<ExerciseResource> scorefilmlist) {
		this.scoreFilmList = scorefilmlist;
	}	
	
	//--------------------------------------------------------------------------
		
	/**
	 * <code>calculateScoreRateGroup</code>	算出成績分布資料
	 * */
	public int[] calculateScoreRateGroup() {
		// Rebuilds the six buckets from zero on every call, so repeated calls do not add up. Each
		// call returns the same array object, so a caller holding an earlier result sees it
		// overwritten.
		int i = 0;
		for(i = 0; i < scoreRateGroupArray.length; i++) {
			scoreRateGroupArray[i] = 0;
		}
    	
		//---------------------------------------------------
		if(scoreGroupList != null ) {		
			for(ScoreGroup scoreGroup : scoreGroupList ) {
				// The raw score as a percentage of totalScore; for example, 42 of 60 gives 70.0,
				// which falls in bucket 2. When totalScore is 0, a positive score gives Infinity
				// and lands in bucket 5. A zero score gives NaN, matches no range and is not
				// counted.
				double score = (scoreGroup.getScore() / totalScore) * 100.0;

				// The ranges are half-open and do not overlap, so each group is counted at most
				// once. Bucket 0 holds under 60 and buckets 1 to 4 hold one ten-point band each up
				// to 100. A negative percentage falls into no bucket.
				if(score >= 0.0 && score < 60) {
					// Buckets count people, not groups, because each group adds its member count.
					scoreRateGroupArray[0] += scoreGroup.getMemberCount();
				}
				
				if(score >= 60.0 && score < 70) {
					scoreRateGroupArray[1] += scoreGroup.getMemberCount();
				}
				
				if(score >= 70.0 && score < 80) {
					scoreRateGroupArray[2] += scoreGroup.getMemberCount();
				}
				
				if(score >= 80.0 && score < 90) {
					scoreRateGroupArray[3] += scoreGroup.getMemberCount();
				}
				
				if(score >= 90.0 && score < 100) {
					scoreRateGroupArray[4] += scoreGroup.getMemberCount();
				}

				// This range has no upper bound, so anything at or above full marks goes in the
				// last bucket, Infinity included.
				if(score >= 100.0) {
					scoreRateGroupArray[5] += scoreGroup.getMemberCount();
				}
				
			}
		}		
		//---------------------------------------------------
	    return scoreRateGroupArray;
	}	
	
	/**
	 * <code>create_dt</code>	建立日期
	 * getter
	 */
	public DateTime getCreatedDT() {
		return createdDT;
	}

	/**
	 * <code>create_dt</code>	建立日期
	 * setter
	 */
	public void setCreatedDT(DateTime createdDT) {
		this.createdDT = createdDT;
	}
	
	/**
	 * <code>complete_dt</code>	作答完成時間
	 * getter
	 */
	public DateTime getCompleteDT() {
		return completeDT;
	}

	/**
	 * <code>complete_dt</code>	作答完成時間
	 * setter
	 */
	public void setCompleteDT(DateTime completedt) {
		this.completeDT = completedt;
	}

	/**<code>ex_note_type</code>	練習參考檔案類型
	 * getter
	 */
	public String getExNoteType() {
		return exNoteType;
	}

	/**<code>ex_note_type</code>	練習參考檔案類型
	 * setter
	 * */
	public void setExNoteType(String exnotetype) {
		this.exNoteType = exnotetype;
	}
	
	/**<code>my_omr_type</code>	我的考卷OMR 檔案類型
	 * getter
	 */
	public String getMyOmrType() {
		return myOmrType;
	}

	/**<code>my_omr_type</code>	我的考卷OMR 檔案類型
	 * setter
	 * */
	public void setMyOmrType(String myomrtype) {
		this.myOmrType = myomrtype;
	}
	
}
