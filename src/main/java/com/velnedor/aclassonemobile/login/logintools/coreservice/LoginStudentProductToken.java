/*
 * Gson maps the JSON keys station, token and url onto these three private string fields.
 */
package com.velnedor.aclassonemobile.login.logintools.coreservice;

import com.google.gson.annotations.SerializedName;

public class LoginStudentProductToken {
    @SerializedName("station")
    private String station;

    @SerializedName("token")
    private String token;

    @SerializedName("url")
    private String url;
}
