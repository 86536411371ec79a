/*
 * Tests the Settings screen of a core-service login. Setup reaches it by launching the app,
 * signing in on that page of the login screen, waiting for the home screen (NotifyActivity) and
 * opening Settings from the menu. The tests check the overview's rows and switching the station,
 * which signs in again at another address. They also check a recreate of the activity on the
 * station page, and the profile web page, which loads with a ticket URL. checked reads a station
 * row's radio button through the label's parent view.
 */
package com.velnedor.aclassonemobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.login.LoginActivity;
import com.velnedor.aclassonemobile.login.library.TeamModelAccountActivity;
import com.velnedor.aclassonemobile.notify.NotifyActivity;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Settings of a core-service (TEAM Model) login, from the start: launcher, the TEAM Model page of
 * the login screen, home, menu, settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTeamModelTest {

    private Host host;
    private SchoolSettings user;

    @Before
    public void openSettings() throws Exception {
        host = Host.start();
        user = new SchoolSettings(host);
        // Unlike the school tests, the app is launched here and the login form is filled field by
        // field.
        host.launch();
        host.until(() -> host.current() instanceof LoginActivity, 30000);
        host.type("id:login_teammodelid_username_edit_text", "s1001");
        host.type("id:login_teammodelid_password_edit_text", "apple1001");
        host.tap("id:login_teammodelid_login_button_constraint_layout");
        // The home screen appearing within 30 s marks a completed sign-in.
        host.until(() -> host.current() instanceof NotifyActivity, 30000);
        host.tap("id:menu_btn");
        host.tap("id:setting_container");
        host.until(() -> host.current() instanceof SettingActivity, 20000);
        user.settled("TEAM Model ID: tm-s1001");
    }

    @After
    public void stop() {
        host.close();
    }

    private boolean checked(String station) {
        // Finds the label by its text, then looks in its parent for the radio, so label and radio
        // must share a parent.
        View row = host.find("text:" + station);
        RadioButton radio = (RadioButton) ((ViewGroup) row.getParent()).findViewById(R.id.semesterItemRadio);
        return radio.isChecked();
    }

    @Test
    public void overviewShowsTheCoreServiceAccountAndItsHeadImage() throws Exception {
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("Wang Hsiao-ming"));
        assertTrue(texts.contains("s1001@school.example"));
        assertTrue(texts.contains("Global"));
        assertTrue(texts.contains("Choose a station"));
        assertFalse("no password row for a core-service login", texts.contains("Change password"));
        assertEquals("the account's 1x1 profile picture", 1, user.headImage().getWidth());
    }

    @Test
    public void switchingTheStationSignsInThere() throws Exception {
        String china = host.ies.url.replace("127.0.0.1", "localhost");
        host.tap("id:setting_station_layout");
        user.waitFor("China");
        assertTrue("the current station is checked", checked("Taiwan"));
        assertFalse(checked("China"));

        // Toasts are cleared first, so the "Data updated." toast awaited below comes from the new
        // sign-in, not from the one in setup.
        ShadowToast.reset();
        host.tap("text:China");
        host.tap("id:page_set_semester_button");
        host.until(() -> host.current() instanceof NotifyActivity && host.texts().contains("toast: Data updated."), 30000);
        // Afterwards the preferences keep the full station URL, the bare host name as server
        // address, and the academic year 2024.
        assertEquals(china, PreferenceProvider.getInstance().getCurrentStation());
        assertEquals("localhost", PreferenceProvider.getInstance().getServerAddress());
        assertEquals(2024, PreferenceProvider.getInstance().getCurrentAcademicYear());
        // The home list shows a notice fetched after the switch.
        assertTrue(host.texts().contains("Mathematics 7A: quiz Decimals exit ticket, due 2025-01-20."));
    }

    @Test
    public void aTurnOfThePhoneOnTheStationPageKeepsTheSettingsOpen() throws Exception {
        host.tap("id:setting_station_layout");
        user.waitFor("China");
        // recreate runs the same activity again as a turn of the phone would. After a second it
        // must still be Settings and settle on the overview again.
        host.current().recreate();
        host.pass(1000);
        assertTrue(host.current() instanceof SettingActivity);
        user.settled("TEAM Model ID: tm-s1001");
    }

    @Test
    public void profileWebPageOpensWithAQuickLoginTicket() throws Exception {
        host.tap("id:setting_username_layout");
        host.until(() -> host.current() instanceof TeamModelAccountActivity, 20000);

        ViewGroup pages = host.current().findViewById(R.id.linear_teammodelaccount_webview_container);
        // The container's first child is the WebView, and Robolectric's shadow reports the last
        // URL it loaded. That URL must be the core service's /web page with a ticket query.
        String url = shadowOf((WebView) pages.getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(host.core.url + "/web?ticket="));
        // Fetching that URL with no token returns the page of s1001, so the ticket alone names the
        // account.
        String page = new String(SchoolSettings.get(url, null), "UTF-8");
        assertTrue("the stand-in's page of the signed-in account", page.contains("Login id: s1001"));

        // Back leaves the web page and returns to Settings with the overview shown.
        host.back();
        host.until(() -> host.current() instanceof SettingActivity && host.texts().contains("TEAM Model ID: tm-s1001"), 20000);
    }
}
