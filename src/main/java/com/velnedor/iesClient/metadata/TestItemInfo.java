/*
 * Carries one exercise question as Gson fills it from JSON, with each annotated field read from
 * and written to its named key whatever its accessor is called. Keys absent from the JSON leave
 * the field defaults of 0, 0.0, empty strings and null lists. The accessors only get and set
 * fields with no validation, and lists are stored and returned as the same reference. Two static
 * helpers stand apart from the instance state: one joins four ints into a comma-separated tag
 * string, and the other splits such a string back into an int array, so a string built by the
 * first parses back to the same four values.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;
import com.velnedor.commonclient.interfacedef.CommonClientInterface;

import java.io.Serializable;
import java.util.List;

public class TestItemInfo implements CommonClientInterface, Serializable {

	@SerializedName("exno")
	private int exNo = 0;
	@SerializedName("item_index")
	private int itemIndex = 0;
	@SerializedName("course_no")
	private int courseNo = 0;
	@SerializedName("ex_in_score")
	private String exInScore = "";
	@SerializedName("qtype")
	private String qType = "";
	@SerializedName("qscore")
	private double qScore = 0.0;
	@SerializedName("qsubject_display")
	private String qSubjectDisplay = "";	
	@SerializedName("qsubject")
	private String qSubject = "";	
	/**
	 * Null until a setter or the JSON supplies qoption, so readers must check for null before
	 * iterating. getOptionList hands back this same list object, so changes made through it alter
	 * this item.
	 */
	@SerializedName("qoption")
	private List<Qoption> optionList = null;
	@SerializedName("qhint")
	private String qhint = "";
	@SerializedName("answer")
	private String answer = "";	
	@SerializedName("attach_exist")
	private String attachExist = "";
	@SerializedName("attach_type")
	private String attachType = "";
	@SerializedName("attach_url")
	private String attachURL = "";
	@SerializedName("attach_filename")
	private String attachFilename = "";
	@SerializedName("ans_count")
	private int ansCount = 0;
	@SerializedName("true_count")
	private int trueCount = 0;
	@SerializedName("true_rate")
	private double trueRate = 0.0;
	@SerializedName("difficult")
	private double difficult = 0.0;
	@SerializedName("my_answer")
	private String myAnswer = "";
	@SerializedName("my_is_correct")
	private String myIsCorrect = "";
	@SerializedName("my_point")
	private double myPoint = 0.0;
	@SerializedName("omr_url")
	private String omrURL = "";
	@SerializedName("major_tag")
	private int majorTag = 0;
	@SerializedName("know_tag")
	private int knowTag = 0;
	@SerializedName("explain1")
	private String explain1 = "";
	@SerializedName("has_remedy")
	private String hasRemedy = "";
	@SerializedName("has_answer")
	private String hasAnswer = "";
	/**
	 * Like optionList, this stays null unless remedy_list is set or present, and it is shared with
	 * callers by reference.
	 */
	@SerializedName("remedy_list")
	private List<Remedy> remedyList = null;

	public int getExNo() {
		return exNo;
	}


	public void setExNo(int exno) {
		this.exNo = exno;
	}
	
	
	public int getItemIndex() {
		return itemIndex;
	}


	public void setItemIndex(int itemindex) {
		this.itemIndex = itemindex;
	}
	
	
	public int getCourseNo() {
		return courseNo;
	}


	public void setCourseNo(int courseno) {
		this.courseNo = courseno;
	}
	
	
	public String getExInScore() {
		return exInScore;
	}


	public void setExInScore(String exinscore) {
		this.exInScore = exinscore;
	}
	
	
	public String getQType() {
		return qType;
	}


	public void setQType(String qtype) {
		this.qType = qtype;
	}
	
	
	public double getQScore() {
		return qScore;
	}


	public void setQScore(double qscore) {
		this.qScore = qscore;
	}	
	
	
	/**
	 * The lowercase q in this accessor pair does not affect JSON mapping, which Gson does through
	 * the field and its qsubject_display key.
	 */
	public String getqSubjectDisplay() {
		return qSubjectDisplay;
	}


	public void setqSubjectDisplay(String qsubjectdisplay) {
		this.qSubjectDisplay = qsubjectdisplay;
	}	
	
	
	public String getQSubject() {
		return qSubject;
	}


	public void setQSubject(String qsubject) {
		this.qSubject = qsubject;
	}	
	
	
	public String getAnswer() {
		return answer;
	}


	public void setAnswer(String answer) {
		this.answer = answer;
	}	
	
	
	public String getAttachExist() {
		return attachExist;
	}


	public void setAttachExist(String attachexist) {
		this.attachExist = attachexist;
	}	
	
	public String getAttachType() {
		return attachType;
	}


	public void setAttachType(String attachtype) {
		this.attachType = attachtype;
	}	
	
	
	public String getAttachURL() {
		return attachURL;
	}


	public void setAttachURL(String attachurl) {
		this.attachURL = attachurl;
	}	
	
	public String getAttachFilename() {
		return attachFilename;
	}


	public void setAttachFilename(String attachfilename) {
		this.attachFilename = attachfilename;
	}
	

	public int getAnsCount() {
		return ansCount;
	}


	public void setAnsCount(int anscount) {
		this.ansCount = anscount;
	}	
	
	public int getTrueCount() {
		return trueCount;
	}


	public void setTrueCount(int truecount) {
		this.trueCount = truecount;
	}	
	
	public double getTrueRate() {
		return trueRate;
	}


	public void setTrueRate(double truerate) {
		this.trueRate = truerate;
	}	
	
	public double getDifficult() {
		return difficult;
	}


	public void setDifficult(double difficult) {
		this.difficult = difficult;
	}	

	public String getMyAnswer() {
		return myAnswer;
	}


	public void setMyAnswer(String myanswer) {
		this.myAnswer = myanswer;
	}	

	
	public String getMyIsCorrect() {
		return myIsCorrect;
	}


	public void setMyIsCorrect(String myiscorrect) {
		this.myIsCorrect = myiscorrect;
	}	
	
	public double getMyPoint() {
		return myPoint;
	}


	public void setMyPoint(double mypoint) {
		this.myPoint = mypoint;
	}	

	
	public String getOmrURL() {
		return omrURL;
	}


	public void setOmrURL(String omrurl) {
		this.omrURL = omrurl;
	}	
	
	
	public int getMajorTag() {
		return majorTag;
	}


	public void setMajorTag(int majortag) {
		this.majorTag = majortag;
	}	
	
	
	public int getKnowTag() {
		return knowTag;
	}


	public void setKnowTag(int knowtag) {
		this.knowTag = knowtag;
	}
	
	
	public String getExplain1() {
		return explain1;
	}


	public void setExplain1(String explain1) {
		this.explain1 = explain1;
	}	
	
	
	public String getHasRemedy() {
		return hasRemedy;
	}


	public void setHasRemedy(String hasremedy) {
		this.hasRemedy = hasremedy;
	}	
	
	
	public List<Qoption> getOptionList() {
		return optionList;
	}


	public void setOptionList(List<Qoption> optionlist) {
		this.optionList = optionlist;
	}	
	

	public List<Remedy> getRemedyList() {
		return remedyList;
	}


	public void setRemedyList(List<Remedy> remedylist) {
		this.remedyList = remedylist;
	}	
	
	/**
	 * <code>getTagInfoString</code>
	 * @param cid
	 * @param ctid
	 * @param rid
	 * @param rtid
	 * @return the four values joined by commas
	 */
	public static String getTagInfoString(int cid, int ctid, int rid,int rtid) {
		StringBuffer sb = new StringBuffer("");
		
		// Values are appended in parameter order with a comma after each of the first three, so
		// (3, 7, 12, 40) gives "3,7,12,40". A negative value keeps its minus sign, so (-1, 2, 3,
		// 4) gives "-1,2,3,4".
		sb.append(cid).append(",");
		sb.append(ctid).append(",");
		sb.append(rid).append(",");
		sb.append(rtid);
		
		return sb.toString();
	}
	
	/**
	 * <code>parseTagInfoToIntArray</code>
	 * @param tagInfo
	 * @return the comma separated values as ints
	 */
	public static int[] parseTagInfoToIntArray(String tagInfo) {
		int[] intArray = null;
		
		String[] stringArray = null;
		
		// A null input returns an empty array rather than null, so callers can read length in both
		// cases.
		if(tagInfo != null) {
			// split drops trailing empty pieces but keeps leading and middle ones: "3,7,," yields
			// two entries, ",5" yields two with the first empty, and an empty string yields one
			// empty entry.
			stringArray = tagInfo.split(",");
			// The array has one slot per piece, so its length matches the piece count even when
			// some pieces fail to parse.
			intArray = new int[stringArray.length];
			
			for(int i=0; i<intArray.length;i++) {
				try {
					// Any piece Integer.parseInt rejects leaves its slot at the array default of
					// 0; this covers an empty piece, one with spaces like " 7", and one past int
					// range. A 0 in the result can therefore be a real 0 or an unreadable piece,
					// while "+4" and "-4" parse normally.
					intArray[i] = Integer.parseInt(stringArray[i]);
				} catch(NumberFormatException ne) {
					// entries that are not numbers stay 0
				}
			}
		} else {
			intArray = new int[0];
		}
		return intArray;
	}	


	public String getQhint() {
		return qhint;
	}


	public void setQhint(String qhint) {
		this.qhint = qhint;
	}


	public String getHasAnswer() {
		return hasAnswer;
	}


	public void setHasAnswer(String hasanswer) {
		this.hasAnswer = hasanswer;
	}
	
}
