/*
 * Command subclass that posts an empty JSON body to the user-info path and supplies the account
 * token given at construction through getAccountToken. The parent class receives
 * UserInfoReadResultGson as the result model and reports the outcome through the callback.
 */
package com.velnedor.coreservice_new.teammodellibrary.api.account.userinfomanage;

import android.content.Context;

import com.velnedor.coreservice_new.teammodellibrary.api.account.userinfomanage.gson.UserInfoReadResultGson;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.callback.CommonCallback;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.command.GsonResultCommand;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.config.RequestConfig;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.gson.CommonResponseGson;

import org.json.JSONObject;

/**
 * Reads the account that an account token (or a fresh ticket) belongs to: POST
 * /account/userinfo/read.
 */
public class UserInfoReadCommand extends GsonResultCommand<UserInfoReadResultGson> {

    /**
     * Fixed at construction and there is no setter, so reading with another token needs a new
     * command.
     */
    private final String accountToken;

    public UserInfoReadCommand(Context context, RequestConfig requestConfig,
                               CommonCallback<CommonResponseGson<UserInfoReadResultGson>> callback, String accountToken) {
        // The model class tells the parent what type to read the reply's result into.
        super(context, requestConfig, callback, UserInfoReadResultGson.class);
        this.accountToken = accountToken;
    }

    @Override
    protected String getApiPath() {
        return "/account/userinfo/read";
    }

    @Override
    protected JSONObject buildParam() {
        // The token alone names the account, so the body carries no fields.
        return new JSONObject();
    }

    @Override
    protected String getAccountToken() {
        return accountToken;
    }
}
