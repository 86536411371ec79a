package com.velnedor.aclassonemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnedor.aclassonemobile.login.LoginActivity;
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
        host = Host.start();
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void splashRegistersThenShowsTheLoginScreen() throws Exception {
        assertEquals(SplashActivity.class, host.launch().getClass());
        host.until(() -> host.texts().contains(Host.app().getString(R.string.launcher_regist)), 5000);

        host.until(() -> host.current() instanceof LoginActivity, 30000);
        assertTrue(TeamModelPreference.getInstance().getTeammodelDeviceToken().length() > 0);
        assertTrue(host.texts().contains(Host.app().getString(R.string.login_team_model_button_string)));
    }

    @Test
    public void schoolLoginOpensTheHomeScreen() throws Exception {
        host.loginIes("s1001", "apple1001");
        host.until(() -> host.texts().contains("Mathematics 7A: quiz Decimals exit ticket, due 2025-01-20."), 10000);
    }
}
