package com.velnedor.coreservice_new.teammodellibrary.api.account.loginstudent;

import android.content.Context;

import com.velnedor.coreservice_new.teammodellibrary.apicommon.callback.CommonJsonObjectCallback;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.command.JsonObjectResultCommand;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.config.RequestConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a student in with login id and password: POST /account/student/login
 * {"loginId", "password"}, where the password is already hashed by the caller. Result: the
 * account (id, idToken, name, email, profilePicture, productToken).
 */
public class TeammodelIdStudentLogin extends JsonObjectResultCommand {

    private String loginId;
    private String password;

    public TeammodelIdStudentLogin(Context context, RequestConfig requestConfig, CommonJsonObjectCallback callback) {
        super(context, requestConfig, callback);
    }

    public void setParam(String loginId, String password) {
        this.loginId = loginId;
        this.password = password;
    }

    @Override
    protected String getApiPath() {
        return "/account/student/login";
    }

    @Override
    protected JSONObject buildParam() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("loginId", loginId);
        param.put("password", password);
        return param;
    }
}
