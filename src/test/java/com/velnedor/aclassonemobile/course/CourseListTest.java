package com.velnedor.aclassonemobile.course;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.login.LoginActivity;
import com.velnedor.qrcodescan.QRCodeScanActivity;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;


/** My courses with the dates they were joined, and joining a course by its code (the scan screen's typed code). */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        host.close();
    }

    private void openMyCourses() throws Exception {
        host.tap("id:menu_btn");
        host.pass(500);
        host.tap("id:course_container");
        host.until(() -> host.current() instanceof CourseActivity && rowEndsWith("(TMAT07A)"), 10000);
    }

    /** The floating button, then the scan screen's typed code; the dialog that answers is confirmed. */
    private void join(String scanned, int answer) throws Exception {
        host.tap("id:fab");
        host.until(() -> host.current() instanceof QRCodeScanActivity, 5000);
        host.type("id:qrcode_scan_code_edit_text", scanned);
        host.tap("id:qrcode_scan_ok_button");
        String text = Host.app().getString(answer);
        host.until(() -> host.texts().contains(text), 15000);
        host.tap("id:dialog_confirm_view");
    }

    private boolean rowEndsWith(String suffix) {
        return host.texts().stream().anyMatch(t -> t.startsWith("Date: ") && t.endsWith(suffix));
    }

    @Test
    public void myCoursesShowTheirJoinDates() throws Exception {
        host.loginIes("s1001", "apple1001");
        openMyCourses();

        assertTrue(host.texts().contains("English 7A"));
        assertTrue(host.texts().contains("Date: 2024/09/01 09:05(CENG07A)"));
        assertTrue(host.texts().contains("Date: 2024/09/01 09:00(TMAT07A)"));
        assertFalse(host.texts().contains("Science 7A"));
    }

    @Test
    public void aCodeOfThisStationJoinsAndTheListReloadsWhenTheSyncEnds() throws Exception {
        host.loginAccount("s1001", "apple1001"); // its station is the IES stand-in
        openMyCourses();

        // the code a course shows is one the form takes
        join("TMAT07A", R.string.course_major_already_dialog);
        join("TSCI07A", R.string.course_major_success_dialog);

        // The join starts a sync; when it ends, the list is read again with the new course.
        host.until(() -> host.texts().contains("Science 7A") && rowEndsWith("(TSCI07A)"), 15000);
    }

    /** An answer closed with the back key, not its button, leaves the next answer free to show. */
    @Test
    public void anAnswerClosedWithBackLetsTheNextAnswerShow() throws Exception {
        host.loginAccount("s1001", "apple1001"); // its station is the IES stand-in
        openMyCourses();

        host.tap("id:fab");
        host.until(() -> host.current() instanceof QRCodeScanActivity, 5000);
        host.type("id:qrcode_scan_code_edit_text", "TMAT07A");
        host.tap("id:qrcode_scan_ok_button");
        String already = Host.app().getString(R.string.course_major_already_dialog);
        host.until(() -> host.texts().contains(already), 15000);
        host.back();

        join("TSCI07A", R.string.course_major_success_dialog);
    }

    /** Codes of the other stations (chosen by the first letter) go with a quick-login ticket; the link form of a course QR text. */
    @Test
    public void codesOfOtherStationsGoWithATicketAndTheLinkFormIsRead() throws Exception {
        host.loginAccount("s1001", "apple1001"); // its station is the IES stand-in
        openMyCourses();

        join("CENG07A", R.string.course_major_already_dialog);
        join("EZZZ999", R.string.course_major_failed_dialog);

        String payload = Base64.getEncoder().encodeToString("{\"major_code\":\"TSCI07A\"}".getBytes(StandardCharsets.UTF_8));
        join("https://portal.example/cms/aclass_one/home/index?s=" + URLEncoder.encode(payload, "UTF-8"),
                R.string.course_major_success_dialog);
        host.until(() -> host.texts().contains("Science 7A"), 15000);
    }

    /** A link whose Base64 text holds a plus sign (here from a Chinese class name) joins its course. */
    @Test
    public void aLinkWhoseBase64HasAPlusJoins() throws Exception {
        host.loginAccount("s1001", "apple1001");
        openMyCourses();

        String json = "{\"major_code\":\"TSCI07A\",\"course_name\":\"七年甲班 自然\"}";
        String payload = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        assertTrue(payload.contains("+"));
        join("https://portal.example/cms/aclass_one/home/index?s=" + URLEncoder.encode(payload, "UTF-8"),
                R.string.course_major_success_dialog);
        host.until(() -> host.texts().contains("Science 7A"), 15000);
    }

    /** A school login has no TEAM Model account: the ticket is refused, and the front screen gives way to the login screen. */
    @Test
    public void aSchoolLoginsCodeGetsNoTicketAndTheLoginScreenOpens() throws Exception {
        host.loginIes("s1001", "apple1001");
        openMyCourses();

        host.tap("id:fab");
        host.until(() -> host.current() instanceof QRCodeScanActivity, 5000);
        host.type("id:qrcode_scan_code_edit_text", "TSCI07A");
        host.tap("id:qrcode_scan_ok_button");

        host.until(() -> host.current() instanceof LoginActivity, 15000);
    }
}
