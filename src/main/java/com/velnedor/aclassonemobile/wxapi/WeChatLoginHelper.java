/*
 * Process-wide singleton that owns the WeChat SDK handle, the random state token of the pending
 * auth request, a status string and the login result. initNewLoginFlow must run first: it releases
 * any previous handle, registers a new one, and throws when WeChat is not installed.
 * startLoginFlow and handleIntent return silently without a handle. startLoginFlow sends the auth
 * request with a fresh token, and handleIntent checks that token on the auth response before
 * forwarding it to the caller's handler. The entry activity then reports the outcome through
 * loginComplete or loginFailed, and the status queries read it back.
 */
package com.velnedor.aclassonemobile.wxapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

public class WeChatLoginHelper {
    public static final String STATE_CALLBACK = "callback";
    public static final String STATE_FAILED = "failed";
    public static final String STATE_LOGIN = "login";

    /**
     * Starts equal to STATE_LOGIN. resetResult returns it there, loginComplete moves it to
     * STATE_CALLBACK, and loginFailed moves it to STATE_FAILED.
     */
    private String state = "login";

    private static final SecureRandom STATE_RANDOM = new SecureRandom();

    /**
     * Token of the auth request in flight; it is set by startLoginFlow, cleared by a matching
     * response, and left alone by resetResult and stopLoginFlow.
     */
    private String loginState;

    public class WeChatNotInstallException extends Exception {}

    public class WeChatLoginResult {
        private String openid;
        private String nickname;

        public String getOpenid() {
            return openid;
        }

        void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getNickname() {
            return nickname;
        }

        void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * Reads the helper's own bindTicket field, so it reflects the latest resetResult, which
         * sets that field to null.
         */
        public String getBindTicket() {
            return bindTicket;
        }
    }

    private static WeChatLoginHelper instance = new WeChatLoginHelper();
    private IWXAPI mApi ;
    private WeChatCompleteInterface weChatCompleteInterface;

    public static WeChatLoginHelper getInstance() {
        return instance;
    }

    public WeChatCompleteInterface getWeChatCompleteInterface() {
        return weChatCompleteInterface;
    }

    public void setWeChatCompleteInterface(WeChatCompleteInterface weChatCompleteInterface) {
        this.weChatCompleteInterface = weChatCompleteInterface;
    }

    private WeChatLoginHelper() {
    }

    public void initNewLoginFlow(Context context) throws WeChatNotInstallException {
        stopLoginFlow();
        // Any earlier handle was unregistered and detached by stopLoginFlow just above; the new
        // handle stays set even when the install check below throws.
        mApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        mApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!mApi.isWXAppInstalled()) {
            throw new WeChatNotInstallException();
        }
    }

    public void startLoginFlow(){
        if (mApi == null) {
            return;
        }
        // Clears the status and result before sending, so a result from an earlier attempt is not
        // read as this one's.
        resetResult();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";    //应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
        // A new token per request means a response carrying an older token fails the check in
        // handleIntent.
        loginState = newLoginState();
        req.state = loginState;    //用于保持请求和回调的状态，授权请求后原样带回给第三方。该参数可用于防止csrf攻击（跨站请求伪造攻击），建议第三方带上该参数，可设置为简单的随机数加session进行校验
        mApi.sendReq(req);
    }

    private String newLoginState() {
        byte[] bytes = new byte[16];
        STATE_RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff maps the signed byte to 0..255, e.g. -1 becomes 255 and prints as ff. Two
            // digits per byte give a 32-character lowercase hex token.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public void stopLoginFlow(){
        resetResult();
        finalLoginFlow();
    }

    public void finalLoginFlow() {
        // Returns at once when no handle exists, so a second call has no further effect.
        if (mApi == null) {
            return;
        }
        mApi.unregisterApp();
        mApi.detach();
        mApi = null;
    }

    public boolean isUnderLoginCallback() {
        return STATE_CALLBACK.equals(state);
    }

    public boolean isUnderLoginLoginFailed() {
        return STATE_FAILED.equals(state);
    }

    public void loginComplete(String openid, String nickname){
        state = STATE_CALLBACK;
        // result is null until resetResult has run once, so this relies on initNewLoginFlow or
        // startLoginFlow having been called first.
        this.result.setOpenid(openid);
        this.result.setNickname(nickname);
    }

    public void loginFailed(){
        state = STATE_FAILED;
    }

    public void handleIntent(IWXAPIEventHandler api,Intent intent){
        // Without a handle the intent is dropped and the given handler is never called.
        if (mApi == null) {
            return;
        }
        final IWXAPIEventHandler handler = api;
        mApi.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
                handler.onReq(req);
            }

            @Override
            public void onResp(BaseResp resp) {
                // Only auth responses are checked, and others pass through unchanged. A matching
                // token is cleared, so the same response delivered again finds loginState null and
                // becomes ERR_AUTH_DENIED. A response that arrives before any request, or that
                // carries another token, is denied the same way.
                if (resp instanceof SendAuth.Resp) {
                    String expected = loginState;
                    if (expected != null && expected.equals(((SendAuth.Resp) resp).state)) {
                        loginState = null;
                    } else {
                        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
                    }
                }
                handler.onResp(resp);
            }
        });
    }

    private WeChatLoginResult result;

    /**
     * Null until the first resetResult; the same object is filled by loginComplete and replaced on
     * the next reset.
     */
    public WeChatLoginResult getResult() {
        return result;
    }

    private String bindTicket;

    private void resetResult(){
        this.state = STATE_LOGIN;
        this.result = new WeChatLoginResult();
        this.bindTicket = null;
    }



}
