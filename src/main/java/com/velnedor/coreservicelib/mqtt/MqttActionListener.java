package com.velnedor.coreservicelib.mqtt;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Base listener for the asynchronous MQTT calls (connect, disconnect, subscribe, publish). It only
 * logs the outcome; subclasses call super and then act on it.
 */
public class MqttActionListener implements IMqttActionListener {

    private static final String TAG = "MqttActionListener";

    /**
     * The kind of call a listener is waiting for.
     */
    public enum Action {
        CONNECT,
        DISCONNECT,
        SUBSCRIBE,
        PUBLISH
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        Log.d(TAG, "onSuccess");
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        Log.d(TAG, "onFailure", exception);
    }
}
