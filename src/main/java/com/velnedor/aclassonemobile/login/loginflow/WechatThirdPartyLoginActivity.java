/*
 * Drives third-party login: onCreate starts the WeChat login flow, and when onResume finds the
 * helper holding a callback, complete sends the open id and nickname to CoreServiceDispatcher with
 * this activity as listener. A null reply ends in success; a non-null URL opens
 * TeamModelAccountActivity, and the ticket it returns is saved and sent back under "wechat".
 * Failures show a toast and finish with WECHAT_THIRD_PARTY_LOGIN_FAILED.
 */
package com.velnedor.aclassonemobile.login.loginflow;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.eventsubject.CoreServiceEventSubject;
import com.velnedor.aclassonemobile.login.dispatcher.CoreServiceDispatcher;
import com.velnedor.aclassonemobile.login.library.TeamModelAccountActivity;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.aclassonemobile.wxapi.WeChatLoginHelper;

public class WechatThirdPartyLoginActivity extends AppCompatActivity implements CoreServiceEventSubject<String> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_login);

        // If WeChat is not installed, a toast is shown and the activity returns 209.
        try {
            WeChatLoginHelper.getInstance().initNewLoginFlow(this);
            WeChatLoginHelper.getInstance().startLoginFlow();
        } catch (WeChatLoginHelper.WeChatNotInstallException e) {
            Toast.makeText(this, R.string.hita_wechat_warning, Toast.LENGTH_SHORT).show();
            setResult(LoginFlowInterface.WECHAT_THIRD_PARTY_LOGIN_FAILED);
            finish();
        }
    }

    /**
     * Runs again each time the user returns to this screen, so the helper's state decides the
     * step; with neither state set, the activity keeps waiting.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(WeChatLoginHelper.getInstance().isUnderLoginCallback()){
            complete();
        }else if(WeChatLoginHelper.getInstance().isUnderLoginLoginFailed()){
            Toast.makeText(this, getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
            setResult(LoginFlowInterface.WECHAT_THIRD_PARTY_LOGIN_FAILED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case TeamModelAccountActivity.REQUEST_CODE_FOR_SHOW_TEAM_MODEL_ID :
                // Needs result code 0 and a ticket query parameter; anything else goes through the
                // shared failure path.
                if(resultCode == 0 && data != null && data.getData() != null && data.getData().getQueryParameter("ticket") != null){
                    String ticket = data.getData().getQueryParameter("ticket");
                    TeamModelPreference.getInstance().setTeammodelAccountToken(ticket);
                    CoreServiceDispatcher.getInstance().teamModelIDCallBackRegistComplete(this, "wechat", ticket);
                    // Callback Flow
                }else{
                    // Show login fail
                    onCoreServiceDispatchError(null);
                }
                break;
            default:
                onCoreServiceDispatchError(null);
                break;
        }
    }

    /**
     * The open id and nickname are read from the helper's result before stopLoginFlow is called on
     * it.
     */
    private void complete(){
        String id = WeChatLoginHelper.getInstance().getResult().getOpenid();
        String name = WeChatLoginHelper.getInstance().getResult().getNickname();
        CoreServiceDispatcher.getInstance().registSubject(this);
        CoreServiceDispatcher.getInstance().thirdPartyLogin(this, id, name, "", "wechat");
        WeChatLoginHelper.getInstance().stopLoginFlow();
    }

    /**
     * A non-null string is the account page URL to open; null means the login is already complete.
     */
    @Override
    public void onCoreServiceDispatchSuccessful(String url) {
        // Looks good to start Team Model register
        if(url != null){
            Bundle bundle = new Bundle();
            bundle.putString("from", "login");
            bundle.putString("url", url);

            Intent intent = new Intent(this, TeamModelAccountActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, TeamModelAccountActivity.REQUEST_CODE_FOR_SHOW_TEAM_MODEL_ID);
            // Passing 0 for both animations opens the account page without a transition.
            overridePendingTransition(0, 0);
            LoadingDialogHelper.getInstance().closeDialog();
        }else if(url == null){
            setResult(LoginFlowInterface.WECHAT_THIRD_PARTY_LOGIN_SUCCESS);
            finish();
        }
    }

    /**
     * Also called directly from onActivityResult with a null message, which this method ignores.
     */
    @Override
    public void onCoreServiceDispatchError(String errorMsg) {
        Toast.makeText(this, "Get Login Failed!!", Toast.LENGTH_SHORT).show();
        setResult(LoginFlowInterface.WECHAT_THIRD_PARTY_LOGIN_FAILED);
        finish();
    }
}
