package com.velnedor.coreservice_new.teammodellibrary.apicommon.callback;

import org.json.JSONObject;

/**
 * Result of a command whose reply is handed over as the raw JSON object of its "result". Every
 * method is called on the main thread; the error codes are those of CommonCallback.
 */
public abstract class CommonJsonObjectCallback {

    public CommonJsonObjectCallback() {
    }

    public abstract void onCallback(JSONObject jsonObject);

    public abstract void onFailed(int errorCode, String message);

    /**
     * Called before the result when the service issued a new device token for this device.
     */
    public void onCompleteRefreshDeviceToken(String deviceToken) {
    }

    /**
     * Runs instead of onFailed when the service rejects the account token. Null means onFailed
     * gets CommonCallback.ERROR_CODE_UNAUTHORIZED.
     */
    public Runnable getOnUnAuthedHandler() {
        return null;
    }
}
