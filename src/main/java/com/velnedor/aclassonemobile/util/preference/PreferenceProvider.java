/*
 * Keeps the app's settings and session values in one lazily created object backed by the default
 * SharedPreferences. getInstance builds it once, opens the preferences through the application
 * context and copies each stored key into a field, using defaults for keys that are absent. Most
 * getters return those cached fields, and most setters update the field and then write the same
 * key with apply(), which updates the in-memory store at once and saves to disk in the background.
 * A few values, such as the loading flag, storage permission, layout sizes and first-load flag,
 * live only in memory and start over with each new instance. The path getters build per-user
 * folders from a base directory plus loginSideId and memberID, so they follow whatever login
 * values were last set.
 */
package com.velnedor.aclassonemobile.util.preference;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.util.constant.AClassOneConstants;

import java.util.HashSet;
import java.util.Set;

/***
 * SharedPreferences utility class
 */
public class PreferenceProvider {

    /**
     * Created once, under the class lock, in getInstance; pref is assigned in the same block.
     */
    private static PreferenceProvider instance;

    private String loginToken;

    private String currentStation;

    /**
     * After loading, this may be the set object returned by SharedPreferences, so setStation
     * replaces it with a copy before adding to it.
     */
    private Set<String> stationSet;

    private String loginSideId;

    private String loginID;

    private String loginPassword;

    /**
     * Stored as 0 until set; together with loginSideId it forms the per-user folder name used by
     * the path getters.
     */
    private int memberID;

    private String apiVersion;

    private int pageDataCount;

    private int currentAcademicYear;

    private int currentSemesterOrder;

    /**
     * Base timeout read in getInstance with a default of 4000; the read and download timeouts are
     * derived from it by fixed offsets, and no setter writes it.
     */
    private int httpTimeout;

    private int httpRetryCount;

    private String serverProtocol;

    private String serverAddress;

    private String serverPort;

    /**
     * Forced to false in getInstance and written by no setter, so isDebugMode returns false.
     */
    private boolean debugMode;

    private String notifyMessageSourceType;

    private String notifyMessageAmqpServerUri;

    private String notifyMessageAmqpRoutingPrefix;

    private String notifyMessageAmqpDeviceID;

    /**
     * Null when the key was never written, since getInstance reads it with a null default.
     */
    private Set<String> urlSet;

    /**
     * Kept only in memory: its setter writes nothing to SharedPreferences, so it is false whenever
     * a new instance is made.
     */
    private boolean storagePermission=false;

    private int menuLayoutHeight=0;

    private int taskViewLayoutHeight=0;

    private boolean loading=false;

    /**
     * This initial empty string is replaced in getInstance by the stored LOGIN_TYPE, which also
     * defaults to "".
     */
    private String loginType="";

    private int menuLayoutWidth=0;

    private boolean isFirstLoadBaseActivity=true;

    private float fabCoordinateX;

    private float fabCoordinateY;

    /**
     * Static and assigned only inside getInstance; every persisting setter calls pref.edit().
     * Because the constructor is private, any instance reaching those setters has already come
     * through getInstance, so pref is set.
     */
    private static SharedPreferences pref;

    private int versionCode=0;

    private String iesTaiwanStation;

    private String iesInternalStation;

    private String iesChinaStation;

    /**
     * Holds timestamps as decimal strings because SharedPreferences stores only string sets;
     * getInstance replaces this initial set with the stored one or a fresh empty set.
     */
    private Set<String> coreMessageTimeStampSet = new HashSet<>();

    /**
     * Private so that getInstance is the only way to obtain an object; the empty sets made here
     * are replaced when getInstance loads the stored values.
     */
    private PreferenceProvider() {
        stationSet=new HashSet();
        urlSet=new HashSet();
    }

