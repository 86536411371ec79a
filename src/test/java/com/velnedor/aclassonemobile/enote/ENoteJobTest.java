/*
 * Logs in through the school login, opens the e-note list from the side menu, and checks one
 * note's title, course and date. It then taps the note and expects the picture viewer to show it.
 * The downloaded picture is read from disk and must equal the sample PNG byte for byte.
 */
package com.velnedor.aclassonemobile.enote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.velnedor.aclassonemobile.pictureview.PictureViewHomeActivity;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** E-notes: the list, then a note (a picture) downloaded and shown. */
@RunWith(RobolectricTestRunner.class)
public class ENoteJobTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void theNoteListThenOpeningANote() throws Exception {
        host.loginIes("s1001", "apple1001");
        host.tap("id:menu_btn");
        host.pass(500);
        host.tap("id:enote_container");
        // The list loads after the menu tap, so the test waits up to 10000 for the note title
        // before it checks anything else.
        host.until(() -> host.texts().contains("Vocabulary check"), 10000);
        assertTrue(host.texts().contains("English 7A"));
        assertTrue(host.texts().contains("Date: 2024/10/08 13:00"));

        host.tap("text:Vocabulary check");
        host.until(() -> host.current() instanceof PictureViewHomeActivity, 10000);
        assertTrue(host.texts().contains("Vocabulary check"));
        // The folder is built by appending "503" straight onto the note path string, with no
        // separator added here. The file keeps the note's own file name.
        File note = new File(PreferenceProvider.getInstance().getNotePath() + "503", "vocab_notes.png");
        assertArrayEquals(Files.readAllBytes(new File("stubs/ies-server/files/sample.png").toPath()), Files.readAllBytes(note.toPath()));
    }
}
