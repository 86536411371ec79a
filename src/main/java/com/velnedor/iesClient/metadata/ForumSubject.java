/*
 * Represents one forum post together with its replies and the current user's permissions on it. It
 * is built on OutlineAttach, and Gson maps it from JSON through @SerializedName keys such as
 * subject_id and reply_list. Permission and state flags like myCanEdit and myIsLike are kept as
 * strings, so callers compare text. The creation time is held both as the DateTime createDT and as
 * three flat fields. copyValue refreshes an existing object from another one, field by field.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;
import com.velnedor.iesClient.interfaceDef.IESClientInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForumSubject extends OutlineAttach implements IESClientInterface, Serializable {
	
	/**
	 * Starts at -1, so -1 after parsing means subject_id was absent or held -1.
	 */
	@SerializedName("subject_id") 
	private int subjectID = -1;	
	@SerializedName("member_id") 
	private int memberID = 0;
	@SerializedName("member_name") 
	private String memberName = "";
	@SerializedName("member_type") 
	private String memberType = "";			
	/**
	 * Null unless create_dt was present or setCreateDT was called. The three fields below are not
	 * derived from it.
	 */
	@SerializedName("create_dt") 
	private DateTime createDT = null;			
	private String createDTDate = "";		
	private String createDTTimeZone = "";		
	private int createDTTimeZoneType = 0;		
	@SerializedName("content") 
	private String content = "";		
	@SerializedName("like_count") 
	private int likeCount = 0;
	@SerializedName("is_reported") 
	private String isReported = "";	
	@SerializedName("my_can_report") 
	private String myCanReport = "";	
	@SerializedName("my_can_cancel_report") 
	private String myCanCancelReport = "";	
	@SerializedName("my_can_edit") 
	private String myCanEdit = "";	
	@SerializedName("my_can_delete") 
	private String myCanDelete = "";	
	@SerializedName("my_can_update_like") 
	private String myCanUpdateLike = "";	
	@SerializedName("my_is_like") 
	private String myIsLike = "";	
	/**
	 * Not annotated, so it is filled from JSON only by a key matching the field name; otherwise it
	 * is set through setOutlineId.
	 */
	private int outlineId = 0;		
	
	/**
	 * Defaults to an empty list. The getter hands out this same list, so changes made through it
	 * affect this subject.
	 */
	@SerializedName("reply_list") 
	private List<SubjectReply> subjectReplyList = new ArrayList<SubjectReply>();
	
	
	
	public int getSubjectID() {
		return this.subjectID;
	}
	
	public void setSubjectID(int subjectID) {
		this.subjectID = subjectID;
	}	
	
	public int getMemberID() {
		return this.memberID;
	}
	
	public void setMemberID(int memberID) {
		this.memberID = memberID;
	}	
	
	public String getMemberName() {
		return this.memberName;
	}
	
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}	
	
	public String getMemberType() {
		return this.memberType;
	}
	
	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}	
	
	public String getCreateDTDate() {
		return this.createDTDate;
	}
	
	public void setCreateDTDate(String createDTDate) {
		this.createDTDate = createDTDate;
	}	
	
	public String getCreateDTTimeZone() {
		return this.createDTTimeZone;
	}
	
	public void setCreateDTTimeZone(String createDTTimeZone) {
		this.createDTTimeZone = createDTTimeZone;
	}	
	
	public int getCreateDTTimeZoneType() {
		return this.createDTTimeZoneType;
	}
	
	public void setCreateDTTimeZoneType(int createDTTimeZoneType) {
		this.createDTTimeZoneType = createDTTimeZoneType;
	}	
	
	public String getContent() {
		return this.content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}		
	
	public int getLikeCount() {
		return this.likeCount;
	}
	
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}		
	
	public String getIsReported() {
		return this.isReported;
	}
	
	public void setIsReported(String isReported) {
		this.isReported = isReported;
	}	
	
	public String getMyCanReport() {
		return this.myCanReport;
	}
	
	public void setMyCanReport(String myCanReport) {
		this.myCanReport = myCanReport;
	}	
	
	public String getMyCanCancelReport() {
		return this.myCanCancelReport;
	}
	
	public void setMyCanCancelReport(String myCanCancelReport) {
		this.myCanCancelReport = myCanCancelReport;
	}	
	
	public String getMyCanEdit() {
		return this.myCanEdit;
	}
	
	public void setMyCanEdit(String myCanEdit) {
		this.myCanEdit = myCanEdit;
	}	
	
	public String getMyCanDelete() {
		return this.myCanDelete;
	}
	
	public void setMyCanDelete(String myCanDelete) {
		this.myCanDelete = myCanDelete;
	}			
	
	public String getMyIsLike() {
		return this.myIsLike;
	}
	
	public void setMyIsLike(String myIsLike) {
		this.myIsLike = myIsLike;
	}		
	
	public int getOutlineId() {
		return this.outlineId;
	}
	
	public void setOutlineId(int outlineId) {
		this.outlineId = outlineId;
	}		
	
	public List<SubjectReply> getSubjectReplyList() {
		return this.subjectReplyList;
	}
	
	public void setSubjectReplyList(List<SubjectReply> subjectReplyList) {
		this.subjectReplyList = subjectReplyList;
	}
	
	public String getMyCanUpdateLike() {
		return this.myCanUpdateLike;
	}
	
	public void setMyCanUpdateLike(String myCanUpdateLike) {
		this.myCanUpdateLike = myCanUpdateLike;
	}
	
	public DateTime getCreateDT() {
		return this.createDT;
	}
	
	public void setCreateDT(DateTime createDT) {
		this.createDT = createDT;
	}
	
	
	/**
	 * Overwrites this subject with values from tmpForumSubject: the id, member details, the three
	 * flat creation-time fields, like count, report state and the myCanReport, myCanCancelReport,
	 * myCanEdit, myCanDelete and myIsLike flags. content, createDT, myCanUpdateLike, outlineId,
	 * the reply list and any state inherited from OutlineAttach keep their current values, so a
	 * caller relying on those must copy them separately. A null argument throws
	 * NullPointerException on the first getter call.
	 */
	public void copyValue(ForumSubject tmpForumSubject) {
		
		this.subjectID = tmpForumSubject.getSubjectID();
		this.memberID = tmpForumSubject.getMemberID();
		this.memberName = tmpForumSubject.getMemberName();
		this.memberType = tmpForumSubject.getMemberType();
		this.createDTDate = tmpForumSubject.getCreateDTDate();
		this.createDTTimeZoneType = tmpForumSubject.getCreateDTTimeZoneType();
		this.createDTTimeZone = tmpForumSubject.getCreateDTTimeZone();
		this.likeCount = tmpForumSubject.getLikeCount();
		this.isReported = tmpForumSubject.getIsReported();
		this.myCanReport = tmpForumSubject.getMyCanReport();
		this.myCanCancelReport = tmpForumSubject.getMyCanCancelReport();
		this.myCanEdit = tmpForumSubject.getMyCanEdit();
		this.myCanDelete = tmpForumSubject.getMyCanDelete();
		this.myIsLike = tmpForumSubject.getMyIsLike();
	}
}
