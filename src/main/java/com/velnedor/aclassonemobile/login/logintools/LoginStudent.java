package com.velnedor.aclassonemobile.login.logintools;

import com.google.gson.annotations.SerializedName;
import com.velnedor.aclassonemobile.login.logintools.coreservice.LoginStudentProductToken;

import java.util.List;

/**
 * Gson model of the student-login reply of the account service: the account and its product
 * tokens, one per school station.
 */
public class LoginStudent {
    @SerializedName("id")
    private String id;

    @SerializedName("idToken")
    private String idToken;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("profilePicture")
    private String profilePicture;

    @SerializedName("productToken")
    private List<LoginStudentProductToken> productToken;

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getProfilePicture() {
        return profilePicture;
    }
}