    /***
     * Returns the shared instance, loading the stored values on the first call.
     * @return
     */
    public static synchronized PreferenceProvider getInstance() {
        // The method is synchronized, so two threads making the first call cannot both create and
        // load an instance.
        if (instance == null) {
            instance = new PreferenceProvider();
            // Must run before the reads below. It uses the application-wide context, so the
            // preferences do not depend on any one activity.
            pref = PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext());

            instance.debugMode = false;

            // Each read falls back to its default when the key is absent: empty strings for the
            // login values, 0 for member ID, page count, year and semester order.
            instance.loginToken = pref.getString("LOGIN_TOKEN", "");
            instance.loginSideId = pref.getString("LOGIN_SIDE_ID", "");
            instance.loginID = pref.getString("LOGIN_ID", "");
            instance.loginPassword = pref.getString("LOGIN_PASSWORD", "");
            instance.memberID = pref.getInt("MEMBER_ID", 0);
            // The API version defaults to "1.5" until setApiVersion stores another value.
            instance.apiVersion = pref.getString("API_VERSION", "1.5");
            instance.pageDataCount = pref.getInt("PAGE_DATA_COUNT", 0);
            instance.currentAcademicYear = pref.getInt("CURRENT_YEAR", 0);
            instance.currentSemesterOrder = pref.getInt("CURRENT_SORDER", 0);
            instance.serverProtocol = pref.getString("SERVER_PROTOCOL", "http://");
            instance.serverAddress = pref.getString("SERVER_ADDRESS", "portal-tw.example");
            instance.serverPort = pref.getString("SERVER_PORT", "80");
            // Integer.parseInt("4000") yields 4000, the default timeout; the retry count defaults
            // to 3 and has no setter here.
            instance.httpTimeout = pref.getInt("HTTP_TIMEOUT", Integer.parseInt("4000"));
            instance.httpRetryCount = pref.getInt("HTTP_RETRY_COUNT", 3);
            instance.notifyMessageSourceType = pref.getString("notify_message_source_type", "gcm");
            // The three AMQP strings and the URL set below default to null, so their getters can
            // return null until a value is stored.
            instance.notifyMessageAmqpServerUri = pref.getString("notify_message_amqp_serveruri", null);
            instance.notifyMessageAmqpRoutingPrefix = pref.getString("notify_message_amqp_messageroutingprefix", null);
            instance.notifyMessageAmqpDeviceID = pref.getString("notify_message_amqp_deviceid", null);
            instance.urlSet = pref.getStringSet("notify_message_amqp_urlset", null);
            instance.loginType = pref.getString("LOGIN_TYPE","");
            // A fresh HashSet is the default. When the key exists, the returned set belongs to
            // SharedPreferences, which is why setStation and setCoreMessageTimeStampSet copy
            // before adding.
            instance.stationSet =pref.getStringSet("TM_SERVER_SET",new HashSet<String>());
            instance.currentStation =pref.getString("TM_SERVER_CURRENT_STATION","");
            instance.fabCoordinateX=pref.getFloat("FAB_COORDINATE_X",0);
            instance.fabCoordinateY=pref.getFloat("FAB_COORDINATE_Y",0);
            instance.versionCode=pref.getInt("VERSION_CODE",0);
            // The three station links each have their own fixed default. Their keys differ from
            // the field names; iesInternalStation is stored under iesInternationalUrlLink.
            instance.iesTaiwanStation=pref.getString("iesTaiwanUrlLink","https://portal-tw.example");
            instance.iesInternalStation=pref.getString("iesInternationalUrlLink","https://portal-intl.example");
            instance.iesChinaStation=pref.getString("iesChinaUrlLink","https://portal-cn.example");
            instance.coreMessageTimeStampSet=pref.getStringSet("CORE_MESSAGE_TIME_STAMP",new HashSet<String>());
        }

