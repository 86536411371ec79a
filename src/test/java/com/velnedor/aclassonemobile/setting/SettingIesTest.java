/*
 * Tests the Settings screen of a school (IES) login, each test starting from a fresh Host and
 * using SchoolSettings to log in and open Settings. They check the overview's rows, and that it
 * loads for a student without a photo. Empty name and e-mail are refused before new values are
 * saved. The password page rejects each bad input before a correct change takes effect at the
 * school. Server-side results are read back through SchoolSettings rather than trusted from the
 * screen.
 */
package com.velnedor.aclassonemobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.velnedor.aclassonemobile.R;
import com.velnedor.testsupport.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Settings of a school (IES) login, from the start: launcher, school login, menu, settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingIesTest {

    private Host host;
    private SchoolSettings user;

    /**
     * Only the Host and the helper are made here; each test logs in itself because the accounts
     * differ.
     */
    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
        user = new SchoolSettings(host);
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void overviewShowsTheSchoolUserAndTheHeadImage() throws Exception {
        user.openSettings("s1001", "apple1001", "Wang Hsiao-ming");

        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("School ID: s1001"));
        assertTrue(texts.contains("s1001@school.example"));
        assertTrue(texts.contains("2024 school year, First semester"));
        assertTrue(texts.contains("Change password"));
        assertFalse("no station row for a school login", texts.contains("Choose a station"));
        // The width of 16 matches the photo kept for s1001, showing that the server's image is the
        // one displayed.
        assertEquals("the stand-in's 16x16 photo", 16, user.headImage().getWidth());
    }

    @Test
    public void overviewOfAStudentWithoutAPhotoStillLoads() throws Exception {
        user.openSettings("s1002", "banana1002", "Lee Hsin-yi");

        user.waitFor("s1002@school.example");
        // The loading dialog's text comes from R.string.data_update, so its absence means the load
        // finished even with no photo.
        assertFalse("the loading dialog is closed", host.texts().contains(Host.app().getString(R.string.data_update)));
    }

    @Test
    public void nameAndEmailAreChangedAtTheSchool() throws Exception {
        user.openSettings("s1001", "apple1001", "Wang Hsiao-ming");

        host.tap("id:setting_username_layout");
        // An empty name is refused with a message. Back closes only that message, after which the
        // first EditText must hold the old name again.
        host.type("id:page_set_edittext", "");
        user.tapOk();
        assertTrue(host.texts().contains("Please enter your name."));
        host.back();
        assertEquals("the name is put back", "Wang Hsiao-ming", user.fields().get(0).getText().toString());
        // The new name is confirmed, and the wait ends when the overview shows it.
        host.type("id:page_set_edittext", "Wang Ming");
        user.tapOk();
        user.waitFor("Wang Ming");

        host.tap("id:setting_email_layout");
        host.type("id:page_set_edittext", "");
        user.tapOk();
        assertTrue(host.texts().contains("Please enter your e-mail."));
        host.back();
        host.type("id:page_set_edittext", "ming@new.example");
        user.tapOk();
        user.waitFor("ming@new.example");

        // Both changes are read back from the server's user record, proving they were saved and
        // not only shown.
        JSONObject kept = user.serverUser();
        assertEquals("Wang Ming", kept.getString("real_name"));
        assertEquals("ming@new.example", kept.getString("email"));
    }

    @Test
    public void passwordPageChecksItsFieldsAndTheServerDecides() throws Exception {
        user.openSettings("s1001", "apple1001", "Wang Hsiao-ming");
        host.tap("id:setting_password_layout");
        // Each row holds the current, new and repeated password plus the expected message. The
        // first four each leave one field empty or mismatched; the fifth has all fields filled and
        // matching but a wrong current password.
        String[][] cases = {
                {"", "pear1001", "pear1001", "Please enter your current password."},
                {"apple1001", "", "pear1001", "Please enter a new password."},
                {"apple1001", "pear1001", "", "Please repeat the new password."},
                {"apple1001", "pear1001", "pear", "The new passwords do not match."},
                {"wrong", "pear1001", "pear1001", "The password was not changed."},
        };
        for (String[] c : cases) {
            List<EditText> f = user.fields();
            // fields() is read again each round and filled by index in layout order; back after
            // each message returns to the form.
            for (int i = 0; i < 3; i++) {
                f.get(i).setText(c[i]);
            }
            user.tapOk();
            user.waitFor(c[3]);
            host.back();
        }
        // After all five refusals the server still validates the old password.
        assertTrue("the wrong old password changed nothing", user.schoolAccepts("s1001", "apple1001"));

        List<EditText> f = user.fields();
        f.get(0).setText("apple1001");
        f.get(1).setText("pear1001");
        f.get(2).setText("pear1001");
        user.tapOk();
        user.waitFor("Tap to change your password");
        // After the successful change the server validates the new password and no longer the old
        // one.
        assertTrue(user.schoolAccepts("s1001", "pear1001"));
        assertFalse(user.schoolAccepts("s1001", "apple1001"));
    }
}
