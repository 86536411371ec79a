package com.velnedor.aclassonemobile.notifyMessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.iid.InstanceID;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.gcmLibproj.GCMRegistrationService;
import com.velnedor.aclassonemobile.gcmLibproj.interfaceDef.GCMInterface;
import com.velnedor.aclassonemobile.loadingservice.LoadingService;
import com.velnedor.aclassonemobile.login.LoginActivity;
import com.velnedor.testsupport.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Push over GCM: the device registered at the school, a delivered message shown and synced, and unregistered at logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class GcmPushTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        host.close();
    }

    private JSONArray devices() throws Exception {
        return new JSONObject(host.ies.call("GET", "/admin/devices", null)).getJSONArray("data");
    }

    @Test
    public void theDeviceRegistersAMessageBecomesANoticeAndLogoutUnregisters() throws Exception {
        // Set before login so that the device registration made at login uses GCM.
        host.ies.call("PUT", "/admin/data", "{\"message_setting\": {\"notify_type\": \"gcm\"}}");
        host.loginIes("s1001", "apple1001");
        // Waits for both the success toast and LoadingService stopping, so the registration and
        // sync are complete before the device list is read.
        host.until(() -> host.texts().contains("toast: " + Host.app().getString(R.string.data_update_success))
                && !host.running(LoadingService.class), 20000);
        String sender = Host.app().getString(R.string.gcmSenderID);
        // Expects the first listed device to be this one, registered under the token InstanceID
        // gives for the same sender and the "GCM" scope.
        assertEquals(InstanceID.getInstance(Host.app()).getToken(sender, "GCM", null), devices().getJSONObject(0).getString("device_id"));

        // the school sends it to GCM; the device's Play services hands it to the app's listener service
        host.ies.call("POST", "/admin/notify", "{\"notify_type\": \"course_announce\", "
                + "\"course_no\": 102, \"announce_id\": 902, \"sender_name\": \"Chen Wei\", \"content\": \"Sports day moves to Monday.\"}");

        String text = "English 7A: Sports day moves to Monday.";
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        host.until(() -> {
            // Scans every posted notification; String.valueOf turns a missing text into "null"
            // instead of throwing.
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    return true;
                }
            }
            return false;
        }, 10000);
        // The same announcement must also reach the timeline, within 20000 ms.
        host.until(() -> host.texts().contains(text), 20000);

        Thread.sleep(650); // the menu takes taps 600 ms apart on the clock
        host.tap("id:menu_btn");
        host.pass(500);
        host.tap("id:logout_container");
        host.tap("text:" + Host.app().getString(R.string.confirm_option));
        host.until(() -> host.current() instanceof LoginActivity, 5000);
        // Polls the device list after logout; a failed admin call counts as not yet empty, so
        // polling goes on until the 10000 ms limit.
        host.until(() -> {
            try {
                return devices().length() == 0;
            } catch (Exception e) {
                return false;
            }
        }, 10000);
    }

    @Test
    public void theRegistrationServiceHandsBackTheToken() throws Exception {
        List<Message> received = new ArrayList<Message>();
        // Each message is copied with Message.obtain because the looper recycles the original
        // after dispatch; the callback returns add's result of true, marking the message handled.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> received.add(Message.obtain(msg)));
        String sender = Host.app().getString(R.string.gcmSenderID);
        GCMRegistrationService service = new GCMRegistrationService("GCMRegistrationService", sender, handler);
        // Drives the service through its create and start-command steps by hand instead of through
        // the system.
        ServiceController.of(service, new Intent(Host.app(), GCMRegistrationService.class)).create().startCommand(0, 1);
        // Waits up to 5000 ms for the service's first message.
        host.until(() -> !received.isEmpty(), 5000);

        // The first message must be the finish of the token request, with arg1 set to the success
        // code and obj holding the token InstanceID returns.
        assertEquals(GCMInterface.MSG_GET_REGISTRATION_TOKEN_FINISH, received.get(0).what);
        assertEquals(GCMInterface.GCM_GET_REGISTRATION_TOKEN_SUCCESS, received.get(0).arg1);
        assertEquals(InstanceID.getInstance(Host.app()).getToken(sender, "GCM", null), received.get(0).obj);
    }
}
