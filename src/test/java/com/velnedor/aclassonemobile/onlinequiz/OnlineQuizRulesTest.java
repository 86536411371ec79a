/*
 * Checks the quiz list rows and the answer cache at two levels. The first two tests bind an
 * OnlineQuizListAdapter directly on a bare activity. They use quizzes built in memory with end
 * dates set relative to now, and read each row's deadline view and the intent a click starts. The
 * other two tests run the whole app through a Host from startTheFractionsQuiz, which each closes
 * with try-with-resources. They compare the answer rows kept for exercise 501 with what was
 * tapped.
 */
package com.velnedor.aclassonemobile.onlinequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.scoreRecord.ScoreSummaryActivity;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.iesClient.metadata.Exercise;
import com.velnedor.iesClient.metadata.ExerciseAnswer;
import com.velnedor.testsupport.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The rules the quiz jobs rest on: deadline texts, what a tap on a quiz opens, and how answers are kept. */
@RunWith(RobolectricTestRunner.class)
public class OnlineQuizRulesTest {

    /**
     * Builds a quiz of course 101 ending daysLeft days from now; its number is 700 + daysLeft, so
     * exercise(5, ...) is 705 and exercise(-1, ...) is 699, and two quizzes with the same daysLeft
     * share a number.
     */
    private static Exercise exercise(int daysLeft, String status) {
        Exercise e = new Exercise();
        e.setExNo(700 + daysLeft);
        e.setCourseNo(101);
        e.setExType("A");
        e.setExName("Quiz");
        e.setCourseName("Mathematics 7A");
        e.setStatus(status);
        // The long constant keeps the product in long arithmetic; the time 23:59:59 puts the end
        // at the close of that day.
        e.setEndDTDate(new SimpleDateFormat("yyyy-MM-dd 23:59:59").format(new Date(System.currentTimeMillis() + daysLeft * 86400000L)));
        return e;
    }

