package com.velnedor.coreservice_new.teammodellibrary.api.account.userinfomanage.gson;

import com.google.gson.annotations.SerializedName;

/**
 * A product token of the account, sent to a product's servers as Authorization.
 */
public class UserInfoReadResultProductTokenGson {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
