package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;
import com.velnedor.commonclient.interfacedef.CommonClientInterface;

import java.io.Serializable;

public class SubjectReply implements CommonClientInterface, Serializable {

	@SerializedName("content")
	private String content = "";
	
	/**
	 * -1 marks a reply that has no id yet, so 0 is not the unset value.
	 */
	@SerializedName("reply_id")
	private int replyID = -1;
	
	@SerializedName("member_id")
	private int memberID = 0;
	
	@SerializedName("member_name")
	private String memberName = "";
	
	@SerializedName("create_dt")
	private DateTime createDT = null;
	
	private String createDTDate = "";
	private String createDTTimeZone = "";
	private int createDTTimeZoneType = 0;
	
	/**
	 * Permission flags are held as "y" or "n" text, and the "" default is neither.
	 */
	@SerializedName("my_can_edit")
	private String myCanEdit = "";
	
	@SerializedName("my_can_delete")
	private String myCanDelete = "";
	
	/**
	 * Defaults to -1, like replyID, rather than 0.
	 */
	private int subjectID = -1;
	
	/**
	 * An explicit no-argument constructor. It keeps the field defaults in place when the object is
	 * built without arguments, as Gson does.
	 */
	public SubjectReply(){
		
	}
	
	/**
	 * <code>replyID</code>	回覆 ID
	 * getter
	 */
	public int getReplyID() {
		return replyID;
	}

	/**
	 * <code>replyID</code>	回覆 ID
	 * setter
	 */
	public void setReplyID(int replyid) {
		this.replyID = replyid;
	}

	/**
	 * <code>memberID</code>	會員ID
	 * getter
	 */
	public int getMemberID() {
		return memberID;
	}

	/**
	 * <code>memberID</code>	會員ID
	 * setter
	 */
	public void setMemberID(int memberID) {
		this.memberID = memberID;
	}

	/**
	 * <code>memberName</code>	會員名稱
	 * getter
	 */
	public String getMemberName() {
		return memberName;
	}

	/**
	 * <code>memberName</code>	會員名稱
	 * setter
	 */
	public void setMemberName(String membername) {
		this.memberName = membername;
	}
	
	/**
	 * <code>createDTDate</code>	建立日期
	 * getter
	 */
	public String getCreateDTDate() {
		return createDTDate;
	}

	/**
	 * <code>createDTDate</code>	建立日期
	 * setter
	 */
	public void setCreateDTDate(String createDTDate) {
		this.createDTDate = createDTDate;
	}
	
	/**
	 * <code>createDTTimeZone</code>	建立日期(文字時區)
	 * getter
	 */
	public String getCreateDTTimeZone() {
		return createDTTimeZone;
	}

	/**
	 * <code>createDTTimeZone</code>	建立日期(文字時區)
	 * setter
	 */
	public void setCreateDTTimeZone(String createDTTimeZone) {
		this.createDTTimeZone = createDTTimeZone;
	}

	/**
	 * <code>createDTTimeZoneType</code>	建立日期(時區類別)
	 * getter
	 */
	public int getCreateDTTimeZoneType() {
		return createDTTimeZoneType;
	}

	/**
	 * <code>createDTTimeZoneType</code>	建立日期(時區類別)
	 * setter
	 */
	public void setCreateDTTimeZoneType(int createDTTimeZoneType) {
		this.createDTTimeZoneType = createDTTimeZoneType;
	}
	
	/**
	 * <code>content</code>	內容
	 * getter
	 */
	public String getContent() {
		return content;
	}
	/**
	 * <code>content</code>	內容
	 * setter
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * <code>myCanEdit</code>	是否可編輯(y 能  n 不能)
	 * getter
	 */
	public String getMyCanEdit() {
		return myCanEdit;
	}

	/**
	 * <code>myCanEdit</code>	是否可編輯(y 能  n 不能)
	 * setter
	 */
	public void setMyCanEdit(String mycanedit) {
		this.myCanEdit = mycanedit;
	}	

	/**
	 * <code>myCanDelete</code>	是否可刪除(y 能  n 不能)
	 * getter
	 */
	public String getMyCanDelete() {
		return myCanDelete;
	}

	/**
	 * <code>myCanDelete</code>	是否可刪除(y 能  n 不能)
	 * setter
	 */
	public void setMyCanDelete(String mycandelete) {
		this.myCanDelete = mycandelete;
	}	
	
	public int getSubjectID() {
		return subjectID;
	}

	public void setSubjectID(int subjectid) {
		this.subjectID = subjectid;
	}	
	
	/**
	 * <code>createDT</code>	建立日期
	 * getter
	 */
	public DateTime getCreateDT() {
		return createDT;
	}

	/**
	 * <code>createDT</code>	建立日期
	 * setter
	 */
	public void setCreateDT(DateTime createdt) {
		this.createDT = createdt;
	}	


}
