/*
 * Logs in through the school login, opens the flipped class list from the side menu, and checks
 * the outlines listed for all courses, for one chosen course, and for a course with none. It then
 * opens an outline's summary screen and checks its counts, its completion ring and each item of
 * its icon strip. It also checks that the summary still shows after a recreate, and when it is
 * opened with only the outline extra and no course.
 */
package com.velnedor.aclassonemobile.flippedclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Jobs 1 and 2 of the flipped class: the outline list, and one outline's strip and summary. */
@RunWith(RobolectricTestRunner.class)
public class FlippedClassOutlineTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        host.close();
    }

    /** From the start: the school login, then the side menu's flipped class. */
    private void openList(String login, String password) throws Exception {
        host.loginIes(login, password);
        host.tap("id:menu_btn");
        host.pass(500);
        host.tap("id:flipped_container");
        // Waits only for the list screen to be current; the tests then wait on, or check, its rows
        // themselves.
        host.until(() -> host.current() instanceof FlippedClassListActivity, 5000);
    }

    private boolean shows(String text) {
        return host.find("text:" + text) != null;
    }

    @Test
    public void outlinesOfAllCoursesThenOfOne() throws Exception {
        openList("s1002", "banana1002");
        // The course bar starts on the all-courses entry, listing outlines of both Mathematics and
        // Science.
        assertTrue(shows(Host.app().getString(R.string.all_course)));
        assertTrue(shows("Unit 1: Fractions") && shows("Unit 2: Decimals") && shows("Unit 1: Plants"));
        assertTrue(shows("Science 7A"));

        // Tapping the bar opens the course choice, and picking a course narrows the list to that
        // course's outlines.
        host.tap("id:list_course_bar_container");
        host.tap("text:Science 7A");
        assertTrue(shows("Unit 1: Plants"));
        assertNull(host.find("text:Unit 1: Fractions"));

        // a course whose class has no outlines
        host.tap("id:list_course_bar_container");
        host.tap("text:English 7A");
        assertNull(host.find("text:Unit 1: Plants"));
        // A course with no outlines shows the not-found text in place of rows.
        assertTrue(shows(Host.app().getString(R.string.common_list_search_data_not_found_text_line1)));
    }

    @Test
    public void outlineShowsItsStripAndSummaryWithTheCompletionRing() throws Exception {
        openList("s1003", "cherry1003");
        host.tap("text:Unit 1: Fractions");
        host.until(() -> host.current() instanceof FlippedClassSummaryActivity, 10000);

        // s1003 has watched the film, taken the quiz and answered the reflection: 3 of 6
        assertTrue(shows("Mathematics 7A"));
        // Six resources and targets, three done and three not, so the ring should reach 3 of 6,
        // which is 50.
        assertEquals("6", text(R.id.flipped_resource));
        assertEquals("3", text(R.id.flipped_completeitem));
        assertEquals("3", text(R.id.flipped_uncompleteitem));
        TasksCompletedView ring = host.current().findViewById(R.id.tasks_complete_view);
        Field progress = TasksCompletedView.class.getDeclaredField("mProgress");
        progress.setAccessible(true);
        // mProgress is private, so it is read by reflection and polled up to 10000 until it equals
        // 50.
        host.until(() -> progressOf(progress, ring) == 50, 10000);

        // the strip: the summary, the resources by display type, then the targets by type
        RecyclerView strip = host.current().findViewById(R.id.resource_list_view);
        // Seven strip items: the summary at position 0, and the six items counted above at 1 to 6.
        assertEquals(7, strip.getAdapter().getItemCount());
        String[] shown = {"Fraction strips", "Unit 1 handout", "Watch: adding fractions",
                "Download, fill in and upload the worksheet.", "Online quiz, you may retry.",
                "What did you find hard in this unit?"};
        // Item i shows shown[i - 1], because position 0 is the summary.
        for (int i = 1; i <= shown.length; i++) {
            icon(i);
            assertTrue(shown[i - 1], shows(shown[i - 1]));
        }
        icon(0);
        // Back on the summary item, the completed count is still 3.
        assertEquals("3", text(R.id.flipped_completeitem));
    }

    @Test
    public void summaryComesBackAfterTheScreenIsRecreatedAndShowsWithoutACourse() throws Exception {
        openList("s1003", "cherry1003");
        host.tap("text:Unit 1: Fractions");
        host.until(() -> host.current() instanceof FlippedClassSummaryActivity, 10000);
        host.current().recreate(); // a rotation
        host.pass(500);
        assertTrue(shows("Mathematics 7A"));
        assertEquals("3", text(R.id.flipped_completeitem));

        // the outline opened without its course (as a notice of a course not stored here opens it)
        Activity first = host.current();
        // Starts a second summary screen from the first one, copying only its "outline" extra and
        // leaving the course out.
        first.startActivity(new Intent(first, FlippedClassSummaryActivity.class)
                .putExtra("outline", first.getIntent().getSerializableExtra("outline")));
        // Waits until the new activity has replaced the first as the current one before reading
        // it.
        host.until(() -> host.current() != first, 5000);
        host.pass(500);
        // Without a course the course name is empty, while the completed count still reads 3.
        assertEquals("", text(R.id.flipped_overview_course));
        assertEquals("3", text(R.id.flipped_completeitem));
    }

    private String text(int id) {
        return ((android.widget.TextView) host.current().findViewById(id)).getText().toString();
    }

    /**
     * Wraps the reflective read so it can be used inside the until lambda; an access failure
     * becomes an AssertionError.
     */
    private static int progressOf(Field progress, TasksCompletedView ring) {
        try {
            return progress.getInt(ring);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** A swipe of the icon strip to item i, and a tap on it. */
    private void icon(int i) throws Exception {
        RecyclerView strip = host.current().findViewById(R.id.resource_list_view);
        // The strip is scrolled and given 100 ms so that position i is laid out. Without that,
        // findViewHolderForAdapterPosition can return null and the click throws.
        strip.scrollToPosition(i);
        host.pass(100);
        strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.resource_image).performClick();
        host.pass(300);
    }
}
