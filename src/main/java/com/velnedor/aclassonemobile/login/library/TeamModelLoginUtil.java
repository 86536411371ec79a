/*
 * Keeps one shared login helper that starts either a WeChat login through WeChatLoginHelper or an
 * account login screen, and later reads the user profile with the stored tokens.
 * syncTeammodelIdLogin records the listener, device token and context, then opens
 * TeamModelAccountActivity with the login URL. startDefaultActivity sends a UserInfoReadCommand
 * built from those stored tokens, and its response callback reports to the recorded listener. All
 * state lives in the single instance, so each login call overwrites what the previous one stored.
 */
package com.velnedor.aclassonemobile.login.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.login.dispatcher.TeammodelRequestConfig;
import com.velnedor.aclassonemobile.wxapi.WeChatCompleteInterface;
import com.velnedor.aclassonemobile.wxapi.WeChatLoginHelper;
import com.velnedor.coreservice_new.teammodellibrary.api.account.userinfomanage.UserInfoReadCommand;
import com.velnedor.coreservice_new.teammodellibrary.api.account.userinfomanage.gson.UserInfoReadResultGson;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.config.RequestConfig;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.gson.CommonResponseGson;

import java.io.Serializable;

public class TeamModelLoginUtil implements Serializable {
    public final static int REQUEST_CODE_PERMISSION_CHECK_FOR_LOGIN_TEAMMODEL_ID = 1;
    public final static int REQUEST_CODE_PERMISSION_CHECK_FOR_LOGIN_WECHAT = 2;
    public final static int REQUEST_CODE_WECHAT_LOGIN_CALLBACK = 3;
    public final static int REQUEST_CODE_TEAMMODEL_LOGIN_CALLBACK = 4;

    /**
     * The singleton keeps the last Context given to it reachable from a static field, which lint
     * flags as a leak; this annotation silences that warning.
     */
    @SuppressLint("StaticFieldLeak")
    private static TeamModelLoginUtil instance;
    private Context context;
    private TeamModelLoginUtilInterface teamModelLoginUtilInterface;
    private String teamModelAccountToken;
    private String teammodelDeviceToken;

    /**
     * Stays -1 until syncTeammodelIdLogin sets it to REQUEST_CODE_TEAMMODEL_LOGIN_CALLBACK.
     */
    private int requestTag = -1;

    private TeamModelLoginUtil() {
        super();
        teamModelAccountToken = "";
        teammodelDeviceToken = "";
    }

    /**
     * Builds the instance on the first call and returns the same one afterwards, so every caller
     * shares its tokens, context and listener.
     */
    public static TeamModelLoginUtil getInstance() {
        if (instance == null) {
            instance = new TeamModelLoginUtil();
        }
        return instance;
    }

    public void syncWechatLogin(Activity activity, TeamModelLoginUtilInterface uiInstance) {
        this.context = activity;

            // A WeChatNotInstallException from either setup or start is shown as a short toast and
            // is not passed on to the caller.
            try {
                WeChatLoginHelper.getInstance().setWeChatCompleteInterface(new WeChatCompleteInterface() {

                    @Override
                    public void onWechatLoginSuccess() {

                    }

                    @Override
                    public void onWechatLoginFailed() {

                    }
                });
                WeChatLoginHelper.getInstance().initNewLoginFlow(activity);
                WeChatLoginHelper.getInstance().startLoginFlow();
            } catch (WeChatLoginHelper.WeChatNotInstallException e) {
                Toast.makeText(activity, R.string.hita_wechat_warning, Toast.LENGTH_SHORT).show();
            }

    }



    public void syncTeammodelIdLogin(Context context, RequestConfig requestConfig, String deviceToken, TeamModelLoginUtilInterface uiInstance) {
        this.teamModelLoginUtilInterface = uiInstance;
        // The device token kept here is the one later attached to the user-info request.
        this.teammodelDeviceToken = deviceToken;
        this.context = context;

        // The account screen receives "from" set to login and "url" set to the login page address
        // taken from requestConfig.
        final Bundle bundleUrl = new Bundle();
        bundleUrl.putString("from", "login");
        bundleUrl.putString("url", requestConfig.getAccountLoginUrl());

        final Intent method_test = new Intent(context, TeamModelAccountActivity.class);
        method_test.putExtras(bundleUrl);
        this.requestTag = REQUEST_CODE_TEAMMODEL_LOGIN_CALLBACK;
        context.startActivity(method_test);
    }



    private void startTeammodelIdLogin() {
    }

    private void startWeChatLogin(Context context) {
        this.context = context;
        try {
            WeChatLoginHelper.getInstance().initNewLoginFlow(context);
            WeChatLoginHelper.getInstance().startLoginFlow();
        } catch (WeChatLoginHelper.WeChatNotInstallException e) {
            Toast.makeText(context, R.string.hita_wechat_warning, Toast.LENGTH_SHORT).show();
        }
    }


    private void startDefaultActivity() {

        // Uses the stored context, the shared TeammodelRequestConfig and the stored account token;
        // the device token is set on the command before execute, so the request carries both.
        final UserInfoReadCommand userInfoReadCommand = new UserInfoReadCommand(this.context, TeammodelRequestConfig.getInstance(), new UserInfoReadResponseCallback(this.context), teamModelAccountToken);
        userInfoReadCommand.setDeviceToken(teammodelDeviceToken);
        userInfoReadCommand.execute();


    }

    /**
     * Declared as an inner class so its results can reach the helper's stored account token and
     * listener.
     */
    private class UserInfoReadResponseCallback extends TeammodelResponseCallback<CommonResponseGson<UserInfoReadResultGson>> {

        private Context context;

        public UserInfoReadResponseCallback(Context context) {
            super(context);
            this.context = context;
        }


        @Override
        public void onReceiveResult(CommonResponseGson<UserInfoReadResultGson> responseGson) {
            // The listener gets the account token held by the helper together with the whole
            // response object.
            TeamModelLoginUtil.this.teamModelLoginUtilInterface.onTeamModelLoginSuccess(TeamModelLoginUtil.this.teamModelAccountToken, responseGson);
        }

        @Override
        public void onFailed(int errorType, String errorMsg) {
            // only error type 2 is reported back as a login failure
            if (errorType == 2) {
                TeamModelLoginUtil.this.teamModelLoginUtilInterface.onTeamModelLoginFailed();
            }
        }
    }



}
