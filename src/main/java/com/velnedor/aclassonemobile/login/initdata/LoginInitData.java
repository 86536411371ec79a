/*
 * Runs the app's startup login sequence as a chain of asynchronous steps: register the device,
 * check the network, then restore the session by the stored login type, ending on the listener's
 * notify page or login page. Each step starts the next only from a callback registered with
 * CoreServiceDispatcher or passed to a LoginAPIDispatcher, so the order holds through those
 * callbacks. Login state is read from the PreferenceProvider and TeamModelPreference singletons
 * rather than kept here.
 */
package com.velnedor.aclassonemobile.login.initdata;

import android.content.Context;

import com.velnedor.aclassonemobile.dispatcher.LoginAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.CoreServiceEventSubject;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.login.dispatcher.CoreServiceDispatcher;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.UserInfo;

import java.util.Arrays;

public class LoginInitData {

    /**
     * Receives progress messages and the final page choice; no step checks it for null, so
     * setListener has to come before executeRegistDevice.
     */
    private InitdataListener listener;

    public void setListener(InitdataListener listener) {
        this.listener = listener;
    }

    /**
     * step 1. register the device; whether it succeeds or fails, continue if logged in
     */
    public void executeRegistDevice(Context context) {
        LogHelper.debugLog("LoginInitData", "step1. executeRegistDevice");
        listener.changeMessage(InitdataListener.MESSAGE_ID_REGIST_DEVICE);

        // Both registration callbacks share this, so success and failure continue the same way;
        // only the stored login state (token, or TEAM Model type with login ID) decides the next step.
        final Runnable runnableForNextStep = () -> {
            if (!checkHasLogin()) {
                LogHelper.debugLog("LoginInitData", "    - not login, showLoginPage");
                listener.showLoginPage();
            } else {
                LogHelper.debugLog("LoginInitData", "    - go next");
                checkNetwork(context);
            }
        };

        // Every outcome ends in runnableForNextStep: a success string other than
        // registDiviceSuccess, or an error string other than registDeviceFailed, is rerouted into
        // onCoreServiceDispatchError with registDeviceFailed, which then matches and runs it. For
        // example, an error result "timeout" calls itself once more and then proceeds.
        CoreServiceEventSubject subject
                = new CoreServiceEventSubject<String>() {
            @Override
            public void onCoreServiceDispatchSuccessful(String result) {
                if (!"registDiviceSuccess".equals(result)) {
                    onCoreServiceDispatchError(
                            "registDeviceFailed");
                } else {
                    runnableForNextStep.run();
                }
            }

            @Override
            public void onCoreServiceDispatchError(String result) {
                if (!"registDeviceFailed".equals(result)) {
                    onCoreServiceDispatchError(
                            "registDeviceFailed");
                } else {
                    runnableForNextStep.run();
                }
            }
        };
        // The default API server URL is checked and the subject registered before registDevice
        // starts, so the registration result has a subject to reach.
        CoreServiceDispatcher.getInstance().checkDefaultApiServerUrl();
        CoreServiceDispatcher.getInstance().registSubject(subject);
        CoreServiceDispatcher.getInstance().registDevice(context);
    }

    /**
     * step 2. network connected => check login type, otherwise show notify page
     */
    private void checkNetwork(Context context) {
        LogHelper.debugLog("LoginInitData", "step2. checkNetwork");
        if (NetworkProvider.getInstance().isNetworkConnected()) {
            LogHelper.debugLog("LoginInitData", "    - go next");
            checkLoginType(context);
        } else {
            LogHelper.debugLog("LoginInitData", "    - no network, showNotifyPage");
            listener.showNotifyPage();
        }
    }

