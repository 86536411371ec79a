/*
 * Drives the score-record screens end to end under Robolectric through Host. Setup logs in as a
 * school student, waits for the data-updated toast, then walks menu, score records, the Decimals
 * OMR test and its Questions tab. The single test checks the correct and incorrect filters and
 * opens one question's detail and its answer-scan image. It then toggles the important flag,
 * reading each result back from the IES item-info API through serverMajorTag, and finally
 * downloads and opens a remedy file. row finds a question's list row by its "Q.n" label, so it
 * reflects whatever the list holds when called.
 */
package com.velnedor.aclassonemobile.scoreRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.velnedor.aclassonemobile.DownloadActivity;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.pictureview.PictureViewHomeActivity;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.testsupport.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Job 7 of the score records, from the start: the per-question review of the Decimals OMR test. */
@RunWith(RobolectricTestRunner.class)
public class ScoreReviewJobsTest {

    private Host host;

    /**
     * Each test gets a fresh Host. The menu is tapped only after the "Data updated." toast appears
     * (30 s allowed), so navigation starts after the login's sync has reported.
     */
    @Before
    public void openTheQuestions() throws Exception {
        host = Host.start();
        host.loginIes("s1001", "apple1001");
        host.until(() -> host.texts().contains("toast: Data updated."), 30000);
        host.tap("id:menu_btn");
        host.tap("id:score_record_container");
        host.tap("text:Decimals OMR test");
        host.tap("text:Questions");
    }

    /**
     * JUnit runs this after every test, passed or failed, so each Host is closed before the next
     * test starts.
     */
    @After
    public void stop() {
        host.close();
    }

    /** The row of question n (from 1) in the list on the screen. */
    private View row(int n) {
        // Only rows present as child views are searched, and the question_no text must match
        // exactly, so n = 2 matches "Q.2" but not "Q.12".
        ViewGroup list = (ViewGroup) host.find("id:test_item_info_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView no = list.getChildAt(i).findViewById(R.id.question_no);
            if (("Q." + n).contentEquals(no.getText())) {
                return list.getChildAt(i);
            }
        }
        // The message carries every text on screen, to show what the list held when no row
        // matched.
        throw new AssertionError("no row of question " + n + ": " + host.texts());
    }

    /** The important tag of an item of exam 502 as the IES keeps it. */
    private int serverMajorTag(int itemIndex) throws Exception {
        // Asks the server directly for exam 502 with the app's stored login token in the Ies-jwt
        // header, so the checks see what the server kept rather than what the screen shows.
        URL url = new URL(host.ies.url + "/cms/aclass_one/api_exercise/testiteminfos?ex_no=502");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestProperty("Ies-jwt", PreferenceProvider.getInstance().getLoginToken());
        // The whole body is read as UTF-8; its "data" array holds one object per item, and the
        // first object whose item_index matches wins.
        JSONArray items = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("item_index") == itemIndex) {
                return items.getJSONObject(i).getInt("major_tag");
            }
        }
        throw new AssertionError("no item " + itemIndex);
    }

    @Test
    public void questionsAreFilteredOpenedTaggedAndRemedied() throws Exception {
        // Q.1 scored the full 50.0/50.0 and Q.2 scored 0.0/50.0. So the Incorrect filter must hide
        // Q.1, Correct must hide Q.2, and All brings both back before a detail is opened.
        assertTrue(host.texts().containsAll(List.of("Q.1", "50.0/50.0", "Q.2", "0.0/50.0")));
        host.tap("text:Incorrect");
        assertFalse(host.texts().contains("Q.1"));
        host.tap("text:Correct");
        assertFalse(host.texts().contains("Q.2"));
        host.tap("text:All");

        host.tap("text:Which is largest?");
        // "Correct answer\n2" is matched as one string holding a line break, not as two separate
        // texts.
        assertTrue(host.texts().containsAll(List.of("Correct: 2 / 3", "1. 0.09", "2. 0.9", "3. 0.099", "Correct answer\n2")));

        // the scan of the answer was fetched for the item and opens in the picture viewer
        assertTrue(new File(PreferenceProvider.getInstance().getTestItemPath() + "502", "2.jpg").length() > 0);
        // The scan checked above is the folder getTestItemPath() plus "502", the exam number, with
        // "2.jpg" for item 2. It must be non-empty before the tap opens it.
        host.tap("id:test_omr_image");
        host.until(() -> host.current() instanceof PictureViewHomeActivity, 5000);
        // The picture viewer shows the file name as one of its texts.
        assertTrue(host.texts().contains("2.jpg"));
        host.back();

        // marked important, then not any more
        host.touch(row(2).findViewById(R.id.question_important));
        // touch takes the star's View from row 2 itself, since the same id repeats in every row.
        // Each touch shows "Loading data...", so the server is read only after that text is gone.
        host.until(() -> !host.texts().contains("Loading data..."), 10000);
        // The first touch sets major_tag to 1 on the server; the second touch sets it back to 0.
        assertEquals(1, serverMajorTag(2));
        host.touch(row(2).findViewById(R.id.question_important));
        host.until(() -> !host.texts().contains("Loading data..."), 10000);
        assertEquals(0, serverMajorTag(2));
        // row(2) is looked up again here, and the star's selected state must follow the cleared
        // tag.
        assertFalse(row(2).findViewById(R.id.question_important).isSelected());

        // a remedy file: asked, fetched from the IES, then opened by its type
        host.tap("id:remedy_btn");
        // The remedy button leads to DownloadActivity, which asks before fetching and names the
        // file it will fetch.
        host.until(() -> host.current() instanceof DownloadActivity, 5000);
        assertTrue(host.texts().containsAll(List.of("Download this file?", "Comparing decimals.txt")));
        host.tap("text:OK");
        host.until(() -> host.texts().contains("Download complete"), 10000);
        // After "Download complete", the file must be non-empty in the remedy folder under the
        // name the dialog showed.
        assertTrue(new File(PreferenceProvider.getInstance().getRemedyPath(), "Comparing decimals.txt").length() > 0);
        // outside's size is taken before the tap, so the wait ends exactly when a new entry
        // arrives. That last entry's type must be text/plain, matching the .txt file.
        int shown = host.outside.size();
        host.tap("id:open");
        host.until(() -> host.outside.size() > shown, 5000);
        assertEquals("text/plain", host.outside.get(host.outside.size() - 1).getType());
    }
}
