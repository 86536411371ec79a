/*
 * Holds one notification record read by Gson from JSON, mapping the snake_case keys named in each
 * @SerializedName onto camelCase fields. The fields cover course, sender, file, deadline, exam and
 * announcement details. Each field starts at a neutral default (0, empty string or null), so a key
 * absent from the payload leaves that default in place. Two fields, isSync and isRead, carry no
 * annotation and hold local status kept beside the server data. Every accessor is a plain get or
 * set with no checks and no derived values.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable with no declared serialVersionUID, so Java computes one from the class
 * shape. Adding, removing or retyping members changes it, and older serialized copies then fail to
 * read back.
 */
public class Notify implements Serializable {

    /**
     * Primitive int fields like this one read 0 both when the key is absent and when the server
     * sends 0, so callers cannot tell those two cases apart.
     */
    @SerializedName("notify_id")
    private int     notifyID            = 0 ;
    @SerializedName("notify_type")
    private  String notifyType          = "";
    @SerializedName("flag")
    private String  flag                = "";
    /**
     * The DateTime fields (sendDT, createdDT, deadLineDT, endDT) default to null rather than to an
     * empty value, so callers must null-check them when the payload may omit the key.
     */
    @SerializedName("send_dt")
    private DateTime sendDT             = null;
    @SerializedName("created_dt")
    private DateTime createdDT          = null;
    @SerializedName("course_no")
    private int     courseNo            = 0;
    @SerializedName("course_name")
    private String  courseName          = "";
    @SerializedName("content")
    private String  content             = "";
    @SerializedName("sender_name")
    private String  senderName          = "";
    @SerializedName("file_name")
    private String  fileName            = "";
    @SerializedName("dead_line_dt")
    private DateTime deadLineDT         = null;

    @SerializedName("event_name")
    private String  eventName           = "";
    @SerializedName("homework_title")
    private String  homeworkTitle       = "";
    @SerializedName("end_dt")
    private DateTime endDT              = null;
    @SerializedName("ex_no")
    private  int    exNo                = 0;
    @SerializedName("ex_name")
    private String  exName              = "";
    @SerializedName("ex_has_note")
    private String  exHasNote           = "";
    @SerializedName("my_has_omr")
    private String  myHasOMR            = "";
    @SerializedName("rid")
    private int     rid                 = 0;
    @SerializedName("rname")
    private String  rname               = "";

    /**
     * Stays null, not an empty list, when related_notify_id_list is absent. The getter returns
     * this same reference, so a caller that edits the returned list changes this record's list.
     */
    @SerializedName("related_notify_id_list")
    private List<Integer> relatedNotifyIdList  = null ;
    @SerializedName("outline_id")
    private int     outlineId           = 0;
    @SerializedName("display")
    private String  display             = "";
    @SerializedName("homework_no")
    private int     homeworkNo          = 0;

    private int     isSync              = 0;//0: sync 成功;1:還未sync  2:已被刪除
    /**
     * Kept as an int code rather than a boolean, so any int set here is stored unchanged, even one
     * outside the two listed codes.
     */
    private int     isRead              = 0;//0:未讀 1:已讀

    /**
     * Because the field already defaults to 0, a payload without announce_id yields the
     * non-announcement value described beside it.
     */
    @SerializedName("announce_id")
    private int announceId              = 0;//老師給學生的公告ID, 如果非公告來源則給0

    /**
     * The three attachment fields are strings, like flag, exHasNote, myHasOMR and display. None of
     * their values are checked or converted here.
     */
    @SerializedName("announce_has_attach")
    private String announceHasAttach    = "";

    @SerializedName("announce_attach_name")
    private String announceAttachName   = "";

    @SerializedName("announce_attach_type")
    private String announceAttachType   = "";

    public int getNotifyID() {
        return notifyID;
    }

    public void setNotifyID(int notifyID) {
        this.notifyID = notifyID;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public DateTime getSendDT() {
        return sendDT;
    }

    public void setSendDT(DateTime sendDT) {
        this.sendDT = sendDT;
    }

    public DateTime getCreatedDT() {
        return createdDT;
    }

    public void setCreatedDT(DateTime createdDT) {
        this.createdDT = createdDT;
    }

    public int getCourseNo() {
        return courseNo;
    }

    public void setCourseNo(int courseNo) {
        this.courseNo = courseNo;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public DateTime getDeadLineDT() {
        return deadLineDT;
    }

    public void setDeadLineDT(DateTime deadLineDT) {
        this.deadLineDT = deadLineDT;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getHomeworkTitle() {
        return homeworkTitle;
    }

    public void setHomeworkTitle(String homeworkTitle) {
        this.homeworkTitle = homeworkTitle;
    }

    public DateTime getEndDT() {
        return endDT;
    }

    public void setEndDT(DateTime endDT) {
        this.endDT = endDT;
    }

    public int getExNo() {
        return exNo;
    }

    public void setExNo(int exNo) {
        this.exNo = exNo;
    }

    public String getExName() {
        return exName;
    }

    public void setExName(String exName) {
        this.exName = exName;
    }

    public String getExHasNote() {
        return exHasNote;
    }

    public void setExHasNote(String exHasNote) {
        this.exHasNote = exHasNote;
    }

    public String getMyHasOMR() {
        return myHasOMR;
    }

    public void setMyHasOMR(String myHasOMR) {
        this.myHasOMR = myHasOMR;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public List<Integer> getRelatedNotifyIdList() {
        return relatedNotifyIdList;
    }

    public void setRelatedNotifyIdList(List<Integer> relatedNotifyIdList){
        this.relatedNotifyIdList = relatedNotifyIdList;
    }


    public int getOutlineId() {
        return outlineId;
    }

    public void setOutlineId(int outlineId) {
        this.outlineId = outlineId;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public int getHomeworkNo() {
        return homeworkNo;
    }

    public void setHomeworkNo(int homeworkNo) {
        this.homeworkNo = homeworkNo;
    }

    public int getIsSync() {
        return isSync;
    }

    /**
     * Accepts any int; nothing here limits isSync to the three codes listed on the field.
     */
    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getAnnounceId() {
        return announceId;
    }

    public void setAnnounceId(int announceId) {
        this.announceId = announceId;
    }

    public String getAnnounceHasAttach() {
        return announceHasAttach;
    }

    public void setAnnounceHasAttach(String announceHasAttach) {
        this.announceHasAttach = announceHasAttach;
    }

    public String getAnnounceAttachName() {
        return announceAttachName;
    }

    public void setAnnounceAttachName(String announceAttachName) {
        this.announceAttachName = announceAttachName;
    }

    public String getAnnounceAttachType() {
        return announceAttachType;
    }

    public void setAnnounceAttachType(String announceAttachType) {
        this.announceAttachType = announceAttachType;
    }
}
