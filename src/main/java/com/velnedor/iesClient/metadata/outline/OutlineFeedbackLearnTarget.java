/*
 * Maps one learning target from the feedback JSON through Gson. It covers the target's id, type,
 * name and description, a completion count and the user's completion state, the names and
 * addresses of a downloadable file and an uploaded file, an exam summary, a reply comment and a
 * list of test items. Missing keys keep the initializers: 0 for numbers, empty strings for text,
 * and null for the two times, the exam summary and the list. Setters store what they are given,
 * and getExamTestiteminfoList returns the held list itself, so changes made through it reach this
 * object.
 */
package com.velnedor.iesClient.metadata.outline;

import com.google.gson.annotations.SerializedName;
import com.velnedor.iesClient.metadata.DateTime;
import com.velnedor.iesClient.metadata.ExamSummary;
import com.velnedor.iesClient.metadata.TestItemInfo;

import java.util.List;

public class OutlineFeedbackLearnTarget {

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

    /**
     * my_has_complete is kept as the string the JSON sends.
     */
    @SerializedName("my_has_complete")
    private String myHasComplete = "";

    @SerializedName("my_complete_dt")
    private DateTime myCompleteDT = null;

    /**
     * file_download_name, file_download_type and file_download_url describe one download. The
     * three file_upload fields below describe an uploaded file the same way, with a time in place
     * of a type.
     */
    @SerializedName("file_download_name")
    private String fileDownloadName = "";

    @SerializedName("file_download_type")
    private String fileDownloadType = "";

    @SerializedName("file_download_url")
    private String fileDownloadUrl = "";

    @SerializedName("file_upload_name")
    private String fileUploadName = "";

    @SerializedName("file_upload_url")
    private String fileUploadUrl = "";

    /**
     * Upload time from file_upload_dt; null when the JSON does not include it.
     */
    @SerializedName("file_upload_dt")
    private DateTime fileUploadDT = null;

    /**
     * Filled from exam_summary as an ExamSummary object; null when absent.
     */
    @SerializedName("exam_summary")
    private ExamSummary examSummary = null;

    @SerializedName("comment_reply")
    private String commentReply = "";

    /**
     * Package-private, unlike the other fields, so classes in this package can read and set it
     * directly without the accessors. Gson maps it from exam_testiteminfo_list either way. It is
     * null, not an empty list, when the key is absent.
     */
    @SerializedName("exam_testiteminfo_list")
    List<TestItemInfo> examTestiteminfoList = null;

    public String getCommentReply() { return commentReply; }

    public void setCommentReply(String pCommentReply) { commentReply = pCommentReply; }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int pCompleteCount) {
        completeCount = pCompleteCount;
    }

    public String getDesc() { return desc; }

    public void setDesc(String pDesc) { desc = pDesc; }

    public ExamSummary getExamSummary() {
        return examSummary;
    }

    public void setExamSummary(ExamSummary pExamSummary) {
        examSummary = pExamSummary;
    }

    /**
     * Returns null if the JSON had no exam_testiteminfo_list, so callers must check before
     * iterating.
     */
    public List<TestItemInfo> getExamTestiteminfoList() { return examTestiteminfoList; }

    public void setExamTestiteminfoList(List<TestItemInfo> pExamTestiteminfoList) { examTestiteminfoList = pExamTestiteminfoList; }

    public String getFileDownloadName() {
        return fileDownloadName;
    }

    public void setFileDownloadName(String pFileDownloadName) {
        fileDownloadName = pFileDownloadName;
    }

    public String getFileDownloadType() {
        return fileDownloadType;
    }

    public void setFileDownloadType(String pFileDownloadType) {
        fileDownloadType = pFileDownloadType;
    }

    public String getFileDownloadUrl() {
            return fileDownloadUrl;
        }

    public void setFileDownloadUrl(String pFileDownloadUrl) {
        fileDownloadUrl = pFileDownloadUrl;
    }

    public DateTime getFileUploadDT() {
        return fileUploadDT;
    }

    public void setFileUploadDT(DateTime pFileUploadDT) {
        fileUploadDT = pFileUploadDT;
    }

    public String getFileUploadName() {
        return fileUploadName;
    }

    public void setFileUploadName(String pFileUploadName) {
        fileUploadName = pFileUploadName;
    }

    public String getFileUploadUrl() {
        return fileUploadUrl;
    }

    public void setFileUploadUrl(String pFileUploadUrl) {
        fileUploadUrl = pFileUploadUrl;
    }

    public int getId() { return id; }

    public void setId(int pId) {
        id = pId;
    }

    public DateTime getMyCompleteDT() {
        return myCompleteDT;
    }

    public void setMyCompleteDT(DateTime pMyCompleteDT) {
        myCompleteDT = pMyCompleteDT;
    }

    public String getMyHasComplete() {
        return myHasComplete;
    }

    public void setMyHasComplete(String pMyHasComplete) {
        myHasComplete = pMyHasComplete;
    }

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        name = pName;
    }

    public String getType() {
        return type;
    }

    public void setType(String pType) {
        type = pType;
    }
}
