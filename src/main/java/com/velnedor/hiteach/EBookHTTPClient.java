package com.velnedor.hiteach;

import com.velnedor.commonutils.commoninterface.JSONInterface;
import com.velnedor.commonutils.commoninterface.MessageInterface;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.GroupInfo;
import com.velnedor.hiteach.metadata.HiTeachClientInfo;
import com.velnedor.hiteach.metadata.StudentInfo;
import com.velnedor.network.HTTPAccess;
import com.velnedor.network.interfacedef.CommonNetworkInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client of the teacher's HiTeach host (the "EBook server") on the classroom LAN. The host
 * listens on a fixed port (DEFAULT_SERVER_PORT), so only its IP is set. Each call sends one
 * request through HTTPAccess and reads a JSON object back; the outcome is read afterwards through
 * getMessageID and getExceptionMessage.
 *
 * Requests (form values URL-encoded, replies are JSON objects):
 * - GET  /hiteach/pincode                                   -> {"PinCode":"..."}
 * - POST /hiteach/clientinfo  DeviceOID, SoftwareType, SoftwareVersion, ConnectionType,
 *                             DeviceResolution, DeviceUUID   -> {"Result":"success"|"fail"}
 * - GET  /hiteach/studentlist                               -> {"StudentList":[{"SID":1,"Name":"..","Gender":"M"}]}
 * - GET  /hiteach/fixedmode/studentlist                     -> same as studentlist
 * - GET  /hiteach/tbl/grouplist                             -> {"GroupList":[{"GID":1,"Name":".."}]}
 * - POST /hiteach/login       DeviceOID, Password (SHA-1)    -> {"Result":"success"|"fail","Token":"..","UserID":".."}
 *
 * Message IDs: 51001 request done; 51501 login accepted, 51503 login refused; 51801 client info
 * accepted, 51802 client info refused; 51005 the host answered with HTML; 63802 the reply is not
 * the expected JSON; any other ID is the transport failure reported by HTTPAccess, with its
 * exception message copied.
 */
public class EBookHTTPClient implements HiTeachInterface, JSONInterface, CommonNetworkInterface, MessageInterface {

    public final static String DEFAULT_SERVER_PORT      = "81";

    private final static String PINCODE_PATH            = "/hiteach/pincode";
    private final static String CLIENT_INFO_PATH        = "/hiteach/clientinfo";
    private final static String STUDENT_LIST_PATH       = "/hiteach/studentlist";
    private final static String FIXED_STUDENT_LIST_PATH = "/hiteach/fixedmode/studentlist";
    private final static String TBL_GROUP_LIST_PATH     = "/hiteach/tbl/grouplist";
    private final static String LOGIN_PATH              = "/hiteach/login";

    private final static String RESULT_SUCCESS          = "success";

    private HTTPAccess httpClient                       = null;

    private int deviceOID                               = 0;
    private String deviceOwnerUserID                    = "";
    private boolean isDebugMode                         = false;

    private int messageID;
    private String exceptionMessage                     = null;

    /**
     * The server IP must be set before the first request.
     */
    public EBookHTTPClient() {

        super();

        httpClient = new HTTPAccess("", DEFAULT_SERVER_PORT);

    }

    @Override
    public int getMessageID() {

        return messageID;

    }

    @Override
    public String getExceptionMessage() {

        return exceptionMessage;

    }

    public void setServerIP(String serverIP) {

        httpClient.setServerAddress(serverIP);

    }

    public void setConnectionTimeout(int milliseconds) {

        httpClient.setConnectionTimeout(milliseconds);

    }

    public void setReadTimeout(int milliseconds) {

        httpClient.setReadTimeout(milliseconds);

    }

    public void setDebugMode(boolean isDebugMode) {

        this.isDebugMode = isDebugMode;
        httpClient.setDebugMode(isDebugMode);

    }

