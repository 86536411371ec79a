/*
 * Turns incoming core-service JSON messages into stored preference state and builds the outgoing
 * JSON messages the client sends. analyzeArrivedMSG parses a message with Gson into the static
 * mCoreMessageParam, drops repeated Message and Page.Push timestamps, records the action, then
 * calls one handler for that action. Every handler reads that same static field, so handlers only
 * make sense right after a parse. Parsed member and page data stay in static fields and are read
 * back through the getters. Each builder method fills a fresh CoreMessageParam or UpdateTagParam
 * and returns it serialized by Gson without sending it.
 */
package com.velnedor.aclassonemobile.util.coreUtil;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.util.hiLearning.HiLearningCoreUtil;
import com.velnedor.aclassonemobile.util.hiLearning.HiLearningMessage;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.aclassonemobile.util.preference.MqttPreferenceUtil;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.coreservicelib.coreservice.CoreMessageParam;
import com.velnedor.coreservicelib.coreservice.MemberListParam;
import com.velnedor.coreservicelib.coreservice.PageListParam;
import com.velnedor.coreservicelib.coreservice.PayloadParam;
import com.velnedor.coreservicelib.mqtt.UpdateTagParam;
import com.velnedor.hiteach.metadata.StudentInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreMessageFormatUtil {
    /**
     * Filled lazily by getInstance. The two instance fields below live only in this single object,
     * while all other state here is static.
     */
    private static CoreMessageFormatUtil instance = null;
    public static MqttPreferenceUtil mqttPreferenceUtil = MqttPreferenceUtil.getInstance();
    /**
     * Built by setAnnounceinfo from the announce member list, with one StudentInfo per member in
     * the same order.
     */
    public static List<StudentInfo> memberIDList = null;
    public static HiLearningPreferencesUtil hiLearningPreferencesUtil = HiLearningPreferencesUtil.getInstance();
    /**
     * Last parsed incoming message. Every handler reads from it, so analyzeArrivedMSG must set it
     * before any handler runs.
     */
    public static CoreMessageParam mCoreMessageParam;
    public static List<MemberListParam> memberList;
    /**
     * Shared between incoming page pushes (setPageInfo) and the outgoing beamPush and pagePush,
     * which each replace it with their own list.
     */
    public static List<PageListParam> pageList;
    /**
     * Maps file name to source name for the last Page.Push that carried pages. It stays unchanged
     * when a push has an empty page list.
     */
    public static LinkedHashMap<String, String> pageListMap;
    public static ArrayList<HiLearningMessage> hiLearningMessageList;
    public static HiLearningMessage hiLearningMessage = new HiLearningMessage();

    /**
     * Question id of the last IRS question seen by syncState. It starts at -1, so the first
     * question with any other id counts as a change.
     */
    private int currentIRSStateID = -1;
    /**
     * Timestamp of the last State message accepted. Older states are ignored, but a state with an
     * equal timestamp is still processed.
     */
    private long currentStateTimerStamp = 0;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static CoreMessageFormatUtil getInstance() {
        if (instance == null) {
            instance = new CoreMessageFormatUtil();
        }
        return instance;
    }

    /**
     * Parses one incoming message and dispatches it by action. A message with no top-level action
     * is treated as wrapped: an inner string is pulled out and parsed again. The wrapped path only
     * handles Message, Page.Push and State, while Announce, binding, Restart and GroupClose are
     * handled only at top level.
     */
    public void analyzeArrivedMSG(String msg) {
        int stateRet = -1;
        Gson gson = new Gson();

        // Cleared first so a duplicate or unknown message does not leave the previous action in
        // place. A duplicate returns below with the action still empty.
        mqttPreferenceUtil.setAction("");
        mCoreMessageParam = gson.fromJson(msg, CoreMessageParam.class);

        if (null != mCoreMessageParam.getAction()) {
            String action = mCoreMessageParam.getAction();

            String tempMsg = mCoreMessageParam.getAction();
            Long timeStampCompare = mCoreMessageParam.getTimestamp();

            // Only these two actions are deduplicated. The timestamp is looked up as a string in
            // the stored set that setTextMessage fills, so timestamp 42 is checked as "42".
            if (mCoreMessageParam.getAction().equals("Message")
                    || mCoreMessageParam.getAction().equals("Page.Push")) {
                Set<String> timestampSet = PreferenceProvider.getInstance().getCoreMessageTimeStampSet();
                if (timestampSet.contains(String.valueOf(timeStampCompare))) {
                    return;
                }
            }

            mqttPreferenceUtil.setAction((tempMsg.equals("")) ? "" : tempMsg);

            // Maps the action name to a local code, and the second switch calls the handler.
            // Restart is recognised but does nothing, and unknown actions map to -1 and are
            // ignored.
            switch (action) {
                case "Announce":
                    stateRet = 0;
                    break;
                case "BindingSuccess":
                    stateRet = 1;
                    break;
                case "BindingFail":
                    stateRet = 2;
                    break;
                case "Message":
                    stateRet = 3;
                    break;
                case "Page.Push":
                    stateRet = 4;
                    break;
                case "State":
                    stateRet = 5;
                    break;
                case "Restart":
                    stateRet = 6;
                    break;
                case "GroupClose":
                    stateRet = 7;
                    break;
                default:
                    stateRet = -1;
                    break;
            }

            switch (stateRet) {
                case 0:
                    setAnnounceinfo();
                    break;
                case 1:
                    setSubGroupInfo();
                    break;
                case 2:
                    setBindFailInfo();
                    break;
                case 3:
                    setTextMessage();
                    break;
                case 4:
                    setPageInfo();
                    break;
                case 5:
                    syncState();
                    break;
                case 6:
                    break;
                case 7:
                    // GroupClose stores the payload's group number directly instead of going
                    // through a handler.
                    HiLearningPreferencesUtil.getInstance().setGroupCloseNumber(mCoreMessageParam.getPayload().getGroupNum());
                    break;
            }
        } else {
            // The message is wrapped in an outer object; the last readable value holds the actual message
            try {
                JSONObject jsonObject = new JSONObject(msg);
                Iterator keys = jsonObject.keys();
                String coreMessage = "";
                // Each readable value overwrites coreMessage, so only the last one reached is
                // parsed. Values that getString cannot read are skipped.
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    try {
                        coreMessage = jsonObject.getString(key);
                    } catch (JSONException e) {
                        // Value cannot be read, skip it
                    }
                }
                Gson gson2 = new Gson();
                // Cleared again before the inner parse, just as in the top-level path.
                mqttPreferenceUtil.setAction("");
                mCoreMessageParam = gson2.fromJson(coreMessage, CoreMessageParam.class);

                // A wrapped message without an action is dropped, and the only state change is the
                // cleared action.
                if (mCoreMessageParam.getAction() == null) {
                    return;
                }

                if (mCoreMessageParam.getAction().equals("Message")
                        || mCoreMessageParam.getAction().equals("Page.Push")) {
                    Long timeStampCompare = mCoreMessageParam.getTimestamp();

                    Set<String> timestampSet = PreferenceProvider.getInstance().getCoreMessageTimeStampSet();
                    if (timestampSet.contains(String.valueOf(timeStampCompare))) {
                        return;
                    }
                }

                String tempMsg = mCoreMessageParam.getAction();
                mqttPreferenceUtil.setAction((tempMsg.equals("")) ? "" : tempMsg);
                // The codes here differ from the top-level switch: 0 is Message, 1 is Page.Push
                // and 2 is State.
                switch (tempMsg) {
                    case "Message":
                        stateRet = 0;
                        break;
                    case "Page.Push":
                        stateRet = 1;
                        break;
                    case "State":
                        stateRet = 2;
                        break;
                    default:
                        stateRet = -1;
                        break;
                }

                switch (stateRet) {
                    case 0:
                        setTextMessage();
                        break;
                    case 1:
                        setPageInfo();
                        break;
                    case 2:
                        syncState();
                        break;
                }

            } catch (JSONException err) {
                // Malformed outer JSON is only logged. The action stays cleared and no handler
                // runs.
                err.printStackTrace();
            }
        }
    }

    /**
     * Copies the announce payload into MQTT preferences. String fields that are null or empty are
     * stored as "". The pin code is stored twice: as a number in MQTT preferences and as its
     * decimal string in HiLearning preferences.
     */
    public void setAnnounceinfo() {
        mqttPreferenceUtil.setTimestamp(((mCoreMessageParam.getTimestamp() != 0) ? mCoreMessageParam.getTimestamp() : 0));
        mqttPreferenceUtil.setHost((mCoreMessageParam.getPayload().getHost() == null || mCoreMessageParam.getPayload().getHost().equals("")) ? "" : mCoreMessageParam.getPayload().getHost());
        mqttPreferenceUtil.setHostTag((mCoreMessageParam.getPayload().getHostTag() == null || mCoreMessageParam.getPayload().getHostTag().equals("")) ? "" : mCoreMessageParam.getPayload().getHostTag());
        mqttPreferenceUtil.setHostSSID((mCoreMessageParam.getPayload().getHostSSID() == null || mCoreMessageParam.getPayload().getHostSSID().equals("")) ? "" : mCoreMessageParam.getPayload().getHostSSID());
        mqttPreferenceUtil.setHostIP((mCoreMessageParam.getPayload().getHostIP() == null || mCoreMessageParam.getPayload().getHostIP().equals("")) ? "" : mCoreMessageParam.getPayload().getHostIP());
        mqttPreferenceUtil.setHostName((mCoreMessageParam.getPayload().getHostName() == null || mCoreMessageParam.getPayload().getHostName().equals("")) ? "" : mCoreMessageParam.getPayload().getHostName());
        mqttPreferenceUtil.setGroupName((mCoreMessageParam.getPayload().getGroupName() == null || mCoreMessageParam.getPayload().getGroupName().equals("")) ? "" : mCoreMessageParam.getPayload().getGroupName());
        mqttPreferenceUtil.setGroupMemberNum((mCoreMessageParam.getPayload().getGroupMemberNum() != 0) ? mCoreMessageParam.getPayload().getGroupMemberNum() : 0);
        mqttPreferenceUtil.setGroupTag((mCoreMessageParam.getPayload().getGroupTag() == null || mCoreMessageParam.getPayload().getGroupTag().equals("")) ? "" : mCoreMessageParam.getPayload().getGroupTag());
        mqttPreferenceUtil.setVerifyMode((mCoreMessageParam.getPayload().getVerifyMode() == null || mCoreMessageParam.getPayload().getVerifyMode().equals("")) ? "" : mCoreMessageParam.getPayload().getVerifyMode());
        mqttPreferenceUtil.setPincode((mCoreMessageParam.getPayload().getPincode() != 0) ? mCoreMessageParam.getPayload().getPincode() : 0);
        hiLearningPreferencesUtil.setPinCode(String.valueOf((mCoreMessageParam.getPayload().getPincode() != 0) ? mCoreMessageParam.getPayload().getPincode() : 0));

        // Reset before the check so a missing or empty sender clears the previous one.
        mqttPreferenceUtil.setSender("");
        if (mCoreMessageParam.getSender() != null && !(mCoreMessageParam.getSender().isEmpty())) {
            mqttPreferenceUtil.setSender(mCoreMessageParam.getSender());
        }

        // A zero group API leaves the stored version unchanged. Otherwise 4.5 is stored as 3.0 and
        // 2 is stored as 2.0.
        if (mCoreMessageParam.getPayload().getGroupAPI() != 0) {
            double apiVer = mCoreMessageParam.getPayload().getGroupAPI();
            // Cap the group API version at 3
            apiVer = (((3) > (apiVer)) ? apiVer : (3));
            mqttPreferenceUtil.setGroupApiVersion((float) apiVer);
        }

        memberList = mCoreMessageParam.getPayload().getMemberList();

        // An empty member list leaves memberIDList and the stored member list size from the
        // previous announce in place.
        if (memberList.size() > 0) {
            mqttPreferenceUtil.setMemberListSize(memberList.size());
            memberIDList = new ArrayList<>();
            for (int memberid = 0; memberid < memberList.size(); memberid++) {
                StudentInfo studentInfoTemp = new StudentInfo();
                studentInfoTemp.setStudentName(memberList.get(memberid).getName());
                studentInfoTemp.setStudentSID(memberList.get(memberid).getMemberID());
                // Inserting at index memberid into a fresh list appends, so the order matches
                // memberList.
                memberIDList.add(memberid, studentInfoTemp);
            }
        }
    }

    /**
     * Handles a Message payload. It strips the url tags, hands the text to the synchronizer,
     * appends it to the stored message list, then records its timestamp so a repeat with that
     * timestamp is dropped by analyzeArrivedMSG. A null text does nothing, so its timestamp is not
     * recorded either.
     */
    public void setTextMessage() {
        String textMsg = mCoreMessageParam.getPayload().getText();
        if (null != textMsg) {
            hiLearningPreferencesUtil.setHasNewMessage(true);

            // Only the tag markers are removed, so "see <url>x</url>" becomes "see x".
            String tempMsg = textMsg.replace("<url>", "");
            tempMsg = tempMsg.replace("</url>", "");
            HiLearningCoreUtil.getInstance().getTextMessageSynchronizer().addTextMessage(mCoreMessageParam.getTimestamp(), tempMsg, 9999);

            // Read-modify-write of the stored list: the new message is appended to the saved list
            // and the whole list is saved back.
            hiLearningMessageList = HiLearningPreferencesUtil.getInstance().getTextMessageList();
            hiLearningMessage = new HiLearningMessage();
            hiLearningMessage.setTimeStamp(mCoreMessageParam.getTimestamp());
            hiLearningMessage.setMessage(tempMsg);
            hiLearningMessage.setRosterID(9999);
            hiLearningMessageList.add(hiLearningMessage);
            HiLearningPreferencesUtil.getInstance().setTextMessageList(hiLearningMessageList);

            // The timestamp is recorded last, after the message itself has been stored.
            Set<String> timestampSet = PreferenceProvider.getInstance().getCoreMessageTimeStampSet();
            timestampSet.add(String.valueOf(mCoreMessageParam.getTimestamp()));
            PreferenceProvider.getInstance().setCoreMessageTimeStampSet(timestampSet);
        }
    }

    /**
     * Stores the sender, timestamp, page id and title of a Page.Push, then rebuilds pageListMap
     * from the page list. This method does not add its timestamp to the dedup set that
     * analyzeArrivedMSG checks.
     */
    public void setPageInfo() {
        mqttPreferenceUtil.setSender((mCoreMessageParam.getSender() == null || mCoreMessageParam.getSender().equals("")) ? "" : mCoreMessageParam.getSender());
        mqttPreferenceUtil.setTimestamp(((mCoreMessageParam.getTimestamp() != 0) ?
                mCoreMessageParam.getTimestamp() : 0));
        mqttPreferenceUtil.setPagesID(mCoreMessageParam.getPayload().getPageID());
        mqttPreferenceUtil.setPagesTitle(mCoreMessageParam.getPayload().getPageTitle());
        HiLearningPreferencesUtil.getInstance().setDownloadFileTimeStampForCoreService(mCoreMessageParam.getTimestamp() != 0 ?
                mCoreMessageParam.getTimestamp() : 0);

        pageList = mCoreMessageParam.getPayload().getPageList();

        if (pageList.size() > 0) {
            pageListMap = new LinkedHashMap<>();

            // Keyed by file name. If two entries share a file name, the later source name replaces
            // the earlier one, and the key keeps its first position.
            for (int pageListSize = 0; pageListSize < pageList.size(); pageListSize++) {
                pageListMap.put(pageList.get(pageListSize).getFileName(), pageList.get(pageListSize).getSourceName());
            }
        }
    }

    /**
     * Stores the member id, subgroup and subgroup tag from a BindingSuccess payload.
     */
    public void setSubGroupInfo() {
        mqttPreferenceUtil.setMemberID(mCoreMessageParam.getPayload().getMeberID());
        mqttPreferenceUtil.setSubGroup(mCoreMessageParam.getPayload().getSubGroup());
        mqttPreferenceUtil.setSubGroupTag(mCoreMessageParam.getPayload().getSubGroupTag());
    }

    /**
     * Stores the error code from a BindingFail payload.
     */
    public void setBindFailInfo() {
        mqttPreferenceUtil.setErrorCode(mCoreMessageParam.getPayload().getErrorCode());
    }

    /**
     * Null until an announce with at least one member arrives.
     */
    public List<StudentInfo> getMemberIDList() {
        return memberIDList;
    }

    /**
     * Null until a Page.Push carrying pages arrives.
     */
    public LinkedHashMap<String, String> getPageListMap() {
        return pageListMap;
    }

    /**
     * Returns the payload list of the last announce, even when that list is empty.
     */
    public List<MemberListParam> getMemberList() {
        return memberList;
    }

    /**
     * Builds the MemberBinding message. Each of the three known station values found in the stored
     * set adds one tag, in the fixed order ies_tw, ies_cn, ies_en, so the array holds 0 to 3
     * entries. A non-null password is sent as its SHA-1 hex, and a null one is sent as the
     * four-letter string "null".
     */
    public String memberBindParam(String clientName, int accountID, String deviceID, String pwd) throws NoSuchAlgorithmException {
        Set<String> stationSet = PreferenceProvider.getInstance().getStationSet();
        List<String> stationList = new ArrayList<>(stationSet);
        List<String> iesList = new ArrayList<>();

        if (stationList.contains(PreferenceProvider.getInstance().getIesTaiwanStation())) {
            iesList.add("ies_tw");
        }
        if (stationList.contains(PreferenceProvider.getInstance().getIesChinaStation())) {
            iesList.add("ies_cn");
        }
        if (stationList.contains(PreferenceProvider.getInstance().getIesInternalStation())) {
            iesList.add("ies_en");
        }

        // toArray fills the pre-sized array and returns it.
        String[] mStringArray1 = new String[iesList.size()];
        mStringArray1 = iesList.toArray(mStringArray1);

        CoreMessageParam msgObj = new CoreMessageParam();
        msgObj.setAction("MemberBinding");
        msgObj.setSender(clientName);
        msgObj.setTimestamp(System.currentTimeMillis());
        PayloadParam payloadObj = new PayloadParam();
        payloadObj.setMeberID(accountID);
        payloadObj.setDeviceID(deviceID);
        payloadObj.setMemberName(TeamModelPreference.getInstance().getTeammodelAccountName());
        payloadObj.setPhoneNum("0912345678");
        payloadObj.setIesStation(mStringArray1);
        if (pwd != null) {
            payloadObj.setPassword(getSHA(pwd));
        } else {
            payloadObj.setPassword("null");
        }
        // Sends API version 2 here, while incoming announces may store a version up to 3.
        payloadObj.setGroupAPIVersion(2);
        payloadObj.setConnectionId(HiLearningPreferencesUtil.getInstance().getConnectionId());
        msgObj.setPayload(payloadObj);

        Gson gson = new Gson();

        return gson.toJson(msgObj);
    }

    /**
     * Returns the SHA-1 digest of the string's default-charset bytes as 40 lowercase hex digits,
     * or "" if SHA-1 is unavailable.
     */
    private String getSHA(String md5) throws NoSuchAlgorithmException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(md5.getBytes());
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xff turns the signed byte into a value from 0 to 255, so byte -1
                // becomes 255, which is hex "ff".
                String hex = Integer.toHexString(digest[i] & 0xff);
                // Single-digit values get a leading zero, so 10 gives "a" and is written as "0a",
                // keeping two digits per byte.
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a RegisterSuccess message with no payload, stamped with the current time.
     */
    public String registerSuccessParam(String clientName) {
        CoreMessageParam msgObj = new CoreMessageParam();
        msgObj.setAction("RegisterSuccess");
        msgObj.setSender(clientName);
        msgObj.setTimestamp(System.currentTimeMillis());

        Gson gson = new Gson();
        return gson.toJson(msgObj);
    }

    /**
     * Same as registerSuccessParam, but with the action RegisterFail.
     */
    public String registerFailParam(String clientName) {
        CoreMessageParam msgObj = new CoreMessageParam();
        msgObj.setAction("RegisterFail");
        msgObj.setSender(clientName);
        msgObj.setTimestamp(System.currentTimeMillis());

        Gson gson = new Gson();
        return gson.toJson(msgObj);
    }

    /**
     * Wraps the text in a Message payload stamped with the current time.
     */
    public String sendMessage(String clientName, String msg) {
        CoreMessageParam msgObj = new CoreMessageParam();
        msgObj.setAction("Message");
        msgObj.setSender(clientName);
        msgObj.setTimestamp(System.currentTimeMillis());
        PayloadParam payloadObj = new PayloadParam();
        payloadObj.setText(msg);
        msgObj.setPayload(payloadObj);

        Gson gson = new Gson();
        return gson.toJson(msgObj);
    }

    /**
     * Converts the clicked answers to zero-based indexes, reading each element of the list as an
     * Integer. For example, clicks [1, 3] are sent as [0, 2].
     */
    public String sendIRS(String clientName, ArrayList irsAnsClick) {
        int[] irsStatisticsData = new int[irsAnsClick.size()];
        Iterator it = irsAnsClick.iterator();
        for (int i = 0; i < irsStatisticsData.length; i++) {
            irsStatisticsData[i] = (int) it.next() - 1;
        }

        CoreMessageParam msgObj = new CoreMessageParam();
        msgObj.setAction("IRS.Answer");
        msgObj.setSender(clientName);
        msgObj.setTimestamp(System.currentTimeMillis());
        PayloadParam payloadObj = new PayloadParam();
        payloadObj.setAnswer(irsStatisticsData);
        msgObj.setPayload(payloadObj);

        Gson gson = new Gson();
        return gson.toJson(msgObj);
    }

    /**
     * Sends a fixed one-element answer for the two known commands: [9] for KNOW_CLEAR and [11] for
     * KNOW_UNCLEAR. Any other command, including null, returns "" and no message is built.
     */
    public String sendIRSCmd(String clientName, String irsCmd) {
        int[] cmdData;

        if ("KNOW_CLEAR".equals(irsCmd)) {
            cmdData = new int[1];
            cmdData[0] = 9;
        } else if ("KNOW_UNCLEAR".equals(irsCmd)) {
            cmdData = new int[1];
            cmdData[0] = 11;
        } else {
            return "";
        }

        CoreMessageParam msgObj = new CoreMessageParam();
        msgObj.setAction("IRS.Answer");
        msgObj.setSender(clientName);
        msgObj.setTimestamp(System.currentTimeMillis());
        PayloadParam payloadObj = new PayloadParam();
        payloadObj.setAnswer(cmdData);
        msgObj.setPayload(payloadObj);

        Gson gson = new Gson();
        return gson.toJson(msgObj);
    }

    /**
     * Builds an UpdateTagParam with the device's current Wi-Fi IPv4 address and the three tags,
     * serialized without the CoreMessageParam envelope.
     */
    public String updateTag(String groupTag, String memberTag, String subGroupTag) {
        WifiManager wifi = null;
        wifi = (WifiManager) ApplicationContextProvider.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipString = String.format(
                "%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));

        UpdateTagParam updateTagParam = new UpdateTagParam();
        updateTagParam.setLocalIp(ipString);
        updateTagParam.setGroupTag(groupTag);
        updateTagParam.setMemberTag(memberTag);
        updateTagParam.setSubGroupTag(subGroupTag);

        Gson gson = new Gson();
        return gson.toJson(updateTagParam);
    }

    /**
     * Builds a Beam.Push carrying one page entry and the zone "Beam", stamped with the stored
     * HiLearning timestamp instead of the current time. It also replaces the static pageList with
     * that one-entry list.
     */
    public String beamPush(String clientName, String meta, String fileName, String sourceName, String pageMeta) {
        CoreMessageParam msgObj = new CoreMessageParam();
        msgObj.setAction("Beam.Push");
        msgObj.setSender(clientName);
        msgObj.setTimestamp(hiLearningPreferencesUtil.getTimeStamp());
        PayloadParam payloadObj = new PayloadParam();
        payloadObj.setPageID(meta);
        payloadObj.setPageTitle("");
        PageListParam pageListParam = new PageListParam();
        pageListParam.setFileName(fileName);
        pageListParam.setSourceName(sourceName);
        pageList = new ArrayList<>();
        pageList.add(pageListParam);
        payloadObj.setPageList(pageList);
        payloadObj.setPageMeta(pageMeta);
        payloadObj.setZone("Beam");
        msgObj.setPayload(payloadObj);

        Gson gson = new Gson();
        return gson.toJson(msgObj);
    }

    /**
     * Builds a Page.Push with one page entry per map entry, in the map's insertion order, and the
     * zone number as a string, so 2 becomes "2". Like beamPush, it uses the stored timestamp and
     * replaces the static pageList.
     */
    public String pagePush(String clientName, String meta, String title, LinkedHashMap<String, String> sendData, String pageMeta, int zone) {
        CoreMessageParam msgObj = new CoreMessageParam();
        msgObj.setAction("Page.Push");
        msgObj.setSender(clientName);
        msgObj.setTimestamp(hiLearningPreferencesUtil.getTimeStamp());
        PayloadParam payloadObj = new PayloadParam();
        payloadObj.setPageID(meta);
        payloadObj.setPageTitle(title);
        pageList = new ArrayList<>();
        for (Map.Entry<String, String> entry : sendData.entrySet()) {
            PageListParam pageListParam = new PageListParam();
            pageListParam.setFileName(entry.getKey());
            pageListParam.setSourceName(entry.getValue());

            pageList.add(pageListParam);
        }

        payloadObj.setPageList(pageList);
        payloadObj.setPageMeta(pageMeta);
        payloadObj.setZone(String.valueOf(zone));
        msgObj.setPayload(payloadObj);

        Gson gson = new Gson();
        return gson.toJson(msgObj);
    }

    /**
     * Applies a State message. Older states are dropped, and the beam flag sets the compare
     * notice. A question whose id differs from the last one clears the IRS answer type and
     * options, then fills them again only when IRS is on and the question has an answer type.
     */
    private void syncState() {
        if (mCoreMessageParam.getTimestamp() < currentStateTimerStamp) {
            return;
        } else {
            currentStateTimerStamp = mCoreMessageParam.getTimestamp();
        }

        // Reset first so the notice is true only when this state's beam flag is set.
        HiLearningPreferencesUtil.getInstance().setCmpareNotice(false);
        if (mCoreMessageParam.getPayload().getBeamState()) {
            HiLearningPreferencesUtil.getInstance().setCmpareNotice(true);
        }

        boolean timerState = mCoreMessageParam.getPayload().getTimerState();
        if (null != mCoreMessageParam.getPayload().getLockState()) {
            boolean lockState = mCoreMessageParam.getPayload().getLockState();
        }

        // When the question id is the same as before, no change is reported, and the previous
        // answer type and options are kept.
        if (mCoreMessageParam.getPayload().getQuestion() != null
                && currentIRSStateID != mCoreMessageParam.getPayload().getQuestion().getId()) {
            currentIRSStateID = mCoreMessageParam.getPayload().getQuestion().getId();
            HiLearningPreferencesUtil.getInstance().setIrsStateChange(true);
            HiLearningPreferencesUtil.getInstance().setIrsState(false);
            HiLearningPreferencesUtil.getInstance().setAnsType(null);
            HiLearningPreferencesUtil.getInstance().setOptionList(null);

            if (mCoreMessageParam.getPayload().getIrsState()) {
                HiLearningPreferencesUtil.getInstance().setIrsState(true);
                if (mCoreMessageParam.getPayload().getQuestion() != null && mCoreMessageParam.getPayload().getQuestion().getAnstype() != null) {
                    HiLearningPreferencesUtil.getInstance().setAnsType(mCoreMessageParam.getPayload().getQuestion().getAnstype());
                    HiLearningPreferencesUtil.getInstance().setOptionList(mCoreMessageParam.getPayload().getQuestion().getOptionList());
                }
            }
        } else {
            // Also reached when the state carries no question, which leaves currentIRSStateID at
            // its last value.
            HiLearningPreferencesUtil.getInstance().setIrsStateChange(false);
        }
    }

    /**
     * Builds ClientLogout carrying the stored device id and connection id, stamped with the
     * current time.
     */
    public String clientLogout(String clientName) {
        CoreMessageParam msgObj = new CoreMessageParam();
        msgObj.setAction("ClientLogout");
        msgObj.setSender(clientName);
        msgObj.setTimestamp(System.currentTimeMillis());
        PayloadParam payloadObj = new PayloadParam();
        payloadObj.setDeviceID(TeamModelPreference.getInstance().getTeammodelDeviceId());
        payloadObj.setConnectionId(HiLearningPreferencesUtil.getInstance().getConnectionId());
        msgObj.setPayload(payloadObj);

        Gson gson = new Gson();
        return gson.toJson(msgObj);
    }

    /**
     * Sends the stored head image as a MemberPhoto Add command. A null or empty image string is
     * sent unchanged.
     */
    public String ctrlResourceParam(String clientName) {
        String imageHeadBase64String = TeamModelPreference.getInstance().getImageHeadBase64String();
        if (imageHeadBase64String != null && !imageHeadBase64String.isEmpty()) {
            // Strip the data URI prefix, keep only the base64 payload
            String[] result = imageHeadBase64String.split(",");
            // A string that does not split into exactly two parts is sent as "". For example,
            // "prefix,payload" sends "payload", but a string with no comma sends "".
            if (result.length != 2) {
                imageHeadBase64String = "";
            } else {
                imageHeadBase64String = result[1];
            }
        }

        CoreMessageParam msgObj = new CoreMessageParam();
        msgObj.setAction("CtrlResource");
        msgObj.setSender(clientName);
        msgObj.setTimestamp(System.currentTimeMillis());
        PayloadParam payloadObj = new PayloadParam();
        payloadObj.setCmd("Add");
        payloadObj.setTarget("MemberPhoto");
        payloadObj.setResName("");
        payloadObj.setUrl("");
        payloadObj.setMeta(imageHeadBase64String);
        msgObj.setPayload(payloadObj);

        Gson gson = new Gson();
        return gson.toJson(msgObj);
    }

    /**
     * Builds State.Get with a null payload. Gson leaves null fields out of the JSON by default, so
     * no payload key is written.
     */
    public String stateGetParam(String clientName) {
        CoreMessageParam msgObj = new CoreMessageParam();
        msgObj.setAction("State.Get");
        msgObj.setSender(clientName);
        msgObj.setTimestamp(System.currentTimeMillis());
        msgObj.setPayload(null);

        Gson gson = new Gson();
        return gson.toJson(msgObj);
    }

    /**
     * Builds Pong the same way as stateGetParam, carrying only the action, sender and timestamp.
     */
    public String pongParam(String clientName) {
        CoreMessageParam msgObj = new CoreMessageParam();
        msgObj.setAction("Pong");
        msgObj.setSender(clientName);
        msgObj.setTimestamp(System.currentTimeMillis());
        msgObj.setPayload(null);

        Gson gson = new Gson();
        return gson.toJson(msgObj);
    }
}
