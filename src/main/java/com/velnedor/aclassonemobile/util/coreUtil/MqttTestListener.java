/*
 * Same mapping as MqttListener, from the last action set to a "result" string in a Message. Here,
 * though, the Message goes to MqttTestDispatcher, and TaskQueue is never touched, so this test
 * walk neither advances nor blocks queued sends. MqttTestDispatcher sets the action before each
 * connect and disconnect and registers itself as the target in its constructor.
 */
package com.velnedor.aclassonemobile.util.coreUtil;

import android.os.Bundle;
import android.os.Message;

import com.velnedor.aclassonemobile.util.hiLearning.CommonDialogUtil;
import com.velnedor.coreservicelib.mqtt.MqttActionListener;

import org.eclipse.paho.client.mqttv3.IMqttToken;

public class MqttTestListener extends MqttActionListener {
    private static MqttTestListener ourInstance = null;

    private MqttTestDispatcher mqttTestDispatcher;

    public static MqttTestListener getInstance() {
        if (ourInstance == null) {
            ourInstance = new MqttTestListener();
        }
        return ourInstance;
    }

    private MqttTestListener() {

    }
    public void registerDispatcher(MqttTestDispatcher dispatcher) {
        mqttTestDispatcher = dispatcher;
    }

    /**
     * Only CONNECT and DISCONNECT are set by MqttTestDispatcher, and the value must be set before
     * the first callback, since a null action makes the switch throw.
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

        // No TaskQueue.runNext() call here, unlike MqttListener.
        mqttTestDispatcher.messageHandler(msg);
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        // Failures dismiss the login progress dialog before the dispatcher sees them.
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
        mqttTestDispatcher.messageHandler(msg);
    }
}
