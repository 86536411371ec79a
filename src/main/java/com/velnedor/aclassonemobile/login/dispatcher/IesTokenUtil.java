/*
 * Chains two asynchronous requests. The ticket callback calls takeStations, which builds one SSO
 * validate URL per station from the same encoded query and hands all of them to a single
 * StationJwtTokenAsyncTask. The singleton has one listener field, and every callback reads it when
 * it fires, so setting a new listener while a request is running sends the results there. A
 * failure of the ticket, of the encoding or of the whole task goes to onStationTakeFailed.
 */
package com.velnedor.aclassonemobile.login.dispatcher;

import android.content.Context;

import com.velnedor.aclassonemobile.login.logintools.HttpGetInterface;
import com.velnedor.aclassonemobile.login.logintools.coreservice.StationJwtTokenAsyncTask;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.commonutils.utils.Base64Utils;
import com.velnedor.coreservice_new.teammodellibrary.api.account.getquickloginticket.GetQuickLoginTicketCommand;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.callback.CommonJsonObjectCallback;
import com.velnedor.iesInterface.interfaceDef.IESInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Signs a TEAM Model account in at school (IES) stations and collects, per station, the IES JWT
 * and the member the account is at that station.
 *
 * 1. A quick-login ticket is asked from the account service with the account token.
 * 2. Every station is asked, in list order, by StationJwtTokenAsyncTask:
 *    GET station + "/Sso/sso_auth/validate?tmid_account=<Base64 tmid>&tmid_ticket=<ticket>",
 *    the same pair the course-major call sends. A station that knows the account answers
 *    {"result":"success","data":{"id":"<member id>","jwt":"<token>","name":"<member name>",
 *    "login_id":"<login id at the station>"}}; any other answer means the account is not there.
 *
 * Results go to the listener set last (on the main thread).
 */
public class IesTokenUtil {

    private static final String TMID_ACCOUNT_KEY = "tmid_account";
    private static final String TMID_TICKET_KEY = "tmid_ticket";
    private static final String SSO_API_LOGIN_ID_KEY = "login_id";

    /**
     * Built lazily with no locking, so getInstance should be called from one thread.
     */
    private static IesTokenUtil instance;
    /**
     * Read at callback time; while it is null, results are dropped without notice.
     */
    private IesTokenUtilCallback listener;

    private IesTokenUtil() {
    }

    public static IesTokenUtil getInstance() {
        if (instance == null) {
            instance = new IesTokenUtil();
        }
        return instance;
    }

    public void setListener(IesTokenUtilCallback listener) {
        this.listener = listener;
    }

    /**
     * @param userName login id reported for a station whose answer names none
     * @param password handed back with each station's information as given
     */
    public void getIESTokenForStationList(Context context, final String tmid, final String userName,
                                          final String password, final List<String> stationUrls,
                                          TeammodelRequestConfig requestConfig, String accountToken,
                                          String deviceToken, final String provider) {
        LogHelper.debugLog("IesTokenUtil", "getIESTokenForStationList: " + stationUrls);
        CommonJsonObjectCallback ticketCallback = new CommonJsonObjectCallback() {
            @Override
            public void onCallback(JSONObject jsonObject) {
                // optString yields "" for a missing key. A null reply or one without "ticket"
                // therefore takes the same failure path as a service error, with code 0.
                String ticket = (jsonObject == null) ? "" : jsonObject.optString("ticket");
                if (ticket.isEmpty()) {
                    onFailed(0, "no ticket");
                    return;
                }
                takeStations(tmid, userName, password, stationUrls, ticket, provider);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                LogHelper.debugLog("IesTokenUtil", "    - ticket failed: " + errorCode + " " + message);
                if (null != listener) {
                    listener.onStationTakeFailed();
                }
            }

            @Override
            public void onCompleteRefreshDeviceToken(String deviceToken) {
                // The service can issue a new device token during the command; storing it lets the
                // next command send it.
                TeamModelPreference.getInstance().setTeammodelDeviceToken(deviceToken);
            }
        };
        GetQuickLoginTicketCommand command = new GetQuickLoginTicketCommand(context, requestConfig,
                ticketCallback, accountToken);
        command.setDeviceToken(deviceToken);
        command.execute();
    }

    private void takeStations(final String tmid, final String userName, final String password,
                              final List<String> stationUrls, String ticket, final String provider) {
        String query;
        try {
            // Base64 output may contain '+', '/' and '=', which have a meaning in a query.
            // URL-encoding keeps them intact: for example "ab+c=" becomes "ab%2Bc%3D".
            query = "?" + TMID_ACCOUNT_KEY + "=" + URLEncoder.encode(Base64Utils.encode(tmid), "UTF-8")
                    + "&" + TMID_TICKET_KEY + "=" + URLEncoder.encode(ticket, "UTF-8");
        } catch (UnsupportedEncodingException | NullPointerException e) {
            // A NullPointerException raised while encoding a null value is reported like any other
            // failure.
            if (null != listener) {
                listener.onStationTakeFailed();
            }
            return;
        }
        // Replies are matched back to stations by index. StationJwtTokenAsyncTask must return one
        // entry per URL, in the same order.
        String[] urls = new String[stationUrls.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = stationUrls.get(i) + IESInterface.SSO_API_URL_PREFIX + IESInterface.GET_SSO_TOKEN_URL + query;
        }

        new StationJwtTokenAsyncTask(new HttpGetInterface() {
            @Override
            public void onGetHttpSuccess(List<String> responseMeassageList) {
                // A null reply list counts as a failure of the whole request.
                if (responseMeassageList == null) {
                    onGetHttpFailed(null);
                    return;
                }
                for (int i = 0; i < responseMeassageList.size(); i++) {
                    String response = responseMeassageList.get(i);
                    // A null entry skips that station only; the other stations are still reported.
                    if (response == null) {
                        continue;
                    }
                    try {
                        JSONObject reply = new JSONObject(response);
                        JSONObject data = reply.optJSONObject("data");
                        // Only "result":"success" together with a "data" object counts as the
                        // account being known there.
                        if (!"success".equals(reply.optString("result")) || data == null) {
                            continue;
                        }
                        int memberID;
                        try {
                            // The id arrives as a string. A missing id ("") or a non-numeric one
                            // falls back to 0, while "1234" gives 1234.
                            memberID = Integer.parseInt(data.optString(IESInterface.SSO_API_ID_KEY));
                        } catch (NumberFormatException e) {
                            memberID = 0;
                        }
                        // If the station names no login id, the userName given by the caller is
                        // used.
                        String loginID = data.optString(SSO_API_LOGIN_ID_KEY, userName);
                        if (null != listener) {
                            listener.onStationTakeInformation(stationUrls.get(i),
                                    data.optString(IESInterface.SSO_API_JWT_KEY), loginID, password,
                                    memberID, data.optString(IESInterface.SSO_API_NAME_KEY), tmid, provider);
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON is logged and skipped; the loop continues with
                        // the next station.
                        LogHelper.debugLog("IesTokenUtil", "    - not JSON: " + stationUrls.get(i));
                    }
                }
                // This fires even when no station knew the account, after zero
                // onStationTakeInformation calls.
                if (null != listener) {
                    listener.onStationTakeAllSuccess();
                }
            }

            @Override
            public void onGetHttpFailed(Exception e) {
                // e is null when the call comes from the null-list check above.
                if (null != listener) {
                    listener.onStationTakeFailed();
                }
            }
        }).execute(urls);
    }
}