    /** The rows of the quiz list for these quizzes, bound as the list binds them. */
    private static List<View> rows(Activity activity, Exercise... exercises) {
        // Each position gets its own holder on a fresh FrameLayout parent with view type 0, so no
        // row is reused for another and all of them stay readable after binding.
        OnlineQuizListAdapter adapter = new OnlineQuizListAdapter(List.of(exercises), activity);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < exercises.length; i++) {
            OnlineQuizListAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static TextView deadline(View row) {
        return row.findViewById(R.id.common_list_item_layout_time_text);
    }

    @Test
    public void deadlineTextAndColourFollowTheDaysLeft() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> rows = rows(activity, exercise(10, "O"), exercise(5, "O"), exercise(1, "O"), exercise(0, "O"), exercise(-1, "O"));
        // The same end date as exercise(10, ...), in the yyyy/MM/dd form the row shows.
        String due = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + 10 * 86400000L));
        String[] texts = {"Due " + due, "5 days left", "1 days left", "Due today", "Closed"};
        int[] colours = {Color.BLACK, Color.BLACK, Color.RED, Color.RED, Color.RED};
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], deadline(rows.get(i)).getText().toString());
            // The expected text is the failure message, which names the row whose colour differs.
            assertEquals(texts[i], colours[i], deadline(rows.get(i)).getCurrentTextColor());
        }
    }

    @Test
    public void aTapOpensTheQuizWhileOpenAndTheScoreOnceTaken() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> rows = rows(activity, exercise(5, "O"), exercise(-1, "CT"), exercise(-1, "CF"));

        // The open quiz starts the summary with the exercise as a serializable extra; 705 is 700 +
        // 5.
        rows.get(0).findViewById(R.id.common_list_item_layout).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only starts not
        // yet read.
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlineQuizSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(705, ((Exercise) summary.getSerializableExtra("exercise")).getExNo());

        // a taken quiz is greyed and opens its score
        assertEquals(0x8D000000, deadline(rows.get(1)).getCurrentTextColor());
        rows.get(1).findViewById(R.id.common_list_item_layout).performClick();
        Intent score = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreSummaryActivity.class.getName(), score.getComponent().getClassName());
        // 699 is 700 + (-1): the score opens with the quiz's number and course 101 as int extras.
        assertEquals(699, score.getIntExtra("currentExNo", 0));
        assertEquals(101, score.getIntExtra("currentCourseNo", 0));

        rows.get(2).findViewById(R.id.common_list_item_layout).performClick();
        // A quiz in status CF starts nothing when clicked.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---- from the start, on the Fractions quiz

    private Host startTheFractionsQuiz() throws Exception {
        Host host = Host.start();
        host.loginIes("s1001", "apple1001");
        host.until(() -> host.texts().contains("toast: Data updated."), 30000);
        host.tap("id:menu_btn");
        host.tap("id:online_quiz_container");
        host.tap("text:Fractions quiz");
        host.tap("id:online_quiz_summary_start_button");
        host.until(() -> host.current() instanceof OnlineQuizActivity, 5000);
        return host;
    }

    /**
     * The Button inside the n-th answer row, counted from 1, so its text colour can be read.
     */
    private static Button option(Host host, int n) {
        return (Button) ((ViewGroup) host.find("id:online_quiz_answer_list_view")).getChildAt(n - 1).findViewById(R.id.answer_select_button);
    }

    private static List<String> cached() {
        List<String> out = new ArrayList<>();
        List<ExerciseAnswer> answers = DatabaseProvider.getInstance().getExerciseAnswerDAO().getExerciseAnswerList(501);
        for (ExerciseAnswer a : answers == null ? new ArrayList<ExerciseAnswer>() : answers) {
            // Each row is written as item.answerIndex:answer, so the numbering of multiple-choice
            // picks can be seen.
            out.add(a.getItemIndex() + "." + a.getAnswerIndex() + ":" + a.getAnswer());
        }
        return out;
    }

    @Test
    public void answersChangeInTheCacheAndComeBackWhenTheQuizIsReopened() throws Exception {
        try (Host host = startTheFractionsQuiz()) {
            // a single choice keeps the latest one
            host.touch(option(host, 1));
            host.touch(option(host, 3));
            host.tap("id:online_quiz_next_view");
            // a multiple choice drops an option tapped again, and numbers the rest anew
            host.touch(option(host, 1));
            host.touch(option(host, 2));
            host.touch(option(host, 3));
            host.touch(option(host, 2));
            host.tap("id:online_quiz_next_view");
            // Two Next taps skip item 3 unanswered, so it has no row.
            host.tap("id:online_quiz_next_view");
            host.type("id:online_quiz_answer_edit_text", "3/6");
            // Item 1 keeps only option 3; item 2's taps 1, 2, 3, 2 leave options 1 and 3, stored
            // as picks 1 and 2.
            assertEquals(List.of("1.1:3", "2.1:1", "2.2:3", "4.1:3/6"), cached());

            // Quitting, confirming and starting again must bring back the kept answers.
            host.tap("id:online_quiz_quit_button_layout");
            host.tap("text:Yes");
            host.tap("id:online_quiz_summary_start_button");
            host.until(() -> host.current() instanceof OnlineQuizActivity, 5000);
            // The chosen option 3 is asserted dark grey, and the unchosen option 1 white.
            assertEquals(Color.DKGRAY, option(host, 3).getCurrentTextColor());
            assertEquals(Color.WHITE, option(host, 1).getCurrentTextColor());
            host.tap("id:online_quiz_next_view");
            host.tap("id:online_quiz_next_view");
            host.tap("id:online_quiz_next_view");
            // Three Next taps reach item 4, whose field gets back the typed 3/6.
            assertEquals("3/6", ((EditText) host.find("id:online_quiz_answer_edit_text")).getText().toString());
        }
    }

    @Test
    public void answersStayWhenTheyCannotBeSent() throws Exception {
        try (Host host = startTheFractionsQuiz()) {
            host.touch(option(host, 1));
            host.ies.close();
            host.tap("id:online_quiz_submit_button");
            // Only item 1 has an answer, so the prompt warns of questions without one.
            assertTrue(host.texts().contains("Some questions have no answer. Submit anyway?"));
            host.tap("text:Yes");
            host.until(() -> host.texts().contains("toast: Could not send the answers."), 15000);
            assertTrue(host.current() instanceof OnlineQuizActivity);
            // After the failure the quiz stays open and the cached answer is unchanged.
            assertEquals(List.of("1.1:1"), cached());
        }
    }
}
