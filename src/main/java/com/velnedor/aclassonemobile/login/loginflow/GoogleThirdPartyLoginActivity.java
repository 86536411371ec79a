/*
 * Starts GoogleLoginActivity, and when it returns, reads the Google ID and display name from the
 * shared GoogleLoginHelper. It then passes them to the core service dispatcher as a third-party
 * login tagged "google". A non-null dispatcher result is opened as a URL in
 * TeamModelAccountActivity, and a ticket returned from that page is saved and sent back to the
 * dispatcher. A null result finishes with GOOGLE_THIRD_PARTY_LOGIN_SUCCESS, and every failure
 * finishes with GOOGLE_THIRD_PARTY_LOGIN_FAILED.
 */
package com.velnedor.aclassonemobile.login.loginflow;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.eventsubject.CoreServiceEventSubject;
import com.velnedor.aclassonemobile.login.dispatcher.CoreServiceDispatcher;
import com.velnedor.aclassonemobile.login.library.TeamModelAccountActivity;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.thirdpartylogin.thirdpartylogin.google.GoogleLoginActivity;
import com.velnedor.thirdpartylogin.thirdpartylogin.google.GoogleLoginHelper;

public class GoogleThirdPartyLoginActivity extends AppCompatActivity implements CoreServiceEventSubject<String> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_login);
        LoadingDialogHelper.getInstance().createDialog(GoogleThirdPartyLoginActivity.this, getResources().getString(R.string.data_update));
        Intent googleLoginIntent = new Intent(GoogleThirdPartyLoginActivity.this, GoogleLoginActivity.class);
        // The value 999 is the local request code that the first case of onActivityResult matches.
        startActivityForResult(googleLoginIntent, 999);
    }

    /**
     * Request codes are dispatched by a switch, and any unknown code is treated as a failure.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 999 :
                // The loading dialog is opened again on return, even though onCreate already
                // opened one.
                LoadingDialogHelper.getInstance().createDialog(GoogleThirdPartyLoginActivity.this, getResources().getString(R.string.data_update));
                // Success is read from the helper's state, not from resultCode or data, so
                // GoogleLoginActivity must have updated the helper before it finished.
                if( GoogleLoginHelper.getInstance().isLoginSuccess())
                {
                    String googleID = GoogleLoginHelper.getInstance().getId();
                    String googleName = GoogleLoginHelper.getInstance().getDisPlayName();
                    // Registration has to happen before thirdPartyLogin so that the reply reaches
                    // this activity's callbacks.
                    CoreServiceDispatcher.getInstance().registSubject(this);
                    CoreServiceDispatcher.getInstance().thirdPartyLogin(this, googleID, googleName, "", "google");
                }
                else
                {
                    LoadingDialogHelper.getInstance().closeDialog();
                    Toast.makeText( this , getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                    setResult( LoginFlowInterface.GOOGLE_THIRD_PARTY_LOGIN_FAILED );
                    finish();
                }
                break;

            case TeamModelAccountActivity.REQUEST_CODE_FOR_SHOW_TEAM_MODEL_ID :
                // As in the Facebook flow, resultCode 0 counts only when the returned URI has a
                // "ticket" query parameter; otherwise the login fails.
                if( resultCode == 0 && data != null && data.getData() != null && data.getData().getQueryParameter("ticket") != null){
                    LoadingDialogHelper.getInstance().createDialog( GoogleThirdPartyLoginActivity.this,getResources().getString(R.string.data_update));
                    String ticket = data.getData().getQueryParameter("ticket");
                    TeamModelPreference.getInstance().setTeammodelAccountToken(ticket);
                    // The dispatcher's reply to this call comes back through
                    // onCoreServiceDispatchSuccessful, where null finishes with success.
                    CoreServiceDispatcher.getInstance().teamModelIDCallBackRegistComplete( GoogleThirdPartyLoginActivity.this ,"google", ticket);
                }
                else
                    onCoreServiceDispatchError(null);
                break;

            // Any other request code aborts the login.
            default:
                onCoreServiceDispatchError(null);
        }
    }

    @Override
    public void onCoreServiceDispatchSuccessful(String result) {
        // The dialog is closed first, so both branches leave without it showing.
        LoadingDialogHelper.getInstance().closeDialog();
        if( result!= null) {
            Bundle mBundle = new Bundle();
            mBundle.putString("from","login");
            mBundle.putString("url", result);
            Intent intent = new Intent(GoogleThirdPartyLoginActivity.this, TeamModelAccountActivity.class);
            intent.putExtras(mBundle);

            // The account page's return is handled by the REQUEST_CODE_FOR_SHOW_TEAM_MODEL_ID case
            // above.
            GoogleThirdPartyLoginActivity.this.startActivityForResult(intent, TeamModelAccountActivity.REQUEST_CODE_FOR_SHOW_TEAM_MODEL_ID);
            overridePendingTransition(0, 0);
        }
        else {
            setResult( LoginFlowInterface.GOOGLE_THIRD_PARTY_LOGIN_SUCCESS );
            finish();
        }
    }

    @Override
    public void onCoreServiceDispatchError(String errorMessage) {
        LoadingDialogHelper.getInstance().closeDialog();
        // This toast uses fixed text and not a string resource, and it ignores errorMessage.
        Toast.makeText( this , "Get Login Failed!!", Toast.LENGTH_SHORT).show();
        setResult( LoginFlowInterface.GOOGLE_THIRD_PARTY_LOGIN_FAILED );
        finish();
    }
}
