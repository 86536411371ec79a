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
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in with Facebook: the Facebook SDK's login goes to Facebook's page in the browser (played
 * by the host for the test user the setting names), its Graph "me" request to the core-service
 * stand-in; the app then asks the core service, and a bound account opens home, an unbound one
 * binds one on the bind page first.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        System.clearProperty("signin.facebook");
        host.close();
    }

    /** The login screen, then the Facebook button, with Facebook's test user named by the setting. */
    private void signInWithFacebook(String user) throws Exception {
        System.setProperty("signin.facebook", user);
        host.launch();
        host.until(() -> host.current() instanceof LoginActivity, 30000);
        host.tap("id:login_teammodelid_login_other_third_party_option_fb_image_view");
    }

    @Test
    public void facebookUserOfABoundAccountOpensHome() throws Exception {
        signInWithFacebook("fb-1002 Hsin-yi");
        host.until(() -> host.current() instanceof NotifyActivity, 30000);
        assertEquals("s1002", PreferenceProvider.getInstance().getLoginID());
        assertEquals("fb", PreferenceProvider.getInstance().getLoginType());
    }

    @Test
    public void facebookUserWithoutAnAccountBindsOneOnTheBindPage() throws Exception {
        signInWithFacebook("fb-2001 Mei");
        host.until(() -> host.current() instanceof TeamModelAccountActivity && host.texts().contains("Bind an account"), 30000);
        host.submit("Sign in and bind", "loginId", "s1003", "password", "cherry1003");
        host.tap("text:Continue");
        host.until(() -> host.current() instanceof NotifyActivity, 30000);
        assertEquals("s1003", PreferenceProvider.getInstance().getLoginID());
        assertEquals("fb", PreferenceProvider.getInstance().getLoginType());
    }

    @Test
    public void facebookCancelledReturnsToTheLoginScreen() throws Exception {
        signInWithFacebook("");
        host.until(() -> host.current() instanceof LoginActivity
                && ShadowToast.showedToast(Host.app().getString(R.string.login_fail)), 15000);
        assertTrue(host.texts().contains("toast: " + Host.app().getString(R.string.login_failed_string)));
        assertEquals("", PreferenceProvider.getInstance().getLoginToken());
    }
}