    /**
     * The roster seat this device logs in for.
     */
    public void setDeviceOID(int deviceOID) {

        this.deviceOID = deviceOID;

    }

    /**
     * The user ID the host returned with the last accepted login, or "".
     */
    public String getDeviceOwnerUserID() {

        return deviceOwnerUserID;

    }

    /**
     * Returns the host's current dynamic pin code, or "" when it could not be fetched.
     */
    public String getDynamicPinCode() {

        String pinCode = "";

        JSONObject resultObject = submitAndGetResultJSON("GET", PINCODE_PATH, null);
        if (resultObject != null) {
            pinCode = resultObject.optString("PinCode");
        }

        if (isDebugMode) CommonLogger.log(getClass().getSimpleName(), "getDynamicPinCode : pin code = " + pinCode + " messageID = " + messageID);

        return pinCode;

    }

    /**
     * Sends this device's details to the host. True when the host accepted them (51801).
     */
    public boolean setClientInfo(HiTeachClientInfo clientInfo) {

        StringBuffer bodyBuffer = new StringBuffer();
        appendFormField(bodyBuffer, "DeviceOID", Integer.toString(clientInfo.getDeviceOID()));
        appendFormField(bodyBuffer, "SoftwareType", clientInfo.getSoftwareType());
        appendFormField(bodyBuffer, "SoftwareVersion", clientInfo.getSoftwareVersion());
        appendFormField(bodyBuffer, "ConnectionType", clientInfo.getConnectionType());
        appendFormField(bodyBuffer, "DeviceResolution", clientInfo.getDeviceResolution());
        appendFormField(bodyBuffer, "DeviceUUID", clientInfo.getDeviceUUID());

        JSONObject resultObject = submitAndGetResultJSON("POST", CLIENT_INFO_PATH, bodyBuffer.toString());
        if (resultObject != null) {
            messageID = RESULT_SUCCESS.equals(resultObject.optString("Result")) ? 51801 : 51802;
        }

        CommonLogger.log(getClass().getSimpleName(), "setClientInfo : " + clientInfo + " messageID = " + messageID);

        return (messageID == 51801);

    }

    /**
     * Logs the set device OID in with the SHA-1 hash of the roster password. Returns the device
     * owner token when the host accepts it (51501), else "".
     */
    public String login(String sha1Hash) {

        String deviceOwnerToken = "";
        deviceOwnerUserID = "";

        StringBuffer bodyBuffer = new StringBuffer();
        appendFormField(bodyBuffer, "DeviceOID", Integer.toString(deviceOID));
        appendFormField(bodyBuffer, "Password", sha1Hash);

        JSONObject resultObject = submitAndGetResultJSON("POST", LOGIN_PATH, bodyBuffer.toString());
        if (resultObject != null) {
            if (RESULT_SUCCESS.equals(resultObject.optString("Result"))) {
                deviceOwnerToken = resultObject.optString("Token");
                deviceOwnerUserID = resultObject.optString("UserID");
                messageID = 51501;
            } else {
                messageID = 51503;
            }
        }

        CommonLogger.log(getClass().getSimpleName(), "login : device OID = " + deviceOID + " messageID = " + messageID);

        return deviceOwnerToken;

    }

    /**
     * The TBL groups of the fixed-mode roster. Empty when the request fails.
     */
    public List<GroupInfo> getTBLFixedModeGroupList() {

        List<GroupInfo> groupList = new ArrayList<GroupInfo>();

        JSONObject resultObject = submitAndGetResultJSON("GET", TBL_GROUP_LIST_PATH, null);
        if (resultObject != null) {
            JSONArray groupArray = resultObject.optJSONArray("GroupList");
            if (groupArray != null) {
                for (int i = 0; i < groupArray.length(); i++) {
                    JSONObject groupObject = groupArray.optJSONObject(i);
                    if (groupObject != null) {
                        GroupInfo groupInfo = new GroupInfo();
                        groupInfo.setGroupID(groupObject.optInt("GID"));
                        groupInfo.setGroupName(groupObject.optString("Name", null));
                        groupList.add(groupInfo);
                    }
                }
            }
        }

        if (isDebugMode) CommonLogger.log(getClass().getSimpleName(), "getTBLFixedModeGroupList : size = " + groupList.size() + " messageID = " + messageID);

        return groupList;

    }

