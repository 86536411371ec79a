/*
 * Tests sign-in with WeChat and Google accounts. A system property names the provider's test user
 * before the app is launched and the provider button is tapped. A bound user reaches
 * NotifyActivity with the mapped login id and the provider as login type. An unbound user is shown
 * the "Bind an account" page, submits a school login, and ends on home with that login id but
 * still the provider's type. An empty user and an unreachable WeChat API both end on the login
 * screen with the failure toast and no token.
 */
package com.velnedor.aclassonemobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.login.library.TeamModelAccountActivity;
import com.velnedor.aclassonemobile.notify.NotifyActivity;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-in with another provider's account: the provider's app (played by the host) gives its
 * answer for the test user the setting names, the app asks the core service, and a bound account
 * opens home; an unbound one goes through the bind page first.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        // System properties stay set for the whole JVM, so each provider setting is cleared after
        // every test.
        System.clearProperty("signin.wechat");
        System.clearProperty("signin.google");
        host.close();
    }

    /** The login screen, then the provider's button, with the provider's test user named by its setting. */
    private void signInWith(String setting, String user, String button) throws Exception {
        // The property is set before launch so that it is in place when the provider button is
        // tapped.
        System.setProperty(setting, user);
        host.launch();
        host.until(() -> host.current() instanceof LoginActivity, 30000);
        host.tap("id:" + button);
    }

    @Test
    public void weChatUserOfABoundAccountOpensHome() throws Exception {
        // The WeChat user "wxcode-1003" is bound to the school account s1003, as the asserts below
        // expect.
        signInWith("signin.wechat", "wxcode-1003", "login_teammodelid_login_other_third_party_option_wechat_image_view");
        host.until(() -> host.current() instanceof NotifyActivity, 30000);
        assertEquals("s1003", PreferenceProvider.getInstance().getLoginID());
        assertEquals("wechat", PreferenceProvider.getInstance().getLoginType());
    }

    @Test
    public void weChatUserWithoutAnAccountBindsOneOnTheBindPage() throws Exception {
        signInWith("signin.wechat", "wxcode-2001", "login_teammodelid_login_other_third_party_option_wechat_image_view");
        host.until(() -> host.current() instanceof TeamModelAccountActivity && host.texts().contains("Bind an account"), 30000);
        // Binding signs in as s1002, so the stored login id is s1002 while the login type stays
        // "wechat".
        host.submit("Sign in and bind", "loginId", "s1002", "password", "banana1002");
        host.tap("text:Continue");
        host.until(() -> host.current() instanceof NotifyActivity, 30000);
        assertEquals("s1002", PreferenceProvider.getInstance().getLoginID());
        assertEquals("wechat", PreferenceProvider.getInstance().getLoginType());
    }

    @Test
    public void weChatCancelledReturnsToTheLoginScreen() throws Exception {
        // An empty user is the cancelled sign-in case; the app must return to the login screen
        // with the failure toast and no token.
        signInWith("signin.wechat", "", "login_teammodelid_login_other_third_party_option_wechat_image_view");
        host.until(() -> host.current() instanceof LoginActivity, 15000);
        assertTrue(host.texts().contains("toast: " + Host.app().getString(R.string.login_failed_string)));
        assertEquals("", PreferenceProvider.getInstance().getLoginToken());
    }

    @Test
    public void weChatApiOutOfReachReturnsToTheLoginScreen() throws Exception {
        // Points the WeChat API at an address where no answer is expected, so the exchange fails
        // even for the bound user wxcode-1003.
        System.setProperty("wechat.api.url", "http://127.0.0.1:1");
        signInWith("signin.wechat", "wxcode-1003", "login_teammodelid_login_other_third_party_option_wechat_image_view");
        host.until(() -> host.current() instanceof LoginActivity, 15000);
        assertTrue(host.texts().contains("toast: " + Host.app().getString(R.string.login_failed_string)));
        assertEquals("", PreferenceProvider.getInstance().getLoginToken());
    }

    @Test
    public void googleUserOfABoundAccountOpensHome() throws Exception {
        // The Google user "g-1003 Yu-ting" maps to s1003, and the login type stored is "google".
        signInWith("signin.google", "g-1003 Yu-ting", "login_teammodelid_login_other_third_party_option_google_image_view");
        host.until(() -> host.current() instanceof NotifyActivity, 30000);
        assertEquals("s1003", PreferenceProvider.getInstance().getLoginID());
        assertEquals("google", PreferenceProvider.getInstance().getLoginType());
    }

    @Test
    public void googleUserWithoutAnAccountBindsOneOnTheBindPage() throws Exception {
        signInWith("signin.google", "g-2001 Mei", "login_teammodelid_login_other_third_party_option_google_image_view");
        host.until(() -> host.current() instanceof TeamModelAccountActivity && host.texts().contains("Bind an account"), 30000);
        // The unbound Google user "g-2001 Mei" binds to s1001, and the login type stays "google".
        host.submit("Sign in and bind", "loginId", "s1001", "password", "apple1001");
        host.tap("text:Continue");
        host.until(() -> host.current() instanceof NotifyActivity, 30000);
        assertEquals("s1001", PreferenceProvider.getInstance().getLoginID());
        assertEquals("google", PreferenceProvider.getInstance().getLoginType());
    }
}
