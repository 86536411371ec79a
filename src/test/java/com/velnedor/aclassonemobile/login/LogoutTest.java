package com.velnedor.aclassonemobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.loadingservice.LoadingService;
import com.velnedor.aclassonemobile.notify.NotifyActivity;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Log out from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * Opens the menu only when the logout entry is not already found, so the helper can be called
     * again right after a cancel.
     */
    private void logoutDialog() throws Exception {
        if (host.find("id:logout_container") == null) { // after a cancel the menu is still open
            host.tap("id:menu_btn");
            // Lets 600 ms pass after opening the menu before the logout entry is tapped.
            host.pass(600);
        }
        host.tap("id:logout_container");
        // The dialog counts as open once its confirm-to-logout text is shown.
        assertTrue(host.texts().contains(Host.app().getString(R.string.confirm_to_logout)));
    }

    @Test
    public void logoutAsksThenClearsTheLoginAndPush() throws Exception {
        host.loginIes("s1001", "apple1001");
        // The token is kept here because the direct DELETE further down needs it in its Ies-jwt
        // header after the app has cleared it.
        String jwt = PreferenceProvider.getInstance().getLoginToken();

        logoutDialog();
        host.tap("text:" + Host.app().getString(R.string.cancel_option));
        assertTrue(host.current() instanceof NotifyActivity);
        // Cancel must leave the same token in place, not a new or empty one.
        assertEquals(jwt, PreferenceProvider.getInstance().getLoginToken());

        logoutDialog();
        host.tap("text:" + Host.app().getString(R.string.confirm_option));
        host.until(() -> host.current() instanceof LoginActivity, 10000);
        assertEquals("", PreferenceProvider.getInstance().getLoginToken());
        assertEquals("", PreferenceProvider.getInstance().getLoginType());
        assertEquals("", PreferenceProvider.getInstance().getLoginID());
        // The account token is checked as null, whereas the three login fields above are checked
        // as empty strings.
        assertNull(TeamModelPreference.getInstance().getTeammodelAccountToken());
        host.pass(2000);

        // the device was unregistered for push: removing it again finds nothing
        String device = Settings.Secure.getString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The device is named by the ANDROID_ID setting, and the saved token is sent with the
        // request.
        HttpURLConnection c = (HttpURLConnection) new URL(host.ies.url + "/cms/aclass_one/api_notify/device?device_id=" + device).openConnection();
        c.setRequestMethod("DELETE");
        c.setRequestProperty("Ies-jwt", jwt);
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(reply, reply.contains("data_not_found"));
    }

    @Test
    public void logoutDuringASyncStopsIt() throws Exception {
        host.loginIes("s1001", "apple1001");
        host.ies.pause();
        try {
            host.pullDown("id:refresh_layout", 600);
            // Logout only starts after the service is seen running, within 5000 ms.
            host.until(() -> host.running(LoadingService.class), 5000);

            logoutDialog();
            host.tap("text:" + Host.app().getString(R.string.confirm_option));
            host.until(() -> host.current() instanceof LoginActivity, 10000);
            // Confirming logout must have stopped the service by the time LoginActivity shows.
            assertFalse(host.running(LoadingService.class));
        } finally {
            host.ies.resume();
        }
    }
}
