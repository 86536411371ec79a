/*
 * Reads the reply envelope into CommonResponseGson<T> and forwards every outcome to one
 * CommonCallback; a null callback drops all outcomes silently. A parse error in deliverResult is
 * routed through deliverFailed as ERROR_CODE_RESPONSE.
 */
package com.velnedor.coreservice_new.teammodellibrary.apicommon.command;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.callback.CommonCallback;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.config.RequestConfig;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.gson.CommonResponseGson;

import org.json.JSONObject;

/**
 * A command whose reply is read into CommonResponseGson of the given result class.
 */
public abstract class GsonResultCommand<T> extends BaseCommand {

    private final CommonCallback<CommonResponseGson<T>> callback;
    /**
     * Needed because T is erased at runtime; together with CommonResponseGson it forms the
     * parameterized type Gson reads.
     */
    private final Class<T> resultClass;

    protected GsonResultCommand(Context context, RequestConfig requestConfig,
                                CommonCallback<CommonResponseGson<T>> callback, Class<T> resultClass) {
        super(context, requestConfig);
        this.callback = callback;
        this.resultClass = resultClass;
    }

    @Override
    protected void deliverResult(JSONObject response) {
        CommonResponseGson<T> gson;
        try {
            // The whole reply is parsed, since the envelope class maps the "result" key itself;
            // other keys such as "deviceToken" are ignored by Gson.
            gson = new Gson().fromJson(response.toString(),
                    TypeToken.getParameterized(CommonResponseGson.class, resultClass).getType());
        } catch (JsonParseException e) {
            // onReceiveResult is then skipped, so each reply ends in either a result or a failure.
            deliverFailed(CommonCallback.ERROR_CODE_RESPONSE, e.getMessage());
            return;
        }
        if (callback != null) {
            callback.onReceiveResult(gson);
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
        // Null from either side makes BaseCommand report a 401 through deliverFailed instead.
        return callback == null ? null : callback.getOnUnAuthedHandler();
    }
}
