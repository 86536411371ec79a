package com.velnedor.thirdpartylogin.thirdpartylogin.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

/**
 * Runs a Google sign-in (Google Play services' sign-in screen) and finishes. The outcome (success,
 * the account's id and display name) is left in GoogleLoginHelper; the result code is RESULT_OK on
 * success and RESULT_CANCELED otherwise.
 */
public class GoogleLoginActivity extends Activity {

    private static final String TAG = GoogleLoginActivity.class.getSimpleName();
    private static final int REQUEST_CODE_SIGN_IN = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The sign-in screen is already running; its result comes to onActivityResult.
            return;
        }
        GoogleLoginHelper.getInstance().clear();
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, options);
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_SIGN_IN) {
            return;
        }
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            GoogleLoginHelper.getInstance().setLoginSucceeded(account.getId(), account.getDisplayName());
            setResult(RESULT_OK);
        } catch (ApiException e) {
            Log.e(TAG, "sign-in failed, status " + e.getStatusCode(), e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
