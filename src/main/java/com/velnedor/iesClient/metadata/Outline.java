/*
 * Describes one node of a course outline read from JSON by Gson. It holds the node's learning
 * resources, learning targets and forum subjects, plus average and personal completion
 * percentages. Annotated fields map server keys. The unannotated ones (course number, parent id,
 * the four counts, clicked, and the split publish date and time zone) keep their defaults unless a
 * setter, or a key spelled exactly like the field, sets them. No method derives one field from
 * another; each accessor reads or writes a single field.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Outline implements Serializable {

    @SerializedName("id")
    private int                         id                              = 0;
    @SerializedName("desc")
    private String                      desc                            = "";
    @SerializedName("name")
    private String                      name                            = "";
    /**
     * level and order are stored as given. Nothing here checks that level agrees with
     * parentOutlineId or that order values are unique among siblings.
     */
    @SerializedName("level")
    private int                         level                           = 0;
    @SerializedName("order")
    private int                         order                           = 0;
    /**
     * Both percentages are doubles stored as received; nothing here clamps them to a range.
     */
    @SerializedName("avg_complete_percentage")
    private double                      avgCompletePercentage           = 0.0;
    @SerializedName("my_complete_percentage")
    private double                     myCompletePercentage            = 0.0;
    /**
     * The three lists default to null, not empty, so a payload without the key leaves null and
     * callers need a null check before iterating.
     */
    @SerializedName("learn_resource_list")
    private List<LearnResource>         learnResourceList               = null;
    @SerializedName("learn_target_list")
    private List<LearnTarget>           learnTargetList                 = null;
    @SerializedName("forum_subject_list")
    private List<ForumSubject>          forumSubjectList                = null;
    /**
     * A string flag like the others in these classes; its values are not checked here.
     */
    @SerializedName("can_forum")
    private String                      canForum                        = "";

    /**
     * From here on, fields without an annotation keep their initial values after deserialization
     * unless the JSON carries a key with the exact field name.
     */
    private int                         courseNo                        = 0;
    private int                         parentOutlineId                 = 0;
    /**
     * The counts are separate ints. No code here keeps learnResourceCount, learnTargetCount or
     * forumSubjectCount equal to the sizes of the matching lists, so a caller that changes a list
     * must update its count itself.
     */
    private int                         childCount                      = 0;
    private int                         learnResourceCount              = 0;
    private int                         learnTargetCount                = 0;
    private int                         forumSubjectCount               = 0;
    /**
     * clicked is not transient, so both Java serialization and Gson output write it along with the
     * server fields.
     */
    private boolean                     clicked                         = false;

    @SerializedName("publish_dt")
    private DateTime publishDT                                          = null;

    /**
     * publishDTDate and publishDTTimeZone are strings kept beside publishDT. The setters never
     * derive them from publishDT, so each holds whatever was last set.
     */
    private String                      publishDTDate                   = "";
    private String                      publishDTTimeZone               = "";
    /**
     * The default 0 matches the not-set code listed beside it.
     */
    private int                         publishDTTimeZoneType           = 0;//0:沒設定 1:本機時區 2:地點時區

    @SerializedName("publish_user_name")
    private String                      publishUserName                 = "";

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourseNo() {
        return courseNo;
    }

    public void setCourseNo(int courseNo) {
        this.courseNo = courseNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public double getAvgCompletePercentage() {
        return avgCompletePercentage;
    }

    public void setAvgCompletePercentage(double avgCompletePercentage) {
        this.avgCompletePercentage = avgCompletePercentage;
    }

    public double getMyCompletePercentage() {
        return myCompletePercentage;
    }

    public void setMyCompletePercentage(double myCompletePercentage) {
        this.myCompletePercentage = myCompletePercentage;
    }

    public int getParentOutlineId() {
        return parentOutlineId;
    }

    public void setParentOutlineId(int parentOutlineId) {
        this.parentOutlineId = parentOutlineId;
    }

    public int getLearnResourceCount() {
        return learnResourceCount;
    }

    public void setLearnResourceCount(int learnResourceCount) {
        this.learnResourceCount = learnResourceCount;
    }

    public int getLearnTargetCount() {
        return learnTargetCount;
    }

    public void setLearnTargetCount(int learnTargetCount) {
        this.learnTargetCount = learnTargetCount;
    }

    public int getForumSubjectCount() {
        return forumSubjectCount;
    }

    public void setForumSubjectCount(int forumSubjectCount) {
        this.forumSubjectCount = forumSubjectCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    /**
     * The list getters return the stored reference, so edits made through them change this Outline
     * directly.
     */
    public List<LearnResource> getLearnResourceList() {
        return learnResourceList;
    }

    public void setLearnResourceList(List<LearnResource> learnResourceList) {
        this.learnResourceList = learnResourceList;
    }

    public List<LearnTarget> getLearnTargetList() {
        return learnTargetList;
    }

    public void setLearnTargetList(List<LearnTarget> learnTargetList) {
        this.learnTargetList = learnTargetList;
    }

    public List<ForumSubject> getForumSubjectList() {
        return forumSubjectList;
    }

    public void setForumSubjectList(List<ForumSubject> forumSubjectList) {
        this.forumSubjectList = forumSubjectList;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }


    public DateTime getPublishDT() {
        return this.publishDT;
    }

    public void setPublishDT(DateTime publishDT){
        this.publishDT = publishDT;
    }

    public String getPublishUserName() {
        return publishUserName;
    }

    public void setPublishUserName(String publishUserName) {
        this.publishUserName = publishUserName;
    }

    public String getPublishDTDate(){
        return this.publishDTDate;
    }

    public void setPublishDTDate(String publishDTDate){
        this.publishDTDate = publishDTDate;
    }

    public String getPublishDTTimeZone(){
        return this.publishDTTimeZone;
    }

    public void setPublishDTTimeZone(String publishDTTimeZone){
        this.publishDTTimeZone = publishDTTimeZone;
    }

    public int getPublishDTTimeZoneType(){
        return this.publishDTTimeZoneType;
    }

    public void setPublishDTTimeZoneType(int publishDTTimeZoneType){
        this.publishDTTimeZoneType = publishDTTimeZoneType;
    }

    public String getCanForum() {
        return canForum;
    }

    public void setCanForum(String canForum) {
        this.canForum = canForum;
    }
}
