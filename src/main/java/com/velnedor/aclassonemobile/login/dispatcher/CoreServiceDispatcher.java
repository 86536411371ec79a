/*
 * Runs the app's sign-in and classroom-join steps against a remote core service and an MQTT
 * broker, and reports each outcome as a string event to one registered CoreServiceEventSubject.
 * registDevice stores server URLs, the station list and the merged broker credentials that
 * joinGroup later depends on. The login entry points (student, third party, post-registration)
 * each end in teamModelStation, which asks IesTokenUtil for tokens on one or more stations and
 * commits one station's data to preferences, the network layer and the database. joinGroup saves
 * broker and topic settings, then starts the MQTT chain: connect, subscribe, announce, member
 * bind. The singleton's registered subject, cancel flag, subscribe flag and reconnect flag are
 * shared by all of these paths, and the MQTT callbacks read them.
 */
package com.velnedor.aclassonemobile.login.dispatcher;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.eventsubject.CoreServiceEventSubject;
import com.velnedor.aclassonemobile.login.library.TeammodelResponseCallback;
import com.velnedor.aclassonemobile.login.library.TeammodelResponseJsonObjectCallback;
import com.velnedor.aclassonemobile.login.library.settingweb.SettingWebInterface;
import com.velnedor.aclassonemobile.login.library.settingweb.SettingWebUtil;
import com.velnedor.aclassonemobile.login.logintools.LoginStudent;
import com.velnedor.aclassonemobile.util.Base64StrToImage;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.EncryptUtil;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.constant.AClassOneConstants;
import com.velnedor.aclassonemobile.util.coreUtil.MqttDispatcher;
import com.velnedor.aclassonemobile.util.coreUtil.MqttEventSubject;
import com.velnedor.aclassonemobile.util.coreUtil.MqttTestDispatcher;
import com.velnedor.aclassonemobile.util.httpmatcher.HttpTextMatcher;
import com.velnedor.aclassonemobile.util.httpmatcher.HttpTextVO;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.aclassonemobile.util.preference.MqttPreferenceUtil;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.commonutils.utils.LocaleHelper;
import com.velnedor.coreservice_new.teammodellibrary.api.account.getquickloginticket.GetQuickLoginTicketCommand;
import com.velnedor.coreservice_new.teammodellibrary.api.account.loginstudent.TeammodelIdStudentLogin;
import com.velnedor.coreservice_new.teammodellibrary.api.account.teammodelidbound.TeammodelIdBoundCommand;
import com.velnedor.coreservice_new.teammodellibrary.api.account.teammodelidbound.gson.TEAMModelIdBoundParamExtraInfoGson;
import com.velnedor.coreservice_new.teammodellibrary.api.account.userinfomanage.UserInfoReadCommand;
import com.velnedor.coreservice_new.teammodellibrary.api.account.userinfomanage.gson.UserInfoReadResultGson;
import com.velnedor.coreservice_new.teammodellibrary.api.message.join.JoinGroupCommand;
import com.velnedor.coreservice_new.teammodellibrary.api.message.join.gson.JoinGroupResultGson;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.RegistCommandUtil;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson.MqttConnectInfoGson;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson.ResultIESGson;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson.ResultStationGson;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.callback.CommonCallback;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.gson.CommonResponseGson;
import com.velnedor.iesClient.metadata.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MqttEventSubject<String> so MqttDispatcher and MqttTestDispatcher can pass their
 * success events and errors back into this class, which then drives the next step or forwards the
 * result to the registered subject.
 */
public class CoreServiceDispatcher implements MqttEventSubject<String> {
    /**
     * Compared with LocaleHelper.getLocaleCode() in checkDefaultApiServerUrl. Only API_SERVER_CN
     * is tested there, so any other code, including API_SERVER_GLOBAL, selects the global server.
     */
    public final static int API_SERVER_GLOBAL = 1;
    public final static int API_SERVER_CN = 2;
    /**
     * Created on the first getInstance call and reused afterwards, so the flags and subject below
     * persist across login attempts.
     */
    private static CoreServiceDispatcher instance;
    /**
     * Set through setUIDialogCancel and cleared by joinGroup. While it is true, the next MQTT
     * success event is dropped and the flag is reset, and JoinGroupCallback skips connecting.
     */
    private boolean isUIDialogCancel = false;
    /**
     * Only one listener is held at a time. registSubject replaces it, so only the most recent
     * caller receives events. Most sends below check it for null first.
     */
    private CoreServiceEventSubject<String> subject;
    private MqttPreferenceUtil mqttPreferenceUtil = MqttPreferenceUtil.getInstance();
    /**
     * Becomes true on MQTT_SUBSCRIBE_SUCCESS and gates the member-bind request on Announce.
     * Nothing in this class sets it back to false.
     */
    private boolean isSubscribeSuccess = false;
    /**
     * Set to true only when JoinGroupCallback finds an existing connection and sends a client
     * logout. The next MQTT_ERROR_CONNECTION_LOST consumes it and triggers exactly one
     * mqttConnect.
     */
    private boolean mqttNeedNewConnectAfterDisconnect = false;

    /**
     * The instance is created lazily on the first call, and every later call returns that same
     * object.
     */
    public static CoreServiceDispatcher getInstance() {
        if (null == instance) {
            instance = new CoreServiceDispatcher();
        }
        return instance;
    }

    /**
     * mqttDisconnect runs before the flag is stored, so the connection is dropped even when false
     * is passed.
     */
    public void setUIDialogCancel(boolean isUIDialogCancel) {
        MqttDispatcher.getInstance().mqttDisconnect();
        this.isUIDialogCancel = isUIDialogCancel;
    }

    /**
     * Replaces any earlier subject. Events from calls already in flight go to the new subject.
     */
    public void registSubject(CoreServiceEventSubject<String> serviceEventSubject) {
        subject = serviceEventSubject;
    }

