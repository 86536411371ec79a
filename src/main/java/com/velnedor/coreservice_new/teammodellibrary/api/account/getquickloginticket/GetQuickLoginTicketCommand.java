package com.velnedor.coreservice_new.teammodellibrary.api.account.getquickloginticket;

import android.content.Context;

import com.velnedor.coreservice_new.teammodellibrary.apicommon.callback.CommonJsonObjectCallback;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.command.JsonObjectResultCommand;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.config.RequestConfig;

import org.json.JSONObject;

/**
 * Asks for a short-lived ticket that signs the account in on another service (account pages,
 * school stations): POST /account/quicklogin/ticket with the account token. Result: {"ticket"}.
 */
public class GetQuickLoginTicketCommand extends JsonObjectResultCommand {

    private final String accountToken;

    public GetQuickLoginTicketCommand(Context context, RequestConfig requestConfig,
                                      CommonJsonObjectCallback callback, String accountToken) {
        super(context, requestConfig, callback);
        this.accountToken = accountToken;
    }

    @Override
    protected String getApiPath() {
        return "/account/quicklogin/ticket";
    }

    @Override
    protected JSONObject buildParam() {
        return new JSONObject();
    }

    @Override
    protected String getAccountToken() {
        return accountToken;
    }
}
