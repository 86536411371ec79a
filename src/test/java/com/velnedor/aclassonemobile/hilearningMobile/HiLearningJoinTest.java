/*
 * Checks joining a class by typed code, and the pad that opens after the join. The first two tests
 * call join() and then read the teacher's log and the pad's labels. The last two repeat join's
 * steps by hand, so they can change state before the scan or type a bad code, and then wait for a
 * failure dialog. That dialog's text is built from a string resource with its {reason} placeholder
 * filled in.
 */
package com.velnedor.aclassonemobile.hilearningMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.testsupport.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 3: joining the remote class by its code, and the pad's header and group QR. */
@RunWith(RobolectricTestRunner.class)
public class HiLearningJoinTest extends ClassroomSetup {

    @Test
    public void typedCodeJoinsTheClassAndOpensThePad() throws Exception {
        // Taken before join() so that heard() finds the entries this join caused.
        int before = logSize();
        join();
        assertTrue(host.texts().contains("toast: " + Host.app().getString(R.string.mqtt_connect_success)));
        assertEquals(room.group, HiLearningPreferencesUtil.getInstance().getHiteachGroupNum());
        // MemberBinding, RegisterSuccess and UpdateTag are each searched from the same start
        // index, so their order in the log is not checked; each search waits up to ten seconds.
        JSONObject bind = heard("MemberBinding", before);
        assertEquals(TeamModelPreference.getInstance().getTeammodelDeviceId(), bind.getJSONObject("payload").getString("DeviceID"));
        heard("RegisterSuccess", before);
        JSONObject tag = heard("UpdateTag", before);
        // The tag is "group-" followed by the code, so group 123456 gives "group-123456".
        assertEquals("group-" + room.group, tag.getJSONObject("payload").getString("GroupTag"));
    }

    @Test
    public void padShowsTheHeaderAndSharesTheGroupCode() throws Exception {
        join();
        assertEquals("Grade 7 Science", text("irs_class_name"));
        assertEquals("Group A", text("userinfo_group"));
        assertEquals("Wang Hsiao-ming", text("userinfo_name"));
        assertEquals("1", text("userinfo_id"));
        host.tap("id:irs_share");
        // The dialog shows the resource label followed directly by the group number, with no
        // separator between them.
        assertEquals(Host.app().getString(R.string.qrcode_class_number) + room.group, text("qrcode_dialog_group_num"));
        host.tap("id:cancel");
    }

    @Test
    public void joinWithNoBrokerKeptFailsAtOnce() throws Exception {
        host.loginAccount("s1001", "apple1001");
        // The stored broker list is cleared after login but before the scan, so the join starts
        // with no broker to connect to.
        HiLearningPreferencesUtil.getInstance().setMqttConnectInfoList(null);
        host.tap("id:menu_qrcode");
        host.type("id:qrcode_scan_code_edit_text", room.group);
        host.tap("id:qrcode_scan_ok_button");
        // The expected text is the default template with {reason} replaced by the join reason.
        // Matching that exact string tells this failure apart from the cloud failure below.
        String failed = Host.app().getString(R.string.coreservice_alter_dialog_default)
            .replace("{reason}", Host.app().getString(R.string.coreservice_alter_dialog_reason_join));
        host.until(() -> host.texts().contains(failed), 20000);
        assertFalse(HiLearningPreferencesUtil.getInstance().isLoginHiLearning());
    }

    @Test
    public void codeOfNoClassIsRefusedAndAClassNobodyOpenedTimesOut() throws Exception {
        host.loginAccount("s1001", "apple1001");
        host.tap("id:menu_qrcode");
        // Text that is not a class code is refused at once with a toast, which is why no wait
        // comes before the check.
        host.type("id:qrcode_scan_code_edit_text", "not a class");
        host.tap("id:qrcode_scan_ok_button");
        assertTrue(host.texts().contains("toast: " + Host.app().getString(R.string.invalid_qrcode)));

        host.tap("id:menu_qrcode");
        // A longer code built from the group belongs to no class opened here. The join runs until
        // the dialog with the cloud reason appears, so the wait allows up to 60 seconds.
        host.type("id:qrcode_scan_code_edit_text", "999999" + room.group);
        host.tap("id:qrcode_scan_ok_button");
        String failed = Host.app().getString(R.string.coreservice_alter_dialog_default)
            .replace("{reason}", Host.app().getString(R.string.coreservice_alter_dialog_reason_cloud));
        host.until(() -> host.texts().contains(failed), 60000);
        assertFalse(HiLearningPreferencesUtil.getInstance().isLoginHiLearning());
    }
}
