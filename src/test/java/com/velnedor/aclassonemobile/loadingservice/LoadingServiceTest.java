/*
 * Checks background sync. A receiver records each LOADING, NEW, MODIFY and DELETE broadcast as a
 * string in heard, and the tests count those strings. A licensed login is covered, as are a login
 * without a licence, a licence removed after login, and a fetch that fails. Each wait needs both a
 * broadcast and LoadingService no longer running, and a later pass lets any late broadcast land
 * before the counts are checked.
 */
package com.velnedor.aclassonemobile.loadingservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.notify.NotifyActivity;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Background sync: LoadingService fetches the notifications and its TaskQueue loads what they name. */
@RunWith(RobolectricTestRunner.class)
public class LoadingServiceTest {

    private Host host;
    /** What the app broadcasts: "LOADING status" or "NEW type" (MODIFY, DELETE likewise). */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
        // Reads ServiceStatus for LOADING and "type" for the other actions, and stores "action
        // value", such as "NEW exam".
        BroadcastReceiver ear = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String what = intent.getStringExtra("LOADING".equals(intent.getAction()) ? "ServiceStatus" : "type");
                heard.add(intent.getAction() + " " + what);
            }
        };
        for (String action : new String[] {"LOADING", "NEW", "MODIFY", "DELETE"}) {
            // One receiver is registered four times, with one filter per action.
            Host.app().registerReceiver(ear, new IntentFilter(action));
        }
    }

    @After
    public void stop() {
        host.close();
    }

    private int count(String broadcast) {
        // Copying first keeps the count from iterating the list while the receiver adds to it; a
        // synchronized list does not lock iteration by itself.
        return Collections.frequency(new ArrayList<>(heard), broadcast);
    }

    @Test
    public void loginSyncFillsTheCacheTypeByTypeAndEndsOnce() throws Exception {
        host.loginIes("s1001", "apple1001");
        // Waits for success with the service stopped, then two more seconds, so that a second end
        // broadcast would break the count of one below.
        host.until(() -> count("LOADING LOADING_STATUS_SUCCESSFUL") > 0 && !host.running(LoadingService.class), 20000);
        host.pass(2000);

        assertEquals(1, count("LOADING LOADING_STATUS_START"));
        assertEquals("one run ends once, after its last task", 1, count("LOADING LOADING_STATUS_SUCCESSFUL"));
        // These seven notification types must each be announced as NEW by the login sync.
        for (String type : new String[] {"course_add", "exam", "movie", "score", "hiteach_file", "adas", "flipclass_outline"}) {
            assertTrue(type + " in " + heard, heard.contains("NEW " + type));
        }
        assertNotNull(DatabaseProvider.getInstance().getCourseDAO().getCourse(101));
        assertFalse(DatabaseProvider.getInstance().getExerciseDAO().getExerciseList(-1, null, null).isEmpty());
        // A null list means no notification is left unsynced; the no-licence test expects a list
        // here instead.
        assertNull("every notification synced", DatabaseProvider.getInstance().getHistoryNotifyDAO().getNoSyncList());
    }

    /**
     * Two pulls without a licence, each from a new start of the app (a no-licence answer leaves the
     * screen it came to waiting): each hears "no licence".
     */
    private void twoPullsStayWithoutLicence() throws Exception {
        // Each round quits and relaunches the app, waits for the notify screen's refresh layout,
        // pulls it down, and waits for one more no-licence broadcast with the service stopped.
        for (int i = 1; i <= 2; i++) {
            int before = count("LOADING LOADING_NO_LICENSE");
            host.quit();
            host.launch();
            host.until(() -> host.current() instanceof NotifyActivity && host.find("id:refresh_layout") != null, 30000);
            host.pass(1000);
            host.pullDown("id:refresh_layout", 600);
            host.until(() -> count("LOADING LOADING_NO_LICENSE") == before + 1 && !host.running(LoadingService.class), 20000);
        }
        host.pass(2000);
    }

    private boolean hasExercise(int exNo) {
        return DatabaseProvider.getInstance().getExerciseDAO().getExerciseList(-1, null, null).stream()
                .anyMatch(e -> e.getExNo() == exNo);
    }

    @Test
    public void withoutLicenceTheNoticeShowsAndNothingIsSynced() throws Exception {
        // The licence is turned off on the IES host before the login.
        host.ies.call("PUT", "/admin/data", "{\"has_license\": \"F\"}");

        host.loginIes("s1001", "apple1001");
        host.until(() -> count("LOADING LOADING_NO_LICENSE") > 0 && !host.running(LoadingService.class), 20000);
        host.pass(2000);

        assertTrue(host.texts().contains("toast: " + Host.app().getString(R.string.data_update_no_license)));
        twoPullsStayWithoutLicence();
        assertEquals(0, count("LOADING LOADING_STATUS_SUCCESSFUL"));
        assertFalse(heard.toString(), heard.toString().contains("NEW"));
        assertNull(DatabaseProvider.getInstance().getCourseDAO().getCourse(101));
        assertTrue(DatabaseProvider.getInstance().getExerciseDAO().getExerciseList(-1, null, null).isEmpty());
        assertNotNull("the notifications wait unsynced", DatabaseProvider.getInstance().getHistoryNotifyDAO().getNoSyncList());
    }

    @Test
    public void aLicenceRemovedAfterALicensedLoginStopsTheSync() throws Exception {
        host.loginIes("s1001", "apple1001");
        host.until(() -> count("LOADING LOADING_STATUS_SUCCESSFUL") > 0 && !host.running(LoadingService.class), 20000);
        host.pass(2000);
        // Exercise 510 is absent before the licence is removed.
        assertFalse(hasExercise(510));
        host.ies.call("PUT", "/admin/data", "{\"has_license\": \"F\"}");
        // Adds an exam notification for exercise 510 without a push; clearing heard afterwards
        // leaves only the pulls' broadcasts to count.
        host.ies.call("POST", "/admin/notify", "{\"notify_type\": \"exam\", \"course_no\": 91, \"ex_no\": 510, "
                + "\"ex_name\": \"Term review\", \"end_dt\": \"2024-05-20 10:00:00\", \"push\": false}");
        heard.clear();

        twoPullsStayWithoutLicence();

        assertEquals(0, count("LOADING LOADING_STATUS_SUCCESSFUL"));
        assertFalse(heard.toString(), heard.toString().contains("NEW"));
        assertFalse("the new quiz is not loaded", hasExercise(510));
        // Exactly one notification is left unsynced: the one just added.
        assertEquals(1, DatabaseProvider.getInstance().getHistoryNotifyDAO().getNoSyncList().size());
    }

    @Test
    public void aFailedFetchEndsTheRunWithTheTimeoutNotice() throws Exception {
        host.loginIes("s1001", "apple1001");
        host.until(() -> count("LOADING LOADING_STATUS_SUCCESSFUL") > 0 && !host.running(LoadingService.class), 20000);
        // After the login sync, six seconds pass, then closing the IES host makes the next fetch
        // fail.
        host.pass(6000);
        host.ies.close();

        host.pullDown("id:refresh_layout", 600);
        host.until(() -> count("LOADING LOADING_STATUS_TIMEOUT") > 0, 20000);
        host.pass(500);

        assertTrue(host.texts().contains(Host.app().getString(R.string.data_update_timeout)));
        // There are two starts, the login run and the pull, but only the login run succeeded.
        assertEquals(2, count("LOADING LOADING_STATUS_START"));
        assertEquals(1, count("LOADING LOADING_STATUS_SUCCESSFUL"));
        host.until(() -> !host.running(LoadingService.class), 2000);
    }
}