        return instance;
    }

    public Set<String> getCoreMessageTimeStampSet() {
        return coreMessageTimeStampSet;
    }

    /**
     * Replaces the whole stored set; the field keeps the caller's set object itself rather than a
     * copy.
     */
    public void setCoreMessageTimeStampSet(Set<String> coreMessageTimeStampSet) {
        this.coreMessageTimeStampSet = coreMessageTimeStampSet;
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet("CORE_MESSAGE_TIME_STAMP", this.coreMessageTimeStampSet);
        editor.apply();
    }

    /**
     * Adds one timestamp as its decimal string, for example 42L becomes "42". Adding a value
     * already present leaves the set unchanged, and a null argument is stored as the text "null"
     * because String.valueOf takes the Object overload.
     */
    public void setCoreMessageTimeStampSet(Long timeStamp) {
        // copy first: a set returned by SharedPreferences must not be modified in place
        this.coreMessageTimeStampSet = new HashSet<>(this.coreMessageTimeStampSet);
        this.coreMessageTimeStampSet.add(String.valueOf(timeStamp));
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet("CORE_MESSAGE_TIME_STAMP", this.coreMessageTimeStampSet);
        editor.apply();
    }

    public String getIesTaiwanStation() {
        return iesTaiwanStation;
    }

    public void setIesTaiwanStation(String station) {
        this.iesTaiwanStation =station;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("iesTaiwanUrlLink",station);
        editor.apply();
    }

    public String getIesChinaStation() {
        return iesChinaStation;
    }

    public void setIesChinaStation(String station) {
        this.iesChinaStation =station;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("iesChinaUrlLink",station);
        editor.apply();
    }

    public String getIesInternalStation() {
        return iesInternalStation;
    }

    /**
     * Writes to the iesInternationalUrlLink key, the same key getInstance reads into
     * iesInternalStation.
     */
    public void setIesInternalStation(String station) {
        this.iesInternalStation =station;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("iesInternationalUrlLink",station);
        editor.apply();
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("VERSION_CODE", this.versionCode);
        editor.apply();
    }


    /**
     * Returns the field itself, which after loading may be the set object held by
     * SharedPreferences.
     */
    public Set<String> getStationSet() {
        return stationSet;
    }

    /**
     * Replaces the stored station set entirely and keeps the caller's set object as the field.
     */
    public void setStationSet(Set<String> stationSet) {
        this.stationSet = stationSet;
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet("TM_SERVER_SET", this.stationSet);
        editor.apply();
    }


    /**
     * Adds one station to the existing set instead of replacing it; choosing the active station is
     * a separate call to setCurrentStation.
     */
    public void setStation(String station) {
        // copy first: a set returned by SharedPreferences must not be modified in place
        this.stationSet = new HashSet<>(this.stationSet);
        this.stationSet.add(station);
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet("TM_SERVER_SET", this.stationSet);
        editor.apply();
    }

    public void setCurrentStation(String currentStation) {
        this.currentStation = currentStation;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("TM_SERVER_CURRENT_STATION", this.currentStation);
        editor.apply();
    }

    public String getCurrentStation() {
        return currentStation;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("API_VERSION", this.apiVersion);
        editor.apply();
    }

    public int getMemberID() {
        return memberID;
    }

    public void setMemberID(int memberID) {
        this.memberID = memberID;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("MEMBER_ID", this.memberID);
        editor.apply();
    }

    public void setLoginPassword(String password) {
        this.loginPassword = password;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LOGIN_PASSWORD", this.loginPassword);
        editor.apply();
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LOGIN_TYPE", this.loginType);
        editor.apply();
    }

    public String getLoginType() {
        return this.loginType;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public int getHttpTimeout() {
        return httpTimeout;
    }

    /**
     * Adds 56000 to the base timeout: the default 4000 gives 60000, and a stored 10000 would give
     * 66000.
     */
    public int getHttpReadTimeout() {
        return httpTimeout + (60000 - 4000);
    }

    /**
     * Adds 15000 to the base timeout: the default 4000 gives 19000.
     */
    public int getHttpDownloadTimeout() {
        return httpTimeout + (19000 - 4000);
    }

    public String getServerProtocol() {
        return serverProtocol;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getServerPort() {
        return serverPort;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getLoginSideId() {
        return loginSideId;
    }

    public String getLoginID() {
        return loginID;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public int getCurrentAcademicYear() {
        return currentAcademicYear;
    }

    public int getCurrentSemesterOrder() {
        return currentSemesterOrder;
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * In memory only; nothing is written to SharedPreferences, so the flag is false in every new
     * instance.
     */
    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    /**
     * Reads SharedPreferences on every call instead of the urlSet field, and returns null when the
     * key was never written. Because apply() updates the in-memory store at once, a call right
     * after setUrlSet sees the new set.
     */
    public Set<String> getUrlSet() {
        Set<String> urlSet=pref.getStringSet("notify_message_amqp_urlset", null);
        return  urlSet;
    }

    /**
     * Changing loginSideId, like changing memberID, changes every per-user path returned by the
     * path getters below.
     */
    public void setLoginSideId(String loginSideId) {
        this.loginSideId = loginSideId;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LOGIN_SIDE_ID", this.loginSideId);
        editor.apply();
    }

    public void setLoginId(String loginID) {
        this.loginID = loginID;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LOGIN_ID", this.loginID);
        editor.apply();
    }

    public void setServerProtocol(String serverProtocol) {
        this.serverProtocol = serverProtocol;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("SERVER_PROTOCOL", this.serverProtocol);
        editor.apply();
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("SERVER_ADDRESS", this.serverAddress);
        editor.apply();
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("SERVER_PORT", this.serverPort);
        editor.apply();
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LOGIN_TOKEN", this.loginToken);
        editor.apply();
    }

    public void setCurrentAcademicYear(int currentAcademicYear) {
        this.currentAcademicYear = currentAcademicYear;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("CURRENT_YEAR", this.currentAcademicYear);
        editor.apply();
    }

    public void setCurrentSemesterOrder(int currentSemesterOrder) {
        this.currentSemesterOrder = currentSemesterOrder;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("CURRENT_SORDER", this.currentSemesterOrder);
        editor.apply();
    }

    public void setNotifyMessageSourceType(String notifyMessageSourceType) {
        this.notifyMessageSourceType = notifyMessageSourceType;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("notify_message_source_type", this.notifyMessageSourceType);
        editor.apply();
    }

    public void setNotifyMessageAmqpServerUri(String notifyMessageAmqpServerUri) {
        this.notifyMessageAmqpServerUri = notifyMessageAmqpServerUri;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("notify_message_amqp_serveruri", this.notifyMessageAmqpServerUri);
        editor.apply();
    }

    public void setNotifyMessageAmqpRoutingPrefix(String notifyMessageAmqpRoutingPrefix) {
        this.notifyMessageAmqpRoutingPrefix = notifyMessageAmqpRoutingPrefix;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("notify_message_amqp_messageroutingprefix", this.notifyMessageAmqpRoutingPrefix);
        editor.apply();
    }

    public void setNotifyMessageAmqpDeviceID(String notifyMessageAmqpDeviceID) {
        this.notifyMessageAmqpDeviceID = notifyMessageAmqpDeviceID;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("notify_message_amqp_deviceid", this.notifyMessageAmqpDeviceID);
        editor.apply();
    }

    public void setUrlSet(Set<String> urlSet) {
        this.urlSet = urlSet;
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet("notify_message_amqp_urlset", this.urlSet);
        editor.apply();
    }

    /**
     * Joins the base path, loginSideId, "_" and memberID. For example, loginSideId "S1" and
     * memberID 25 give the base path followed by "S1_25/HeadImage.jpg". Before any login values
     * are stored, the folder name is "_0".
     */
    public String getHeadImagePath() {
        return AClassOneConstants.DEFAULT_USER_PATH + loginSideId + "_" + memberID + "/HeadImage.jpg";
    }

    /**
     * This and the following folder getters use the same per-user prefix and end with a slash, so
     * a file name can be appended directly.
     */
    public String getFlippedClassPath() {
        return AClassOneConstants.DEFAULT_USER_PATH + loginSideId + "_" + memberID + "/FlippedClass/";
    }

    public String getNotePath() {
        return AClassOneConstants.DEFAULT_USER_PATH +  loginSideId + "_" + memberID + "/Notes/";
    }

    public String getReportPath() {
        return AClassOneConstants.DEFAULT_USER_PATH + loginSideId + "_" + memberID+"/Reports/";
    }

    public String getOMRPath(){
        return AClassOneConstants.DEFAULT_USER_PATH +  loginSideId + "_" + memberID + "/OMR/";
    }

    public String getTestItemPath(){
        return AClassOneConstants.DEFAULT_USER_PATH  +  loginSideId + "_" + memberID + "/TestItem/";
    }

    public String getRemedyPath(){
        return AClassOneConstants.DEFAULT_USER_PATH +  loginSideId + "_" + memberID + "/Remedy/";
    }

    public String getOnlineQuizPath(){
        return AClassOneConstants.DEFAULT_USER_PATH + loginSideId + "_" + memberID + "/OnlineQuiz/";
    }

    public String getOnlineQuizAttachPath(){
        return AClassOneConstants.DEFAULT_USER_PATH + loginSideId + "_" + memberID + "/OnlineQuizAttach/";
    }

    public String getExerciseAttachPath(){
        return AClassOneConstants.DEFAULT_USER_PATH + loginSideId + "_" + memberID + "/ExerciseAttach/";
    }

    /**
     * The folder name here is ImageTemp, not the method's name; the code decides the folder, so
     * use the string as written.
     */
    public String getPicturePath() {
        return AClassOneConstants.DEFAULT_USER_PATH + loginSideId + "_" + memberID + "/ImageTemp/";
    }

    public String getHomeworkAttachPath(){
        return AClassOneConstants.DEFAULT_USER_PATH +  loginSideId + "_" + memberID + "/HomeworkAttach/";
    }

    public String getHomeworkResultPath(){
        return AClassOneConstants.DEFAULT_USER_PATH +  loginSideId + "_" + memberID + "/HomeworkResult/";
    }

    public String getHomeworkTempPath(){
        return AClassOneConstants.DEFAULT_USER_PATH +  loginSideId + "_" + memberID + "/HomeworkTemp/";
    }

    public String getNotifyAnnounceAttachPath(){
        return AClassOneConstants.DEFAULT_USER_PATH +  loginSideId + "_" + memberID + "/Announce/";
    }

    /**
     * The thumbnail folder name is lower case, unlike the other folders; folder names on the file
     * system may be case-sensitive.
     */
    public String getThumbnailPath(){
        return AClassOneConstants.DEFAULT_USER_PATH +  loginSideId + "_" + memberID + "/thumbnail/";
    }

    /**
     * Not per user: the path is the same for every login. It is built from the external storage
     * directory's string form followed by a fixed download subfolder.
     */
    public String getFlippedClassDownloadPath(){
        return Environment.getExternalStorageDirectory() + "/download/AClassOneMobile/" ;
    }

    public String getNotifyMessageSourceType() {
        return notifyMessageSourceType;
    }

    public String getNotifyMessageAmqpServerUri() {
        return notifyMessageAmqpServerUri;
    }

    public String getNotifyMessageAmqpRoutingPrefix() {
        return notifyMessageAmqpRoutingPrefix;
    }

    public String getNotifyMessageAmqpDeviceID() {
        return notifyMessageAmqpDeviceID;
    }
    /**
     * Kept only in memory, so it reads false in each new instance until setStoragePermission is
     * called.
     */
    public boolean isStoragePermission() {
        return storagePermission;
    }

    public void setStoragePermission(boolean storagePermission) {
        this.storagePermission = storagePermission;
    }

    public int getPageDataCount() {
        return pageDataCount;
    }

    /**
     * Persisted under PAGE_DATA_COUNT, which getInstance reads back with a default of 0.
     */
    public void setPageDataCount(int pageDataCount) {
        this.pageDataCount = pageDataCount;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("PAGE_DATA_COUNT", this.pageDataCount);
        editor.apply();
    }

    public int getMenuLayoutHeight() {
        return menuLayoutHeight;
    }

    /**
     * The layout sizes are in memory only and start at 0, so callers see 0 until a value is set
     * during the process.
     */
    public void setMenuLayoutHeight(int menuLayoutHeight) {
        this.menuLayoutHeight = menuLayoutHeight;
    }

    public int getTaskViewLayoutHeight() {
        return taskViewLayoutHeight;
    }

    public void setTaskViewLayoutHeight(int taskViewLayoutHeight) {
        this.taskViewLayoutHeight = taskViewLayoutHeight;
    }

    public int getMenuLayoutWidth() {
        return menuLayoutWidth;
    }

    public void setMenuLayoutWidth(int menuLayoutWidth) {
        this.menuLayoutWidth = menuLayoutWidth;
    }

    public boolean isFirstLoadBaseActivity() {
        return isFirstLoadBaseActivity;
    }

    /**
     * In memory only: the flag is true for each new instance and stays as last set until the
     * process ends.
     */
    public void setFirstLoadBaseActivity(boolean firstLoadBaseActivity) {
        isFirstLoadBaseActivity = firstLoadBaseActivity;
    }

    public float getFabCoordinateX() {
        return fabCoordinateX;
    }

    /**
     * The floating button coordinates are persisted as floats and load as 0 when they were never
     * stored.
     */
    public void setFabCoordinateX(float fabCoordinateX) {
        this.fabCoordinateX = fabCoordinateX;
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("FAB_COORDINATE_X", this.fabCoordinateX);
        editor.apply();
    }

    public float getFabCoordinateY() {
        return fabCoordinateY;
    }

    public void setFabCoordinateY(float fabCoordinateY) {
        this.fabCoordinateY = fabCoordinateY;
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("FAB_COORDINATE_Y", this.fabCoordinateY);
        editor.apply();
    }
}
