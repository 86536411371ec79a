package com.velnedor.aclassonemobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.login.library.TeamModelAccountActivity;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TEAM Model ID (core-service account) page: login, and the account web pages for register and forgot password. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        host.close();
    }

    private void loginScreen() throws Exception {
        // Launches the app and waits up to 30000 ms for LoginActivity, so later taps and types
        // land on the login form.
        host.launch();
        host.until(() -> host.current() instanceof LoginActivity, 30000);
    }

    /** Opens the account page behind this link of the login screen. */
    private void accountPage(String link, String title) throws Exception {
        loginScreen();
        host.tap("text:" + link);
        // Waits for both the account activity and the page title, so a submit only runs once the
        // named page is shown rather than just its activity.
        host.until(() -> host.current() instanceof TeamModelAccountActivity && host.texts().contains(title), 10000);
    }

    @Test
    public void accountLoginOpensTheHomeScreen() throws Exception {
        // The home screen counts as reached once a known timeline text for s1001 appears, within
        // 10000 ms.
        host.loginAccount("s1001", "apple1001");
        host.until(() -> host.texts().contains("Mathematics 7A: quiz Decimals exit ticket, due 2025-01-20."), 10000);
        // A password login stores the type "tm" and the core-service id "tm-s1001" next to the
        // plain login id "s1001".
        assertEquals("tm", PreferenceProvider.getInstance().getLoginType());
        assertEquals("tm-s1001", TeamModelPreference.getInstance().getTeammodelId());
        assertEquals("s1001", PreferenceProvider.getInstance().getLoginID());
    }

    @Test
    public void accountLoginRefusesAWrongPasswordAndAnEmptyField() throws Exception {
        loginScreen();
        host.type("id:login_teammodelid_username_edit_text", "s1001");
        host.type("id:login_teammodelid_password_edit_text", "pear1001");
        // The wrong password must bring the failure toast, which the harness lists among the texts
        // with a "toast: " prefix.
        host.tap("id:login_teammodelid_login_button_constraint_layout");
        host.until(() -> host.texts().contains("toast: " + Host.app().getString(R.string.login_failed_string)), 10000);
        assertTrue(host.current() instanceof LoginActivity);
        // The empty string is the stored token when no login has succeeded.
        assertEquals("", PreferenceProvider.getInstance().getLoginToken());

        // With the user name cleared no toast is awaited; the test lets 500 ms pass and checks
        // that the screen and the empty token are unchanged.
        host.type("id:login_teammodelid_username_edit_text", "");
        host.tap("id:login_teammodelid_login_button_constraint_layout");
        host.pass(500);
        assertTrue(host.current() instanceof LoginActivity);
        assertEquals("", PreferenceProvider.getInstance().getLoginToken());
    }

    @Test
    public void registerCreatesTheAccountAndReturnsThroughTheCallback() throws Exception {
        accountPage("Register", "Create an account");
        // The first attempt reuses the existing id s1001 and must be refused with the page's
        // "taken" message before a fresh id is tried.
        host.submit("Create", "loginId", "s1001", "password", "x", "name", "Someone");
        assertTrue(host.texts().contains("This login id is taken."));

        // A fresh id "newcomer" with every field filled; after Continue the stored core-service id
        // becomes "tm-newcomer".
        host.submit("Create", "loginId", "newcomer", "password", "fig2024", "name", "New Comer", "email", "new@account.example");
        host.tap("text:Continue");
        // the new account came back (its ticket read as the account)
        host.until(() -> "tm-newcomer".equals(TeamModelPreference.getInstance().getTeammodelId()), 15000);
    }

    @Test
    public void forgotPasswordSetsANewOneThatLogsIn() throws Exception {
        accountPage("Forgot password", "Reset your password");
        host.submit("Reset", "loginId", "s1002", "email", "s1002@school.example", "newPassword", "melon1002");
        host.tap("text:Continue");
        // After the reset the app returns to LoginActivity, and the token stays empty because a
        // reset does not sign in.
        host.until(() -> host.current() instanceof LoginActivity, 15000);
        assertEquals("", PreferenceProvider.getInstance().getLoginToken());

        // Logs in with the new password "melon1002"; reaching NotifyActivity with login id s1002
        // shows that the new password was stored.
        host.type("id:login_teammodelid_username_edit_text", "s1002");
        host.type("id:login_teammodelid_password_edit_text", "melon1002");
        host.tap("id:login_teammodelid_login_button_constraint_layout");
        host.until(() -> host.current() instanceof com.velnedor.aclassonemobile.notify.NotifyActivity, 30000);
        assertEquals("s1002", PreferenceProvider.getInstance().getLoginID());
    }
}
