/*
 * Drives the online-quiz list and a quiz's summary end to end as student s1001 through a Host.
 * Setup logs in, waits for the data update and opens the list. The course picker, reached through
 * the course hint, filters the list; its All courses entry lists more than the list shows on
 * opening. From the summary, each kind of attachment is opened, and the test checks the activity
 * or outside intent it leads to. The last test calls the exercise dispatcher directly with the
 * network off and checks that the error reaches its listener while the quiz stays listed.
 */
package com.velnedor.aclassonemobile.onlinequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.velnedor.aclassonemobile.VideoPlayerActivity;
import com.velnedor.aclassonemobile.dispatcher.ExerciseAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.ExerciseEventSubject;
import com.velnedor.aclassonemobile.pictureview.PictureViewHomeActivity;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.metadata.Exercise;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1 and 2 of the online quizzes, from the start: the quiz list, and a quiz's summary with its attachments. */
@RunWith(RobolectricTestRunner.class)
public class OnlineQuizListJobsTest {

    private Host host;

    @Before
    public void openTheQuizList() throws Exception {
        host = Host.start();
        host.loginIes("s1001", "apple1001");
        host.until(() -> host.texts().contains("toast: Data updated."), 30000);
        host.tap("id:menu_btn");
        host.tap("id:online_quiz_container");
        host.until(() -> host.current() instanceof OnlineQuizListActivity, 5000);
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * Opens the course picker and chooses All courses, which, unlike the list shown on opening,
     * includes the closed practice test.
     */
    private void allCourses() throws Exception {
        host.tap("id:course_hint_container");
        host.touch("text:All courses");
    }

    @Test
    public void quizListShowsDeadlinesForAllCoursesAndForOne() throws Exception {
        // On opening, all courses' online quizzes: the open one ends in five days (the school's today, five days on)
        List<String> all = host.texts();
        assertTrue(all.toString(), all.containsAll(List.of("All courses", "Fractions quiz")));
        assertTrue(all.toString(), all.stream().anyMatch(t -> t.matches("[3-7] days left")));
        assertFalse(all.contains("Decimals exit ticket"));

        // the picker's "All courses": every type; the exit ticket (a practice test) ended in 2025
        allCourses();
        assertTrue(host.texts().containsAll(List.of("Fractions quiz", "Decimals exit ticket", "Closed")));

        host.tap("id:course_hint_container");
        host.touch("text:English 7A");
        // A course without quizzes shows the empty-list message.
        assertTrue(host.texts().containsAll(List.of("English 7A", "Nothing found for this course.")));
        assertFalse(host.texts().contains("Fractions quiz"));

        host.tap("id:course_hint_container");
        host.touch("text:Mathematics 7A");
        assertTrue(host.texts().containsAll(List.of("Mathematics 7A", "Fractions quiz", "Decimals exit ticket")));
    }

    @Test
    public void summaryOpensEachKindOfAttachment() throws Exception {
        host.tap("text:Fractions quiz");
        assertTrue(host.texts().containsAll(List.of("Fractions quiz", "Mathematics 7A", "Online quiz", "4", "2/3")));

        // a PDF is fetched from the IES, then shown in the PDF viewer (the host cannot draw its pages)
        host.touch("text:PDF");
        host.until(() -> host.current() instanceof MuPDFActivity, 10000);
        assertTrue(host.texts().contains("Fractions handout"));
        // The download lands in the exercise attachment folder under the name the viewer shows;
        // File.length is 0 for a missing file, so a positive length shows that bytes were written.
        assertTrue(new File(PreferenceProvider.getInstance().getExerciseAttachPath(), "Fractions handout").length() > 0);
        host.back();

        host.touch("text:Video");
        host.until(() -> host.current() instanceof VideoPlayerActivity, 10000);
        assertTrue(host.texts().contains("Adding fractions"));
        host.back();

        host.touch("text:Web link");
        // A web link leaves the app: the newest intent the host recorded as going outside is a
        // VIEW intent for the link's address.
        Intent browser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/fractions", browser.getDataString());

        // another kind of file is fetched, then opened by its extension: a picture here
        host.tap("id:online_quiz_summary_back");
        allCourses();
        host.tap("text:Decimals exit ticket");
        assertTrue(host.texts().containsAll(List.of("Practice test", "File")));
        host.touch("text:File");
        host.until(() -> host.current() instanceof PictureViewHomeActivity, 10000);
        assertTrue(host.texts().contains("place_value_chart.png"));
    }

    @Test
    public void quizUpdateWithoutNetworkKeepsTheQuizAndReportsTheError() throws Exception {
        // the update of quiz 501 (as the loading service takes an exam_upd notice) after the network went away
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<Exception> errors = new ArrayList<>();
        // The anonymous subject builds its own dispatcher, with itself as listener, in a field
        // initializer; the field can be reached on the anonymous type, so the update is started
        // straight from this expression.
        new ExerciseEventSubject<List<Exercise>>() {
            ExerciseAPIDispatcher dispatcher = new ExerciseAPIDispatcher(this);

            @Override
            public void onExerciseDispatchSuccessful(List<Exercise> result) {
            }

            @Override
            public void onDispatchError(Exception e) {
                errors.add(e);
            }
        }.dispatcher.uploadExerciseList(2024, 0, List.of(501), List.of(8));
        // This is checked right after the call with no wait, so the error must be delivered before
        // uploadExerciseList returns, and exactly once.
        assertEquals(1, errors.size());

        host.tap("id:course_hint_container");
        host.touch("text:Mathematics 7A");
        // The cached quiz is still listed for its course after the failed update.
        assertTrue(host.texts().toString(), host.texts().contains("Fractions quiz"));
    }
}
