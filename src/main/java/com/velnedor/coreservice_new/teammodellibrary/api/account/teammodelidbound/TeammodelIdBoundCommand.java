package com.velnedor.coreservice_new.teammodellibrary.api.account.teammodelidbound;

import android.content.Context;

import com.google.gson.Gson;
import com.velnedor.coreservice_new.teammodellibrary.api.account.teammodelidbound.gson.TEAMModelIdBoundParamExtraInfoGson;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.callback.CommonJsonObjectCallback;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.command.JsonObjectResultCommand;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.config.RequestConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with, or binds, a third-party id (Facebook, Google, WeChat): POST /account/idbound
 * {"provider", "clientId", "idToken", "secretKey", "mode", "extraInfo"}. Mode "login" answers
 * status "0" with the account (idToken, name, virtualId, email) when the id is bound, or status
 * "1" with a redirectionUrl to the bind page. Mode "update" binds the id to the account named in
 * extraInfo and answers status "1" with the page to show next.
 */
public class TeammodelIdBoundCommand<T extends TEAMModelIdBoundParamExtraInfoGson> extends JsonObjectResultCommand {

    private String provider;
    private String clientId;
    private String idToken;
    private String secretKey;
    private String mode;
    private T extraInfo;

    public TeammodelIdBoundCommand(Context context, RequestConfig requestConfig, CommonJsonObjectCallback callback) {
        super(context, requestConfig, callback);
    }

    /**
     * @param idToken the provider's id token, or the display name where the provider gives none
     */
    public void setParam(String provider, String clientId, String idToken, String secretKey, String mode, T extraInfo) {
        this.provider = provider;
        this.clientId = clientId;
        this.idToken = idToken;
        this.secretKey = secretKey;
        this.mode = mode;
        this.extraInfo = extraInfo;
    }

    @Override
    protected String getApiPath() {
        return "/account/idbound";
    }

    @Override
    protected JSONObject buildParam() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("provider", provider);
        param.put("clientId", clientId);
        param.put("idToken", idToken);
        param.put("secretKey", secretKey);
        param.put("mode", mode);
        param.put("extraInfo", new JSONObject(extraInfo == null ? "{}" : new Gson().toJson(extraInfo)));
        return param;
    }
}
