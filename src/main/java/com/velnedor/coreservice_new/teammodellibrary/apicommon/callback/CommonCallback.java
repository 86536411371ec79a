package com.velnedor.coreservice_new.teammodellibrary.apicommon.callback;

/**
 * Result of a command whose reply is read into a Gson model. Every method is called on the main
 * thread.
 */
public abstract class CommonCallback<T> {

    /** A required parameter was missing; nothing was sent. */
    public static final int ERROR_CODE_PARAM = 1;
    /** The service could not be reached, or the connection broke. */
    public static final int ERROR_CODE_CONNECTION = 2;
    /** The reply was not the expected JSON. */
    public static final int ERROR_CODE_RESPONSE = 3;
    /** The service did not answer in time. */
    public static final int ERROR_CODE_TIMEOUT = 4;
    /** The service refused the request (wrong password, unknown group, bad ticket ...). */
    public static final int ERROR_CODE_SERVER = 5;
    /** The account token was rejected and no un-authorised handler was given. */
    public static final int ERROR_CODE_UNAUTHORIZED = 6;

    public CommonCallback() {
    }

    public abstract void onReceiveResult(T result);

    public abstract void onFailed(int errorCode, String message);

    /**
     * Called before the result when the service issued a new device token for this device.
     */
    public void onCompleteRefreshDeviceToken(String deviceToken) {
    }

    /**
     * Runs instead of onFailed when the service rejects the account token. Null means onFailed
     * gets ERROR_CODE_UNAUTHORIZED.
     */
    public Runnable getOnUnAuthedHandler() {
        return null;
    }
}
