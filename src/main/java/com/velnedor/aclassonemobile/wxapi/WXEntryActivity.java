/*
 * Receives WeChat SDK callbacks for a login or share that was started elsewhere, and finishes the
 * WeChat sign-in. onCreate and onNewIntent pass the delivered intent to the WeChatLoginHelper
 * singleton, which checks the auth state token and then calls back into onResp. On a successful
 * login response, the auth code is exchanged for an access token and openid over an HTTP GET, and
 * that request's callback then asks for the user profile. The profile's unionid and nickname are
 * recorded in the helper. Failure paths after a response mark the helper as failed, the profile
 * path marks it complete, and each then finishes this activity.
 */
package com.velnedor.aclassonemobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Compared with resp.getType() in onResp to tell an auth response from a share response.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Re-creating the SDK handle calls stopLoginFlow, which resets the status and result
            // but keeps the state token issued by startLoginFlow, so the response in this intent
            // can still be matched against it.
            WeChatLoginHelper.getInstance().initNewLoginFlow(this);
            // When WeChat is absent, the exception from the line above skips this call, so onResp
            // is never reached.
            WeChatLoginHelper.getInstance().handleIntent(this,getIntent());
        } catch (WeChatLoginHelper.WeChatNotInstallException e) {
            if(WeChatLoginHelper.getInstance().getWeChatCompleteInterface()!= null)
                WeChatLoginHelper.getInstance().getWeChatCompleteInterface().onWechatLoginSuccess();
            else
                e.printStackTrace();
            // The intent was never handed to the SDK, so nothing else would close this activity.
            finish();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent; it is processed with the
        // helper's current handle, which is not re-created here.
        setIntent(intent);
        WeChatLoginHelper.getInstance().handleIntent(this,intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Zero animation resources suppress the transition as this short-lived activity goes away.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {
        // Every error code, including ones not listed, falls into the first group, and only ERR_OK
        // reaches the second. The helper's handleIntent rewrites a login response whose state does
        // not match to ERR_AUTH_DENIED, so such a response lands in the first group too.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_COMM:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            default:
                if(WeChatLoginHelper.getInstance().getWeChatCompleteInterface()!= null)
                    WeChatLoginHelper.getInstance().getWeChatCompleteInterface().onWechatLoginSuccess();
                WeChatLoginHelper.getInstance().loginFailed();
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // A response type other than the two constants matches no case and leaves the
                // activity open.
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        // run() is called directly, so no thread is started here; the runnable
                        // only builds and starts the token request.
                        String code =((SendAuth.Resp) resp).code;//即为所需的code
                        //直接请求token跟openid
                        createRunnableToGetToken(code).run();
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        //分享回调
                        if(WeChatLoginHelper.getInstance().getWeChatCompleteInterface()!= null)
                            WeChatLoginHelper.getInstance().getWeChatCompleteInterface().onWechatLoginSuccess();

                        finish();
                        break;
                }
                break;
        }
    }

    //拿token
    private Runnable createRunnableToGetToken(final String code){
        // The runnable builds the token URL from the app ID, the secret and the auth code. The
        // host defaults to the public WeChat API unless the wechat.api.url system property gives
        // another base, and the path and query are appended to that base unchanged.
        return new Runnable() {
            @Override
            public void run() {
                String appId="YOUR_WECHAT_APP_ID";
                String secret="YOUR_WECHAT_APP_SECRET";
                String GetTokenURL = System.getProperty("wechat.api.url", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid="+appId+"&secret="+secret+"&code="+code+"&grant_type=authorization_code";
                HttpRestfulAsyncTask webClient = new HttpRestfulAsyncTask(GetTokenURL, "GET", null, null, new HttpRestfulAsyncTask.HttpRestfulCallback() {
                    @Override
                    public void onRequestComplete(String result) {

                        Gson gson = new GsonBuilder().serializeNulls().create();

                        // Gson returns null for a null or empty body, and that case is treated as
                        // a failed connection. Only the access_token and openid values are read
                        // from the parsed object.
                        WXcontent content = gson.fromJson(result, WXcontent.class);
                        //連線失敗時沒有回應內容
                        if (content == null) {
                            WeChatLoginHelper.getInstance().loginFailed();
                            finish();
                            return;
                        }
                        // The token and openid feed the profile request next, which keeps this
                        // activity alive until its own callback finishes it.
                        String token = content.getAccessToken();
                        String openID=content.getOpenid();
                        //拿useInfo
                        createRunnableToGetUserInfo(token,openID).run();
                    }
                });
                // execute() starts the request, and the outcome is reported only through
                // onRequestComplete above.
                webClient.execute();

            }
        };

    }

    //拿userInfo
    private Runnable createRunnableToGetUserInfo(final String token, final String openID){
        // The profile URL carries the access token and openid from the token response, with the
        // same wechat.api.url base override as the token request.
        return new Runnable() {
            @Override
            public void run() {
                String GetTokenURL = System.getProperty("wechat.api.url", "https://api.weixin.qq.com") + "/sns/userinfo?access_token="+token+"&openid="+openID;
                HttpRestfulAsyncTask webClient = new HttpRestfulAsyncTask(GetTokenURL, "GET", null, null, new HttpRestfulAsyncTask.HttpRestfulCallback() {
                    @Override
                    public void onRequestComplete(String result) {
                        //連線失敗時沒有回應內容
                        if (result == null) {
                            WeChatLoginHelper.getInstance().loginFailed();
                            finish();
                            return;
                        }
                        try {
                            // getString throws JSONException when a key is missing, so a body
                            // without unionid or nickname, such as an error object, goes to the
                            // failure branch rather than recording partial data.
                            JSONObject jsonResult = new JSONObject(result);
                            String unionId = jsonResult.getString("unionid");
                            String nickName = jsonResult.getString("nickname");
                            //從微信取得使用者unionId 及使用者暱稱
                            WeChatLoginHelper.getInstance().loginComplete(unionId,nickName);

                            // loginComplete has already set the helper's status to callback and
                            // filled its result, so the listener can read them through the helper.
                            if(WeChatLoginHelper.getInstance().getWeChatCompleteInterface()!= null)
                                WeChatLoginHelper.getInstance().getWeChatCompleteInterface().onWechatLoginSuccess();
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            WeChatLoginHelper.getInstance().loginFailed();
                            finish();
                        }
                    }
                });
                webClient.execute();

            }
        };

    }

    /**
     * Gson target for the token response. Fields bind to JSON keys of the same name, and
     * accessToken binds to access_token through the annotation; only the token and openid getters
     * are used in this activity.
     */
    public class WXcontent {
        @SerializedName("access_token")
        private String accessToken;

        private String expires_in;

        private String refresh_token;

        private String openid;

        private String scope;

        private String unionid;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getExpires_in() {
            return expires_in;
        }

        public void setExpires_in(String expires_in) {
            this.expires_in = expires_in;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public String getUnionid() {
            return unionid;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }

    }


}