    /**
     * Moves the MQTT handshake forward as a chain in which each success event triggers the next
     * MqttDispatcher call: MQTT_CONNECT_SUCCESS leads to subscribe, MQTT_SUBSCRIBE_SUCCESS to
     * getAnnounce, and Announce to mqttMemberbind. BindingSuccess or BindingFail then ends the
     * chain at the subject. When the cancel flag is set, only the current event is dropped and the
     * flag is reset, so the chain stops at that point. Event strings that are not listed here
     * produce no action.
     */
    @Override
    public void onMqttDispatchSuccessful(String event) {
        if(isUIDialogCancel){
            isUIDialogCancel = false;
            return;
        }

        switch (event) {
            case "MQTT_CONNECT_SUCCESS":
                MqttDispatcher.getInstance().mqttSubscribe();
                break;
            case "MQTT_SUBSCRIBE_SUCCESS":
                isSubscribeSuccess = true;
                // The flag is set before getAnnounce runs, so any Announce that arrives as a
                // result passes the check below.
                MqttDispatcher.getInstance().getAnnounce();
                break;
            case "Announce":
                // An Announce that arrives before any subscribe success is ignored, so member
                // binding is never requested on an unsubscribed connection.
                if(isSubscribeSuccess){
                    MqttDispatcher.getInstance().mqttMemberbind();
                }
                break;
            // MemberBinding and MQTT_DISCONNECT_SUCCESS are accepted without action, so they never
            // reach the subject.
            case "MemberBinding":
                break;
            case "BindingSuccess":
                if (null != subject) subject.onCoreServiceDispatchSuccessful("BindingSuccess");
                break;
            case "BindingFail":
                // The HiLearning login flag and the stored password are cleared before the error
                // is forwarded, so the subject already sees the cleared state when it handles
                // BindingFail.
                HiLearningPreferencesUtil.getInstance().setLoginHiLearning(false);
                HiLearningPreferencesUtil.getInstance().clearUserPassword();
                if (null != subject) subject.onCoreServiceDispatchError("BindingFail");
                break;
            case "ClientLogout":
                // This disconnect follows JoinGroupCallback's sendClientLogout. A reconnect
                // happens only if onMqttDispatchError later receives MQTT_ERROR_CONNECTION_LOST
                // while mqttNeedNewConnectAfterDisconnect is set.
                MqttDispatcher.getInstance().mqttDisconnect();
                break;
            case "MQTT_DISCONNECT_SUCCESS":
                break;
            case "registDiviceSuccess":
                // Relays the success of the broker test that registDevice starts on its own
                // thread. MqttTestDispatcher delivers it because it was registered with this
                // object as its subject.
                subject.onCoreServiceDispatchSuccessful("registDiviceSuccess");
                break;
        }
    }

    /**
     * Acts on the exception message only. A null exception, a null message or an empty message is
     * ignored, and so is any message not listed in the switch.
     */
    @Override
    public void onMqttDispatchError(Exception exception) {

        if (exception != null && exception.getMessage() != null && !exception.getMessage().isEmpty()) {
            switch (exception.getMessage()) {
                case "MQTT_ERROR_CONNECTION_LOST":
                    // The flag is cleared before reconnecting, so a second connection loss after
                    // this one does not trigger another connect.
                    if (mqttNeedNewConnectAfterDisconnect) {
                        mqttNeedNewConnectAfterDisconnect = false;
                        MqttDispatcher.getInstance().mqttConnect();
                    }
                    break;
                // Connect and subscribe failures are forwarded under their own message text, so
                // the subject can tell which MQTT step failed.
                case "MQTT_CONNECT_FAILED":
                    if (null != subject) subject.onCoreServiceDispatchError("MQTT_CONNECT_FAILED");
                    break;
                case "MQTT_SUBSCRIBE_FAILED":
                    if (null != subject)
                        subject.onCoreServiceDispatchError("MQTT_SUBSCRIBE_FAILED");
                    break;
            }
        }
    }

