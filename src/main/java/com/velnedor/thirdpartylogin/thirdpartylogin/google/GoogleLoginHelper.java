package com.velnedor.thirdpartylogin.thirdpartylogin.google;

/**
 * Holds the outcome of the last Google sign-in run by GoogleLoginActivity, for the activity that
 * started it to read in onActivityResult.
 */
public class GoogleLoginHelper {

    private static GoogleLoginHelper instance;

    private boolean loginSuccess;
    private String id;
    private String displayName;

    private GoogleLoginHelper() {
    }

    public static synchronized GoogleLoginHelper getInstance() {
        if (instance == null) {
            instance = new GoogleLoginHelper();
        }
        return instance;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    public String getId() {
        return id;
    }

    public String getDisPlayName() {
        return displayName;
    }

    void setLoginSucceeded(String id, String displayName) {
        this.loginSuccess = true;
        this.id = id;
        this.displayName = displayName;
    }

    void clear() {
        this.loginSuccess = false;
        this.id = null;
        this.displayName = null;
    }
}
