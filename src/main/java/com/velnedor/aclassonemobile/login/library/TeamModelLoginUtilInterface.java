/*
 * Listener for the login helper: success delivers the account token with the user-info response,
 * failure carries no detail; it extends Serializable.
 */
package com.velnedor.aclassonemobile.login.library;

import com.velnedor.coreservice_new.teammodellibrary.api.account.userinfomanage.gson.UserInfoReadResultGson;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.gson.CommonResponseGson;

import java.io.Serializable;

public interface TeamModelLoginUtilInterface extends Serializable {


    void onTeamModelLoginSuccess(String teammodelAccountToken, CommonResponseGson<UserInfoReadResultGson> resultGson);


    void onTeamModelLoginFailed();


}