    /**
     * Registers the device through RegistCommandUtil, then stores the device token, the server
     * URLs, the IES station URLs and the merged broker list. The callback ends either with a
     * broker test connection or with an immediate registDiviceSuccess.
     */
    public void registDevice(@NonNull Context context) {
        LogHelper.debugLog("CoreServiceDispatcher", "registDevice: " + TeamModelPreference.getInstance().getTeammodelServerUrlApi());
        TeammodelRequestConfig requestConfig = TeammodelRequestConfig.getInstance();
        RegistCommandUtil.getInstance().executeRegistDevice(context, requestConfig, new RegistCommandUtil.RegistCallback() {
            @Override
            public void callback(String deviceToken, String apiServerUrlResult, String accountServerUrlResult, String sokratesServerUrlResult, ResultIESGson iesGson, List<MqttConnectInfoGson.ConnectInfoBean> connectInfo, List<ResultStationGson> resultStationGson) {
                String apiServerUrl = apiServerUrlResult;
                String accountServerUrl = accountServerUrlResult;
                String sokratesServerUrl = sokratesServerUrlResult;
                LogHelper.debugLog("CoreServiceDispatcher", "registDevice callback");
                // When the stored server code equals a station's name, that station's api, account
                // and sokrates URLs replace the ones returned. The loop has no break, so the last
                // matching station wins. Example: code "china" with stations [global, china]
                // stores china's three URLs. With no match, or no stored code, the returned URLs
                // are kept.
                if (null != resultStationGson && resultStationGson.size() > 0) {
                    for (ResultStationGson station: resultStationGson) {
                        if (null != TeamModelPreference.getInstance().getTeammodelServerCode() && TeamModelPreference.getInstance().getTeammodelServerCode().equals(station.getName())) {
                            apiServerUrl = station.getApi();
                            accountServerUrl = station.getAccount();
                            sokratesServerUrl = station.getSokrates();
                        }
                    }
                }
                LogHelper.debugLog("CoreServiceDispatcher", "    - apiServerUrlResult" + apiServerUrl);
                LogHelper.debugLog("CoreServiceDispatcher", "    - accountServerUrlResult" + accountServerUrl);
                LogHelper.debugLog("CoreServiceDispatcher", "    - sokratesServerUrlResult" + sokratesServerUrl);
                // These URLs are read again elsewhere in this class. For example, the account URL
                // feeds showSettingWeb and the server list feeds switchApiServer.
                TeamModelPreference.getInstance().setTeammodelDeviceToken(deviceToken);
                TeamModelPreference.getInstance().setTeammodelServerUrlApi(apiServerUrl);
                TeamModelPreference.getInstance().setTeammodelServerUrlAccount(accountServerUrl);
                TeamModelPreference.getInstance().setTeammodelServerUrlSokrates(sokratesServerUrl);
                TeamModelPreference.getInstance().setTeammodelServerList(resultStationGson);
                // The three IES station URLs become teamModelStation's default station list and
                // checkCurrentStation's fallback order.
                PreferenceProvider.getInstance().setIesTaiwanStation(iesGson.getTw());
                PreferenceProvider.getInstance().setIesChinaStation(iesGson.getCn());
                PreferenceProvider.getInstance().setIesInternalStation(iesGson.getEn());
                // The copy starts empty, so a null or empty stored list still merges cleanly with
                // the new entries.
                ArrayList<MqttConnectInfoGson.ConnectInfoBean> prefsMqttConnectInfoGsonList = new ArrayList<>();
                if (HiLearningPreferencesUtil.getInstance().getMqttConnectInfoList() != null && HiLearningPreferencesUtil.getInstance().getMqttConnectInfoList().size() > 0) {
                    prefsMqttConnectInfoGsonList = new ArrayList<>(HiLearningPreferencesUtil.getInstance().getMqttConnectInfoList());
                }

                // Merge stored and newly received broker infos, keyed by broker host name
                Map<String, MqttConnectInfoGson.ConnectInfoBean> combinedMqttConnectInfoMap = new HashMap<>();
                // Stored entries are added first and received ones second, so a received entry
                // replaces a stored one with the same broker host. Example: stored {a: old, b}
                // plus received {a: new} gives {a: new, b}. Entries whose hosts differ are all
                // kept.
                for (MqttConnectInfoGson.ConnectInfoBean connectInfoBean : prefsMqttConnectInfoGsonList) {
                    combinedMqttConnectInfoMap.put(connectInfoBean.getBrokerHostName(), connectInfoBean);
                }

                if (null != connectInfo && connectInfo.size() > 0) {
                    for (MqttConnectInfoGson.ConnectInfoBean connectInfoBean : connectInfo) {
                        combinedMqttConnectInfoMap.put(connectInfoBean.getBrokerHostName(), connectInfoBean);
                    }
                }

                List<MqttConnectInfoGson.ConnectInfoBean> combinedMqttConnectInfoList = new ArrayList<>();

                // The rebuilt list follows HashMap key order, not the order in which entries were
                // stored or received.
                for(String key: combinedMqttConnectInfoMap.keySet()){
                    combinedMqttConnectInfoList.add(combinedMqttConnectInfoMap.get(key));
                }

                // JoinGroupCallback later searches this persisted list for the broker host named
                // in the join response. If the host is not here, the join fails with code 2.
                HiLearningPreferencesUtil.getInstance().setMqttConnectInfoList(combinedMqttConnectInfoList);

                // When brokers were received, a new thread tests them with this object as the test
                // dispatcher's subject, and success arrives later as registDiviceSuccess through
                // onMqttDispatchSuccessful. When none were received, success is reported at once.
                if(connectInfo != null && connectInfo.size()>=1){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MqttTestDispatcher.getInstance().registSubject(CoreServiceDispatcher.this);
                            MqttTestDispatcher.getInstance().mqttTestConnect(connectInfo);
                        }
                    }).start();
                } else {
                    subject.onCoreServiceDispatchSuccessful("registDiviceSuccess");
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // Only error codes 2 and 4 reach the subject as registDeviceFailed. Any other code
                // produces no event.
                if (errorCode == 2 || errorCode == 4) {
                    if (null != subject) {
                        subject.onCoreServiceDispatchError("registDeviceFailed");
                    }
                }
            }
        });
    }

    /**
     * Clears the cancel flag first so that a cancel from an earlier attempt cannot suppress this
     * join. The group number and device token come from HiLearningPreferencesUtil, while the other
     * commands in this class take the device token from TeamModelPreference.
     */
    public void joinGroup(Context context) {
        this.isUIDialogCancel = false;
        TeammodelRequestConfig requestConfig = TeammodelRequestConfig.getInstance();
        JoinGroupCallback callback = new JoinGroupCallback(context);
        String hitachGroupNum = HiLearningPreferencesUtil.getInstance().getHiteachGroupNum();
        JoinGroupCommand groupCommand = new JoinGroupCommand(context, requestConfig, callback, hitachGroupNum);
        groupCommand.setDeviceToken(HiLearningPreferencesUtil.getInstance().getTeammodelDeviceToken());
        groupCommand.execute();
    }

    /**
     * Opens the settings web view with the account token, the device token and the account server
     * URL. A completed sync is reported as an empty success event, and no error path is defined
     * here.
     */
    public void showSettingWeb(@NonNull Context context) {
        SettingWebUtil.getInstance().showSettingWeb(context,
                TeamModelPreference.getInstance().getTeammodelAccountToken(),
                TeamModelPreference.getInstance().getTeammodelDeviceToken(),
                TeamModelPreference.getInstance().getTeammodelServerUrlAccount(),
                new SettingWebInterface() {
                    @Override
                    public void onSettingSyncSuccess() {
                        if (null != subject) {
                            subject.onCoreServiceDispatchSuccessful("");
                        }
                    }
                });
    }

    /**
     * Requests a quick-login ticket using the account and device tokens. A non-empty ticket is
     * passed as the success event's payload. An empty ticket or a response without the key goes
     * through onFailed, which reports a null error.
     */
    public void getQuickLoginTicket(@NonNull Context context) {
        TeammodelResponseJsonObjectCallback callback = new TeammodelResponseJsonObjectCallback(context) {
            @Override
            public void onCallback(JSONObject jsonObject) {
                try {
                    // get returns an Object, so this comparison is true only when the value is
                    // exactly the empty string. A missing key throws JSONException instead, which
                    // the catch block handles.
                    if ("".equals(jsonObject.get("ticket"))) {
                        onFailed(0, null);
                    } else {
                        subject.onCoreServiceDispatchSuccessful(jsonObject.getString("ticket"));
                    }
                } catch (JSONException e) {
                    onFailed(0, "error");
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                subject.onCoreServiceDispatchError(null);
            }
        };
        GetQuickLoginTicketCommand command = new GetQuickLoginTicketCommand(context,
                TeammodelRequestConfig.getInstance(),
                callback,
                TeamModelPreference.getInstance().getTeammodelAccountToken());
        command.setDeviceToken(TeamModelPreference.getInstance().getTeammodelDeviceToken());
        command.execute();
    }

    /**
     * Reads the signed-in account's profile, stores the account fields and the base64 picture, and
     * rewrites the head image file. The subject gets an empty success event, or a null error for
     * failures other than code 2.
     */
    public void loadUserInfo(@NonNull Context context) {
        LogHelper.debugLog("CoreServiceDispatcher", "loadUserInfo");
        CommonCallback callback = new CommonCallback<CommonResponseGson<UserInfoReadResultGson>>() {
            @Override
            public void onReceiveResult(CommonResponseGson<UserInfoReadResultGson> gson) {
                LogHelper.debugLog("CoreServiceDispatcher", "    - callback: " + gson.getResult().getId());
                TeamModelPreference.getInstance().updateTeammodelIdAccountInfo(gson.getResult());
                TeamModelPreference.getInstance().setImageHeadBase64String(gson.getResult().getProfilePicture());

                // The image path is DEFAULT_USER_PATH + loginSideId + "_" + memberID. Example:
                // side id "s1" with member 42 gives the folder DEFAULT_USER_PATH + "s1_42" and the
                // file HeadImage.jpg. The old file is deleted first, so a profile without a
                // picture leaves no earlier image behind.
                File file = new File(AClassOneConstants.DEFAULT_USER_PATH + PreferenceProvider.getInstance().getLoginSideId() + "_" + PreferenceProvider.getInstance().getMemberID(), "HeadImage.jpg");
                if (file.exists()) {
                    file.delete();
                }

                // The image is decoded only for a non-null, non-empty picture string.
                if (null != gson.getResult().getProfilePicture() && !gson.getResult().getProfilePicture().equals("")) {
                    Base64StrToImage.getInstance().parse(
                            gson.getResult().getProfilePicture(),
                            AClassOneConstants.DEFAULT_USER_PATH + PreferenceProvider.getInstance().getLoginSideId() + "_" + PreferenceProvider.getInstance().getMemberID(),
                            "HeadImage.jpg");
                }

                if (null != subject) {
                    subject.onCoreServiceDispatchSuccessful("");
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                LogHelper.debugLog("CoreServiceDispatcher", "    - fail: " + errorCode);
                // Code 2 is reported as an empty success so the caller's flow can continue without
                // user info. Every other code is reported as a null error.
                if(errorCode == 2){
                    if (null != subject) {
                        subject.onCoreServiceDispatchSuccessful("");
                    }
                } else {
                    if (null != subject) {
                        subject.onCoreServiceDispatchError(null);
                    }
                }
            }

            // Stores a refreshed device token so that later commands, which read it from
            // TeamModelPreference, use the new value.
            @Override
            public void onCompleteRefreshDeviceToken(String deviceToken) {
                LogHelper.debugLog("CoreServiceDispatcher", "    - onCompleteRefreshDeviceToken");
                TeamModelPreference.getInstance().setTeammodelDeviceToken(deviceToken);
            }

            // On an unauthorised response, all TeamModelPreference data is cleared and the loading
            // dialog is closed. No event is sent to the subject from this handler.
            @Override
            public Runnable getOnUnAuthedHandler() {
                return new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.debugLog("CoreServiceDispatcher", "    - getOnUnAuthedHandler");
                        TeamModelPreference.getInstance().clear();
                        LoadingDialogHelper.getInstance().closeDialog();
                    }
                };
            }
        };

        UserInfoReadCommand readCommand = new UserInfoReadCommand(context,
                TeammodelRequestConfig.getInstance(), callback,
                TeamModelPreference.getInstance().getTeammodelAccountToken()
        );
        readCommand.setDeviceToken(TeamModelPreference.getInstance().getTeammodelDeviceToken());
        readCommand.execute();
    }

    /**
     * Sends no request; it only emits an empty success event to the current subject.
     */
    public void sendMessage() {
        if (null != subject) {
            subject.onCoreServiceDispatchSuccessful("");
        }
    }

    /**
     * A null or empty login ID or password ends with a null error before any request is made.
     * Otherwise the password goes through parseString2SHA256Str twice, with the inner result fed
     * to the outer call, and the result is sent with the login ID.
     */
    public void loginStudentFlow(@NonNull Context context, String loginID, String password, @NonNull String provider) {
        if (null == loginID || loginID.equals("")) {
            if (null != subject) {
                subject.onCoreServiceDispatchError(null);
            }
        } else if (null == password || password.equals("")) {
            if (null != subject) {
                subject.onCoreServiceDispatchError(null);
            }
        } else {
            String encryptedPassword = EncryptUtil.getInstance()
                    .parseString2SHA256Str(EncryptUtil.getInstance()
                            .parseString2SHA256Str(password));
            TeammodelResponseJsonObjectCallback callback = new TeammodelResponseJsonObjectCallback(context) {
                @Override
                public void onCallback(JSONObject jsonObject) {
                    if (null == jsonObject) {
                        if (null != subject) {
                            subject.onCoreServiceDispatchError(null);
                        }
                    } else {
                        // The response is mapped into LoginStudent by Gson. The student's name
                        // fills both name arguments of updateTeammodelIdAccountInfo.
                        LoginStudent student = new Gson().fromJson(jsonObject.toString(), LoginStudent.class);
                        String tmid = student.getId();
                        TeamModelPreference.getInstance().updateTeammodelIdAccountInfo(tmid, student.getIdToken(), student.getName(), student.getName(), student.getEmail());
                        TeamModelPreference.getInstance().setImageHeadBase64String(student.getProfilePicture());
                        // The password passed on here is the one the caller entered, not the
                        // hashed value, and the station URL is null, so all three stored IES
                        // stations are queried.
                        teamModelStation(context, tmid, loginID, password, null, provider);
                    }
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    if (null != subject) {
                        subject.onCoreServiceDispatchError(null);
                    }
                }
            };
            TeammodelIdStudentLogin studentLogin = new TeammodelIdStudentLogin(context, TeammodelRequestConfig.getInstance(), callback);
            studentLogin.setParam(loginID, encryptedPassword);
            studentLogin.setDeviceToken(TeamModelPreference.getInstance().getTeammodelDeviceToken());
            studentLogin.execute();
        }
    }

    /**
     * Uses automatic station choice (assignStartion false), so the station is chosen by
     * checkCurrentStation.
     */
    public void teamModelStation(@NonNull Context context, String tmid, @NonNull String userName, String password, String currentStationStringUrl, String provider){
        teamModelStation(context, tmid, userName, password, currentStationStringUrl, provider, false);
    }

    /**
     * Queries either the single given station URL or, when it is null or empty, the Taiwan, China
     * and international stations stored by registDevice. The listener is set before the request
     * starts, so the callbacks below collect this call's results. When assignStartion is true, the
     * station stored as current is committed instead of one picked by locale.
     */
    public void teamModelStation(@NonNull Context context, String tmid, @NonNull String userName, String password, String currentStationStringUrl, String provider, boolean assignStartion) {
        LogHelper.debugLog("CoreServiceDispatcher", "teamModelStation - assignStationFlag: " + assignStartion);
        List<String> stationList = new ArrayList<>();
        if (null != currentStationStringUrl && !currentStationStringUrl.equals("")) {
            stationList.add(currentStationStringUrl);
        } else {
            stationList.add(PreferenceProvider.getInstance().getIesTaiwanStation());
            stationList.add(PreferenceProvider.getInstance().getIesChinaStation());
            stationList.add(PreferenceProvider.getInstance().getIesInternalStation());
        }

        IesTokenUtil.getInstance().setListener(new IesTokenUtilCallback() {
            // Maps each reporting station URL to its login data under the fixed keys below. The
            // member ID is kept as a string and parsed back in complete.
            Map<String, Map<String, String>> resultMap = new HashMap<>();
            final String RESULT_DATA_MAP_KEY_JWTTOKEN = "JWTTOKEN";
            final String RESULT_DATA_MAP_KEY_LOGINID = "LOGINID";
            final String RESULT_DATA_MAP_KEY_PASSWORD = "PASSWORD";
            final String RESULT_DATA_MAP_KEY_MEMBERID = "MEMBERID";
            final String RESULT_DATA_MAP_KEY_MEMBERNAME = "MEMBERNAME";
            final String RESULT_DATA_MAP_KEY_TMID = "TMID";
            final String RESULT_DATA_MAP_KEY_PROVIDER = "PROVIDER";

            // An empty resultMap means no station returned member data. In that case only the
            // tmid, the provider and member ID 0 are stored. Otherwise one station is committed.
            // Both branches report a null success, including when no station could be chosen and
            // nothing was committed.
            @Override
            public void onStationTakeAllSuccess() {
                LogHelper.debugLog("CoreServiceDispatcher", "    - onStationTakeAllSuccess");
                if (resultMap.isEmpty()) {
                    TeamModelPreference.getInstance().setTeammodelId(tmid);
                    TeamModelPreference.getInstance().setTeammodelAccountId(tmid);
                    PreferenceProvider.getInstance().setLoginType(provider);
                    PreferenceProvider.getInstance().setMemberID(0);
                    if (null != subject) {
                        subject.onCoreServiceDispatchSuccessful(null);
                    }
                } else {
                    if (!assignStartion) {
                        // With automatic choice, a null result skips complete. With an assigned
                        // station, the stored current station is passed through, and complete
                        // ignores it if it is not in resultMap.
                        String stationUrl = checkCurrentStation();
                        LogHelper.debugLog("CoreServiceDispatcher", "    - onStationTakeAllSuccess complete: " + stationUrl);
                        if (null != stationUrl) {
                            complete(stationUrl);
                        }
                    } else {
                        LogHelper.debugLog("CoreServiceDispatcher", "    - onStationTakeAllSuccess complete: " + PreferenceProvider.getInstance().getCurrentStation());
                        complete(PreferenceProvider.getInstance().getCurrentStation());
                    }

                    if (null != subject) {
                        subject.onCoreServiceDispatchSuccessful(null);
                    }
                }
            }

            @Override
            public void onStationTakeFailed() {
                if (null != subject) {
                    subject.onCoreServiceDispatchError(null);
                }
            }

            // A second report for the same station replaces the first. setStation is called on
            // each report, so it ends up holding the last station reported.
            @Override
            public void onStationTakeInformation(String station, String jwtToken, String loginID, String password, int memberID, String memberName, String tmid, String provider) {
                LogHelper.debugLog("CoreServiceDispatcher", "    - onStationTakeInformation: " + station);
                Map<String, String> map = new HashMap<>();
                map.put(RESULT_DATA_MAP_KEY_JWTTOKEN, jwtToken);
                map.put(RESULT_DATA_MAP_KEY_LOGINID, loginID);
                map.put(RESULT_DATA_MAP_KEY_PASSWORD, password);
                map.put(RESULT_DATA_MAP_KEY_MEMBERID, String.valueOf(memberID));
                map.put(RESULT_DATA_MAP_KEY_MEMBERNAME, memberName);
                map.put(RESULT_DATA_MAP_KEY_TMID, tmid);
                map.put(RESULT_DATA_MAP_KEY_PROVIDER, provider);
                resultMap.put(station, map);
                PreferenceProvider.getInstance().setStation(station);
            }

            // Picks the requested station if available, otherwise falls back by device country
            private String checkCurrentStation() {
                // A requested station wins only if it actually returned data. Otherwise the choice
                // falls back to an order based on the device country.
                if (null != currentStationStringUrl && !currentStationStringUrl.equals("") && resultMap.containsKey(currentStationStringUrl)) {
                    return currentStationStringUrl;
                }

                // HK and TW prefer Taiwan, then China, then international. CN prefers China, then
                // Taiwan, then international. Any other country prefers international, then
                // Taiwan, then China. Example: country "US" with results from Taiwan and China
                // picks Taiwan.
                if (Locale.getDefault().getCountry().equals("HK") || Locale.getDefault().getCountry().equals("TW")) {
                    if (resultMap.containsKey(PreferenceProvider.getInstance().getIesTaiwanStation())) {
                        return PreferenceProvider.getInstance().getIesTaiwanStation();
                    } else if (resultMap.containsKey(PreferenceProvider.getInstance().getIesChinaStation())) {
                        return PreferenceProvider.getInstance().getIesChinaStation();
                    } else if (resultMap.containsKey(PreferenceProvider.getInstance().getIesInternalStation())) {
                        return PreferenceProvider.getInstance().getIesInternalStation();
                    }
                }

                if (Locale.getDefault().getCountry().equals("CN")) {
                    if (resultMap.containsKey(PreferenceProvider.getInstance().getIesChinaStation())) {
                        return PreferenceProvider.getInstance().getIesChinaStation();
                    } else if (resultMap.containsKey(PreferenceProvider.getInstance().getIesTaiwanStation())) {
                        return PreferenceProvider.getInstance().getIesTaiwanStation();
                    } else if (resultMap.containsKey(PreferenceProvider.getInstance().getIesInternalStation())) {
                        return PreferenceProvider.getInstance().getIesInternalStation();
                    }
                }

                if (resultMap.containsKey(PreferenceProvider.getInstance().getIesInternalStation())) {
                    return PreferenceProvider.getInstance().getIesInternalStation();
                } else if (resultMap.containsKey(PreferenceProvider.getInstance().getIesTaiwanStation())) {
                    return PreferenceProvider.getInstance().getIesTaiwanStation();
                } else if (resultMap.containsKey(PreferenceProvider.getInstance().getIesChinaStation())) {
                    return PreferenceProvider.getInstance().getIesChinaStation();
                }
                // Returned only when resultMap holds none of the three stored stations. The caller
                // then skips complete.
                return null;
            }

            // Commits one station's data. The containsKey guard makes any unknown or null station
            // a no-op, so nothing below runs without stored data.
            private void complete(String station) {
                if (null != resultMap && !resultMap.isEmpty() && resultMap.containsKey(station)) {
                    Map<String, String> map = resultMap.get(station);
                    String jwtToken = map.get(RESULT_DATA_MAP_KEY_JWTTOKEN);
                    String loginID = map.get(RESULT_DATA_MAP_KEY_LOGINID);
                    String password = map.get(RESULT_DATA_MAP_KEY_PASSWORD);
                    String memberIDStr = map.get(RESULT_DATA_MAP_KEY_MEMBERID);
                    String memberName = map.get(RESULT_DATA_MAP_KEY_MEMBERNAME);
                    String tmid = map.get(RESULT_DATA_MAP_KEY_TMID);
                    String provider = map.get(RESULT_DATA_MAP_KEY_PROVIDER);

                    // The string was built with String.valueOf(int), so it always parses back.
                    // Example: 42 was stored as "42" and parses to 42.
                    int memberID = Integer.valueOf(memberIDStr);
                    // The station URL is split into protocol, address and port. The same three
                    // values configure NetworkProvider and are saved as the server settings below,
                    // so both stay in step.
                    HttpTextVO httpTextVO = HttpTextMatcher.getInstance().cut(station);
                    NetworkProvider.getInstance().setConnectionConfig(httpTextVO.getProtocol(), httpTextVO.getAddress(), httpTextVO.getPort());
                    // Auth info is keyed by login ID. The entry is added and saved before being
                    // made current, so setCurrentUserAuthInfo refers to an entry that already
                    // exists.
                    NetworkProvider.getInstance().getUserAuthInfoSynchronizer().addUserAuthInfo(loginID, password, memberID);
                    NetworkProvider.getInstance().getUserAuthInfoSynchronizer().saveAllUserAuthInfo();
                    NetworkProvider.getInstance().getUserAuthInfoSynchronizer().setCurrentUserAuthInfo(loginID);
                    PreferenceProvider.getInstance().setLoginToken(jwtToken);
                    PreferenceProvider.getInstance().setLoginId(loginID);
                    PreferenceProvider.getInstance().setMemberID(memberID);
                    PreferenceProvider.getInstance().setLoginPassword(password);
                    PreferenceProvider.getInstance().setServerProtocol(httpTextVO.getProtocol());
                    PreferenceProvider.getInstance().setServerAddress(httpTextVO.getAddress());
                    PreferenceProvider.getInstance().setServerPort(httpTextVO.getPort());
                    PreferenceProvider.getInstance().setCurrentStation(station);

                    TeamModelPreference.getInstance().setTeammodelId(tmid);
                    TeamModelPreference.getInstance().setTeammodelAccountId(tmid);
                    PreferenceProvider.getInstance().setLoginType(provider);

                    // A UserInfo with login ID, member ID and real name is passed to the user
                    // DAO's loadBulkData with false, before the data folders are created and the
                    // database is initialised.
                    UserInfo userInfo = new UserInfo();
                    userInfo.setLoginID(loginID);
                    userInfo.setMemberID(memberID);
                    userInfo.setRealName(memberName);
                    DatabaseProvider.getInstance().getUserDAO().loadBulkData(userInfo, false);

                    // Creates the per-user data folders for quizzes, notes, exercises, reports,
                    // OMR, test items and remedy.
                    FileUtils.createFolder(PreferenceProvider.getInstance().getOnlineQuizPath());
                    FileUtils.createFolder(PreferenceProvider.getInstance().getOnlineQuizAttachPath());
                    FileUtils.createFolder(PreferenceProvider.getInstance().getNotePath());
                    FileUtils.createFolder(PreferenceProvider.getInstance().getExerciseAttachPath());
                    FileUtils.createFolder(PreferenceProvider.getInstance().getReportPath());
                    FileUtils.createFolder(PreferenceProvider.getInstance().getOMRPath());
                    FileUtils.createFolder(PreferenceProvider.getInstance().getTestItemPath());
                    FileUtils.createFolder(PreferenceProvider.getInstance().getTestItemPath());
                    FileUtils.createFolder(PreferenceProvider.getInstance().getRemedyPath());

                    // Initialize DB
                    DatabaseProvider.getInstance(true);
                }
            }
        });

        // The account and device tokens are read at call time and sent with every station in the
        // list, along with the provider.
        IesTokenUtil.getInstance().getIESTokenForStationList(
                context,
                tmid,
                userName,
                password,
                stationList,
                TeammodelRequestConfig.getInstance(),
                TeamModelPreference.getInstance().getTeammodelAccountToken(),
                TeamModelPreference.getInstance().getTeammodelDeviceToken(),
                provider
        );
    }

    /**
     * A missing client ID or ID token is reported as an empty-string error, not null. Otherwise
     * the bind command runs in "login" mode with an empty extra-info object.
     */
    public void thirdPartyLogin(Context context, String clientID, String idToken, String secretKey, String lmsType) {
        if (null == clientID || clientID.equals("") || null == idToken || idToken.equals("")) {
            if (null != subject) {
                subject.onCoreServiceDispatchError("");
            }
        } else {
            TeammodelResponseJsonObjectCallback callback = new TeammodelResponseJsonObjectCallback(context) {
                @Override
                public void onFailed(int errorCode, String message) {
                    if (null != subject) {
                        subject.onCoreServiceDispatchError(null);
                    }
                }

                @Override
                public void onCallback(JSONObject jsonObject) {
                    try {
                        // Status "0" means the account is bound. Its virtual ID, token, name and
                        // email are stored, and the station lookup runs with an empty password and
                        // lmsType as the provider. Status "1" returns a redirection URL. Any other
                        // status closes the dialog, shows a toast and reports NotTeacher.
                        String loginState = jsonObject.getString("status");

                        if ("0".equals(loginState)) {
                            String idToken = jsonObject.getString("idToken");
                            String nickName = jsonObject.getString("name");
                            String teamModelIDVirtualId = jsonObject.getString("virtualId");
                            String email = jsonObject.getString("email");

                            TeamModelPreference.getInstance().updateTeammodelIdAccountInfo(teamModelIDVirtualId, idToken, nickName, nickName, email);
                            teamModelStation(context, teamModelIDVirtualId, nickName, "", null, lmsType);
                        } else if ("1".equals(loginState)) {
                            // The callback parameter is joined with "&", so it extends a query
                            // string already on redirectionUrl. The full URL is returned as the
                            // success payload.
                            String redirectURL = jsonObject.getString("redirectionUrl") + "&callback=aclassonemobile://tmid.bind";
                            if (null != subject) {
                                subject.onCoreServiceDispatchSuccessful(redirectURL);
                            }
                        } else {
                            LoadingDialogHelper.getInstance().closeDialog();
                            Toast.makeText(context, context.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
                            if (null != subject) {
                                subject.onCoreServiceDispatchError("Response JsonObject Callback NotTeacher");
                            }
                        }
                    } catch (JSONException e) {
                        if (null != subject) {
                            subject.onCoreServiceDispatchError("Response JsonObject Callback Failed");
                        }
                        e.printStackTrace();
                    }
                }
            };

            // The extra-info object is sent with its default values. setParam takes lmsType,
            // clientID, idToken, secretKey and the mode, in that order.
            TEAMModelIdBoundParamExtraInfoGson extraInfo = new TEAMModelIdBoundParamExtraInfoGson();
            TeammodelIdBoundCommand command = new TeammodelIdBoundCommand(context,
                    TeammodelRequestConfig.getInstance(),
                    callback);
            command.setParam(lmsType, clientID, idToken, secretKey, "login", extraInfo);
            command.setDeviceToken(TeamModelPreference.getInstance().getTeammodelDeviceToken());
            command.execute();
        }
    }

    /**
     * Reads the profile of the account just registered, stores it, and continues to
     * teamModelStation using the profile's id and name, an empty password and all stored stations.
     */
    public void teamModelIDCallBackRegistComplete(Context context, String provider, String userName) {
        CommonCallback callback = new CommonCallback<CommonResponseGson<UserInfoReadResultGson>>() {
            @Override
            public void onReceiveResult(CommonResponseGson<UserInfoReadResultGson> gson) {
                TeamModelPreference.getInstance().updateTeammodelIdAccountInfo(gson.getResult());
                // The picture is saved and decoded whenever it is non-null. Unlike loadUserInfo,
                // no existing head image is deleted here.
                if (null != gson.getResult().getProfilePicture()) {
                    TeamModelPreference.getInstance().setImageHeadBase64String(gson.getResult().getProfilePicture());
                    Base64StrToImage.getInstance().parse(
                            gson.getResult().getProfilePicture(),
                            AClassOneConstants.DEFAULT_USER_PATH + PreferenceProvider.getInstance().getLoginSideId() + "_" + PreferenceProvider.getInstance().getMemberID(),
                            "HeadImage.jpg");
                }
                teamModelStation(context, gson.getResult().getId(), gson.getResult().getName(), "", null, provider);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // Code 2 is reported as an empty success without running the station lookup. Any
                // other code is reported as a null error.
                if (errorCode == 2) {
                    if (null != subject) {
                        subject.onCoreServiceDispatchSuccessful("");
                    }
                } else {
                    if (null != subject) {
                        subject.onCoreServiceDispatchError(null);
                    }
                }
            }

            @Override
            public void onCompleteRefreshDeviceToken(String deviceToken) {
                TeamModelPreference.getInstance().setTeammodelDeviceToken(deviceToken);
            }

            @Override
            public Runnable getOnUnAuthedHandler() {
                return () -> {
                    TeamModelPreference.getInstance().clear();
                    LoadingDialogHelper.getInstance().closeDialog();
                };
            }
        };

        UserInfoReadCommand readCommand = new UserInfoReadCommand(context,
                TeammodelRequestConfig.getInstance(), callback,
                TeamModelPreference.getInstance().getTeammodelAccountToken()
        );
        readCommand.setDeviceToken(TeamModelPreference.getInstance().getTeammodelDeviceToken());
        readCommand.execute();
    }

    /**
     * Acts only when no server code is stored. With a login token, the API URL follows the current
     * station: the China-region station gets the China API and anything else gets the global API,
     * and no code is stored. Without a login token, the locale code picks one pair. Example:
     * locale code 2 stores "china" and the China API. In both cases the system property
     * coreservice.url, when set, takes priority over the chosen URL.
     */
    public void checkDefaultApiServerUrl() {
        if (null == TeamModelPreference.getInstance().getTeammodelServerCode() || TeamModelPreference.getInstance().getTeammodelServerCode().isEmpty()) {

            if (checkHasLogin()) {
                String result;
                if ("https://station.cn-region.example".equals(PreferenceProvider.getInstance().getCurrentStation())) {
                    result = "https://api.cn-station.example";
                } else {
                    result = "https://api.global-station.example";
                }
                // The server code stays unset on this path, so the next call takes the same branch
                // again.
                TeamModelPreference.getInstance().setTeammodelServerUrlApi(System.getProperty("coreservice.url", result));
            } else {
                String code;
                String url;
                int apiServer = LocaleHelper.getLocaleCode();

                if (apiServer == CoreServiceDispatcher.API_SERVER_CN) {
                    code = "china";
                    url = "https://api.cn-station.example";
                } else {
                    code = "global";
                    url = "https://api.global-station.example";
                }
                TeamModelPreference.getInstance().setTeammodelServerCode(code);
                TeamModelPreference.getInstance().setTeammodelServerUrlApi(System.getProperty("coreservice.url", url));
            }
        }
    }

    /**
     * Returns false when the requested code is already selected, when no server list is stored, or
     * when no entry has that name. On a match, only the code and API URL change. If several
     * entries share the name, the last one wins.
     */
    public boolean switchApiServer(String selectServer) {

        if (selectServer.equals(TeamModelPreference.getInstance().getTeammodelServerCode())) {
            return false;
        }

        List<ResultStationGson> serverList = TeamModelPreference.getInstance().getTeammodelServerList();

        if (null == serverList || serverList.size() < 1) {
            return false;
        }

        ResultStationGson selectServerBean = null;

        for (ResultStationGson eachServerBean : serverList) {
            if (selectServer.equals(eachServerBean.getName())) {
                selectServerBean = eachServerBean;
            }
        }

        if (selectServerBean == null) {
            return false;
        } else {
            TeamModelPreference.getInstance().setTeammodelServerCode(selectServerBean.getName());
            TeamModelPreference.getInstance().setTeammodelServerUrlApi(selectServerBean.getApi());
        }
        return true;
    }

    /**
     * True only for a non-null, non-empty login token.
     */
    private boolean checkHasLogin() {
        if (PreferenceProvider.getInstance().getLoginToken() == null || PreferenceProvider.getInstance().getLoginToken().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * An inner class, so it reads and writes the dispatcher's subject, cancel flag and reconnect
     * flag directly.
     */
    class JoinGroupCallback extends TeammodelResponseCallback<CommonResponseGson<JoinGroupResultGson>> {
        JoinGroupCallback(Context context) {
            super(context);
        }

        @Override
        public void onReceiveResult(CommonResponseGson<JoinGroupResultGson> gson) {
            try {
                boolean isReceiveMQTTByList = false;
                // Any exception in this handler, such as a null stored broker list or an absent
                // field in the response, is reported as error code 2, as an unmatched broker is.
                ArrayList<MqttConnectInfoGson.ConnectInfoBean> prefsMqttConnectInfoGsonList = new ArrayList<>(HiLearningPreferencesUtil.getInstance().getMqttConnectInfoList());
                for (int i = 0; i < prefsMqttConnectInfoGsonList.size(); i++) {
                    if (gson.getResult().getMqtt().getConnectInfo().getBrokerHostName().equals(prefsMqttConnectInfoGsonList.get(i).getBrokerHostName())) {
                        String sslAddress = "ssl://" + prefsMqttConnectInfoGsonList.get(i).getBrokerHostName() + ":8883";
                        HiLearningPreferencesUtil.getInstance().setPrefKeyMqttBrokerhostname(sslAddress);
                        HiLearningPreferencesUtil.getInstance().setPrefKeyMqttUsername(prefsMqttConnectInfoGsonList.get(i).getUsername());
                        HiLearningPreferencesUtil.getInstance().setPrefKeyMqttPassword(prefsMqttConnectInfoGsonList.get(i).getPassword());
                        HiLearningPreferencesUtil.getInstance().setPrefKeyMqttClientid(prefsMqttConnectInfoGsonList.get(i).getClientID());
                        isReceiveMQTTByList = true;
                    }
                }
                if (!isReceiveMQTTByList) {
                    onFailed(2, "");
                    return;
                }

                // Blob access and the MQTT publish and subscribe topics are stored only after a
                // broker match has been found.
                HiLearningPreferencesUtil.getInstance().setPrefKeyBlobEndpoint(gson.getResult().getBlob().getEndpoint());
                HiLearningPreferencesUtil.getInstance().setPrefKeyBlobSastoken(gson.getResult().getBlob().getSasToken());
                HiLearningPreferencesUtil.getInstance().setPrefKeyMqttGettwin(gson.getResult().getMqtt().getPublishTopic().getGetTwin());
                HiLearningPreferencesUtil.getInstance().setPrefKeyMqttPatchtwin(gson.getResult().getMqtt().getPublishTopic().getPatchTwin());
                HiLearningPreferencesUtil.getInstance().setPrefKeyMqttSendmsg(gson.getResult().getMqtt().getPublishTopic().getSendMsg());
                HiLearningPreferencesUtil.getInstance().setPrefKeyMqttSenddirectmethod(gson.getResult().getMqtt().getPublishTopic().getSendDirectMethod());

                HiLearningPreferencesUtil.getInstance().setPrefKeyMqttReceivemsg(gson.getResult().getMqtt().getSubscribeTopic().getReceiveMsg());
                HiLearningPreferencesUtil.getInstance().setPrefKeyMqttReceivetwin(gson.getResult().getMqtt().getSubscribeTopic().getReceiveTwin());
                HiLearningPreferencesUtil.getInstance().setPrefKeyMqttReceivedirectmethod(gson.getResult().getMqtt().getSubscribeTopic().getReceiveDirectMethod());

                // Registered before connecting, so the connect and subscribe events of this join
                // reach onMqttDispatchSuccessful.
                MqttDispatcher.getInstance().registSubject(CoreServiceDispatcher.this);
                // With no cancel pending, a live connection gets the reconnect flag set, the login
                // flag cleared and a client logout sent, so reconnecting waits for the
                // connection-lost error. An idle connection is connected directly. With a cancel
                // pending, the flag is reset and nothing is started.
                if (!isUIDialogCancel) {
                    if (MqttDispatcher.getInstance().mqttIsConnected()) {
                        mqttNeedNewConnectAfterDisconnect = true;
                        HiLearningPreferencesUtil.getInstance().setLoginHiLearning(false);
                        MqttDispatcher.getInstance().sendClientLogout();
                    } else {
                        mqttNeedNewConnectAfterDisconnect = false;
                        MqttDispatcher.getInstance().mqttConnect();
                    }
                } else {
                    isUIDialogCancel = false;
                }
            } catch (Exception e){
                onFailed(2, "");
            }
        }

        /**
         * Codes 2 and 4 are both reported as "2" and code 5 as "5", while other codes send
         * nothing. A broker mismatch or an exception in onReceiveResult also arrives here as 2, so
         * the subject cannot tell those cases apart from a server error.
         */
        @Override
        public void onFailed(int errorCode, String message) {
            if (errorCode == 2 || errorCode == 4) {
                if (null != subject) {
                    subject.onCoreServiceDispatchError(String.valueOf(2));
                }
            } else if (errorCode == 5) {
                if (null != subject) {
                    subject.onCoreServiceDispatchError(String.valueOf(5));
                }
            }
        }
    }
}
