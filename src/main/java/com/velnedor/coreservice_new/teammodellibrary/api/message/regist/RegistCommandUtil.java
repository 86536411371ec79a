/*
 * Wraps the device registration in a lazily created singleton. executeRegistDevice builds a
 * private BaseCommand subclass on each call; that subclass builds the request body from device and
 * app details, reads the reply's result object into RegistResultGson and hands its fields one by
 * one to RegistCallback. Failures, including a reply that does not fit the model, go to onFailed.
 * The singleton holds no state, so each call stands alone.
 */
package com.velnedor.coreservice_new.teammodellibrary.api.message.regist;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson.MqttConnectInfoGson;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson.RegistResultGson;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson.ResultIESGson;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson.ResultStationGson;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.callback.CommonCallback;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.command.BaseCommand;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.config.RequestConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Registers this device with the service: POST /device/regist. The reply gives the device token,
 * the service URLs, the school stations, the station list and the MQTT brokers.
 */
public class RegistCommandUtil {

    private static RegistCommandUtil instance;

    public interface RegistCallback {
        /**
         * Receives the parsed fields separately; connectInfo is null when the reply has no mqtt
         * object, and other values are null when their keys are missing.
         */
        void callback(String deviceToken, String apiServerUrl, String accountServerUrl,
                      String sokratesServerUrl, ResultIESGson iesGson,
                      List<MqttConnectInfoGson.ConnectInfoBean> connectInfo,
                      List<ResultStationGson> resultStationGson);

        void onFailed(int errorCode, String message);
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private RegistCommandUtil() {
    }

    /**
     * Creates the single instance on the first call and returns that same one afterwards.
     */
    public static RegistCommandUtil getInstance() {
        if (instance == null) {
            instance = new RegistCommandUtil();
        }
        return instance;
    }

    /**
     * Runs the registration; the callback is called on the main thread.
     */
    public void executeRegistDevice(Context context, RequestConfig requestConfig, RegistCallback registCallback) {
        // A fresh command per call keeps each registration's callback separate.
        new RegistDeviceCommand(context, requestConfig, registCallback).execute();
    }

    private static class RegistDeviceCommand extends BaseCommand {

        private final RegistCallback registCallback;

        RegistDeviceCommand(Context context, RequestConfig requestConfig, RegistCallback registCallback) {
            super(context, requestConfig);
            this.registCallback = registCallback;
        }

        @Override
        protected String getApiPath() {
            return "/device/regist";
        }

        @Override
        protected JSONObject buildParam() throws JSONException {
            JSONObject param = new JSONObject();
            // deviceId comes from the request config; the app id is the package name, or empty
            // when there is no context.
            param.put("deviceId", requestConfig.getDeviceId());
            param.put("os", "android");
            // The SDK level is sent as text, e.g. 33 becomes "33".
            param.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            param.put("model", Build.MODEL);
            param.put("appId", context == null ? "" : context.getPackageName());
            return param;
        }

        @Override
        protected void deliverResult(JSONObject response) {
            RegistResultGson result;
            try {
                // Only the reply's result object is parsed; a shape that does not fit the model
                // throws JsonParseException, which is reported as ERROR_CODE_RESPONSE.
                result = new Gson().fromJson(response.optJSONObject("result").toString(), RegistResultGson.class);
            } catch (JsonParseException e) {
                deliverFailed(CommonCallback.ERROR_CODE_RESPONSE, e.getMessage());
                // Returning here keeps the success callback from running without a result.
                return;
            }
            // With a null callback the registration still runs, but its outcome is dropped.
            if (registCallback != null) {
                registCallback.callback(result.getDeviceToken(), result.getApi(), result.getAccount(),
                        result.getSokrates(), result.getIes(),
                        result.getMqtt() == null ? null : result.getMqtt().getConnectInfo(),
                        result.getStation());
            }
        }

        @Override
        protected void deliverFailed(int errorCode, String message) {
            if (registCallback != null) {
                registCallback.onFailed(errorCode, message);
            }
        }

        @Override
        protected void deliverRefreshDeviceToken(String deviceToken) {
            // the registration reply itself carries the device token
        }

        @Override
        protected Runnable getUnAuthedHandler() {
            return null;
        }
    }
}
