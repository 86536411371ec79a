/*
 * Stores the remote-class settings as single keys in the app's default SharedPreferences, reached
 * through one lazily created instance whose getInstance call also loads the shared pref handle
 * every accessor reads. Setters funnel through three private put helpers that each open an editor
 * and apply it. List values (connect infos, options, chat history) are kept as one Gson JSON
 * string per key and decoded on each get. A few int and boolean keys are only read here and keep
 * their defaults until something else writes them, and some string keys are only written.
 */
package com.velnedor.aclassonemobile.util.preference;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.util.hiLearning.HiLearningMessage;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson.MqttConnectInfoGson;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and state of the HiLearning remote class: the MQTT broker, topics and blob storage of
 * the joined group, the brokers known from the device registration, flags of the class screen
 * and the chat history. Every value lives in the default SharedPreferences: getters read it,
 * setters write it with apply(), so a getter sees a new value at once.
 */
public class HiLearningPreferencesUtil {

    /**
     * Created once in getInstance, under the class lock, together with pref.
     */
    private static HiLearningPreferencesUtil instance = null;
    /**
     * Static and set in the same step as instance, so it is non-null wherever an instance exists;
     * every getter and setter dereferences it.
     */
    private static SharedPreferences pref = null;

    /*--------------------------------
     * Preference Keys
     *-------------------------------*/
    private static final String KEY_PREFKEYMQTTBROKERHOSTNAME = "pref_key_mqtt_brokerhostname";
    /**
     * These key strings are the names stored on the device: renaming one leaves the earlier value
     * under the old name, and the getter falls back to its default.
     */
    private static final String KEY_PREFKEYMQTTUSERNAME = "pref_key_mqtt_username";
    private static final String KEY_PREFKEYMQTTPASSWORD = "pref_key_mqtt_password";
    private static final String KEY_PREFKEYMQTTSENDMSG = "pref_key_mqtt_sendmsg";
    private static final String KEY_PREFKEYMQTTSENDDIRECTMETHOD = "pref_key_mqtt_senddirectmethod";
    private static final String KEY_PREFKEYMQTTRECEIVEDIRECTMETHOD = "pref_key_mqtt_receivedirectmethod";
    private static final String KEY_PREFKEYMQTTPATCHTWIN = "pref_key_mqtt_patchtwin";
    private static final String KEY_PREFKEYBLOBENDPOINT = "pref_key_blob_endpoint";
    private static final String KEY_PREFKEYBLOBSASTOKEN = "pref_key_blob_sastoken";
    private static final String KEY_PREFKEYMQTTCLIENTID = "pref_key_mqtt_clientid";
    private static final String KEY_PREFKEYMQTTGETTWIN = "pref_key_mqtt_gettwin";
    private static final String KEY_PREFKEYMQTTRECEIVEMSG = "pref_key_mqtt_receivemsg";
    private static final String KEY_PREFKEYMQTTRECEIVETWIN = "pref_key_mqtt_receivetwin";
    private static final String KEY_LOGINHILEARNING = "pref_key_hilearning_login";
    private static final String KEY_HASNEWMESSAGE = "pref_key_hilearning_has_new_message";
    private static final String KEY_NEWPAGESTATE = "pref_key_hilearning_new_page_state";
    private static final String KEY_CMPARENOTICE = "pref_key_hilearning_cmpare_notice";
    private static final String KEY_IRSSTATE = "pref_key_hilearning_irs_state";
    private static final String KEY_IRSSTATECHANGE = "pref_key_hilearning_irs_state_change";
    private static final String KEY_FABSHOW = "pref_key_hilearning_fab_show";
    private static final String KEY_FABHINTLIGHT = "pref_key_hilearning_fab_hint_light";
    private static final String KEY_CONNECTION_ID = "pref_key_hilearning_connection_id";
    private static final String KEY_CONNECT_PROTOCOL = "pref_key_hilearning_connect_protocol";
    private static final String KEY_CONNECT_LAST_TIMESTAMP = "pref_key_hilearning_connect_last_timestamp";
    private static final String KEY_HITEACH_GROUP_NUM = "pref_key_hilearning_hiteach_group_num";
    private static final String KEY_GROUP_CLOSE_NUMBER = "pref_key_hilearning_group_close_number";
    private static final String KEY_ANS_TYPE = "pref_key_hilearning_ans_type";
    private static final String KEY_OPTION_LIST = "pref_key_hilearning_option_list";
    private static final String KEY_PIN_CODE = "pref_key_hilearning_pin_code";
    private static final String KEY_USER_PASSWORD = "pref_key_hilearning_user_password";
    private static final String KEY_REMEMBER_PWD = "pref_key_hilearning_remember_pwd";
    private static final String KEY_LOGIN_FLOW_DONE = "pref_key_hilearning_login_flow_done";
    private static final String KEY_TIMESTAMP = "pref_key_hilearning_timestamp";
    private static final String KEY_UPLOAD_FILE_NAME = "pref_key_hilearning_upload_file_name";
    private static final String KEY_DOWNLOAD_FILE_TIMESTAMP = "pref_key_hilearning_download_file_timestamp_coreservice";
    private static final String KEY_TEXT_MESSAGE_LIST = "pref_key_hilearning_text_message_list";
    private static final String KEY_MQTT_CONNECT_INFO_LIST = "pref_key_mqtt_connect_info_list";
    private static final String KEY_DEVICE_OID = "pref_key_hilearning_device_oid";
    private static final String KEY_HITEACH_MODE = "pref_key_hilearning_hiteach_mode";
    private static final String KEY_PRE_HITEACH_MODE = "pref_key_hilearning_pre_hiteach_mode";
    private static final String KEY_ROSTER_ID = "pref_key_hilearning_roster_id";
    private static final String KEY_HTTP_TIMEOUT = "pref_key_hilearning_http_timeout";
    private static final String KEY_DEBUG_MODE = "pref_key_hilearning_debug_mode";

