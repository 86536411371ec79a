package com.velnedor.coreservicelib.mqtt;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Base callback set on the MQTT client: connection complete and lost, incoming messages and
 * delivery of outgoing ones. It only logs; subclasses call super and then act on the event.
 */
public class MqttReceiveCallback implements MqttCallbackExtended {

    private static final String TAG = "MqttReceiveCallback";

    /**
     * reconnect is true when the client's automatic reconnect made this connection.
     */
    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        Log.d(TAG, "connectComplete : reconnect = " + reconnect + ", serverURI = " + serverURI);
    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.d(TAG, "connectionLost", cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        Log.d(TAG, "messageArrived : topic = " + topic);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        Log.d(TAG, "deliveryComplete");
    }
}
