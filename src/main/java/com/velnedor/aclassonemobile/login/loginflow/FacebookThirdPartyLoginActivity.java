/*
 * Runs a Facebook sign-in, then passes the Facebook ID and name to the core service dispatcher as
 * a third-party login tagged "fb". The dispatcher answers through CoreServiceEventSubject: a
 * non-null result is a URL that is shown in TeamModelAccountActivity, and null means the login is
 * complete. When that page comes back with a ticket in its result URI, the ticket is saved in
 * preferences and sent to the dispatcher, whose answer comes back through the same two callbacks.
 * Each path that ends the flow sets a FACEBOOK_THIRD_PARTY_LOGIN_* result and finishes.
 */
package com.velnedor.aclassonemobile.login.loginflow;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.FacebookSdk;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.eventsubject.CoreServiceEventSubject;
import com.velnedor.aclassonemobile.login.dispatcher.CoreServiceDispatcher;
import com.velnedor.aclassonemobile.login.library.TeamModelAccountActivity;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.thirdpartylogin.thirdpartylogin.facebook.FacebookLoginUtil;
import com.velnedor.thirdpartylogin.thirdpartylogin.facebook.FacebookLoginUtilInterface;

public class FacebookThirdPartyLoginActivity extends AppCompatActivity implements CoreServiceEventSubject<String> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before the login helper is set up and before loginFB starts the
        // sign-in.
        FacebookSdk.sdkInitialize(this);
        // The callback has to be installed here, before loginFB on the last line of onCreate, so
        // the sign-in outcome reaches it.
        FacebookLoginUtil.getInstance().init( this, new FacebookLoginUtilInterface(){
            @Override
            public void onFacebookLoginSucceess(final String fbID, final String fbName, final String token) {
                LoadingDialogHelper.getInstance().createDialog( FacebookThirdPartyLoginActivity.this, getResources().getString(R.string.data_update));
                // clear FB session
                FacebookLoginUtil.getInstance().logout();

                // Registering before thirdPartyLogin ensures that the dispatcher's reply is
                // delivered to onCoreServiceDispatchSuccessful or onCoreServiceDispatchError.
                CoreServiceDispatcher.getInstance().registSubject( FacebookThirdPartyLoginActivity.this );
                // The "fb" tag is also passed again with the ticket in onActivityResult.
                CoreServiceDispatcher.getInstance().thirdPartyLogin( FacebookThirdPartyLoginActivity.this , fbID, fbName, "", "fb");
            }

            @Override
            public void onFacebookLoginFail() {
                LoadingDialogHelper.getInstance().closeDialog();
                Toast.makeText( FacebookThirdPartyLoginActivity.this, getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                FacebookLoginUtil.getInstance().logout();
                // Reports the failure to the caller that started this activity.
                setResult(LoginFlowInterface.FACEBOOK_THIRD_PARTY_LOGIN_FAILED);
                finish();
            }
        });

        FacebookLoginUtil.getInstance().loginFB();
    }

    /**
     * Results for the account page are handled here; every other request code is passed to the
     * Facebook callback manager so the SDK can finish its own sign-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of -2 from the account page ends the flow as a failure.
        if( requestCode == TeamModelAccountActivity.REQUEST_CODE_FOR_SHOW_TEAM_MODEL_ID && resultCode == -2) {
            onCoreServiceDispatchError(null);
        }
        else if( requestCode == TeamModelAccountActivity.REQUEST_CODE_FOR_SHOW_TEAM_MODEL_ID && resultCode == 0 && data != null && data.getData() != null && data.getData().getQueryParameter("ticket") != null){
            LoadingDialogHelper.getInstance().createDialog( FacebookThirdPartyLoginActivity.this,getResources().getString(R.string.data_update));
            String ticket = data.getData().getQueryParameter("ticket");
            TeamModelPreference.getInstance().setTeammodelAccountToken(ticket);
            // The dispatcher replies through the same callbacks, so a null result from it finishes
            // with success.
            CoreServiceDispatcher.getInstance().teamModelIDCallBackRegistComplete( FacebookThirdPartyLoginActivity.this ,"fb", ticket);
        }
        else if( requestCode == TeamModelAccountActivity.REQUEST_CODE_FOR_SHOW_TEAM_MODEL_ID )
            onCoreServiceDispatchError(null);
        else
            FacebookLoginUtil.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A non-null result is the URL to open next; null means the dispatcher has finished the login.
     */
    @Override
    public void onCoreServiceDispatchSuccessful(String result) {
        if( result != null) {
            LoadingDialogHelper.getInstance().closeDialog();
            Bundle mBundle = new Bundle();
            mBundle.putString("from","login");
            mBundle.putString("url", result);
            Intent intent = new Intent(FacebookThirdPartyLoginActivity.this, TeamModelAccountActivity.class);
            intent.putExtras(mBundle);

            // Uses the account-page request code so that the return comes back to the ticket
            // branches of onActivityResult.
            startActivityForResult(intent, TeamModelAccountActivity.REQUEST_CODE_FOR_SHOW_TEAM_MODEL_ID);
            // Passing 0 for both animations turns off the transition.
            overridePendingTransition(0, 0);
            LoadingDialogHelper.getInstance().closeDialog();
        }
        else {
            LoadingDialogHelper.getInstance().closeDialog();
            setResult( LoginFlowInterface.FACEBOOK_THIRD_PARTY_LOGIN_SUCCESS);
            finish();
        }
    }

    /**
     * Any dispatcher error, and any failed return from the account page, ends here with the
     * failure result.
     */
    @Override
    public void onCoreServiceDispatchError(String errorMessage) {
        LoadingDialogHelper.getInstance().closeDialog();
        setResult( LoginFlowInterface.FACEBOOK_THIRD_PARTY_LOGIN_FAILED);
        finish();
    }
}
