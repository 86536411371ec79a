package com.velnedor.iesClient.metadata;

import com.velnedor.iesClient.interfaceDef.IESClientInterface;

import java.io.Serializable;

/**
 * One remembered account: login id, password and member id, one line "id,pwd,memberID" of
 * userAuthInfo.meta. Accounts are keyed by getPKString, which is the login id.
 */
public class UserAuthInfo implements IESClientInterface, Serializable {

    private String  loginID         = "";
    private String  loginPasswd     = "";
    private int     memberID        = 0;

    public UserAuthInfo() {
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public String getLoginPasswd() {
        return loginPasswd;
    }

    public void setLoginPasswd(String loginPasswd) {
        this.loginPasswd = loginPasswd;
    }

    public int getMemberID() {
        return memberID;
    }

    public void setMemberID(int memberID) {
        this.memberID = memberID;
    }

    /**
     * The key of this account. The login id is its only key field, so no PK_STRING_FIELD_CONNECTOR
     * is needed.
     */
    public String getPKString() {
        return loginID;
    }
}
