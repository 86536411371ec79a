/*
 * Wraps one shared Paho MqttAndroidClient behind a singleton: getInstance creates the object once,
 * setMqttAndroidClient builds the client and installs the receive callback, and mqttConnect builds
 * connect options and opens the connection. Every asynchronous connect, publish, subscribe and
 * unsubscribe reports to the shared mqttActionListener. The publish helpers route a message by
 * appending "&$.to=" plus a small JSON object to the topic. setMqttAndroidClient must run before
 * any other client method, because until then mqttAndroidClient is null and every call
 * dereferences it. mqttConnect should precede mqttDisconnect, since the connect options it stores
 * are what disconnect switches to no-reconnect.
 */
package com.velnedor.coreservicelib.mqtt;

import android.content.Context;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttClientAPI {

    /**
     * Created by the first call to the two-argument getInstance and then returned unchanged.
     */
    private static MqttClientAPI instance;
    private static String TAG = "MQTTConnectAPI";
    private MqttConnectOptions mqttConnectOptions;
    /**
     * Default QoS 1 (at least once), used by the announce, heartbeat and tag-update publishes.
     */
    public static final int QOS = 1;
    public static final int MQTTVERSION = MqttConnectOptions.MQTT_VERSION_3_1_1;
    /**
     * Null until setMqttAndroidClient runs.
     */
    public MqttAndroidClient mqttAndroidClient;
    /**
     * Message id of the token from the latest mqttPublishMessage, mqttGetKeepMessage or
     * mqttClientLogout call; 0 before any of them.
     */
    private int tokenMessageID;
    private MqttActionListener mqttActionListener;
    private MqttReceiveCallback mqttReceiveCallback;

    private MqttClientAPI(MqttReceiveCallback mqttReceiveCallback, MqttActionListener mqttActionListener) {
        this.mqttActionListener = mqttActionListener;
        this.mqttReceiveCallback = mqttReceiveCallback;
    }

    /**
     * Once an instance exists, the arguments are ignored; use setMqttClinetCallback to swap
     * listeners.
     */
    public static MqttClientAPI getInstance(MqttReceiveCallback mqttReceiveCallback,MqttActionListener mqttActionListener) {
        if (instance == null) {
            instance = new MqttClientAPI(mqttReceiveCallback,mqttActionListener);
        }
        return instance;
    }

    /**
     * Returns null if the two-argument overload has never been called.
     */
    public static MqttClientAPI getInstance() {
        return instance;
    }

    /**
     * Affects only calls made afterwards; the callback already installed on the client in
     * setMqttAndroidClient is not replaced.
     */
    public void setMqttClinetCallback(MqttReceiveCallback mqttReceiveCallback, MqttActionListener mqttActionListener) {
        this.mqttActionListener = mqttActionListener;
        this.mqttReceiveCallback = mqttReceiveCallback;
    }

    public void setMqttAndroidClient( Context appContext, String serverURI, String clientId, MqttReceiveCallback mqttReceiveCallback, MqttActionListener mqttActionListener ) {
        // Each call creates a new client, and MemoryPersistence keeps in-flight QoS state only in
        // memory.
        this.mqttAndroidClient = new MqttAndroidClient(appContext, serverURI, clientId, new MemoryPersistence());
        this.mqttActionListener = mqttActionListener;
        this.mqttReceiveCallback = mqttReceiveCallback;
        this.mqttAndroidClient.setCallback(this.mqttReceiveCallback);
    }

    public MqttAndroidClient getMqttAndroidClient() {
        return this.mqttAndroidClient;
    }

    public void mqttConnect(String userName, String apiKey, String barrtimer, String clientId) {
        try {
            // getMqttConnectionOption also stores the options in mqttConnectOptions, which
            // mqttDisconnect later reads; an exception here is only printed, so the caller learns
            // of failure only through the listener.
            mqttAndroidClient.connect(getMqttConnectionOption(userName,apiKey,barrtimer,clientId),null,mqttActionListener);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void mqttDisconnect(String clientId) {
        try {
            // Auto-reconnect is turned off first so the client does not reconnect after a
            // deliberate disconnect; the options are null only if mqttConnect never ran.
            if(mqttConnectOptions != null) {
                mqttConnectOptions.setAutomaticReconnect(false);
            }
            // Both outcomes forward to the shared listener's onSuccess, then unregister and close
            // the client, so a fresh setMqttAndroidClient is needed before connecting again.
            mqttAndroidClient.disconnect(null, new MqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    super.onSuccess(asyncActionToken);
                    mqttActionListener.onSuccess(asyncActionToken);
                    mqttAndroidClient.unregisterResources();
                    mqttAndroidClient.close();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    super.onFailure(asyncActionToken, exception);
                    mqttActionListener.onSuccess(asyncActionToken);
                    mqttAndroidClient.unregisterResources();
                    mqttAndroidClient.close();
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void mqttSubscribe(String[] topic, int[] qos) {
        // Buffer options are applied at subscribe time, so publishes made while offline are queued
        // only after a subscribe.
        mqttAndroidClient.setBufferOpts(getDisconnectedBufferOptions());
        try {
            mqttAndroidClient.subscribe(topic, qos, null, mqttActionListener);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other wrappers, this one lets MqttException reach the caller.
     */
    public void mqttUnSubscribe(String[] topic) throws MqttException {
        mqttAndroidClient.unsubscribe(topic, null, mqttActionListener);
    }

    public void mqttPublishMessage(String playload, boolean directmethod, String to , String topic, int qos) {
        try {
            // An empty to publishes on the topic unchanged; a null to throws NullPointerException,
            // which is not caught here.
            if(!to.equals("")) {
                JSONObject json = new JSONObject();
                try {
                    if (directmethod) {
                        json.put("directmethod", to);
                    } else {
                        json.put("deviceId", to);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // For example topic "a/b", to "dev1" and directmethod false give
                // "a/b&$.to={"deviceId":"dev1"}".
                topic = topic + "&$.to=" + json.toString();
            }
            MqttMessage message = new MqttMessage();
            message.setPayload(playload.getBytes());
            message.setQos(qos);
            IMqttDeliveryToken token = mqttAndroidClient.publish(topic, message, null, mqttActionListener);
            // The id is read from the token right away, while delivery itself completes later
            // through the listener.
            tokenMessageID = token.getMessageId();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void mqttGetKeepMessage(String playload, String to, String topic, int qos) {
        try {
            // to only decides whether the suffix is added; its value is never put into the JSON,
            // which is always {"getkeepMessage":0}.
            if(!to.equals("")) {
                JSONObject json = new JSONObject();
                try {
                    json.put("getkeepMessage", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                topic = topic + "&$.to=" + json.toString();
            }
            MqttMessage message = new MqttMessage();
            message.setPayload(playload.getBytes());
            message.setQos(qos);
            IMqttDeliveryToken token = mqttAndroidClient.publish(topic, message, null, mqttActionListener);
            tokenMessageID = token.getMessageId();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always publishes a single-space payload at QoS 1 on topic + "&$.to={"getbroadcast":""}".
     */
    public void mqttGetAnnounce(String topic) {
        JSONObject json = new JSONObject();
        try {
            json.put("getbroadcast","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String mTopic = topic+"&$.to="+json.toString();
        MqttMessage message = new MqttMessage();
        message.setPayload(" ".getBytes());
        message.setQos(MqttClientAPI.QOS);
        try {
            mqttAndroidClient.publish(mTopic, message, null, mqttActionListener);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes a single space to topic + "&$.to={"HeartBeat":""}" at QoS 1; JSON and MQTT
     * failures are both only printed.
     */
    public void mqttHeartBeat(String topic) {
        MqttMessage message = new MqttMessage();
        message.setPayload(" ".getBytes());
        message.setQos(MqttClientAPI.QOS);
        JSONObject json = new JSONObject();
        try {
            json.put("HeartBeat","");
            String mtopic = topic+"&$.to="+ json.toString();
            mqttAndroidClient.publish(mtopic, message, null, mqttActionListener);
            mqttAndroidClient.isConnected();
        } catch (MqttException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The topic is used as given, with no routing suffix.
     */
    public void mqttUpdateTag(String playload, String topic) {
        try{
            MqttMessage message=new MqttMessage();
            message.setPayload(playload.getBytes());
            message.setQos(MqttClientAPI.QOS);
            mqttAndroidClient.publish(topic,message,null,mqttActionListener);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void mqttClientLogout(String playload, String topic, int qos) {
        try {
            JSONObject json = new JSONObject();
            try {
                json.put("logout", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The suffix is always appended here, whatever the payload.
            String mTopic = topic + "&$.to=" + json.toString();
            MqttMessage message = new MqttMessage();
            message.setPayload(playload.getBytes());
            message.setQos(qos);
            IMqttDeliveryToken token = mqttAndroidClient.publish(mTopic, message, null, mqttActionListener);
            tokenMessageID = token.getMessageId();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and stores fresh options on every call. barrtimer becomes the last-will topic, so for
     * barrtimer "x" the broker publishes the clientId bytes to "x&$.to={"logout":""}" at QoS 1,
     * not retained, if the connection drops without a clean disconnect.
     */
    public MqttConnectOptions getMqttConnectionOption(String userName, String apiKey, String barrtimer, String clientId) {
        JSONObject json = new JSONObject();
        try {
            json.put("logout", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String mtopic = barrtimer + "&$.to=" + json.toString();
        mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setMqttVersion( MqttConnectOptions.MQTT_VERSION_3_1_1 );
        mqttConnectOptions.setAutomaticReconnect(true);
        // A clean session means the broker keeps no subscriptions across sessions, so topics must
        // be subscribed again after each new session.
        mqttConnectOptions.setCleanSession(true);
        mqttConnectOptions.setUserName(userName);
        mqttConnectOptions.setPassword(apiKey.toCharArray());
        // The keep-alive ping runs every 30 seconds, and a connect attempt is abandoned after 5
        // seconds.
        mqttConnectOptions.setKeepAliveInterval(30);//seconds
        mqttConnectOptions.setConnectionTimeout(5);//seconds
        mqttConnectOptions.setWill(mtopic, clientId.getBytes(), 1, false);
        return mqttConnectOptions;
    }

    /**
     * Holds up to 100 messages while disconnected, in memory only, and drops the oldest when full.
     */
    public DisconnectedBufferOptions getDisconnectedBufferOptions() {
        DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
        disconnectedBufferOptions.setBufferEnabled(true);
        disconnectedBufferOptions.setBufferSize(100);
        disconnectedBufferOptions.setPersistBuffer(false);
        disconnectedBufferOptions.setDeleteOldestMessages(true);
        return disconnectedBufferOptions;
    }

    public int getTokenMessageID() {
        return tokenMessageID;
    }

    /**
     * Reconnects with the stored options but with auto-reconnect off; either outcome forwards to
     * the given listener's onSuccess and then clears mqttAndroidClient. mqttConnectOptions must
     * already be set by mqttConnect, or this throws NullPointerException.
     */
    private void stopRetryByTryConnectAgain(MqttActionListener mqttActionListener) {
        MqttActionListener mqttActionListenerDisconnect = new MqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                super.onSuccess(asyncActionToken);
                mqttActionListener.onSuccess(asyncActionToken);
                mqttAndroidClient = null;
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                super.onFailure(asyncActionToken, exception);
                mqttActionListener.onSuccess(asyncActionToken);
                mqttAndroidClient = null;
            }
        };
        mqttConnectOptions.setAutomaticReconnect(false);
        try {
            mqttAndroidClient.connect(mqttConnectOptions, null, mqttActionListenerDisconnect);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
