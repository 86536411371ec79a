/*
 * Gson model of the registration reply's result object, filled by key through SerializedName.
 * RegistCommandUtil unpacks its getters into the registration callback.
 */
package com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result of the device registration.
 */
public class RegistResultGson {

    @SerializedName("deviceToken")
    private String deviceToken;

    /**
     * api, account and sokrates are base URLs, passed to the callback as apiServerUrl,
     * accountServerUrl and sokratesServerUrl.
     */
    @SerializedName("api")
    private String api;

    @SerializedName("account")
    private String account;

    @SerializedName("sokrates")
    private String sokrates;

    @SerializedName("ies")
    private ResultIESGson ies;

    /**
     * Only its connectInfo list reaches the callback.
     */
    @SerializedName("mqtt")
    private MqttConnectInfoGson mqtt;

    /**
     * Null, not empty, when the reply has no station key.
     */
    @SerializedName("station")
    private List<ResultStationGson> station;

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getApi() {
        return api;
    }

    public String getAccount() {
        return account;
    }

    public String getSokrates() {
        return sokrates;
    }

    public ResultIESGson getIes() {
        return ies;
    }

    public MqttConnectInfoGson getMqtt() {
        return mqtt;
    }

    public List<ResultStationGson> getStation() {
        return station;
    }
}
