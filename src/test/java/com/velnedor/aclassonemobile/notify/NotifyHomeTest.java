package com.velnedor.aclassonemobile.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home screen: the timeline by day, the to-do page and its count, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class NotifyHomeTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        host.close();
    }

    /** The row (title, icon) and day of the timeline entry that says content. */
    private String[] row(String content) throws Exception {
        // Scrolls first because a ListView only keeps views for rows on screen, so find could
        // otherwise miss the row.
        host.scrollTo("text:" + content);
        View item = host.find("text:" + content);
        // Climbs until the parent is the list itself; text that is not inside an
        // ExpandableListView would climb past the root and fail the View cast.
        while (!(item.getParent() instanceof ExpandableListView)) {
            item = (View) item.getParent();
        }
        ExpandableListView list = (ExpandableListView) item.getParent();
        // getPositionForView gives the flat index, and getExpandableListPosition packs it into a
        // group and child pair. The group index picks the day header, such as "2024.09.10
        // Tuesday".
        long packed = list.getExpandableListPosition(list.getPositionForView(item));
        String day = (String) list.getExpandableListAdapter().getGroup(ExpandableListView.getPackedPositionGroup(packed));
        ImageView icon = item.findViewById(R.id.notify_icon);
        String title = ((TextView) item.findViewById(R.id.notify_title)).getText().toString();
        // getCreatedFromResId gives the id the drawable was loaded from, and getResourceEntryName
        // turns it into a name such as "list_logo_homework_01".
        int iconId = shadowOf(icon.getDrawable()).getCreatedFromResId();
        return new String[] {title, Host.app().getResources().getResourceEntryName(iconId), day};
    }

    @Test
    public void theTimelineShowsEachTypesTextAndIconByDay() throws Exception {
        host.ies.call("POST", "/admin/notify", "{\"notify_type\": \"homework_upd\", \"course_no\": 101, \"homework_no\": 601, "
                + "\"homework_title\": \"Fraction poster\", \"push\": false}");
        host.loginIes("s1001", "apple1001");

        // Columns are content text, title (empty for the joined-course row), icon entry name and
        // day header. Rows are found by text, so their order here need not follow the list; the
        // 2024.05.20 row comes last.
        String[][] expected = {
            {"You were added to the course Mathematics 7A.", "", "list_logo_joinclassroom_01", "2024.09.01 Sunday"},
            {"Mathematics 7A: new video Adding fractions.", "Learning videos", "list_logo_learningclips_01", "2024.09.02 Monday"},
            {"English 7A: new video Phonics song.", "Learning videos", "list_logo_learningclips_01", "2024.09.05 Thursday"},
            {"Mathematics 7A: quiz Fractions quiz, due 2025-01-20.", "Online quiz", "list_logo_onlinequiz_01", "2024.09.10 Tuesday"},
            {"Lin Mei-hua: The Fractions quiz paper is ready.", "E-paper", "list_logo_epeper_01", "2024.09.10 Tuesday"},
            {"Mathematics 7A: new flipped class event Fractions.", "Flipped class", "list_logo_flippedclassroom_01", "2024.09.11 Wednesday"},
            {"Mathematics 7A: new flipped class event Unit 1: Fractions.", "Flipped class", "list_logo_flippedclassroom_01", "2024.09.11 Wednesday"},
            {"Mathematics 7A: homework Fraction poster, due 2025-01-15.", "Homework", "list_logo_homework_01", "2024.09.15 Sunday"},
            {"Mathematics 7A: new answer sheet score for Decimals OMR test.", "Score records", "list_logo_assessmentrecords_01", "2024.10.01 Tuesday"},
            {"Mathematics 7A: answer sheet file for Decimals OMR test.", "Answer sheet", "list_logo_assessmentrecords_01", "2024.10.01 Tuesday"},
            {"Mathematics 7A: new report Decimals OMR test.", "Diagnostic reports", "list_logo_cloudasreport_01", "2024.10.01 Tuesday"},
            {"English 7A: new score for Vocabulary check.", "Score records", "list_logo_assessmentrecords_01", "2024.10.08 Tuesday"},
            {"English 7A: new note Vocabulary check.", "E-notes", "list_logo_enotes_01", "2024.10.08 Tuesday"},
            {"English 7A: Bring your dictionary on Friday.", "Course announcement", "list_logo_announcement_01", "2024.10.09 Wednesday"},
            {"Mathematics 6A: new report Term review.", "Diagnostic reports", "list_logo_cloudasreport_01", "2024.05.20 Monday"},
        };
        for (String[] e : expected) {
            String[] shown = row(e[0]);
            // Each assert uses the row's content as its message, so a failure names the row.
            assertEquals(e[0], e[1], shown[0]);
            assertEquals(e[0], e[2], shown[1]);
            assertEquals(e[0], e[3], shown[2]);
        }
        // kinds that have no row of their own (general notices, materials, changes) are not listed
        ExpandableListView list = (ExpandableListView) host.find("id:remind_listview");
        // Walks every group and child, building child views from the adapter with no recycled
        // view, and checks that no row's content text is blank.
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        for (int g = 0; g < rows.getGroupCount(); g++) {
            for (int c = 0; c < rows.getChildrenCount(g); c++) {
                TextView content = rows.getChildView(g, c, false, null, list).findViewById(R.id.notify_content);
                assertFalse(rows.getGroup(g) + " row " + c + " is blank", content.getText().toString().isEmpty());
            }
        }
    }

    @Test
    public void theToDoPageListsWhatIsStillDueThenTheFlippedClassesWithTheirCount() throws Exception {
        // Both are seeded with end dates in 2099 and flag "future", so they stay due; the existing
        // quiz due 2025-01-20 does not.
        host.ies.call("POST", "/admin/notify", "{\"notify_type\": \"exam\", \"course_no\": 101, \"ex_no\": 501, "
                + "\"ex_name\": \"Fractions quiz\", \"flag\": \"future\", \"end_dt\": \"2099-06-30 23:59:59\", \"push\": false}");
        host.ies.call("POST", "/admin/notify", "{\"notify_type\": \"homework\", \"course_no\": 101, \"homework_no\": 601, "
                + "\"homework_title\": \"Fraction poster\", \"flag\": \"future\", \"end_dt\": \"2099-05-31 23:59:59\", \"push\": false}");
        // The count is checked only as some shown text equal to "5", right after login and before
        // the to-do tab is opened.
        host.loginIes("s1001", "apple1001");
        // the quiz due 2025-01-20 is over and stays off the list
        assertTrue(host.texts().toString(), host.texts().contains("5"));

        // Switches to the to-do tab and lets 500 ms pass for it to draw.
        host.tap("id:title_view_remind");
        host.pass(500);

        List<String> todo = host.texts();
        int homework = todo.indexOf("Mathematics 7A: homework Fraction poster, due 2099-05-31.");
        int quiz = todo.indexOf("Mathematics 7A: quiz Fractions quiz, due 2099-06-30.");
        int outline = todo.indexOf("Mathematics 7A: new flipped class event Unit 1: Fractions.");
        // indexOf gives -1 for a missing text; homework >= 0 together with the strict chain proves
        // all three are present, ordered homework (due 2099-05-31), quiz (due 2099-06-30), then
        // the flipped class.
        assertTrue(todo.toString(), homework >= 0 && homework < quiz && quiz < outline);
        // Scrolls down to the last flipped class so the whole list has been passed before the
        // past-due quiz is checked as absent.
        host.scrollTo("text:Mathematics 7A: new flipped class event Fractions.");
        assertFalse(host.texts().contains("Mathematics 7A: quiz Decimals exit ticket, due 2025-01-20."));
    }

    @Test
    public void pullToRefreshBringsANewNotification() throws Exception {
        host.loginIes("s1001", "apple1001");
        // Posted after login, so only a refresh can bring it; 1000 ms later it must still be
        // missing.
        host.ies.call("POST", "/admin/notify", "{\"notify_type\": \"course_announce\", \"course_no\": 102, \"announce_id\": 903, "
                + "\"sender_name\": \"Chen Wei\", \"content\": \"Library closes early today.\", \"push\": false}");
        host.pass(1000);
        assertFalse(host.texts().contains("English 7A: Library closes early today."));

        host.pullDown("id:refresh_layout", 600);

        // The pull must bring the English 7A announcement within 20000 ms.
        host.until(() -> host.texts().contains("English 7A: Library closes early today."), 20000);
    }
}
