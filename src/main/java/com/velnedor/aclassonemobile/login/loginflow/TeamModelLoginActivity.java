/*
 * Runs one of three account flows, chosen by a string extra, and reports the outcome to the caller
 * through setResult before finishing. Register and forgot-password open TeamModelAccountActivity
 * for a result, and onActivityResult routes its reply; a completed registration saves the returned
 * ticket and confirms it through CoreServiceDispatcher. The login flow sends the stored username
 * and password through the same dispatcher under "tm". Successful login and registration both end
 * in a LoginAPIDispatcher server-status check. A loading dialog is opened before each request and
 * closed in each callback that finishes.
 */
package com.velnedor.aclassonemobile.login.loginflow;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.LoginAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.CoreServiceEventSubject;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.login.dispatcher.CoreServiceDispatcher;
import com.velnedor.aclassonemobile.login.library.TeamModelAccountActivity;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.UserInfo;

public class TeamModelLoginActivity extends AppCompatActivity {

    /**
     * Set only in the login-flow branch of onCreate, right before login() reads them.
     */
    private String username;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_model);

        Bundle bundle = getIntent().getExtras();

        // A missing bundle, a missing type or an unrecognised type value all end with
        // TEAMMODEL_STUDENT_LOGIN_FAILED, so every branch either starts a flow or returns a
        // failure.
        if(bundle != null && bundle.getString("teammodel_student_type") != null){
            if(bundle.getString("teammodel_student_type").equals("teammodel_student_login_account_register")){
                // Register
                accountRegister();
            }else if(bundle.getString("teammodel_student_type").equals("teammodel_student_login_forget_password")){
                forgetPassword();
            }else if(bundle.getString("teammodel_student_type").equals("teammodel_student_login_flow")){
                username = bundle.getString("teamModelLoginUsernameKey");
                password = bundle.getString("teamModelLoginPasswordKey");
                login();
            }else{
                setResult(LoginFlowInterface.TEAMMODEL_STUDENT_LOGIN_FAILED);
                finish();
            }
        }else{
            setResult(LoginFlowInterface.TEAMMODEL_STUDENT_LOGIN_FAILED);
            finish();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Only result code -3 with a data URI counts as a finished registration; the ticket
            // query parameter is then passed on even if absent, and any other reply returns the
            // register-failed code.
            case LoginFlowInterface.TEAMMODEL_LOGIN_ACCOUNT_REGISTER_REQURST_CODE :
                if(resultCode == -3 && data != null && data.getData() != null){
                    String ticket = data.getData().getQueryParameter("ticket");
                    registerCompleteSync(ticket);
                }else{
                    setResult(LoginFlowInterface.TEAMMODEL_LOGIN_ACCOUNT_REGISTER_REQURST_CODE_FAILED);
                    finish();
                }
                break;
            // The forgot-password result is the request code itself, whatever the account page
            // returned.
            case LoginFlowInterface.TEAMMODEL_LOGIN_FORGET_PASSWORD_REQUEST_CODE :
                setResult(LoginFlowInterface.TEAMMODEL_LOGIN_FORGET_PASSWORD_REQUEST_CODE);
                finish();
                break;
            // No setResult here, so the caller receives the platform default RESULT_CANCELED.
            default:
                finish();
                break;
        }
    }

    /**
     * Stores the ticket as the account token, then asks the core service to complete the
     * registration under "tm". Core-service success starts a LoginAPIDispatcher server check; an
     * error from either step returns the register-failed code. The dialog opened here is closed by
     * whichever callback finishes.
     */
    private void registerCompleteSync(String ticket) {
        CoreServiceEventSubject coreServiceEventSubject = new CoreServiceEventSubject<String>() {
            @Override
            public void onCoreServiceDispatchSuccessful(String result) {
                LoginAPIDispatcher loginAPIDispatcher = new LoginAPIDispatcher(new EventRegisteredSubject<UserInfo>() {
                    @Override
                    public void onDispatchSuccessful(UserInfo userInfo) {
                        LoadingDialogHelper.getInstance().closeDialog();
                        checkVersionStatus();
                        setResult(LoginFlowInterface.TEAMMODEL_LOGIN_ACCOUNT_REGISTER_REQURST_CODE);
                        finish();
                    }

                    @Override
                    public void onDispatchError(Exception e) {
                        LoadingDialogHelper.getInstance().closeDialog();
                        setResult(LoginFlowInterface.TEAMMODEL_LOGIN_ACCOUNT_REGISTER_REQURST_CODE_FAILED);
                        finish();
                    }
                });
                loginAPIDispatcher.checkServerStatus();
            }

            @Override
            public void onCoreServiceDispatchError(String errorMsg) {
                LoadingDialogHelper.getInstance().closeDialog();
                setResult(LoginFlowInterface.TEAMMODEL_LOGIN_ACCOUNT_REGISTER_REQURST_CODE_FAILED);
                finish();
            }
        };
        LoadingDialogHelper.getInstance().createDialog(TeamModelLoginActivity.this, getResources().getString(R.string.data_update));
        TeamModelPreference.getInstance().setTeammodelAccountToken(ticket);
        // The listener is registered before the request that reports to it is sent.
        CoreServiceDispatcher.getInstance().registSubject(coreServiceEventSubject);
        CoreServiceDispatcher.getInstance().teamModelIDCallBackRegistComplete(this, "tm", ticket);
    }

    /**
     * On core-service success the dialog stays open: checkVersionStatus closes it and sets success
     * or failure once the server check answers. A core-service error closes it here and returns
     * the login-failed code.
     */
    private void login() {
        CoreServiceEventSubject coreServiceEventSubject = new CoreServiceEventSubject<String>() {
            @Override
            public void onCoreServiceDispatchSuccessful(String result) {
                checkVersionStatus();
            }

            @Override
            public void onCoreServiceDispatchError(String errorMsg) {
                LoadingDialogHelper.getInstance().closeDialog();
                setResult(LoginFlowInterface.TEAMMODEL_STUDENT_LOGIN_FAILED);
                finish();
            }
        };
        LoadingDialogHelper.getInstance().createDialog(TeamModelLoginActivity.this, getResources().getString(R.string.data_update));
        CoreServiceDispatcher.getInstance().registSubject(coreServiceEventSubject);
        CoreServiceDispatcher.getInstance().loginStudentFlow(this, username, password, "tm");
    }

    /**
     * The page address is the account server base from TeamModelPreference plus a register path
     * whose callback points at the app's own scheme; the reply arrives in onActivityResult under
     * this request code.
     */
    private void accountRegister() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "login");
        bundle.putString("url", TeamModelPreference.getInstance().getTeammodelServerUrlAccount() + "/regist?callback=aclassonemobile://tmid.regist");

        Intent intent = new Intent(this, TeamModelAccountActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, LoginFlowInterface.TEAMMODEL_LOGIN_ACCOUNT_REGISTER_REQURST_CODE);
    }

    /**
     * Same as accountRegister, but with the forgot-password path and its own request code.
     */
    private void forgetPassword() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "login");
        bundle.putString("url", TeamModelPreference.getInstance().getTeammodelServerUrlAccount() + "/forgetpassword?callback=aclassonemobile://tmid.forgetpassword");

        Intent intent = new Intent(this, TeamModelAccountActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, LoginFlowInterface.TEAMMODEL_LOGIN_FORGET_PASSWORD_REQUEST_CODE);
    }

    /**
     * Final step of login and of registration: the server-status check decides the result, and
     * either callback closes the dialog and finishes.
     */
    private void checkVersionStatus() {
        EventRegisteredSubject eventRegisteredSubject = new EventRegisteredSubject<UserInfo>() {
            @Override
            public void onDispatchSuccessful(UserInfo userinfo) {
                LoadingDialogHelper.getInstance().closeDialog();
                setResult(LoginFlowInterface.TEAMMODEL_STUDENT_LOGIN_SUCCESS);
                finish();
            }

            @Override
            public void onDispatchError(Exception e) {
                LoadingDialogHelper.getInstance().closeDialog();
                setResult(LoginFlowInterface.TEAMMODEL_STUDENT_LOGIN_FAILED);
                finish();
            }
        };

        LoginAPIDispatcher loginAPIDispatcher = new LoginAPIDispatcher(eventRegisteredSubject);
        loginAPIDispatcher.checkServerStatus();
    }
}
