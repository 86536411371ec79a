/*
 * Covers the link dropping, the floating button, and rejoining after a restart. The first test
 * drops the link, waits for the reconnect dialog and a new MemberBinding, then leaves the pad for
 * the notify screen. It comes back by the floating button and shows that answers still reach the
 * teacher. The second test writes into preferences what an earlier run would have left, then logs
 * in and waits for the offer to rejoin.
 */
package com.velnedor.aclassonemobile.hilearningMobile;

import static org.junit.Assert.assertTrue;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.hilearningMobile.activity.HiLearningIRSActivity;
import com.velnedor.aclassonemobile.notify.NotifyActivity;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.aclassonemobile.util.preference.MqttPreferenceUtil;
import com.velnedor.testsupport.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the link drops and comes back, the floating button, and rejoining after a restart. */
@RunWith(RobolectricTestRunner.class)
public class HiLearningSessionTest extends ClassroomSetup {

    @Test
    public void reconnectsAfterTheLinkDropsAndTheFloatingButtonLeadsBack() throws Exception {
        join();
        // Taken before the drop, so the MemberBinding found must be the rebinding.
        int before = logSize();
        room.command("/drop", null);
        String reconnecting = Host.app().getString(R.string.hilearning_reconnect_title);
        host.until(() -> host.texts().contains(reconnecting), 10000);
        heard("MemberBinding", before);
        // The dialog's cancel button going away, within 20 s, is taken as the reconnect being
        // over.
        host.until(() -> host.find("id:hilearning_dialog_cancel") == null, 20000);
        assertTrue(HiLearningPreferencesUtil.getInstance().isLoginHiLearning());

        // irs_quit leaves the pad but keeps the session, which is why the answer below still
        // arrives.
        host.tap("id:irs_quit");
        host.until(() -> host.current() instanceof NotifyActivity, 5000);
        host.tap("id:fabButton");
        host.until(() -> host.current() instanceof HiLearningIRSActivity, 5000);
        before = logSize();
        host.tap("id:irs_ans_5");
        heard("IRS.Answer", before);
    }

    @Test
    public void offersToRejoinTheClassOfTenMinutesAgoAfterARestart() throws Exception {
        // What the run before this one left: it had joined the class ten minutes ago.
        HiLearningPreferencesUtil.getInstance().setHiteachGroupNum(room.group);
        HiLearningPreferencesUtil.getInstance().setLoginHiLearning(true);
        // The timestamp is in seconds: current millis divided by 1000, minus 600, is ten minutes
        // ago.
        HiLearningPreferencesUtil.getInstance().setConnectLastTimestamp(System.currentTimeMillis() / 1000 - 600);
        MqttPreferenceUtil.getInstance().setGroupName("Grade 7 Science");

        host.loginAccount("s1001", "apple1001");
        // The offer is three resource strings on three lines: the content, then the class-name
        // label and name, then the class-number label and group.
        String offer = Host.app().getString(R.string.coreservice_alter_dialog_reconnect_content) + "\n"
            + Host.app().getString(R.string.coreservice_alter_dialog_reconnect_content_classname) + "Grade 7 Science\n"
            + Host.app().getString(R.string.coreservice_alter_dialog_reconnect_content_classnumber) + room.group;
        host.until(() -> host.texts().contains(offer), 5000);
        int before = logSize();
        host.tap("id:alert_reconnect_view");
        host.until(() -> host.current() instanceof HiLearningIRSActivity, 30000);
        heard("RegisterSuccess", before);
    }
}