    /** Folders made by SplashActivity for photos taken and files to upload in a class. */
    private static final String PHOTO_PATH = "/sdcard/AclassOneMobile/photo/";
    /**
     * Like PHOTO_PATH, a literal path ending in "/" so a file name can be appended directly;
     * unlike AClassOneConstants it is not built from Environment.
     */
    private static final String UPLOAD_PATH = "/sdcard/AclassOneMobile/upload/";

    /**
     * Private, so instances come only from getInstance, the only place that loads pref.
     */
    private HiLearningPreferencesUtil() {
    }

    /**
     * Synchronized so two threads calling first at the same moment cannot create two instances;
     * ApplicationContextProvider must already return a context by the time of this first call.
     */
    public static synchronized HiLearningPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new HiLearningPreferencesUtil();
            // The default preferences are the package-wide file, so these keys share it with any
            // other default-preference user in the app; the "pref_key_" names keep them apart.
            pref = PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext());
        }
        return instance;
    }

    /**
     * apply() changes the in-memory values at once and writes to disk in the background, so it
     * neither blocks nor reports a failed write.
     */
    private void putString(String key, String value) {
        // Each helper opens its own editor, so several setters called in a row are separate
        // commits: another thread can read some new values beside old ones in between.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A key must be read with the type it was written with; for example getLong on a key stored by
     * putString throws ClassCastException.
     */
    private void putLong(String key, long value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /*--------------------------------
     * MQTT broker, topics and blob storage of the joined group
     *-------------------------------*/

    public String getPrefKeyMqttBrokerhostname() {
        // Null until a setter has stored a value, so callers can tell "never set" from an empty
        // string.
        return pref.getString(KEY_PREFKEYMQTTBROKERHOSTNAME, null);
    }

    public void setPrefKeyMqttBrokerhostname(String value) {
        // Storing null through putString removes the key, so passing null resets the getter to its
        // null default.
        putString(KEY_PREFKEYMQTTBROKERHOSTNAME, value);
    }

    public String getPrefKeyMqttUsername() {
        return pref.getString(KEY_PREFKEYMQTTUSERNAME, null);
    }

    public void setPrefKeyMqttUsername(String value) {
        putString(KEY_PREFKEYMQTTUSERNAME, value);
    }

    public String getPrefKeyMqttPassword() {
        return pref.getString(KEY_PREFKEYMQTTPASSWORD, null);
    }

    public void setPrefKeyMqttPassword(String value) {
        putString(KEY_PREFKEYMQTTPASSWORD, value);
    }

    public String getPrefKeyMqttSendmsg() {
        return pref.getString(KEY_PREFKEYMQTTSENDMSG, null);
    }

    public void setPrefKeyMqttSendmsg(String value) {
        putString(KEY_PREFKEYMQTTSENDMSG, value);
    }

    public String getPrefKeyMqttSenddirectmethod() {
        return pref.getString(KEY_PREFKEYMQTTSENDDIRECTMETHOD, null);
    }

    public void setPrefKeyMqttSenddirectmethod(String value) {
        putString(KEY_PREFKEYMQTTSENDDIRECTMETHOD, value);
    }

    public String getPrefKeyMqttReceivedirectmethod() {
        return pref.getString(KEY_PREFKEYMQTTRECEIVEDIRECTMETHOD, null);
    }

    public void setPrefKeyMqttReceivedirectmethod(String value) {
        putString(KEY_PREFKEYMQTTRECEIVEDIRECTMETHOD, value);
    }

    public String getPrefKeyMqttPatchtwin() {
        return pref.getString(KEY_PREFKEYMQTTPATCHTWIN, null);
    }

    public void setPrefKeyMqttPatchtwin(String value) {
        putString(KEY_PREFKEYMQTTPATCHTWIN, value);
    }

    public String getPrefKeyBlobEndpoint() {
        return pref.getString(KEY_PREFKEYBLOBENDPOINT, null);
    }

    public void setPrefKeyBlobEndpoint(String value) {
        putString(KEY_PREFKEYBLOBENDPOINT, value);
    }

    public String getPrefKeyBlobSastoken() {
        return pref.getString(KEY_PREFKEYBLOBSASTOKEN, null);
    }

    public void setPrefKeyBlobSastoken(String value) {
        putString(KEY_PREFKEYBLOBSASTOKEN, value);
    }

    /**
     * The client id, get-twin and receive topics are only written in this class; no getter here
     * reads them back.
     */
    public void setPrefKeyMqttClientid(String value) {
        putString(KEY_PREFKEYMQTTCLIENTID, value);
    }

    public void setPrefKeyMqttGettwin(String value) {
        putString(KEY_PREFKEYMQTTGETTWIN, value);
    }

    public void setPrefKeyMqttReceivemsg(String value) {
        putString(KEY_PREFKEYMQTTRECEIVEMSG, value);
    }

    public void setPrefKeyMqttReceivetwin(String value) {
        putString(KEY_PREFKEYMQTTRECEIVETWIN, value);
    }

    /**
     * Brokers known from the device registration, each with its credentials.
     */
    public List<MqttConnectInfoGson.ConnectInfoBean> getMqttConnectInfoList() {
        String json = pref.getString(KEY_MQTT_CONNECT_INFO_LIST, null);
        if (json == null || json.isEmpty()) {
            return null;
        }
        // The TypeToken subclass keeps the element type so Gson builds ConnectInfoBean objects
        // rather than maps; malformed stored JSON makes Gson throw JsonSyntaxException out of this
        // getter.
        return new Gson().fromJson(json, new TypeToken<List<MqttConnectInfoGson.ConnectInfoBean>>() {
        }.getType());
    }

    public void setMqttConnectInfoList(List<MqttConnectInfoGson.ConnectInfoBean> connectInfoList) {
        // A null list removes the key and the getter then returns null; an empty list is stored as
        // "[]" and comes back as an empty list, not null.
        putString(KEY_MQTT_CONNECT_INFO_LIST, connectInfoList == null ? null : new Gson().toJson(connectInfoList));
    }

    /**
     * The device token of the account and device service, as stored by the registration.
     */
    public String getTeammodelDeviceToken() {
        // Has no key of its own here; the value is read from TeamModelPreference each time.
        return TeamModelPreference.getInstance().getTeammodelDeviceToken();
    }

    /*--------------------------------
     * Connection
     *-------------------------------*/

    public String getConnectionId() {
        // Never null: storing null removes the key, and the "" default then applies.
        return pref.getString(KEY_CONNECTION_ID, "");
    }

    public void setConnectionId(String connectionId) {
        putString(KEY_CONNECTION_ID, connectionId);
    }

    /**
     * "CORESERVICE" once a class was joined through the service; never null.
     */
    public String getConnectProtocol() {
        return pref.getString(KEY_CONNECT_PROTOCOL, "");
    }

    public void setConnectProtocol(String connectProtocol) {
        putString(KEY_CONNECT_PROTOCOL, connectProtocol);
    }

    /**
     * Seconds since the epoch of the last successful join; 0 when none.
     */
    public long getConnectLastTimestamp() {
        // Read as a long, so setConnectLastTimestamp must stay the only writer of this key, using
        // putLong.
        return pref.getLong(KEY_CONNECT_LAST_TIMESTAMP, 0);
    }

    public void setConnectLastTimestamp(long connectLastTimestamp) {
        putLong(KEY_CONNECT_LAST_TIMESTAMP, connectLastTimestamp);
    }

    /**
     * Number of the group to join, as scanned from the teacher's QR code.
     */
    public String getHiteachGroupNum() {
        return pref.getString(KEY_HITEACH_GROUP_NUM, null);
    }

    public void setHiteachGroupNum(String hiteachGroupNum) {
        putString(KEY_HITEACH_GROUP_NUM, hiteachGroupNum);
    }

    /**
     * Number of the group the teacher closed last; null when none.
     */
    public String getGroupCloseNumber() {
        return pref.getString(KEY_GROUP_CLOSE_NUMBER, null);
    }

    public void setGroupCloseNumber(String groupCloseNumber) {
        putString(KEY_GROUP_CLOSE_NUMBER, groupCloseNumber);
    }

    public String getPinCode() {
        // An unset PIN comes back as "", not as getDefaultPinCode(); callers wanting the default
        // must check for "".
        return pref.getString(KEY_PIN_CODE, "");
    }

    public void setPinCode(String pinCode) {
        putString(KEY_PIN_CODE, pinCode);
    }

    public String getDefaultPinCode() {
        // A constant from HiTeachClientInterface, never read from or written to the preferences.
        return HiTeachClientInterface.DEFAULT_PINCODE;
    }

    /**
     * The password key has no getter or setter in this class; this removal is the only way it is
     * touched here.
     */
    public void clearUserPassword() {
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(KEY_USER_PASSWORD);
        editor.apply();
    }

    public boolean getRememberPWD() {
        return pref.getBoolean(KEY_REMEMBER_PWD, false);
    }

    public void setRememberPWD(boolean rememberPWD) {
        putBoolean(KEY_REMEMBER_PWD, rememberPWD);
    }

    public void setLoginFlowDone(boolean loginFlowDone) {
        // Only written here; no getter in this class reads the flag back.
        putBoolean(KEY_LOGIN_FLOW_DONE, loginFlowDone);
    }

    public int getDeviceOID() {
        // Like the mode, roster id, timeout and debug getters below, this reads a key that no
        // setter in this class writes, so it yields its default (0 here) until one is stored
        // elsewhere as an int.
        return pref.getInt(KEY_DEVICE_OID, 0);
    }

    public int getHiTeachMode() {
        return pref.getInt(KEY_HITEACH_MODE, 0);
    }

    public int getPreHiTeachMode() {
        return pref.getInt(KEY_PRE_HITEACH_MODE, 0);
    }

    public int getRosterID() {
        return pref.getInt(KEY_ROSTER_ID, 0);
    }

    public int getHTTPTimeout() {
        // The default is parsed on every call before getInt runs, so a DEFAULT_HTTP_TIMEOUT that
        // is not decimal text throws NumberFormatException even when a timeout is stored.
        return pref.getInt(KEY_HTTP_TIMEOUT, Integer.parseInt(HiTeachClientInterface.DEFAULT_HTTP_TIMEOUT));
    }

    public boolean getDebugMode() {
        return pref.getBoolean(KEY_DEBUG_MODE, false);
    }

    /*--------------------------------
     * Class screen state
     *-------------------------------*/

    public boolean isLoginHiLearning() {
        return pref.getBoolean(KEY_LOGINHILEARNING, false);
    }

    public void setLoginHiLearning(boolean value) {
        putBoolean(KEY_LOGINHILEARNING, value);
    }

    public boolean isHasNewMessage() {
        return pref.getBoolean(KEY_HASNEWMESSAGE, false);
    }

    public void setHasNewMessage(boolean value) {
        putBoolean(KEY_HASNEWMESSAGE, value);
    }

    public boolean isNewPageState() {
        return pref.getBoolean(KEY_NEWPAGESTATE, false);
    }

    public void setNewPageState(boolean value) {
        putBoolean(KEY_NEWPAGESTATE, value);
    }

    public boolean isCmpareNotice() {
        return pref.getBoolean(KEY_CMPARENOTICE, false);
    }

    public void setCmpareNotice(boolean value) {
        putBoolean(KEY_CMPARENOTICE, value);
    }

    public boolean isIrsState() {
        return pref.getBoolean(KEY_IRSSTATE, false);
    }

    public void setIrsState(boolean value) {
        putBoolean(KEY_IRSSTATE, value);
    }

    public boolean isIrsStateChange() {
        return pref.getBoolean(KEY_IRSSTATECHANGE, false);
    }

    public void setIrsStateChange(boolean value) {
        putBoolean(KEY_IRSSTATECHANGE, value);
    }

    public boolean isFABShow() {
        return pref.getBoolean(KEY_FABSHOW, false);
    }

    public void setFABShow(boolean value) {
        putBoolean(KEY_FABSHOW, value);
    }

    public boolean isFABHintLight() {
        return pref.getBoolean(KEY_FABHINTLIGHT, false);
    }

    public void setFABHintLight(boolean value) {
        putBoolean(KEY_FABHINTLIGHT, value);
    }

    /**
     * Answer type of the current question: "single" or "multi"; null when none.
     */
    public String getAnsType() {
        return pref.getString(KEY_ANS_TYPE, null);
    }

    public void setAnsType(String ansType) {
        putString(KEY_ANS_TYPE, ansType);
    }

    /**
     * Options of the current question; null when none.
     */
    public List getOptionList() {
        String json = pref.getString(KEY_OPTION_LIST, null);
        if (json == null || json.isEmpty()) {
            return null;
        }
        // With the raw List.class, Gson picks its own element types: strings stay String, numbers
        // come back as Double (a stored [1,2] reads as [1.0, 2.0]) and objects as maps.
        return new Gson().fromJson(json, List.class);
    }

    public void setOptionList(List optionList) {
        putString(KEY_OPTION_LIST, optionList == null ? null : new Gson().toJson(optionList));
    }

    /*--------------------------------
     * Photos and pages
     *-------------------------------*/

    public String getPhotoPath() {
        return PHOTO_PATH;
    }

    public String getUploadPath() {
        return UPLOAD_PATH;
    }

    /**
     * Time stamp (ms) of the last photo sent; it names the uploaded files.
     */
    public long getTimeStamp() {
        // Zero means no photo time stamp has been stored yet.
        return pref.getLong(KEY_TIMESTAMP, 0);
    }

    public void setTimeStamp(long timeStamp) {
        putLong(KEY_TIMESTAMP, timeStamp);
    }

    public String getUploadFileName() {
        return pref.getString(KEY_UPLOAD_FILE_NAME, "");
    }

    public void setUploadFileName(String uploadFileName) {
        putString(KEY_UPLOAD_FILE_NAME, uploadFileName);
    }

    /**
     * Time stamp of the last page push, used to name the downloaded pages.
     */
    public Long getDownloadFileTimeStampForCoreService() {
        // getLong returns a primitive that is boxed here, so the result is never null; 0 when no
        // push has been stored.
        return pref.getLong(KEY_DOWNLOAD_FILE_TIMESTAMP, 0);
    }

    public void setDownloadFileTimeStampForCoreService(long timeStamp) {
        putLong(KEY_DOWNLOAD_FILE_TIMESTAMP, timeStamp);
    }

    /*--------------------------------
     * Chat
     *-------------------------------*/

    /**
     * The chat history; an empty list when there is none.
     */
    public ArrayList<HiLearningMessage> getTextMessageList() {
        String json = pref.getString(KEY_TEXT_MESSAGE_LIST, null);
        ArrayList<HiLearningMessage> list = null;
        if (json != null && !json.isEmpty()) {
            // Gson returns null for stored text "null", which the check below turns into an empty
            // list, as it does for a missing key.
            list = new Gson().fromJson(json, new TypeToken<ArrayList<HiLearningMessage>>() {
            }.getType());
        }
        // Each call decodes a new list, so changing the returned list leaves the stored history
        // alone until setTextMessageList saves it.
        return list == null ? new ArrayList<HiLearningMessage>() : list;
    }

    public void setTextMessageList(ArrayList<HiLearningMessage> textMessageList) {
        // The whole history is serialised and rewritten on each save, so adding one message means
        // get, add, then set, and each write grows with the list length.
        putString(KEY_TEXT_MESSAGE_LIST, textMessageList == null ? null : new Gson().toJson(textMessageList));
    }
}
