/*
 * Carries a message payload as a flat set of optional fields. Gson reads and writes them using the
 * keys named in @SerializedName rather than the Java names. Fields absent from a given JSON
 * message keep their Java defaults: null for objects, arrays, lists and Boolean, and 0 for int and
 * double. Member and page entries use MemberListParam and PageListParam, and the question field
 * holds a QuestionParam. Every method is a plain getter or setter over one field, with no checks
 * or copies.
 */
package com.velnedor.coreservicelib.coreservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayloadParam {
    /**
     * Beam, IRS, LockScreen and Timer use boxed Boolean. A message without the key leaves null
     * rather than false, so callers must null-check before unboxing.
     */
    @SerializedName("Beam")
    public Boolean beamState;

    @SerializedName("Cmd")
    public String cmd;

    /**
     * The explicit 0 here and on the version and Pincode fields equals the default an int gets
     * anyway. It stands whenever the JSON omits the key.
     */
    @SerializedName("GroupMemberNum")
    public int groupMemberNum = 0;

    /**
     * These JSON keys contain hyphens, which Java names cannot, so the annotation is the only link
     * between "GroupAPI-Version" and groupApiVersion.
     */
    @SerializedName("GroupAPI-Version")
    public int groupApiVersion = 0;

    @SerializedName("Host-Software-Version")
    public int hostSoftwareVersion = 0;

    @SerializedName("Host-Software")
    public String hostSoftware;

    /**
     * The field keeps the capitalized name IesStation. getIesStation returns this same array, so
     * changes a caller makes to it show in this object.
     */
    @SerializedName("IesStation")
    public String[] IesStation;

    @SerializedName("IRS")
    public Boolean irsState;

    /**
     * answer is the only private field. Gson still reads and writes it by reflection, while other
     * code reaches it only through getAnswer and setAnswer.
     */
    @SerializedName("Answer")
    private int[] answer;

    @SerializedName("SubGroupTag")
    public String subGroupTag;

    /**
     * Stored as textMessage but exposed through getText and setText.
     */
    @SerializedName("Text")
    public String textMessage;

    @SerializedName("Pincode")
    public int pincode = 0;

    @SerializedName("VerifyMode")
    public String verifyMode;

    @SerializedName("ErrorCode")
    public String errorCode;

    @SerializedName("HostIP")
    public String hostIP;

    @SerializedName("HostName")
    public String hostName;

    @SerializedName("GroupName")
    public String groupName;

    @SerializedName("GroupTag")
    public String groupTag;

    @SerializedName("MemberName")
    public String memberName;

    /**
     * Each element is one member entry as parsed by MemberListParam, including its nested tag
     * object. The list is null, not empty, when the key is absent.
     */
    @SerializedName("MemberList")
    public List<MemberListParam> memberList;

    /**
     * Each element is a PageListParam entry. As with MemberList, a missing key leaves null.
     */
    @SerializedName("PageList")
    public List<PageListParam> pageList;

    /**
     * The JSON key "MemberID" binds to the field meberID and its accessors getMeberID and
     * setMeberID.
     */
    @SerializedName("MemberID")
    public int meberID;

    @SerializedName("DeviceID")
    public String deviceID;

    @SerializedName("Password")
    public String password;

    /**
     * GroupAPI is a double while GroupAPI-Version is an int. They are separate keys, so setting
     * one leaves the other unchanged.
     */
    @SerializedName("GroupAPI")
    public double groupApi;

    @SerializedName("Host")
    public String host;

    @SerializedName("PhoneNum")
    public String phoneNum;

    @SerializedName("SubGroup")
    public String subGroup;

    @SerializedName("HostTag")
    public String hostTag;

    @SerializedName("HostSSID")
    public String hostSSID;

    @SerializedName("LockScreen")
    public Boolean lockState;

    @SerializedName("Zone")
    public String zone;

    @SerializedName("Target")
    public String target;

    @SerializedName("ConnectionID")
    public String connectionId;

    /**
     * Question is a nested JSON object parsed whole into a QuestionParam, or left null when
     * absent.
     */
    @SerializedName("Question")
    public QuestionParam question;

    @SerializedName("GroupNum")
    public String groupNum;

    @SerializedName("ResName")
    public String resName;

    @SerializedName("Meta")
    public String meta;

    @SerializedName("Url")
    public String url;

    @SerializedName("PageMeta")
    public String pageMeta;

    /**
     * The keys are plural, "PagesTitle" and "PagesID", while the fields and accessors use
     * pageTitle and pageID.
     */
    @SerializedName("PagesTitle")
    public String pageTitle;

    @SerializedName("PagesID")
    public String pageID;

    @SerializedName("Timer")
    public Boolean timerState;

    public String getConnectionId() { return connectionId; }

    public void setConnectionId(String connectionId) { this.connectionId = connectionId; }

    public QuestionParam getQuestion() {
        return question;
    }

    public void setQuestion(QuestionParam question) {
        this.question = question;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String[] getIesStation() {
        return IesStation;
    }

    public void setIesStation(String[] IesStation) {
        this.IesStation = IesStation;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getSubGroup() {
        return subGroup;
    }

    public void setSubGroup(String subGroup) {
        this.subGroup = subGroup;
    }

    public String getSubGroupTag() {
        return subGroupTag;
    }

    public void setSubGroupTag(String subGroupTag) {
        this.subGroupTag = subGroupTag;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHostTag() {
        return hostTag;
    }

    public void setHostTag(String hostTag) {
        this.hostTag = hostTag;
    }

    public String getHostSSID() {
        return hostSSID;
    }

    public void setHostSSID(String hostSSID) {
        this.hostSSID = hostSSID;
    }

    public String getHostIP() {
        return hostIP;
    }

    public void setHostIP(String hostIP) {
        this.hostIP = hostIP;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns 0 both when the key was absent and when the message sent 0, so the two cases cannot
     * be told apart here. The same holds for getPincode and the version getters.
     */
    public int getGroupMemberNum() {
        return groupMemberNum;
    }

    public void setGroupMemberNum(int groupMemberNum) {
        this.groupMemberNum = groupMemberNum;
    }

    public String getGroupTag() {
        return groupTag;
    }

    public void setGroupTag(String groupTag) {
        this.groupTag = groupTag;
    }

    public String getVerifyMode() {
        return verifyMode;
    }

    public void setVerifyMode(String verifyMode) {
        this.verifyMode = verifyMode;
    }

    public int getPincode() {
        return pincode;
    }

    public void setPincode(int pincode) {
        this.pincode = pincode;
    }

    public String getText() {
        return textMessage;
    }

    public void setText(String text) {
        this.textMessage = text;
    }

    public List<MemberListParam> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<MemberListParam> memberList) {
        this.memberList = memberList;
    }

    public int getMeberID() {
        return meberID;
    }

    public void setMeberID(int meberID) {
        this.meberID = meberID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns groupApi, the "GroupAPI" value, not the version number held by groupApiVersion.
     */
    public double getGroupAPI() {
        return groupApi;
    }

    public void setGroupAPI(double groupApi) {
        this.groupApi = groupApi;
    }

    public int getGroupAPIVersion() {
        return groupApiVersion;
    }

    public void setGroupAPIVersion(int groupApiVersion) {
        this.groupApiVersion = groupApiVersion;
    }

    public String getHostSoftware() {
        return hostSoftware;
    }

    public void setHostSoftware(String hostSoftware) {
        this.hostSoftware = hostSoftware;
    }

    public int getHostSoftwareVersion() {
        return hostSoftwareVersion;
    }

    public void setHostSoftwareVersion(int hostSoftwareVersion) {
        this.hostSoftwareVersion = hostSoftwareVersion;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public int[] getAnswer() {
        return answer;
    }

    public void setAnswer(int[] answer) {
        this.answer = answer;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    /**
     * Returns the list itself, so a caller that adds to it changes this payload.
     */
    public List<PageListParam> getPageList() {
        return pageList;
    }

    public void setPageList(List<PageListParam> pageList) {
        this.pageList = pageList;
    }

    public String getPageMeta() {
        return pageMeta;
    }

    public void setPageMeta(String pageMeta) {
        this.pageMeta = pageMeta;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    /**
     * Like the other Boolean getters, this returns null when the key was absent. Assigning that
     * result to a boolean then throws NullPointerException.
     */
    public Boolean getIrsState() {
        return irsState;
    }

    public void setIrsState(Boolean irsState) {
        this.irsState = irsState;
    }

    public Boolean getBeamState() {
        return beamState;
    }

    public void setBeamState(Boolean beamState) {
        this.beamState = beamState;
    }

    public Boolean getTimerState() {
        return timerState;
    }

    public void setTimerState(Boolean timerState) {
        this.timerState = timerState;
    }

    public Boolean getLockState() {
        return lockState;
    }

    public void setLockState(Boolean lockState) {
        this.lockState = lockState;
    }

}
