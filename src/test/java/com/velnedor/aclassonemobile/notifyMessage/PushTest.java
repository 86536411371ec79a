package com.velnedor.aclassonemobile.notifyMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.velnedor.aclassonemobile.R;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Push notices: the IES names the source at login; over AMQP a new notification shows and syncs. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        System.clearProperty("playservices");
        host.close();
    }

    private static List<String> notices() {
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /** Consumers on the app's queue at the broker (0 before it is there). */
    private static int consumers(Connection connection, String queue) {
        try (Channel channel = connection.createChannel()) {
            return channel.queueDeclarePassive(queue).getConsumerCount();
        } catch (Exception none) {
            return 0;
        }
    }

    @Test
    public void aNotificationAddedAtTheSchoolComesOverAmqpAsANoticeAndIsSynced() throws Exception {
        assertTrue("needs Debian's rabbitmq-server on 127.0.0.1:5672 (.ci/run installs and starts it)", Host.broker());
        // a routing prefix of this run's own, so no other app on the broker gets its messages
        String prefix = "ies_test_" + System.nanoTime();
        host.ies.call("PUT", "/admin/data", "{\"message_setting\": {\"notify_type\": \"amqp\", "
                + "\"amqp_url\": \"amqp://guest:guest@127.0.0.1:5672\", \"amqp_routing\": \"" + prefix + "\"}}");
        ConnectionFactory factory = new ConnectionFactory();
        factory.setUri("amqp://guest:guest@127.0.0.1:5672");
        try (Connection connection = factory.newConnection()) {
            String queue = "ns_s_s1001_" + Host.ANDROID_ID;
            host.loginIes("s1001", "apple1001");
            host.until(() -> consumers(connection, queue) > 0, 10000);
        }

        host.ies.call("POST", "/admin/notify", "{\"notify_type\": \"course_announce\", \"course_no\": 102, \"announce_id\": 902, "
                + "\"sender_name\": \"Chen Wei\", \"content\": \"Sports day moves to Monday \u2014 \u904b\u52d5\u6703.\"}");

        String text = "English 7A: Sports day moves to Monday \u2014 \u904b\u52d5\u6703.";
        host.until(() -> notices().contains(text), 10000);
        host.until(() -> host.texts().contains(text), 20000);
    }

    @Test
    public void gcmWithoutPlayServicesTellsTheUserAndTheLoginGoesOn() throws Exception {
        host.ies.call("PUT", "/admin/data", "{\"message_setting\": {\"notify_type\": \"gcm\"}}");
        System.setProperty("playservices", "false"); // a device without Google's apps

        host.loginIes("s1001", "apple1001");

        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(Host.app().getString(R.string.gcm_server_fail)));
        assertEquals("[]", host.ies.call("GET", "/admin/devices", null).replaceAll(".*\"data\": (\\[.*\\]).*", "$1"));
        assertTrue(host.texts().contains("Mathematics 7A: quiz Decimals exit ticket, due 2025-01-20."));
    }
}
