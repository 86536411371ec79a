package com.velnedor.aclassonemobile.hilearningMobile;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.velnedor.aclassonemobile.hilearningMobile.activity.HiLearningIRSActivity;
import com.velnedor.aclassonemobile.util.coreUtil.MqttDispatcher;
import com.velnedor.testsupport.Classroom;
import com.velnedor.testsupport.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/**
 * Set-up the remote-classroom tests share: the app's hosts, the classroom's hosts and a stand-in
 * teacher with a group of its own for each test, and the join from the start as a user does it
 * (account login, the QR scan with the group number typed, the pad).
 */
abstract class ClassroomSetup {

    Classroom room;
    Host host;

    @Before
    public void startHosts() throws Exception {
        host = Host.start();
        room = Classroom.start(String.valueOf(100000 + new java.util.Random().nextInt(900000)));
    }

    /** The test ends as a user leaving the class. */
    @After
    public void leave() throws Exception {
        MqttDispatcher.getInstance().logoutHiLearning();
        host.pass(500);
        host.close();
        room.close();
    }

    HiLearningIRSActivity join() throws Exception {
        host.loginAccount("s1001", "apple1001");
        host.tap("id:menu_qrcode");
        host.type("id:qrcode_scan_code_edit_text", room.group);
        host.tap("id:qrcode_scan_ok_button");
        host.until(() -> host.current() instanceof HiLearningIRSActivity, 30000);
        return (HiLearningIRSActivity) host.current();
    }

    /** The teacher's next entry with this action, after those the log held before. */
    JSONObject heard(String action, int after) throws Exception {
        JSONObject[] found = new JSONObject[1];
        host.until(() -> {
            try {
                org.json.JSONArray log = room.log();
                for (int i = after; i < log.length(); i++) {
                    if (action.equals(log.getJSONObject(i).optString("action"))) {
                        found[0] = log.getJSONObject(i);
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000);
        return found[0];
    }

    int logSize() throws Exception {
        return room.log().length();
    }

    String text(String id) {
        View v = host.find("id:" + id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The drawable resource an image button of the screen shows. */
    int drawn(String id) {
        android.widget.ImageView v = (android.widget.ImageView) host.find("id:" + id);
        return org.robolectric.Shadows.shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The hint of the pad's answer line. */
    String hint() {
        return ((TextView) host.find("id:irs_ans_show")).getHint().toString();
    }

    /** A question the app has not seen (the app remembers the last question id). */
    static int questionId() {
        return (int) (System.nanoTime() % 1000000000L);
    }

    static void assertAnswer(JSONObject irsAnswer, int... expected) throws Exception {
        org.json.JSONArray got = irsAnswer.getJSONObject("payload").getJSONArray("Answer");
        assertEquals("answer " + got, expected.length, got.length());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("answer " + got, expected[i], got.getInt(i));
        }
    }
}
