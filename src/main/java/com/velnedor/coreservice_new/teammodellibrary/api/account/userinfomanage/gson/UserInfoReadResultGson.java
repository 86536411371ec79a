package com.velnedor.coreservice_new.teammodellibrary.api.account.userinfomanage.gson;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account. idToken is the account token to use from now on; profilePicture is a
 * Base64 image or empty.
 */
public class UserInfoReadResultGson {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("email")
    private String email;

    @SerializedName("idToken")
    private String idToken;

    @SerializedName("profilePicture")
    private String profilePicture;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getProfilePicture() {
        return profilePicture;
    }
}
