/*
 * Receives connection-state events from the client created for MqttTestDispatcher. It forwards
 * "MQTT_STATE_CONNECTION_CONNECTED" and "MQTT_STATE_CONNECTION_LOST" to that dispatcher as Message
 * results, and ignores incoming messages and delivery reports. MqttTestDispatcher's constructor
 * registers itself here. Its messageHandler only acts on connect and disconnect results, so these
 * state messages pass through its switch with no effect.
 */
package com.velnedor.aclassonemobile.util.coreUtil;

import android.os.Bundle;
import android.os.Message;

import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.coreservicelib.mqtt.MqttReceiveCallback;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttTestActionCallback extends MqttReceiveCallback {
    private static MqttTestActionCallback ourInstance = null;

    private MqttTestDispatcher mqttTestDispatcher;

    public static MqttTestActionCallback getInstance() {
        if (ourInstance == null) {
            ourInstance = new MqttTestActionCallback();
        }
        return ourInstance;
    }

    private MqttTestActionCallback() {

    }
    public void registerDispatcher(MqttTestDispatcher dispatcher) {
        mqttTestDispatcher = dispatcher;
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        LogHelper.debugLog("MqttTestDispatcher","    - complete: " + serverURI);
        // The superclass handler runs before the dispatcher is notified, so its handling comes
        // first on every connect.
        super.connectComplete(reconnect, serverURI);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("result","MQTT_STATE_CONNECTION_CONNECTED");
        msg.setData(bundle);
        mqttTestDispatcher.messageHandler(msg);
    }

    @Override
    public void connectionLost(Throwable cause) {
        super.connectionLost(cause);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("result","MQTT_STATE_CONNECTION_LOST");
        msg.setData(bundle);
        mqttTestDispatcher.messageHandler(msg);
    }

    /**
     * Incoming messages and delivery confirmations are deliberately dropped for this client.
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
