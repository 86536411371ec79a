package com.velnedor.iesClient.metadata;

import java.io.Serializable;

/**
 * The logged-in student's profile from GET /api_user/user, kept in the user table (member_id,
 * real_name, email, parent_name, parent_email, photo_url). The login id is not stored in the
 * table.
 */
public class UserInfo implements Serializable {

    private int     memberID        = 0;
    private String  loginID         = "";
    private String  realName        = "";
    private String  email           = "";
    private String  parentName      = "";
    private String  parentEmail     = "";
    /**
     * Absolute URL of the head photo.
     */
    private String  photoURL        = "";

    public UserInfo() {
    }

    /**
     * Resets every field to its starting value: 0 for the member id, "" for the texts.
     */
    public void clear() {
        memberID = 0;
        loginID = "";
        realName = "";
        email = "";
        parentName = "";
        parentEmail = "";
        photoURL = "";
    }

    public int getMemberID() {
        return memberID;
    }

    public void setMemberID(int memberID) {
        this.memberID = memberID;
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentEmail() {
        return parentEmail;
    }

    public void setParentEmail(String parentEmail) {
        this.parentEmail = parentEmail;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }
}
