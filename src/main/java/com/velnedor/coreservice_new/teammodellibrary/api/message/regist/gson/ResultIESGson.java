package com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson;

import com.google.gson.annotations.SerializedName;

/**
 * URLs of the school (IES) stations: Taiwan, China and international.
 */
public class ResultIESGson {

    @SerializedName("tw")
    private String tw;

    @SerializedName("cn")
    private String cn;

    @SerializedName("en")
    private String en;

    public String getTw() {
        return tw;
    }

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }
}