    /**
     * step 3. log in again according to the stored login type
     * (1) ies => IES login
     * (2) TEAM Model with token => checkVersionStatus
     * (3) TEAM Model without token => teamModelStation -> checkVersionStatus or checkTeamModelLoginFailedResult
     * (4) otherwise => login page
     */
    private void checkLoginType(Context context) {
        LogHelper.debugLog("LoginInitData", "step3. checkLoginType");

        // Login types map onto branches: tm, fb, google and wechat take the TEAM Model branch, ies
        // the IES branch, and anything else, including null, the login page.
        String loginType = PreferenceProvider.getInstance().getLoginType();
        boolean isTeamModelLogin = Arrays.asList("tm", "fb", "google", "wechat").contains(loginType);
        boolean isPccOrIesLogin = Arrays.asList("ies").contains(loginType);
        if (!isTeamModelLogin && !isPccOrIesLogin) {
            LogHelper.debugLog("LoginInitData", "    - not login, showLoginPage");
            listener.showLoginPage();
        } else if (isPccOrIesLogin) {
            // IES 站台登入功能
            LogHelper.debugLog("LoginInitData", "    - ies login");
            listener.changeMessage(InitdataListener.MESSAGE_ID_LOGIN_IES);
            // Logs in again with the stored login ID and password rather than a token.
            LoginAPIDispatcher loginAPIDispatcher
                    = new LoginAPIDispatcher(new EventRegisteredSubject<UserInfo>() {
                @Override
                public void onDispatchSuccessful(UserInfo userInfoResponse) {
                    LogHelper.debugLog("LoginInitData", "    - ies login complete, showNotifyPage");
                    listener.showNotifyPage();
                }

                @Override
                public void onDispatchError(Exception e) {
                    LogHelper.debugLog("LoginInitData", "    - ies login error, showLoginPage");
                    listener.showLoginPage();
                }
            });
            loginAPIDispatcher.login(PreferenceProvider.getInstance().getLoginID(),
                    PreferenceProvider.getInstance().getLoginPassword());
        } else {
            // A null or empty token sends the TEAM Model user through station polling instead of
            // straight to the version check.
            boolean isTokenNotEmpty
                    = PreferenceProvider.getInstance().getLoginToken() != null
                    && !PreferenceProvider.getInstance().getLoginToken().equals("");
            if (isTokenNotEmpty) {
                LogHelper.debugLog("LoginInitData", "    - tmid login, has token, checkVersionStatus");
                listener.changeMessage(InitdataListener.MESSAGE_ID_LOGIN_TMID);
                checkVersionStatus();
            } else {
                LogHelper.debugLog("LoginInitData", "    - tmid login, 三站台輪詢");
                listener.changeMessage(InitdataListener.MESSAGE_ID_CHECK_IES);
                // Registered before teamModelStation runs; success moves to the version check,
                // error to step 4.
                CoreServiceEventSubject loginSubject
                        = new CoreServiceEventSubject<String>() {
                    @Override
                    public void onCoreServiceDispatchSuccessful(String s) {
                        LogHelper.debugLog("LoginInitData",
                                "    - tmid login 三站台輪詢 complete, checkVersionStatus");
                        checkVersionStatus();
                    }

                    @Override
                    public void onCoreServiceDispatchError(String s) {
                        LogHelper.debugLog("LoginInitData",
                                "    - tmid login 三站台輪詢 error, checkTeamModelLoginFailedResult");
                        checkTeamModelLoginFailedResult(context);
                    }
                };
                CoreServiceDispatcher.getInstance().registSubject(loginSubject);

                // Passes the stored current station and a trailing true; step 4 calls the overload
                // without that flag and with an empty station.
                CoreServiceDispatcher.getInstance().teamModelStation(context,
                        TeamModelPreference.getInstance().getTeammodelId(),
                        PreferenceProvider.getInstance().getLoginID(),
                        PreferenceProvider.getInstance().getLoginPassword(),
                        PreferenceProvider.getInstance().getCurrentStation(),
                        PreferenceProvider.getInstance().getLoginType(), true);
            }
        }
    }

    /**
     * step 4. retry the TEAM Model login without a station => notify page or login page
     */
    private void checkTeamModelLoginFailedResult(Context context) {
        LogHelper.debugLog("LoginInitData", "step4. checkTeamModelLoginFailedResult");
        CoreServiceEventSubject teamModelStationSubject
                = new CoreServiceEventSubject<String>() {
            @Override
            public void onCoreServiceDispatchSuccessful(String s) {

                LogHelper.debugLog("LoginInitData", "    - complete, showNotifyPage");
                listener.showNotifyPage();
            }

            @Override
            public void onCoreServiceDispatchError(String s) {

                LogHelper.debugLog("LoginInitData", "    - error, showLoginPage");
                listener.showLoginPage();
            }
        };
        // Same pattern as step 3, but this attempt is final: its result picks the notify or login
        // page directly.
        CoreServiceDispatcher.getInstance().registSubject(teamModelStationSubject);

        CoreServiceDispatcher.getInstance().teamModelStation(context,
                TeamModelPreference.getInstance().getTeammodelId(),
                PreferenceProvider.getInstance().getLoginID(),
                PreferenceProvider.getInstance().getLoginPassword(), "",
                PreferenceProvider.getInstance().getLoginType());
    }

    /**
     * Checks server status after a TEAM Model login; both outcomes close the loading dialog and go
     * to the notify page, so a failed check never blocks entry.
     */
    private void checkVersionStatus() {
        LoginAPIDispatcher loginAPIDispatcher
                = new LoginAPIDispatcher(new EventRegisteredSubject<UserInfo>() {
            @Override
            public void onDispatchSuccessful(UserInfo userInfoResponse) {
                LoadingDialogHelper.getInstance().closeDialog();
                listener.showNotifyPage();
            }

            @Override
            public void onDispatchError(Exception e) {
                // 還是進入notify page
                LoadingDialogHelper.getInstance().closeDialog();
                listener.showNotifyPage();
            }
        });
        loginAPIDispatcher.checkServerStatus();
    }

    /**
     * A non-empty token counts as logged in; without one, a stored TEAM Model login type with a
     * login ID also counts, so step 3 can poll the stations.
     */
    private boolean checkHasLogin() {
        String loginId = PreferenceProvider.getInstance().getLoginID();
        // For example, an empty token with type fb and login ID abc returns true, while the same
        // ID with type ies returns false, so executeRegistDevice shows the login page.
        return (PreferenceProvider.getInstance().getLoginToken() != null &&
                !PreferenceProvider.getInstance().getLoginToken().isEmpty())
                || (Arrays.asList("tm", "fb", "google", "wechat")
                        .contains(PreferenceProvider.getInstance().getLoginType())
                && loginId != null && !loginId.isEmpty());
    }
}
