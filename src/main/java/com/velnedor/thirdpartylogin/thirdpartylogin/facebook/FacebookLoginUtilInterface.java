package com.velnedor.thirdpartylogin.thirdpartylogin.facebook;

/**
 * Outcome of a Facebook login started by FacebookLoginUtil.loginFB.
 */
public interface FacebookLoginUtilInterface {

    /**
     * @param fbID   the user's Facebook id (app-scoped)
     * @param fbName the user's name on Facebook
     * @param token  the access token of this login
     */
    void onFacebookLoginSucceess(String fbID, String fbName, String token);

    /**
     * The login was cancelled, failed, or the profile could not be read.
     */
    void onFacebookLoginFail();
}
