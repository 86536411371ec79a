/*
 * Describes one learning resource attached to an outline, built mainly by Gson from JSON whose
 * snake_case keys are bound to fields by @SerializedName. It adds the resource's name,
 * description, keyword, completion count and the current user's completion state to what
 * OutlineAttach provides. Fields without an annotation, such as the split completion-time strings
 * and the outline and CMS ids, are not bound to any of those snake_case keys.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Java serialization also writes cmsInfo and myCompleteDT, so their classes must be Serializable
 * too whenever those fields are non-null.
 */
public class LearnResource extends OutlineAttach implements Serializable {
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
	
	@SerializedName("complete_count")
	private int completeCount = 0;
	@SerializedName("my_has_complete")
	private String myHasComplete = "";
	@SerializedName("my_complete_rank")
	private int myCompleteRank = 0;
	/**
	 * Holds the parsed "my_complete_dt" value and stays null when the key is absent. The three
	 * fields below are separate values that nothing in this class derives from it, so setting one
	 * side does not update the other.
	 */
	@SerializedName("my_complete_dt")
	private DateTime myCompleteDT = null;
	private String myCompleteDTDate = "";
	private String myCompleteDTTimeZone = "";
	private int myCompleteDTTimeZoneType = 0;

	/**
	 * Bound to the "info" key, so the JSON key and the field name differ; it stays null when the
	 * key is missing.
	 */
	@SerializedName("info")
	private CMSInfo cmsInfo = null;

	private int outlineId = 0;
	private int cmsInfoRid = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public int getCompleteCount() {
		return completeCount;
	}

	public void setCompleteCount(int completeCount) {
		this.completeCount = completeCount;
	}

	public String getMyHasComplete() {
		return myHasComplete;
	}

	public void setMyHasComplete(String myHasComplete) {
		this.myHasComplete = myHasComplete;
	}

	public String getMyCompleteDTDate() {
		return myCompleteDTDate;
	}

	public void setMyCompleteDTDate(String myCompleteDTDate) {
		this.myCompleteDTDate = myCompleteDTDate;
	}

	public String getMyCompleteDTTimeZone() {
		return myCompleteDTTimeZone;
	}

	public void setMyCompleteDTTimeZone(String myCompleteDTTimeZone) {
		this.myCompleteDTTimeZone = myCompleteDTTimeZone;
	}

	public int getMyCompleteDTTimeZoneType() {
		return myCompleteDTTimeZoneType;
	}

	public void setMyCompleteDTTimeZoneType(int myCompleteDTTimeZoneType) {
		this.myCompleteDTTimeZoneType = myCompleteDTTimeZoneType;
	}

	public int getOutlineId() {
		return outlineId;
	}

	public void setOutlineId(int outlineId) {
		this.outlineId = outlineId;
	}

	public int getCmsInfoRid() {
		return cmsInfoRid;
	}

	public void setCmsInfoRid(int cmsInfoRid) {
		this.cmsInfoRid = cmsInfoRid;
	}

	public CMSInfo getCmsInfo() {
		return cmsInfo;
	}

	public void setCmsInfo(CMSInfo cmsInfo) {
		this.cmsInfo = cmsInfo;
	}

	public int getMyCompleteRank() {
		return myCompleteRank;
	}

	public void setMyCompleteRank(int myCompleteRank) {
		this.myCompleteRank = myCompleteRank;
	}

	public DateTime getMyCompleteDT() {
		return myCompleteDT;
	}

	public void setMyCompleteDT(DateTime myCompleteDT) {
		this.myCompleteDT = myCompleteDT;
	}

}
