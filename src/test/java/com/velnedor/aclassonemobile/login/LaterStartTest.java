package com.velnedor.aclassonemobile.login;

import static org.junit.Assert.assertEquals;

import com.velnedor.aclassonemobile.notify.NotifyActivity;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A later start with a stored login: the splash signs in again (school) or checks the server (account, provider) and opens home. */
@RunWith(RobolectricTestRunner.class)
public class LaterStartTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        System.clearProperty("signin.wechat");
        host.close();
    }

    /** The user leaves the app and starts it again from the launcher, and this screen opens. */
    private void startAgain(Class<?> screen) throws Exception {
        host.quit();
        host.launch();
        host.until(() -> screen.isInstance(host.current()), 30000);
    }

    @Test
    public void storedSchoolLoginSignsInAgain() throws Exception {
        host.loginIes("s1001", "apple1001");
        startAgain(NotifyActivity.class);
        host.until(() -> host.texts().contains("Mathematics 7A: quiz Decimals exit ticket, due 2025-01-20."), 10000);
        assertEquals("ies", PreferenceProvider.getInstance().getLoginType());
    }

    @Test
    public void storedAccountLoginChecksTheServerAndOpensHome() throws Exception {
        host.loginAccount("s1001", "apple1001");
        assertEquals("tm", PreferenceProvider.getInstance().getLoginType());
        startAgain(NotifyActivity.class);
        host.until(() -> host.texts().contains("Mathematics 7A: quiz Decimals exit ticket, due 2025-01-20."), 10000);
    }

    @Test
    public void storedProviderLoginOpensHomeWithItsData() throws Exception {
        System.setProperty("signin.wechat", "wxcode-1003");
        host.launch();
        host.until(() -> host.current() instanceof LoginActivity, 30000);
        host.tap("id:login_teammodelid_login_other_third_party_option_wechat_image_view");
        host.until(() -> host.texts().contains("Mathematics 7A: quiz Decimals exit ticket, due 2025-01-20."), 30000);
        assertEquals("wechat", PreferenceProvider.getInstance().getLoginType());
        // the later start opens the same school's data (the site id was stored at the sign-in)
        startAgain(NotifyActivity.class);
        host.until(() -> host.texts().contains("Mathematics 7A: quiz Decimals exit ticket, due 2025-01-20."), 10000);
    }
}
