/*
 * Forwards each outcome unchanged to one CommonJsonObjectCallback, passing only the reply's
 * "result" object; a null callback drops every outcome.
 */
package com.velnedor.coreservice_new.teammodellibrary.apicommon.command;

import android.content.Context;

import com.velnedor.coreservice_new.teammodellibrary.apicommon.callback.CommonJsonObjectCallback;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.config.RequestConfig;

import org.json.JSONObject;

/**
 * A command whose callback gets the reply's "result" object as it came.
 */
public abstract class JsonObjectResultCommand extends BaseCommand {

    private final CommonJsonObjectCallback callback;

    protected JsonObjectResultCommand(Context context, RequestConfig requestConfig,
                                      CommonJsonObjectCallback callback) {
        super(context, requestConfig);
        this.callback = callback;
    }

    @Override
    protected void deliverResult(JSONObject response) {
        if (callback != null) {
            // BaseCommand calls deliverResult only for replies whose "result" is an object, so
            // this is never null here.
            callback.onCallback(response.optJSONObject("result"));
        }
    }

    @Override
    protected void deliverFailed(int errorCode, String message) {
        if (callback != null) {
            callback.onFailed(errorCode, message);
        }
    }

    @Override
    protected void deliverRefreshDeviceToken(String deviceToken) {
        if (callback != null) {
            callback.onCompleteRefreshDeviceToken(deviceToken);
        }
    }

    @Override
    protected Runnable getUnAuthedHandler() {
        // A null callback or handler makes BaseCommand report a 401 through deliverFailed.
        return callback == null ? null : callback.getOnUnAuthedHandler();
    }
}
