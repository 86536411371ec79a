package com.velnedor.aclassonemobile.login.dispatcher;

import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.config.RequestConfig;

/**
 * The app's settings for the account and device service. URLs are read from TeamModelPreference
 * on every call, so a switched server (switchApiServer, registDevice) applies to the next command.
 */
public class TeammodelRequestConfig extends RequestConfig {

    private static TeammodelRequestConfig instance;

    private TeammodelRequestConfig() {
    }

    public static TeammodelRequestConfig getInstance() {
        if (instance == null) {
            instance = new TeammodelRequestConfig();
        }
        return instance;
    }

    @Override
    public String getApiUrl() {
        return TeamModelPreference.getInstance().getTeammodelServerUrlApi();
    }

    @Override
    public String getAccountUrl() {
        return TeamModelPreference.getInstance().getTeammodelServerUrlAccount();
    }

    @Override
    public String getAccountLoginUrl() {
        return getAccountUrl() + "/login";
    }

    @Override
    public String getDeviceId() {
        return TeamModelPreference.getInstance().getTeammodelDeviceId();
    }
}
