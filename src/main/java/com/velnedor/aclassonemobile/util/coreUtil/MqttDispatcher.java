/*
 * Runs the app's MQTT session as a single shared state machine. It connects, subscribes, binds the
 * member, waits for announcements and queues outgoing payloads. Each result Message becomes a
 * success or error call on one registered MqttEventSubject. The action string kept in
 * MqttPreferenceUtil is shared state: sending methods set or clear it before queuing, and
 * messageHandler reads it to name the event and pick follow-up steps. A whitelist of accepted
 * incoming actions widens as the flow advances, from none, to binding replies, to the full set
 * after binding succeeds. Blob uploads and downloads report back through a separate handler.
 */
package com.velnedor.aclassonemobile.util.coreUtil;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.aclassonemobile.util.preference.MqttPreferenceUtil;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.HiLearningDialogHelper;
import com.velnedor.coreservicelib.coreservice.BlobAPI;
import com.velnedor.coreservicelib.mqtt.MqttActionListener;
import com.velnedor.coreservicelib.mqtt.MqttClientAPI;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.UUID;

/**
 * 負責管理MqttEventSubject
 */
public class MqttDispatcher {

    /**
     * Values for waitingState. A retry timer keeps working only while waitingState still equals
     * the value it was started with.
     */
    public static final int WAITING_STATE_FOR_NOTHING = 0;
    public static final int WAITING_STATE_FOR_GET_ANNOUNCE = 1;
    public static final int WAITING_STATE_FOR_MEMBER_BINDING = 2;

    /**
     * Created on the first getInstance call and reused after that; the constructor is private.
     */
    private static MqttDispatcher instance;
    /**
     * The only listener for results. registSubject replaces it and unRegistSubject clears it.
     */
    private MqttEventSubject<String> subject;
    private MqttPreferenceUtil mqttPreferenceUtil = MqttPreferenceUtil.getInstance();
    /**
     * Holds the last trimmed text given to sendTextMessage.
     */
    private String inputMessageString;
    private MqttClientAPI mqttClientAPI;
    private BlobAPI blobAPI;
    /**
     * Reassigned by each upload or download, so it refers to the handler of the latest blob
     * request.
     */
    private Handler blobHandler;
    /**
     * The reply a running retry timer waits for. It is cleared when Announce, BindingSuccess or
     * BindingFail arrives, on timeout, or by resetWaitingState.
     */
    private int waitingState = WAITING_STATE_FOR_NOTHING;
    /**
     * Tick counter of the current retry timer. It is reset to 0 when a flow starts, ends or is
     * reset.
     */
    private int retryCount = 0;
    /**
     * Follows only the connection events seen by messageHandler; the client itself is not asked.
     */
    private boolean isConnected = false;

    private MqttActionCallback mqttActionCallback;
    private MqttListener mqttListener;

    // 允許顯示的MQTT Message Action
    private static final Set<String> MESSAGE_ACTION_SET_FOR_NOTHING = new HashSet<>();
    /**
     * While getAnnounce is waiting, only the Announce reply passes.
     */
    private static final Set<String> MESSAGE_ACTION_SET_FOR_ANNOUNCE = new HashSet<>(Collections.singletonList("Announce"));
    /**
     * While mqttMemberbind is waiting, both binding outcomes pass.
     */
    private static final Set<String> MESSAGE_ACTION_SET_FOR_MEMBER_BINDING = new HashSet<>(Arrays.asList("BindingSuccess", "BindingFail"));
    /**
     * Opened by mqttRegistSuccess. Neither Announce nor the binding replies are in this set, so
     * they are dropped after registration.
     */
    private static final Set<String> MESSAGE_ACTION_SET_FOR_AFTER_REGIST_SUCCESS
        = new HashSet<>(Arrays.asList("Message", "Page.Push", "State", "GroupClose", "Restart", "Ping", "Pong"));

    /**
     * Gate for MESSAGE_ARRIVED: a stored action outside this set is dropped before the subject
     * hears of it. It starts empty, so nothing passes until a flow opens it.
     */
    private Set<String> currentMessageActionSet = MESSAGE_ACTION_SET_FOR_NOTHING;

