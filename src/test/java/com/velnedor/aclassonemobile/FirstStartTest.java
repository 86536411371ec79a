/*
 * Robolectric tests of the app's first start from the launcher. Each test gets a fresh Host from
 * startStandIns and closes it afterwards. The tests launch the app, wait for the splash to hand
 * over to LoginActivity, and drive the login form by view id. They then check the screen's texts,
 * the shown toasts, the stored preferences and the intents the app sends.
 */
package com.velnedor.aclassonemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.velnedor.aclassonemobile.login.LoginActivity;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A first start from the launcher: the splash registers the device, then the login screen opens. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        // Runs before every test, so no test sees another's stored state or services.
        host = Host.start();
    }

    @After
    public void stop() {
        host.close();
    }

    private void loginScreen() throws Exception {
        // The wait allows 30000 ms because the splash registers the device before the login screen
        // opens.
        host.launch();
        host.until(() -> host.current() instanceof LoginActivity, 30000);
    }

    private void schoolLogin(String loginId, String password) throws Exception {
        // Switches the form to school login first; the server field below is only filled after the
        // switch and a 500 ms pause.
        host.tap("id:login_switch_constraint_layout");
        host.pass(500);
        // Points the app at the host's school service, which accepts the test accounts used below.
        host.type("id:login_ies_server_edit_text", host.ies.url);
        host.type("id:login_teammodelid_username_edit_text", loginId);
        host.type("id:login_teammodelid_password_edit_text", password);
        host.tap("id:login_teammodelid_login_button_constraint_layout");
    }

    @Test
    public void splashRegistersThenShowsTheLoginScreen() throws Exception {
        // The launched activity must be the splash itself, not the login screen.
        assertEquals(SplashActivity.class, host.launch().getClass());
        // The registration message has to show within 5000 ms, before the switch to login is
        // awaited.
        host.until(() -> host.texts().contains(Host.app().getString(R.string.launcher_regist)), 5000);

        host.until(() -> host.current() instanceof LoginActivity, 30000);
        // A non-empty device token shows that registration finished and stored its result.
        assertTrue(TeamModelPreference.getInstance().getTeammodelDeviceToken().length() > 0);
        assertTrue(host.texts().contains(Host.app().getString(R.string.login_team_model_button_string)));
        // the station list the registration stored, the stored station first
        Spinner stations = host.current().findViewById(R.id.login_teammodelid_station_spiner);
        assertEquals(2, stations.getCount());
        assertEquals("Station: Global", stations.getItemAtPosition(0));
        assertEquals("Station: China", stations.getItemAtPosition(1));
    }

    @Test
    public void schoolLoginOpensTheHomeScreen() throws Exception {
        // loginIes runs the whole school login; the home screen then shows this user's assignment
        // text.
        host.loginIes("s1001", "apple1001");
        host.until(() -> host.texts().contains("Mathematics 7A: quiz Decimals exit ticket, due 2025-01-20."), 10000);
        // The stored login type records which login path succeeded.
        assertEquals("ies", PreferenceProvider.getInstance().getLoginType());
    }

    @Test
    public void schoolLoginRefusesAWrongPasswordAndAnEmptyField() throws Exception {
        loginScreen();
        schoolLogin("s1001", "pear1001");
        host.until(() -> host.texts().contains("toast: " + Host.app().getString(R.string.login_failed_string)), 10000);
        assertTrue(host.current() instanceof LoginActivity);
        // The empty stored token shows that a refused login leaves nothing behind.
        assertEquals("", PreferenceProvider.getInstance().getLoginToken());

        // The second case clears the password and taps login again; the app must stay on the login
        // screen with the failure toast.
        host.type("id:login_teammodelid_password_edit_text", "");
        host.tap("id:login_teammodelid_login_button_constraint_layout");
        host.pass(500);
        assertTrue(host.current() instanceof LoginActivity);
        assertTrue(host.texts().contains("toast: " + Host.app().getString(R.string.login_failed_string)));
    }

    @Test
    public void accountLoginWithoutAStationListFailsOnTheLoginScreen() throws Exception {
        // the account service is down at the first start, so no station list is stored
        host.core.close();
        // The form is left in its default account mode, so no school server is typed.
        loginScreen();
        host.type("id:login_teammodelid_username_edit_text", "s1001");
        host.type("id:login_teammodelid_password_edit_text", "apple1001");
        host.tap("id:login_teammodelid_login_button_constraint_layout");
        // Success here means both staying on LoginActivity and showing the failure toast.
        host.until(() -> host.current() instanceof LoginActivity
                && host.texts().contains("toast: " + Host.app().getString(R.string.login_failed_string)), 30000);
    }

    @Test
    public void privacyPolicyLinkSendsItsViewIntent() throws Exception {
        loginScreen();
        host.tap("id:login_teammodelid_login_other_option_privacy_policy_text_view");
        // The last recorded outgoing intent is taken as the one the link sent.
        Intent sent = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(Host.app().getString(R.string.privacy_policy_url), sent.getDataString());
    }
}
