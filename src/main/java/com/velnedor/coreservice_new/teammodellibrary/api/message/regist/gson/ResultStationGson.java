/*
 * Gson model of one station entry in the registration reply, mapping its name and three base URLs
 * by key; a missing key leaves its field null.
 */
package com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson;

import com.google.gson.annotations.SerializedName;

/**
 * One service station (e.g. "global", "china") with its API, account and Sokrates URLs.
 */
public class ResultStationGson {

    /**
     * Names the station; the other three fields are its URLs.
     */
    @SerializedName("name")
    private String name;

    @SerializedName("api")
    private String api;

    @SerializedName("account")
    private String account;

    @SerializedName("sokrates")
    private String sokrates;

    public String getName() {
        return name;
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
}
