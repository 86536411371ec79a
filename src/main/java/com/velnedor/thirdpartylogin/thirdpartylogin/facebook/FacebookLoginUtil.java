/*
 * Logs a user in to Facebook with the Facebook SDK and reports the outcome to one listener. A
 * single shared instance holds the activity, the listener and a CallbackManager, so init must run
 * before loginFB, and the activity must pass its activity results to
 * getCallbackManager().onActivityResult for the SDK's callback to fire. On success a second,
 * asynchronous Graph "me" request reads the id and name, and only then is the listener told of
 * success. Cancel, SDK error and an unreadable profile all end in onFacebookLoginFail.
 */
package com.velnedor.thirdpartylogin.thirdpartylogin.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Facebook login over the Facebook SDK's LoginManager. init binds the activity that logs in and
 * the listener; loginFB starts the login; the activity passes its activity results to
 * getCallbackManager().onActivityResult. After the login the user's id and name are read with a
 * Graph "me" request and handed to the listener with the access token.
 */
public class FacebookLoginUtil {

    private static final String TAG = FacebookLoginUtil.class.getSimpleName();
    private static final String PERMISSION_PUBLIC_PROFILE = "public_profile";

    private static FacebookLoginUtil instance;

    private Activity activity;
    private FacebookLoginUtilInterface listener;
    private CallbackManager callbackManager;

    private FacebookLoginUtil() {
    }

    /**
     * Synchronized so that two threads calling it at once cannot each create an instance.
     */
    public static synchronized FacebookLoginUtil getInstance() {
        if (instance == null) {
            instance = new FacebookLoginUtil();
        }
        return instance;
    }

    public void init(Activity activity, FacebookLoginUtilInterface listener) {
        this.activity = activity;
        this.listener = listener;
        // Each init makes a new CallbackManager, so the activity must forward results to the one
        // returned after its own init; before any init the getter returns null.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                requestProfile(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "login cancelled");
                // The outer field is named explicitly because a plain listener here would mean the
                // init parameter; the field is read when the callback runs, so a later init's
                // listener is the one told.
                FacebookLoginUtil.this.listener.onFacebookLoginFail();
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "login failed", error);
                FacebookLoginUtil.this.listener.onFacebookLoginFail();
            }
        });
    }

    public void loginFB() {
        // Only public_profile is asked for, which is enough for the id and name fields read in
        // requestProfile.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList(PERMISSION_PUBLIC_PROFILE));
    }

    public void logout() {
        // The listener is not called on logout.
        LoginManager.getInstance().logOut();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    private void requestProfile(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                // optString gives an empty string for a missing key, so a reply without an id
                // fails just like a null user from a failed request.
                if (user == null || user.optString("id").isEmpty()) {
                    Log.e(TAG, "profile request failed: " + (response != null ? response.getError() : null));
                    listener.onFacebookLoginFail();
                    return;
                }
                // A missing name arrives as an empty string, not null; the token is taken from the
                // login result, not from the Graph reply.
                listener.onFacebookLoginSucceess(user.optString("id"), user.optString("name"), accessToken.getToken());
            }
        });
        Bundle parameters = new Bundle();
        // Limits the reply to the two fields read above.
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
