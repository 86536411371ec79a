/*
 * Converts the outcome of an asynchronous MQTT action into an Android Message and hands it on. The
 * Message's bundle holds a "result" string such as "MQTT_PUBLISH_FAILED", picked from the action
 * set most recently through setAction. The Message goes to the registered MqttDispatcher. Each
 * outcome, success or failure, then calls TaskQueue.runNext(), which releases the next queued
 * send. A single instance is created lazily. Both setAction and registerDispatcher must be called
 * before the first callback arrives, because both callbacks switch on the action and call the
 * dispatcher directly.
 */
package com.velnedor.aclassonemobile.util.coreUtil;

import android.os.Bundle;
import android.os.Message;

import com.velnedor.aclassonemobile.util.hiLearning.CommonDialogUtil;
import com.velnedor.coreservicelib.mqtt.MqttActionListener;

import org.eclipse.paho.client.mqttv3.IMqttToken;

public class MqttListener extends MqttActionListener {
    private static MqttListener ourInstance = null;

    private MqttDispatcher mqttDispatcher;

    public static MqttListener getInstance() {
        if (ourInstance == null) {
            ourInstance = new MqttListener();
        }
        return ourInstance;
    }

    private MqttListener() {

    }
    public void registerDispatcher(MqttDispatcher dispatcher) {
        mqttDispatcher = dispatcher;
    }

    /**
     * A single shared field, so it always reflects the last action started, not the one a
     * callback's token belongs to; a null value makes the switch below throw.
     */
    public Action action;
    public void setAction(Action action) {
        this.action = action;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        switch (action) {
            case CONNECT:
                bundle.putString("result", "MQTT_CONNECT_SUCCESS");
                msg.setData(bundle);
                break;
            case DISCONNECT:
                bundle.putString("result","MQTT_DISCONNECT_SUCCESS");
                msg.setData(bundle);
                break;
            case SUBSCRIBE:
                bundle.putString("result","MQTT_SUBSCRIBE_SUCCESS");
                msg.setData(bundle);
                break;
            case PUBLISH:
                bundle.putString("result","MQTT_PUBLISH_SUCCESS");
                msg.setData(bundle);
                break;
        }

        mqttDispatcher.messageHandler(msg);
        // Reopens the TaskQueue gate that runQueue closed before sending, so the next queued task
        // goes out only after this one has reported back.
        TaskQueue.getInstance().runNext();
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        // A failure also dismisses the login progress dialog before the result is reported.
        CommonDialogUtil.getInstance().closeLoginProgressDialog();
        Message msg = new Message();
        Bundle bundle = new Bundle();
        switch (action) {
            case CONNECT:
                bundle.putString("result","MQTT_CONNECT_FAILED");
                msg.setData(bundle);
                break;
            case DISCONNECT:
                bundle.putString("result","MQTT_DISCONNECT_FAILED");
                msg.setData(bundle);
                break;
            case SUBSCRIBE:
                bundle.putString("result","MQTT_SUBSCRIBE_FAILED");
                msg.setData(bundle);
                break;
            case PUBLISH:
                bundle.putString("result","MQTT_PUBLISH_FAILED");
                msg.setData(bundle);
                break;
        }
        mqttDispatcher.messageHandler(msg);
        // Failures release the queue as well, so one failed publish does not hold back every later
        // task.
        TaskQueue.getInstance().runNext();
    }
}
