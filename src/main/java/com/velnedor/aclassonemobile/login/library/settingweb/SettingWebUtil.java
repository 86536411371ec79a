/*
 * Requests a quick-login ticket for a server ID and device token, then opens
 * TeamModelAccountActivity on the account address with that ticket appended. A lazily created
 * shared instance keeps the callback from the most recent call. The request runs asynchronously,
 * and its JSON reply arrives in an anonymous callback. An empty ticket or a JSON read error is
 * routed to onFailed, whose body is empty here.
 */
package com.velnedor.aclassonemobile.login.library.settingweb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velnedor.aclassonemobile.login.dispatcher.TeammodelRequestConfig;
import com.velnedor.aclassonemobile.login.library.TeamModelAccountActivity;
import com.velnedor.aclassonemobile.login.library.TeammodelResponseJsonObjectCallback;
import com.velnedor.coreservice_new.teammodellibrary.api.account.getquickloginticket.GetQuickLoginTicketCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingWebUtil {

    /**
     * Replaced on every showSettingWeb call, so it holds only the latest callback.
     */
    private SettingWebInterface settingWebInterface;

    /**
     * Set by getInstance on first use; because it is public, other code can also read or overwrite
     * it directly.
     */
    public static SettingWebUtil instance;

    //singleton
    private SettingWebUtil () { }

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static SettingWebUtil getInstance() {
        if (instance == null)
            instance = new SettingWebUtil();
        return instance;
    }

    /**
     * Returns as soon as the request is started; the account page opens later, from the callback.
     */
    public void showSettingWeb (final Context context, String teamModelSetverID, String deviceToken, final String teamModelSetverAccount, SettingWebInterface settingWebInterface) {

        this.settingWebInterface = settingWebInterface;


        TeammodelResponseJsonObjectCallback tmCallback = new TeammodelResponseJsonObjectCallback(context) {
            @Override
            public void onCallback(JSONObject result) {
                try {
                    // Only an empty string is treated as "no ticket"; a missing "ticket" key makes
                    // get throw JSONException and ends in the catch block instead.
                    if( "".equals(result.get("ticket"))) {
                        onFailed(0, null);
                        return;
                    }
                    else {
                        // With account address A and ticket T this gives "A?ticket=T", so A must
                        // not already contain a query string.
                        String url = teamModelSetverAccount +"?ticket="+result.getString("ticket");
                        Bundle mBundle = new Bundle();
                        // "from" is "main" here, while the login activities pass "login".
                        mBundle.putString("from", "main");
                        mBundle.putString("url", url);
                        Intent intent = new Intent(context, TeamModelAccountActivity.class);
                        intent.putExtras(mBundle);
                        context.startActivity(intent);
                    }
                }
                catch (JSONException je) {
                    onFailed(0, "error");
                }
            }

            @Override
            public void onFailed(int statusCode, String result) {
            }
        };
        // The device token has to be set on the command before execute sends the request.
        GetQuickLoginTicketCommand getQuickLoginTicketCommand = new GetQuickLoginTicketCommand( context, TeammodelRequestConfig.getInstance(), tmCallback, teamModelSetverID);
        getQuickLoginTicketCommand.setDeviceToken(deviceToken);
        getQuickLoginTicketCommand.execute();
    }
}
