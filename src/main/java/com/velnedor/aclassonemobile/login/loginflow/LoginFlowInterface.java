/*
 * Shared constants for the login flow: request codes used to open login activities and TeamModel
 * account pages, the result codes each login activity sets before finishing, and the keys for
 * intent extras.
 */
package com.velnedor.aclassonemobile.login.loginflow;

public interface LoginFlowInterface {
    //////////////////////
    // Request codes for opening login activities
    //////////////////////
    int OPEN_IES_LOGIN_ACTIVITY_RESULT_CODE = 1001;
    /**
     * The OPEN_* values are used as request codes even though their names end in RESULT_CODE.
     */
    int OPEN_TEAMMODEL_LOGIN_ACTIVITY_RESULT_CODE = 1002;
    int OPEN_FACEBOOK_LOGIN_ACTIVITY_RESULT_CODE = 1003;
    int OPEN_WECHAT_LOGIN_ACTIVITY_RESULT_CODE = 1004;
    int OPEN_GOOGLE_LOGIN_ACTIVITY_RESULT_CODE = 1005;

    //////////////////////
    // TeamModel account login request codes
    //////////////////////
    int TEAMMODEL_LOGIN_ACCOUNT_REGISTER_REQURST_CODE = 1006;
    int TEAMMODEL_LOGIN_ACCOUNT_REGISTER_REQURST_CODE_FAILED = 10061;
    int TEAMMODEL_LOGIN_FORGET_PASSWORD_REQUEST_CODE = 1007;
    int TEAMMODEL_LOGIN_ACCOUNT_REGISTER_REQUEST = 1008;
    int TEAMMODEL_LOGIN_FORGET_PASSWORD_REQUEST = 1009;
    /**
     * The request codes 1001 to 1010 do not overlap the result codes 200 to 209 below.
     */
    int TEAMMODEL_LOGIN_REQUEST_TICKET = 1010;

    //////////////////////
    // Activity result codes
    //////////////////////
    int IES_LOGIN_SUCCESS = 200;
    int IES_LOGIN_FAILED = 201;
    /**
     * From 200 to 209, each login kind has an even success code followed by its failure code,
     * which is one higher.
     */
    int TEAMMODEL_STUDENT_LOGIN_SUCCESS = 202;
    int TEAMMODEL_STUDENT_LOGIN_FAILED = 203;
    int FACEBOOK_THIRD_PARTY_LOGIN_SUCCESS = 204;
    int FACEBOOK_THIRD_PARTY_LOGIN_FAILED = 205;
    int GOOGLE_THIRD_PARTY_LOGIN_SUCCESS = 206;
    int GOOGLE_THIRD_PARTY_LOGIN_FAILED = 207;
    int WECHAT_THIRD_PARTY_LOGIN_SUCCESS = 208;
    int WECHAT_THIRD_PARTY_LOGIN_FAILED = 209;


    /////////////////////////
    // Intent extra keys
    /////////////////////////
    String IES_LOGIN_USERNAME_KEY = "iesLoginUsernameKey";
    /**
     * IESLoginActivity reads the three IES keys in onCreate and needs all of them present as
     * non-null strings.
     */
    String IES_LOGIN_PASSWORD_KEY = "iesLoginPasswordKey";
    String IES_LOGIN_SERVER_KEY = "iesLoginServer";

    String TEAMMODEL_STUDENT_LOGIN_TYPE = "teammodel_student_type";
    String TEAMMODEL_STUDENT_LOGIN_ACCOUNT_REGISTER = "teammodel_student_login_account_register";
    String TEAMMODEL_STUDENT_LOGIN_USERNAME_KEY = "teamModelLoginUsernameKey";
    String TEAMMODEL_STUDENT_LOGIN_PASSWORD_KEY = "teamModelLoginPasswordKey";
    String TEAMMODEL_STUDENT_LOGIN_FLOW = "teammodel_student_login_flow";
    String TEAMMODEL_STUDENT_LOGIN_FORGET_PASSWORD = "teammodel_student_login_forget_password";
}