    /**
     * Registers this dispatcher with the callback and listener singletons before handing both to
     * MqttClientAPI. The client is therefore built with objects that already hold their
     * dispatcher.
     */
    private MqttDispatcher() {
        mqttActionCallback = MqttActionCallback.getInstance();
        mqttActionCallback.registerDispatcher(this);
        mqttListener = MqttListener.getInstance();
        mqttListener.registerDispatcher(this);
        mqttClientAPI = MqttClientAPI.getInstance(mqttActionCallback, mqttListener);
    }

    public static MqttDispatcher getInstance() {
        if (null == instance) {
            instance = new MqttDispatcher();
        }
        return instance;
    }

    public boolean mqttIsConnected() { return isConnected; }

    /**
     * Only one subject is held, and a new registration replaces the old one. A BlobHandler created
     * earlier keeps the subject it was given.
     */
    public void registSubject(MqttEventSubject subject) {
        this.subject = subject;
    }

    public void unRegistSubject() {
        subject = null;
    }

    /**
     * Dispatch mqtt after receiving message
     *
     * @param message mqtt message
     */
    protected void messageHandler(Message message) {

        // The event name comes from the "result" key of the data bundle. A message without that
        // key is ignored.
        final String messageType = message.getData().getString("result");

        if (null == messageType) {
            return;
        }

        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "    - messageHandler:" + messageType);

