/*
 * Walks a list of broker connection entries one at a time to check each one. For each entry it
 * connects, waits 3 seconds after the connect result and disconnects, then waits 3 seconds after
 * the disconnect result and moves to the next entry. Once the iterator is exhausted it reports
 * "registDiviceSuccess" to the registered subject. The listener singletons call back into
 * messageHandler, and that is the only thing that drives the walk forward. Connect and disconnect
 * failures advance it exactly like successes. For example, two entries take at least 12 seconds:
 * connect A, 3 s, disconnect, 3 s, connect B, 3 s, disconnect, 3 s, then success.
 */
package com.velnedor.aclassonemobile.util.coreUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.preference.MqttPreferenceUtil;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson.MqttConnectInfoGson;
import com.velnedor.coreservicelib.mqtt.MqttActionListener;
import com.velnedor.coreservicelib.mqtt.MqttClientAPI;

import java.util.Iterator;
import java.util.List;

public class MqttTestDispatcher {
    private static MqttTestDispatcher ourInstance = null;
    private MqttPreferenceUtil mqttPreferenceUtil = MqttPreferenceUtil.getInstance();
    private MqttClientAPI mqttClientAPI;
    private MqttTestActionCallback mqttTestActionCallback = MqttTestActionCallback.getInstance();
    private MqttTestListener mqttTestListener = MqttTestListener.getInstance();
    private MqttEventSubject<String> subject;
    private MqttConnectInfoGson.ConnectInfoBean mqttConnectInfoGson;
    private List<MqttConnectInfoGson.ConnectInfoBean> mqttConnectInfoGsonList;
    private Iterator<MqttConnectInfoGson.ConnectInfoBean> iterator;

    public static MqttTestDispatcher getInstance() {
        if (ourInstance == null) {
            ourInstance = new MqttTestDispatcher();
        }
        return ourInstance;
    }

    /**
     * Creating the dispatcher wires it into both listener singletons, so getInstance() alone is
     * enough for results to route back here.
     */
    private MqttTestDispatcher() {
        mqttTestActionCallback.registerDispatcher(this);
        mqttTestListener.registerDispatcher(this);
        mqttClientAPI = MqttClientAPI.getInstance(mqttTestActionCallback, mqttTestListener);
    }

    public void registSubject(MqttEventSubject subject) {
        this.subject = subject;
    }

    //設備註冊
    public void mqttTestConnect(List<MqttConnectInfoGson.ConnectInfoBean> list) {
        // Replaces any earlier list and restarts from its first entry; an empty list reports
        // success immediately, so registSubject must already have been called.
        this.mqttConnectInfoGsonList = list;
        iterator = mqttConnectInfoGsonList.iterator();
        mqttConnect();
    }

    public void mqttConnect() {
        LogHelper.debugLog("MqttTestDispatcher","mqttConnect");
        // The shared MqttPreferenceUtil action is cleared on every step, including the final one.
        mqttPreferenceUtil.setAction("");
        // Set before the client call so that the listener maps this call's result to the CONNECT
        // strings.
        mqttTestListener.setAction(MqttActionListener.Action.CONNECT);
        if(iterator.hasNext()) {
            mqttConnectInfoGson = iterator.next();
            try {
                LogHelper.debugLog("MqttTestDispatcher","    - connect: " + mqttConnectInfoGson.getBrokerHostNameWSS());
                String broker = mqttConnectInfoGson.getBrokerHostNameWSS();
                // Builds a fresh client for this entry's WSS broker, identified by the stored
                // device id, before connecting.
                mqttClientAPI.setMqttAndroidClient(ApplicationContextProvider.getContext(),broker, TeamModelPreference.getInstance().getTeammodelDeviceId(), mqttTestActionCallback, mqttTestListener);
                mqttClientAPI.mqttConnect(mqttConnectInfoGson.getUsername(), mqttConnectInfoGson.getPassword(),"","");
            } catch (Exception e) {
                LogHelper.debugLog("MqttTestDispatcher","    - connect error: " + e);
                // A synchronous exception skips straight to the next entry, with no delay and no
                // disconnect; each consecutive failing entry adds one level of recursion.
                mqttConnect();
            }
        } else {
            LogHelper.debugLog("MqttTestDispatcher","    - all complete");
            // Reached once every entry has been tried, whatever the individual results were.
            subject.onMqttDispatchSuccessful("registDiviceSuccess");
        }
    }

    public void mqttDisconnect() {
        mqttTestListener.setAction(MqttActionListener.Action.DISCONNECT);
        // If no client exists, no disconnect is requested, so no result arrives and the walk stops
        // at this point.
        if (mqttClientAPI.getMqttAndroidClient() != null) {
            mqttClientAPI.mqttDisconnect(null);
        }
    }

    /**
     * Runs on whatever thread the listener callback uses; a message without a "result" key is
     * ignored.
     */
    protected void messageHandler(Message msg) {
        Bundle bundle = msg.getData();
        String result = bundle.getString("result");
        if (result == null) {
            return;
        }
        switch (result) {
            case "MQTT_CONNECT_SUCCESS":
            case "MQTT_CONNECT_FAILED": {
                /* Thread handle run */
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mqttDisconnect();
                    }
                };
                // new Handler() binds to the calling thread's Looper and throws if that thread has
                // none; the 3000 ms delay separates connect from disconnect.
                handler.postDelayed(runnable, 3000);
                break;
            }
            // A failed disconnect moves on just like success, so the walk continues.
            case "MQTT_DISCONNECT_SUCCESS":
            case "MQTT_DISCONNECT_FAILED": {
                /* Thread handle run */
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mqttConnect();
                    }
                };
                // The same 3000 ms pause follows a disconnect result before the next entry is
                // tried.
                handler.postDelayed(runnable, 3000);
                break;
            }
        }
    }
}
