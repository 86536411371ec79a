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
        BroadcastReceiver ear = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String what = intent.getStringExtra("LOADING".equals(intent.getAction()) ? "ServiceStatus" : "type");
                heard.add(intent.getAction() + " " + what);
            }
        };
        for (String action : new String[] {"LOADING", "NEW", "MODIFY", "DELETE"}) {
            Host.app().registerReceiver(ear, new IntentFilter(action));
        }
    }

    @After
    public void stop() {
        host.close();
    }

    private int count(String broadcast) {
        return Collections.frequency(new ArrayList<>(heard), broadcast);
    }

    @Test
    public void loginSyncFillsTheCacheTypeByTypeAndEndsOnce() throws Exception {
        host.loginIes("s1001", "apple1001");
        host.until(() -> count("LOADING LOADING_STATUS_SUCCESSFUL") > 0 && !host.running(LoadingService.class), 20000);
        host.pass(2000);

        assertEquals(1, count("LOADING LOADING_STATUS_START"));
        assertEquals("one run ends once, after its last task", 1, count("LOADING LOADING_STATUS_SUCCESSFUL"));
        for (String type : new String[] {"course_add", "exam", "movie", "score", "hiteach_file", "adas", "flipclass_outline"}) {
            assertTrue(type + " in " + heard, heard.contains("NEW " + type));
        }
        assertNotNull(DatabaseProvider.getInstance().getCourseDAO().getCourse(101));
        assertFalse(DatabaseProvider.getInstance().getExerciseDAO().getExerciseList(-1, null, null).isEmpty());
        assertNull("every notification synced", DatabaseProvider.getInstance().getHistoryNotifyDAO().getNoSyncList());
    }

    @Test
    public void withoutLicenceTheNoticeShowsAndNothingIsSynced() throws Exception {
        host.ies.call("PUT", "/admin/data", "{\"has_license\": \"F\"}");

        host.loginIes("s1001", "apple1001");
        host.until(() -> count("LOADING LOADING_NO_LICENSE") > 0 && !host.running(LoadingService.class), 20000);
        host.pass(2000);

        assertTrue(host.texts().contains("toast: " + Host.app().getString(R.string.data_update_no_license)));
        assertEquals(0, count("LOADING LOADING_STATUS_SUCCESSFUL"));
        assertFalse(heard.toString(), heard.toString().contains("NEW"));
        assertNull(DatabaseProvider.getInstance().getCourseDAO().getCourse(101));
        assertNotNull("the notifications wait unsynced", DatabaseProvider.getInstance().getHistoryNotifyDAO().getNoSyncList());
    }

    @Test
    public void aFailedFetchEndsTheRunWithTheTimeoutNotice() throws Exception {
        host.loginIes("s1001", "apple1001");
        host.until(() -> count("LOADING LOADING_STATUS_SUCCESSFUL") > 0 && !host.running(LoadingService.class), 20000);
        host.pass(6000);
        host.ies.close();

        host.pullDown("id:refresh_layout", 600);
        host.until(() -> count("LOADING LOADING_STATUS_TIMEOUT") > 0, 20000);
        host.pass(500);

        assertTrue(host.texts().contains(Host.app().getString(R.string.data_update_timeout)));
        assertEquals(2, count("LOADING LOADING_STATUS_START"));
        assertEquals(1, count("LOADING LOADING_STATUS_SUCCESSFUL"));
        host.until(() -> !host.running(LoadingService.class), 2000);
    }
}
