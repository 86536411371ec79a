/*
 * Serializes outgoing MQTT operations so that only one is in flight at a time. Callers queue a
 * (type, string) task. runQueue sends the head task and closes the runNext gate. MqttListener
 * reopens the gate through runNext() when the operation reports success or failure, and that call
 * sends the following task. Five task types map to plain publish, direct publish, direct-method
 * callback, keep-message fetch and client logout. For example, enQueue("a") while idle sends "a"
 * at once. An enQueue(1, "b") that follows waits in the queue until the result for "a" triggers
 * runNext().
 */
package com.velnedor.aclassonemobile.util.coreUtil;

import androidx.core.util.Pair;

import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.aclassonemobile.util.preference.MqttPreferenceUtil;
import com.velnedor.coreservicelib.mqtt.MqttClientAPI;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TaskQueue {
    private static String TAG = "TaskQueue";

    private static TaskQueue ourInstance = null;
    public static TaskQueue getInstance() {
        if (ourInstance == null) {
            ourInstance = new TaskQueue();
        }
        return ourInstance;
    }
    private TaskQueue() {}

    // queue
    private final Queue<Pair<Integer,String>> queue = new ConcurrentLinkedQueue<>();
    /**
     * True means no send is outstanding; public, so any caller can reopen or close the gate
     * directly.
     */
    public boolean runNext = true;
    private int count = 0;
    /**
     * Task type codes; only these five values are accepted by enQueue.
     */
    public static final int TASK_TYPE_GENERAL_MESSAGE = 1;
    public static final int TASK_TYPE_DIRECT_MESSAGE = 2;
    public static final int TASK_TYPE_DIRECT_CALLBACK = 3;
    public static final int TASK_TYPE_KEEP_MESSAGE = 4;
    public static final int TASK_TYPE_CLIENT_LOGOUT = 5;

    // mqtt
    public MqttClientAPI mqttClientAPI = MqttClientAPI.getInstance();
    /**
     * Supplies the host used by the plain, direct and keep-message sends.
     */
    public MqttPreferenceUtil mqttPreferenceUtil = MqttPreferenceUtil.getInstance();

    /**
     * Shorthand that queues the string as a direct message, type 2.
     */
    public void enQueue(String s) {
        enQueue(TASK_TYPE_DIRECT_MESSAGE, s);
    }

    public void enQueue(int taskType, String s) {
        // Any other type code is silently dropped and never queued.
        if (taskType == TASK_TYPE_GENERAL_MESSAGE
                || taskType == TASK_TYPE_DIRECT_MESSAGE
                || taskType == TASK_TYPE_DIRECT_CALLBACK
                || taskType == TASK_TYPE_KEEP_MESSAGE
                || taskType == TASK_TYPE_CLIENT_LOGOUT) {
            Pair<Integer,String> pair = new Pair<>(taskType,s);
            queue.add(pair);
            // Adding a task sends it at once only when no earlier send is still waiting to report
            // back.
            runQueue();
        }
    }

    /**
     * Synchronized so that concurrent enQueue and runNext calls cannot both pass the gate and send
     * two tasks at once.
     */
    private synchronized void runQueue() {
        if (!runNext) return;
        // Closed only once a message is about to be sent, so an empty queue or a null message
        // leaves the gate open for the next enQueue or runNext().
        Pair<Integer,String> pair = queue.poll();
        if (pair == null) return;
        int taskType = pair.first;
        String message = pair.second;
        // A task with a null string is discarded and the next one is tried by recursion, with the
        // gate still open.
        if (message == null) {
            runQueue();
            return;
        }
        // Closed before sending, so the gate stays shut until runNext() is called, even if the
        // send call itself throws.
        runNext = false;
        // Callback tasks are sent without logging.
        if (taskType != TASK_TYPE_DIRECT_CALLBACK) {
            String sendTaskType;
            // Numeric literals match the constants; any type reaching the last branch is 2, since
            // 3 is excluded above.
            if (taskType == 5) {
                sendTaskType = "CLIENT_LOGOUT";
            } else if (taskType == 4) {
                sendTaskType = "KEEP_MESSAGE";
            } else if (taskType == 1) {
                sendTaskType = "GENERAL";
            } else {
                sendTaskType = "DIRECT";
            }
            LogHelper.debugLog("MQTT handle","TaskQueue(MQTT)","runQueue send(" + sendTaskType + ")");
            LogHelper.debugLog("MQTT handle","TaskQueue(MQTT)","    - " + HiLearningPreferencesUtil.getInstance().getPrefKeyMqttSendmsg());
            LogHelper.debugLog("MQTT handle","TaskQueue(MQTT)","    - " + message);
        }
        // Plain and direct messages differ only in the boolean second argument. A callback sends
        // an empty payload and host, with its string appended to the direct-method topic.
        // Keep-message ignores its string, and logout passes its string.
        if (taskType == TASK_TYPE_GENERAL_MESSAGE) {
            // mqtt_sendmsg
            mqttClientAPI.mqttPublishMessage(message, false, mqttPreferenceUtil.getHost(), HiLearningPreferencesUtil.getInstance().getPrefKeyMqttSendmsg(), 1);
        } else if (taskType == TASK_TYPE_DIRECT_MESSAGE) {
            // mqtt_direct_sendMsg
            mqttClientAPI.mqttPublishMessage(message, true, mqttPreferenceUtil.getHost(), HiLearningPreferencesUtil.getInstance().getPrefKeyMqttSendmsg(), 1);
        } else if (taskType == TASK_TYPE_DIRECT_CALLBACK) {
            // mqtt_direct_sendMsg(callback)
            mqttClientAPI.mqttPublishMessage("", false, "", HiLearningPreferencesUtil.getInstance().getPrefKeyMqttSenddirectmethod() + message, 1);
        } else if (taskType == TASK_TYPE_KEEP_MESSAGE) {
            // mqtt_getkeepmessage
            mqttClientAPI.mqttGetKeepMessage("", mqttPreferenceUtil.getHost(), HiLearningPreferencesUtil.getInstance().getPrefKeyMqttSendmsg(), 1);
        } else if (taskType == TASK_TYPE_CLIENT_LOGOUT) {
            // client logout
            mqttClientAPI.mqttClientLogout(message, HiLearningPreferencesUtil.getInstance().getPrefKeyMqttSendmsg(), 1);
        }
    }

    /**
     * Called from MqttListener's result callbacks; it reopens the gate and sends the next queued
     * task, if one exists.
     */
    public void runNext() {
        runNext = true;
        runQueue();
    }
}
