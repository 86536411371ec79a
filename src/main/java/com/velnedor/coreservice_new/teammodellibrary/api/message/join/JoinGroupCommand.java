/*
 * Command subclass that builds a one-field JSON body from the group number given at construction.
 * The parent class reads the reply into JoinGroupResultGson for the callback.
 */
package com.velnedor.coreservice_new.teammodellibrary.api.message.join;

import android.content.Context;

import com.velnedor.coreservice_new.teammodellibrary.api.message.join.gson.JoinGroupResultGson;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.callback.CommonCallback;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.command.GsonResultCommand;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.config.RequestConfig;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.gson.CommonResponseGson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins this device to a classroom group: POST /message/group/join {"groupNum"}.
 */
public class JoinGroupCommand extends GsonResultCommand<JoinGroupResultGson> {

    /**
     * Fixed at construction, so joining another group needs a new command.
     */
    private final String groupNum;

    public JoinGroupCommand(Context context, RequestConfig requestConfig,
                            CommonCallback<CommonResponseGson<JoinGroupResultGson>> callback, String groupNum) {
        // The model class tells the parent what type to read the reply's result into.
        super(context, requestConfig, callback, JoinGroupResultGson.class);
        this.groupNum = groupNum;
    }

    @Override
    protected String getApiPath() {
        return "/message/group/join";
    }

    @Override
    protected JSONObject buildParam() throws JSONException {
        JSONObject param = new JSONObject();
        // A null group number makes JSONObject.put drop the key, so the body becomes {}.
        param.put("groupNum", groupNum);
        return param;
    }
}
