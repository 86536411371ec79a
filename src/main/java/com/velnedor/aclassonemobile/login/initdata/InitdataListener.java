/*
 * Callback contract a startup login flow uses to report progress messages and choose the notify or
 * login page.
 */
package com.velnedor.aclassonemobile.login.initdata;

public interface InitdataListener {

    int MESSAGE_ID_REGIST_DEVICE = 100;
    int MESSAGE_ID_LOGIN_IES = 301;
    int MESSAGE_ID_LOGIN_TMID = 302;
    int MESSAGE_ID_CHECK_IES = 401;

    void changeMessage(int messageId);
    void showNotifyPage();
    void showLoginPage();
}
