/*
 * Callback a screen registers on the login helper to hear when the WeChat flow ends.
 */
package com.velnedor.aclassonemobile.wxapi;

public interface WeChatCompleteInterface {
    public void onWechatLoginSuccess();
    public void onWechatLoginFailed();
}
