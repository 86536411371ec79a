/*
 * Describes one learning target attached to an outline, filled mainly by Gson, which binds the
 * snake_case JSON keys named in @SerializedName to fields. Beyond the basic id, type, name and
 * description, it carries the current user's completion, a downloadable file, an uploaded file
 * with its time, an exam summary and a comment reply. Two moments, completion and upload, appear
 * both as a parsed DateTime and as separate date, time-zone and time-zone-type fields. Nothing in
 * the class converts between the two forms, so each must be set on its own. The test-item list and
 * the outline and exercise numbers carry no JSON key binding.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization also writes examTestItemInfoList, exercise and the DateTime fields, so the
 * classes of those values must be Serializable whenever they are non-null.
 */
public class LearnTarget extends OutlineAttach implements Serializable {

	/**
	 * Starts as null rather than an empty list, so callers must check for null before iterating.
	 * The getter returns, and the setter keeps, the list reference itself.
	 */
	private List<TestItemInfo> examTestItemInfoList = null;

    /**
     * Gson builds objects through the no-arg constructor, so these initializers are what a key
     * missing from the JSON leaves behind: 0 for numbers, empty strings for text, and null for the
     * DateTime and ExamSummary fields.
     */
    @SerializedName("id")
	private int id = 0;

    @SerializedName("type")
	private String type = "";

    @SerializedName("name")
	private String name = "";

    @SerializedName("desc")
	private String desc = "";

    @SerializedName("complete_count")
	private int completeCount = 0;

    @SerializedName("my_has_complete")
	private String myHasComplete = "";

    @SerializedName("my_complete_dt")
	private DateTime myCompleteDT = null;
	private String myCompleteDTDate = "";
	private String myCompleteDTTimeZone = "";
	private int myCompleteDTTimeZoneType = 0;

    @SerializedName("file_download_name")
	private String fileDownloadName = "";

    @SerializedName("file_download_type")
	private String fileDownloadType = "";

    @SerializedName("file_download_url")
	private String fileDownloadURL = "";

    @SerializedName("file_upload_name")
	private String fileUploadName = "";

    @SerializedName("file_upload_url")
	private String fileUploadURL = "";

    /**
     * Null until the "file_upload_dt" key is present or the setter is called; the three fields
     * below are its split form and are set independently.
     */
    @SerializedName("file_upload_dt")
	private DateTime fileUploadDT = null;
	private String fileUploadDTDate = "";
	private String fileUploadDTTimeZone = "";
	private int fileUploadDTTimeZoneType = 0;
	/**
	 * Bound to "exam_summary"; its accessors are getExamSummary and setExamSummary, named after
	 * the JSON key rather than the field.
	 */
	@SerializedName("exam_summary")
	private ExamSummary exercise = null;

	@SerializedName("comment_reply")
	private String commentReply = "";

	private int outlineId = 0;
	private int exNo = 0;

	public List<TestItemInfo> getExamTestItemInfoList() {
		return examTestItemInfoList;
	}

	public void setExamTestItemInfoList(List<TestItemInfo> examTestItemInfoList) {
		this.examTestItemInfoList = examTestItemInfoList;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getFileDownloadName() {
		return fileDownloadName;
	}

	public void setFileDownloadName(String fileDownloadName) {
		this.fileDownloadName = fileDownloadName;
	}

	public String getFileDownloadURL() {
		return fileDownloadURL;
	}

	public void setFileDownloadURL(String fileDownloadURL) {
		this.fileDownloadURL = fileDownloadURL;
	}

	public String getFileUploadName() {
		return fileUploadName;
	}

	public void setFileUploadName(String fileUploadName) {
		this.fileUploadName = fileUploadName;
	}

	public String getFileUploadURL() {
		return fileUploadURL;
	}

	public void setFileUploadURL(String fileUploadURL) {
		this.fileUploadURL = fileUploadURL;
	}

	public String getFileUploadDTDate() {
		return fileUploadDTDate;
	}

	public void setFileUploadDTDate(String fileUploadDTDate) {
		this.fileUploadDTDate = fileUploadDTDate;
	}

	public String getFileUploadDTTimeZone() {
		return fileUploadDTTimeZone;
	}

	public void setFileUploadDTTimeZone(String fileUploadDTTimeZone) {
		this.fileUploadDTTimeZone = fileUploadDTTimeZone;
	}

	public int getFileUploadDTTimeZoneType() {
		return fileUploadDTTimeZoneType;
	}

	public void setFileUploadDTTimeZoneType(int fileUploadDTTimeZoneType) {
		this.fileUploadDTTimeZoneType = fileUploadDTTimeZoneType;
	}

	public String getCommentReply() {
		return commentReply;
	}

	public void setCommentReply(String commentReply) {
		this.commentReply = commentReply;
	}

	public int getOutlineId() {
		return outlineId;
	}

	public void setOutlineId(int outlineId) {
		this.outlineId = outlineId;
	}

	public int getExNo() {
		return exNo;
	}

	public void setExNo(int exNo) {
		this.exNo = exNo;
	}

	public ExamSummary getExamSummary() {
		return exercise;
	}

	public void setExamSummary(ExamSummary exercise) {
		this.exercise = exercise;
	}

	public DateTime getMyCompleteDT() {
		return myCompleteDT;
	}

	public void setMyCompleteDT(DateTime myCompleteDT) {
		this.myCompleteDT = myCompleteDT;
	}

	public String getFileDownloadType() {
		return fileDownloadType;
	}

	public void setFileDownloadType(String fileDownloadType) {
		this.fileDownloadType = fileDownloadType;
	}

	public DateTime getFileUploadDT() {
		return fileUploadDT;
	}

	public void setFileUploadDT(DateTime fileUploadDT) {
		this.fileUploadDT = fileUploadDT;
	}

}