    /**
     * The students of the fixed-mode roster. Empty when the request fails.
     */
    public List<StudentInfo> getFixedModeStudentList() {

        return getStudentList(FIXED_STUDENT_LIST_PATH);

    }

    /**
     * The students of the current class roster. Empty when the request fails.
     */
    public List<StudentInfo> getStudentList() {

        return getStudentList(STUDENT_LIST_PATH);

    }

    private List<StudentInfo> getStudentList(String path) {

        List<StudentInfo> studentList = new ArrayList<StudentInfo>();

        JSONObject resultObject = submitAndGetResultJSON("GET", path, null);
        if (resultObject != null) {
            JSONArray studentArray = resultObject.optJSONArray("StudentList");
            if (studentArray != null) {
                for (int i = 0; i < studentArray.length(); i++) {
                    JSONObject studentObject = studentArray.optJSONObject(i);
                    if (studentObject != null) {
                        StudentInfo studentInfo = new StudentInfo();
                        studentInfo.setStudentSID(studentObject.optInt("SID"));
                        studentInfo.setStudentName(studentObject.optString("Name"));
                        studentInfo.setGender(studentObject.optString("Gender"));
                        studentList.add(studentInfo);
                    }
                }
            }
        }

        if (isDebugMode) CommonLogger.log(getClass().getSimpleName(), "getStudentList : " + path + " size = " + studentList.size() + " messageID = " + messageID);

        return studentList;

    }

    /**
     * Sends one request and parses the reply lines, joined, as a JSON object. Returns null on a
     * transport failure (HTTPAccess's ID and message are copied), an HTML reply (51005), an empty
     * reply or a reply that is not a JSON object (63802). On success messageID is 51001.
     */
    private JSONObject submitAndGetResultJSON(String method, String path, String formData) {

        JSONObject resultObject = null;
        List<String> receiveLineList = new ArrayList<String>();

        httpClient.submitAndReceive(method, path, formData, null, receiveLineList);

        messageID = httpClient.getMessageID();
        if (messageID != 51001 && messageID != 51011) {

            exceptionMessage = httpClient.getExceptionMessage();
            CommonLogger.log(getClass().getSimpleName(), "submitAndGetResultJSON : " + path + " failure, messageID = " + messageID + " " + exceptionMessage);

        } else {

            messageID = 51001;
            exceptionMessage = null;

            if (receiveLineList.size() > 0 && receiveLineList.get(0).toUpperCase().contains("<HTML>")) {

                messageID = 51005;
                CommonLogger.log(getClass().getSimpleName(), "submitAndGetResultJSON : Unknown host IP!");

            } else {

                StringBuffer receiveBuffer = new StringBuffer("");
                for (String line : receiveLineList) {
                    receiveBuffer.append(line);
                }

                if (isDebugMode) CommonLogger.log(getClass().getSimpleName(), "submitAndGetResultJSON : receive = " + receiveBuffer);

                try {
                    resultObject = new JSONObject(receiveBuffer.toString());
                } catch (JSONException e) {
                    messageID = 63802;
                    CommonLogger.log(getClass().getSimpleName(), "submitAndGetResultJSON : JSON object parse error!");
                }

            }

        }

        receiveLineList.clear();

        return resultObject;

    }

    private static void appendFormField(StringBuffer bodyBuffer, String name, String value) {

        if (bodyBuffer.length() > 0) {
            bodyBuffer.append("&");
        }

        bodyBuffer.append(name).append("=");

        try {
            bodyBuffer.append(URLEncoder.encode((value == null) ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }

    }

}