        switch (messageType) {
            case "MQTT_PUBLISH_SUCCESS":
                // Reports whatever action is stored at this moment. After sendIRS, for example,
                // that is "IRS.Answer".
                subject.onMqttDispatchSuccessful(mqttPreferenceUtil.getAction());
                break;

            case "MESSAGE_ARRIVED":
                // 若不需要顯示對應的MQTT Message,則不顯示
                if (!currentMessageActionSet.contains(mqttPreferenceUtil.getAction())) {
                    return;
                }

                LogHelper.debugLog("MQTT handle", LogHelper.padStrinToFixedLength("", 20) + "    - action:" + mqttPreferenceUtil.getAction());

                // The subject is told first and the follow-up runs after. Actions with no
                // follow-up case, such as Message, State or Pong, end here.
                subject.onMqttDispatchSuccessful(mqttPreferenceUtil.getAction());
                if (null != mqttPreferenceUtil.getAction()) {
                    int action = -1; // announce(0), restart(1), binding success(2), binding fail(3), page push(4), ping(5), pong(6)
                    // Maps the action name to a code. Unlisted names keep -1 and match no case
                    // below.
                    switch (mqttPreferenceUtil.getAction()) {
                        case "BindingSuccess":
                            action = 2;
                            break;
                        case "BindingFail":
                            action = 3;
                            break;
                        case "Restart":
                            action = 1;
                            break;
                        case "Announce":
                            action = 0;
                            break;
                        case "Page.Push":
                            action = 4;
                            break;
                        case "Ping":
                            action = 5;
                            break;
                        case "Pong":
                            action = 6;
                            break;
                    }

                    switch (action) {
                        case 0:
                            // Clearing waitingState makes the getAnnounce timer cancel itself on
                            // its next tick.
                            waitingState = WAITING_STATE_FOR_NOTHING;
                            retryCount = 0;
                            break;
                        case 1:
                            // Returning skips the reset at the end, so the "MemberBinding" action
                            // that mqttMemberbind just stored is kept.
                            mqttMemberbind();
                            return;
                        case 2:
                            // Binding succeeded. In order: stop the binding timer, publish the tag
                            // update, open the full action set, then queue the register-success
                            // and control-resource payloads.
                            waitingState = WAITING_STATE_FOR_NOTHING;
                            retryCount = 0;
                            updateTag();
                            mqttRegistSuccess();
                            sendCtrlResource();
                            break;
                        case 3:
                            // Binding failed. Stop the timer, close the action gate and queue the
                            // register-fail payload.
                            waitingState = WAITING_STATE_FOR_NOTHING;
                            retryCount = 0;
                            mqttRegistFail();
                            break;
                        case 4:
                            // Page.Push starts the image download, and its outcome comes back
                            // through BlobHandler.
                            downloadFromBlod();
                            break;
                        case 5:
                            sendPong();
                            break;
                    }

                }
                // Cleared after each handled arrival so the stored action does not carry over to
                // the next event.
                mqttPreferenceUtil.setAction("");
                break;

            case "MQTT_SUBSCRIBE_SUCCESS":
                subject.onMqttDispatchSuccessful("MQTT_SUBSCRIBE_SUCCESS");
                break;

            case "MQTT_CONNECT_SUCCESS":
                // Either connect event sets isConnected; CONNECTION_LOST and a requested
                // disconnect clear it.
                isConnected = true;
                subject.onMqttDispatchSuccessful("MQTT_CONNECT_SUCCESS");
                break;

            case "MQTT_DISCONNECT_SUCCESS":
                isConnected = false;
                subject.onMqttDispatchSuccessful("MQTT_DISCONNECT_SUCCESS");
                break;

            case "MQTT_CONNECT_FAILED":
                // mqttDisconnect only disconnects a client that reports itself connected; the
                // failure is then reported.
                mqttDisconnect();
                subject.onMqttDispatchError(new Exception("MQTT_CONNECT_FAILED"));
                break;

            case "MQTT_STATE_CONNECTION_CONNECTED":
                isConnected = true;
                subject.onMqttDispatchSuccessful("MQTT_STATE_CONNECTION_CONNECTED");
                break;

            case "MQTT_STATE_CONNECTION_LOST":
                isConnected = false;
                subject.onMqttDispatchError(new Exception("MQTT_ERROR_CONNECTION_LOST"));
                break;

            default:
                // Any result name not listed above is reported as a generic error.
                subject.onMqttDispatchError(new Exception("MQTT FAIL"));
                break;
        }
    }

    public void mqttConnect() {

        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "mqttConnect");
        // Closes the incoming action gate until a later flow opens it.
        currentMessageActionSet = MESSAGE_ACTION_SET_FOR_NOTHING;

        HiLearningDialogHelper.getInstance().updateTitle(
            ApplicationContextProvider.getContext().getResources().getString(R.string.mqtt_connect_waiting));

        // Each connect attempt stores a fresh random connection id.
        HiLearningPreferencesUtil.getInstance().setConnectionId(UUID.randomUUID().toString());

        CoreMessageFormatUtil coreMessageFormatUtil = CoreMessageFormatUtil.getInstance();
        TeamModelPreference teamModelPreference = TeamModelPreference.getInstance();
        String clientLogoutParam;
        // The logout payload is built before connecting and passed to mqttConnect with the broker
        // settings.
        clientLogoutParam = coreMessageFormatUtil.clientLogout(teamModelPreference.getTeammodelAccountId());
        mqttPreferenceUtil.setAction("");
        // The listener is told which operation is in flight before the client call.
        mqttListener.setAction(MqttActionListener.Action.CONNECT);
        // Exceptions from setup or connect are reported to the subject as a failed connect.
        try {
            // Sets up the client with the broker host name and device id from preferences. It then
            // connects with the username, password, Sendmsg value and logout payload.
            mqttClientAPI.setMqttAndroidClient(ApplicationContextProvider.getContext(),
                HiLearningPreferencesUtil.getInstance().getPrefKeyMqttBrokerhostname(),
                TeamModelPreference.getInstance().getTeammodelDeviceId(),
                mqttActionCallback,
                mqttListener);
            mqttClientAPI.mqttConnect(
                HiLearningPreferencesUtil.getInstance().getPrefKeyMqttUsername(),
                HiLearningPreferencesUtil.getInstance().getPrefKeyMqttPassword(),
                HiLearningPreferencesUtil.getInstance().getPrefKeyMqttSendmsg(), clientLogoutParam);
        } catch (Exception e) {
            subject.onMqttDispatchError(new Exception("MQTT_CONNECT_FAILED"));
        }
    }

    public void mqttSubscribe() {
        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "mqttSubscribe");
        currentMessageActionSet = MESSAGE_ACTION_SET_FOR_NOTHING;
        mqttListener.setAction(MqttActionListener.Action.SUBSCRIBE);
        // Subscribes to the single Receivedirectmethod value from preferences, paired with 1 in
        // the matching int array.
        mqttClientAPI.mqttSubscribe
            (new String[]{HiLearningPreferencesUtil.getInstance().getPrefKeyMqttReceivedirectmethod()}, new int[]{1});
    }

    public void mqttDisconnect() {

        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "mqttDisconnect");
        currentMessageActionSet = MESSAGE_ACTION_SET_FOR_NOTHING;
        mqttListener.setAction(MqttActionListener.Action.DISCONNECT);

        //已經connect才能斷線
        if(mqttClientAPI.getMqttAndroidClient() != null && mqttClientAPI.getMqttAndroidClient().isConnected())
            mqttClientAPI.mqttDisconnect(null);
    }

    /**
     * Opens the gate to binding replies and queues one bind request at once. retryConnectFlow then
     * resends the request on the second and third ticks. On the fourth tick it gives up with a
     * disconnect and a connect error.
     */
    public void mqttMemberbind() {

        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "mqttMemberbind");
        currentMessageActionSet = MESSAGE_ACTION_SET_FOR_MEMBER_BINDING;

        HiLearningDialogHelper.getInstance().updateTitle(
            ApplicationContextProvider.getContext().getResources().getString(R.string.mqtt_member_binding));

        CoreMessageFormatUtil coreMessageFormatUtil = CoreMessageFormatUtil.getInstance();
        String memberBindParam;
        TeamModelPreference teamModelPreference = TeamModelPreference.getInstance();
        mqttListener.setAction(MqttActionListener.Action.PUBLISH);
        try {
            // Stored before queuing, so the publish-success event is reported as MemberBinding.
            mqttPreferenceUtil.setAction("MemberBinding");
            memberBindParam = coreMessageFormatUtil.memberBindParam
                (teamModelPreference.getTeammodelAccountId(),
                    0,
                    TeamModelPreference.getInstance().getTeammodelDeviceId(),
                    "");
            TaskQueue.getInstance().enQueue(memberBindParam);
        } catch (NoSuchAlgorithmException e) {
            // If the payload cannot be built, only the trace is printed; the retry timer below
            // still starts.
            e.printStackTrace();
        }

        this.retryConnectFlow("MemberBinding",
            ApplicationContextProvider.getContext().getResources().getString(R.string.mqtt_member_binding),
            WAITING_STATE_FOR_MEMBER_BINDING,
            () -> {
                try {
                    // Each retry rebuilds the payload from current preferences instead of reusing
                    // the first one.
                    String retryBindParam = CoreMessageFormatUtil.getInstance().memberBindParam
                        (TeamModelPreference.getInstance().getTeammodelAccountId(),
                            0,
                            TeamModelPreference.getInstance().getTeammodelDeviceId(),
                            "");
                    TaskQueue.getInstance().enQueue(retryBindParam);
                } catch (NoSuchAlgorithmException ignored) {}
            },
            () -> {
                // Timeout path: disconnect and report the same error as a failed connect.
                mqttDisconnect();
                subject.onMqttDispatchError(new Exception("MQTT_CONNECT_FAILED"));
            }
        );
    }

    /**
     * Opens the full action set for normal operation, clears the action and queues the
     * register-success payload. It leaves the listener action as updateTag set it just before.
     */
    private void mqttRegistSuccess() {

        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "mqttRegistSuccess");
        currentMessageActionSet = MESSAGE_ACTION_SET_FOR_AFTER_REGIST_SUCCESS;
        mqttPreferenceUtil.setAction("");
        String registerSuccessParam
            = CoreMessageFormatUtil.getInstance().registerSuccessParam(TeamModelPreference.getInstance().getTeammodelAccountId());
        TaskQueue.getInstance().enQueue(registerSuccessParam);
    }

    /**
     * Closes the gate so no further arrival passes, then queues the register-fail payload.
     */
    private void mqttRegistFail() {

        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "mqttRegistFail");
        currentMessageActionSet = MESSAGE_ACTION_SET_FOR_NOTHING;
        mqttPreferenceUtil.setAction("");
        String registerFailParam
            = CoreMessageFormatUtil.getInstance().registerFailParam(TeamModelPreference.getInstance().getTeammodelAccountId());
        TaskQueue.getInstance().enQueue(registerFailParam);
    }

    /**
     * Publishes the group tag, account id and subgroup tag through mqttUpdateTag to the Patchtwin
     * preference value. This goes straight to the client, not through TaskQueue.
     */
    private void updateTag() {

        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "updateTag");
        mqttListener.setAction(MqttActionListener.Action.PUBLISH);
        mqttClientAPI.mqttUpdateTag(
            CoreMessageFormatUtil.getInstance().updateTag(
                mqttPreferenceUtil.getGroupTag(),
                TeamModelPreference.getInstance().getTeammodelAccountId(),
                mqttPreferenceUtil.getSubGroupTag())
            , HiLearningPreferencesUtil.getInstance().getPrefKeyMqttPatchtwin());
    }

    /**
     * Sends one announce request at once, and the timer resends it on later ticks. An arriving
     * Announce clears waitingState and so stops the timer.
     */
    public void getAnnounce() {

        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "getAnnounce");
        currentMessageActionSet = MESSAGE_ACTION_SET_FOR_ANNOUNCE;

        HiLearningDialogHelper.getInstance().updateTitle(
            ApplicationContextProvider.getContext().getResources().getString(R.string.mqtt_wait_announce));

        mqttListener.setAction(MqttActionListener.Action.PUBLISH);
        mqttPreferenceUtil.setAction("");

        mqttClientAPI.mqttGetAnnounce(HiLearningPreferencesUtil.getInstance().getPrefKeyMqttSendmsg());

        this.retryConnectFlow("Announce",
            ApplicationContextProvider.getContext().getResources().getString(R.string.mqtt_wait_announce),
            WAITING_STATE_FOR_GET_ANNOUNCE,
            () -> mqttClientAPI.mqttGetAnnounce(HiLearningPreferencesUtil.getInstance().getPrefKeyMqttSendmsg()),
            () -> {
                mqttDisconnect();
                subject.onMqttDispatchError(new Exception("MQTT_CONNECT_FAILED"));
            }
        );
    }

    /**
     * Clears the action first, so its publish success reaches the subject as an empty string.
     */
    public void heartBeat() {
        mqttListener.setAction(MqttActionListener.Action.PUBLISH);
        mqttPreferenceUtil.setAction("");
        mqttClientAPI.mqttHeartBeat(HiLearningPreferencesUtil.getInstance().getPrefKeyMqttSendmsg());
    }

    /**
     * Only "IRS.Answer" builds and queues a payload. Any other action changes only the listener
     * action.
     */
    public void sendIRS(String messageAction, ArrayList answers) {

        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "sendIRS");
        mqttListener.setAction(MqttActionListener.Action.PUBLISH);
        String irsParam;
        switch (messageAction) {
            case "IRS.Answer":
                mqttPreferenceUtil.setAction("IRS.Answer");
                irsParam = CoreMessageFormatUtil.getInstance().sendIRS(TeamModelPreference.getInstance().getTeammodelAccountId(), answers);
                TaskQueue.getInstance().enQueue(irsParam);
                break;
        }
    }

    /**
     * Does not touch the broker. It marks the action as Message and notifies the subject at once.
     */
    public void getTextMessage() {
        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "getTextMessage");
        mqttPreferenceUtil.setAction("Message");
        subject.onMqttDispatchSuccessful(mqttPreferenceUtil.getAction());
    }

    public void sendTextMessage(String messageAction, String text) {

        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "sendTextMessage");
        mqttListener.setAction(MqttActionListener.Action.PUBLISH);
        // Example: "  hello  " trims to "hello" (5 chars) and is queued. Text longer than 450
        // chars after trimming, or made only of spaces, queues nothing.
        inputMessageString = text.trim();
        if (inputMessageString.length() > 450) return;

        String messageParam;
        if (!inputMessageString.equals("")) {
            mqttPreferenceUtil.setAction(messageAction);
            messageParam = CoreMessageFormatUtil.getInstance().sendMessage(TeamModelPreference.getInstance().getTeammodelAccountId(), inputMessageString);
            TaskQueue.getInstance().enQueue(messageParam);
        }
    }

    /**
     * Uses TaskQueue's two-argument enQueue with 4 and an empty payload, unlike most senders here.
     */
    public void getKeepMsg() {
        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "getKeepMsg");
        mqttListener.setAction(MqttActionListener.Action.PUBLISH);
        TaskQueue.getInstance().enQueue(4, "");
    }

    /**
     * Stores ClientLogout for the publish-success report and queues the payload through the
     * two-argument enQueue with 5.
     */
    public void sendClientLogout() {

        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "sendClientLogout");
        mqttListener.setAction(MqttActionListener.Action.PUBLISH);
        mqttPreferenceUtil.setAction("ClientLogout");
        String clientLogoutParam
            = CoreMessageFormatUtil.getInstance().clientLogout(TeamModelPreference.getInstance().getTeammodelAccountId());
        TaskQueue.getInstance().enQueue(5, clientLogoutParam);
    }

    /**
     * Called from messageHandler after BindingSuccess, once the register-success payload has been
     * queued.
     */
    public void sendCtrlResource() {

        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "sendCtrlResource");
        mqttListener.setAction(MqttActionListener.Action.PUBLISH);
        mqttPreferenceUtil.setAction("");
        String ctrlResourceParam
            = CoreMessageFormatUtil.getInstance().ctrlResourceParam(TeamModelPreference.getInstance().getTeammodelAccountId());
        TaskQueue.getInstance().enQueue(ctrlResourceParam);
    }

    public void sendStateGet() {
        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "sendStateGet");
        mqttListener.setAction(MqttActionListener.Action.PUBLISH);
        mqttPreferenceUtil.setAction("");
        String stateGetParam
            = CoreMessageFormatUtil.getInstance().stateGetParam(TeamModelPreference.getInstance().getTeammodelAccountId());
        TaskQueue.getInstance().enQueue(stateGetParam);
    }

    public void sendPong() {
        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "sendPong");
        mqttListener.setAction(MqttActionListener.Action.PUBLISH);
        mqttPreferenceUtil.setAction("");
        String pongParam
            = CoreMessageFormatUtil.getInstance().pongParam(TeamModelPreference.getInstance().getTeammodelAccountId());
        TaskQueue.getInstance().enQueue(pongParam);
    }

    /**
     * The caller supplies both the action name and the finished payload, and they are queued as
     * given.
     */
    public void uploadSuccess(String messageAction, String messageParam) {

        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "uploadSuccess");
        mqttListener.setAction(MqttActionListener.Action.PUBLISH);
        mqttPreferenceUtil.setAction(messageAction);
        TaskQueue.getInstance().enQueue(messageParam);
    }

    /**
     * Builds a BlobAPI upload to the endpoint joined with the SAS token, using the Hiteach group
     * number, and starts it. Results reach the subject through a new BlobHandler. A malformed URI
     * only prints a trace and uploads nothing.
     */
    public void uploadtoBlod(String fileName, String picturePath) {
        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "uploadtoBlod");
        try {
            blobHandler = new BlobHandler(subject);
            // the SAS token is appended to the blob endpoint
            blobAPI = new BlobAPI(blobHandler
                , new URI(HiLearningPreferencesUtil.getInstance().getPrefKeyBlobEndpoint() + HiLearningPreferencesUtil.getInstance().getPrefKeyBlobSastoken())
                , "UPLOAD"
                , HiLearningPreferencesUtil.getInstance().getHiteachGroupNum()
                , fileName
                , picturePath
                , null);
            blobAPI.start();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void downloadFromBlod() {

        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "downloadFromBlod");
        // The timestamp read here goes to the task. BlobHandler later reads a timeStamp from the
        // result bundle and records it when the download succeeds.
        Long timeStamp = HiLearningPreferencesUtil.getInstance().getDownloadFileTimeStampForCoreService();
        LinkedHashMap<String, String> pageListMap = CoreMessageFormatUtil.getInstance().getPageListMap();
        blobHandler = new BlobHandler(subject);

        new ImageDownloaderTask(blobHandler, pageListMap, timeStamp).execute();
    }

    /**
     * Does nothing unless the login flag is set. Otherwise it queues the logout payload,
     * disconnects, then clears the flag.
     */
    public void logoutHiLearning() {

        if (HiLearningPreferencesUtil.getInstance().isLoginHiLearning()) {
            MqttDispatcher.getInstance().sendClientLogout();
            MqttDispatcher.getInstance().mqttDisconnect();
            HiLearningPreferencesUtil.getInstance().setLoginHiLearning(false);
        }
    }

    /**
     * 0 equals WAITING_STATE_FOR_NOTHING, so any running retry timer cancels on its next tick.
     */
    public void resetWaitingState() {
        waitingState = 0;
        retryCount = 0;
    }

    /**
     * Stores the awaited state and resets retryCount, then starts a timer that resends or gives up
     * while that state holds. The caller has already sent the first request.
     */
    private void retryConnectFlow(String tag, String loadingText, int waitingState, Runnable runnableForRetry, Runnable runnableForCancel) {
        LogHelper.debugLog("MQTT handle", "MqttDispatcher", "    - " + tag + " countdown");
        this.waitingState = waitingState;
        retryCount = 0;
        // Ticks arrive about every 10 s over 40 s. The first tick only counts, because the request
        // was already sent before the timer started. Later ticks resend through runnableForRetry,
        // and the fourth tick finds retryCount at 3 and runs runnableForCancel. Example: the title
        // reads loadingText + "(2)", then "(3)".
        new CountDownTimer(40000, 10000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The parameter shadows the field, so the field is read through
                // MqttDispatcher.this. Once a reply, a timeout or another flow changes the field,
                // this timer stops.
                if (MqttDispatcher.this.waitingState != waitingState) {
                    LogHelper.debugLog("MQTT handle", "MqttDispatcher", "    - " + tag + " cancel");
                    cancel();
                    return;
                }
                LogHelper.debugLog("MQTT handle", "MqttDispatcher", "    - " + tag + " count " + (retryCount + 1));

                if (retryCount == 0) {
                    retryCount++;
                } else if (retryCount >= 3) {
                    LogHelper.debugLog("MQTT handle", "MqttDispatcher", "    - " + tag + " timeout");

                    // Clearing the state first means any further tick of this timer cancels it
                    // instead of retrying.
                    MqttDispatcher.this.waitingState = WAITING_STATE_FOR_NOTHING;
                    retryCount = 0;

                    runnableForCancel.run();

                } else {
                    retryCount++;

                    runnableForRetry.run();

                    HiLearningDialogHelper.getInstance().updateTitle(loadingText + "(" + retryCount + ")");
                }
            }

            @Override
            public void onFinish() {
                // Only logs; the timeout is handled on the fourth tick, not here.
                LogHelper.debugLog("MQTT handle", "MqttDispatcher", "    - " + tag + "  finish");
            }
        }.start();
    }

    /**
     * Handles the results of blob uploads and downloads.
     */
    private static class BlobHandler extends Handler {

        /**
         * Assigned at construction, so this handler reports to the subject that was registered
         * when the transfer began.
         */
        private MqttEventSubject<String> subject;

        BlobHandler(MqttEventSubject<String> subject) {
            this.subject = subject;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            Bundle repsMsg = message.getData();
            final String messageType = repsMsg.getString("result");
            // Bundle.getLong returns 0 for a missing key, so a download result without a timestamp
            // records "0".
            final Long timeStamp = repsMsg.getLong("timeStamp");

            if (messageType == null) {
                return;
            }
            LogHelper.debugLog("MQTT handle", "MqttDispatcher", "BlobHandler:" + messageType);

            // Unknown result types keep -1 and are ignored.
            int action = -1; //success or fail
            switch (messageType) {
                case "UPLOAD_SUCCESS":
                    action = 0;
                    break;
                case "DOWNLOAD_SUCCESS":
                    action = 1;
                    break;
                case "UPLOAD_FAILED":
                    action = 2;
                    break;
                case "DOWNLOAD_FAILED":
                    action = 3;
                    break;
            }
            switch (action) {
                case 0:
                    subject.onMqttDispatchSuccessful(messageType);
                    break;
                case 1:
                    // Adds the download's timestamp to the stored set and writes the set back. It
                    // then raises the new-page flag before telling the subject.
                    Set<String> coreMessageTimeStampSet = PreferenceProvider.getInstance().getCoreMessageTimeStampSet();
                    coreMessageTimeStampSet.add(String.valueOf(timeStamp));
                    PreferenceProvider.getInstance().setCoreMessageTimeStampSet(coreMessageTimeStampSet);

                    HiLearningPreferencesUtil.getInstance().setNewPageState(true);
                    subject.onMqttDispatchSuccessful(messageType);
                    break;
                // Both failures are passed on with the result name as the exception message.
                case 2:
                    subject.onMqttDispatchError(new Exception(messageType));
                    break;
                case 3:
                    subject.onMqttDispatchError(new Exception(messageType));
                    break;
            }
        }
    }
}
