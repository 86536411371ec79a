/*
 * Drives the app end to end under Robolectric through a Host to answer and hand in the Fractions
 * quiz as student s1001. Before each test, setup logs in, waits for the data update and opens the
 * quiz at its first question. Each test acts on the screen by view id or text. It then checks the
 * visible texts and the answer rows that the answer DAO holds for exercise 501. One test answers
 * each kind of question, one recreates the activity in the middle of the quiz, and one submits the
 * quiz and follows the server's score into the score summary.
 */
package com.velnedor.aclassonemobile.onlinequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.velnedor.aclassonemobile.pictureview.PictureViewHomeActivity;
import com.velnedor.aclassonemobile.scoreRecord.ScoreSummaryActivity;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.iesClient.metadata.ExerciseAnswer;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Jobs 3 and 4 of the online quizzes, from the start: answering the Fractions quiz, and handing it in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineQuizAnswerJobsTest {

    private Host host;

    @Before
    public void startTheFractionsQuiz() throws Exception {
        host = Host.start();
        host.loginIes("s1001", "apple1001");
        // The menu is opened only after the sync toast appears, waiting at most 30000 ms, because
        // the quiz steps below rely on the downloaded data.
        host.until(() -> host.texts().contains("toast: Data updated."), 30000);
        host.tap("id:menu_btn");
        host.tap("id:online_quiz_container");
        host.tap("text:Fractions quiz");
        host.tap("id:online_quiz_summary_start_button");
        host.until(() -> host.current() instanceof OnlineQuizActivity, 5000);
    }

    @After
    public void stop() {
        host.close();
    }

    /** The n-th (from 1) answer button of the question on the screen. */
    private View option(int n) {
        // Counts from 1, so option(1) is child 0 of the answer list; a number beyond the shown
        // options gets null from getChildAt.
        return ((ViewGroup) host.find("id:online_quiz_answer_list_view")).getChildAt(n - 1);
    }

    private void next() throws Exception {
        // Lets 500 ms pass after the tap, so the next question's views are in place before they
        // are read.
        host.tap("id:online_quiz_next_view");
        host.pass(500);
    }

    /** The answers kept for the quiz, as "item:answer" in the order they are stored. */
    private static List<String> cached() {
        List<String> out = new ArrayList<>();
        // A null list is read as empty, so a quiz with nothing kept compares equal to an empty
        // list, as it does after hand-in.
        List<ExerciseAnswer> answers = DatabaseProvider.getInstance().getExerciseAnswerDAO().getExerciseAnswerList(501);
        for (ExerciseAnswer a : answers == null ? new ArrayList<ExerciseAnswer>() : answers) {
            out.add(a.getItemIndex() + ":" + a.getAnswer());
        }
        return out;
    }

    @Test
    public void eachKindOfQuestionKeepsItsAnswerAsItIsGiven() throws Exception {
        assertTrue(host.texts().containsAll(List.of("1/4", "Single choice", "1/2 + 1/4 = ?")));
        host.touch(option(1));
        // The row is written when the option is touched, before any Next or submit.
        assertEquals(List.of("1:1"), cached());

        host.tap("id:online_quiz_hint_button");
        assertTrue(host.texts().contains("Use a common denominator."));

        // the picture of the question is fetched and shown, then shown inline in the question
        host.tap("id:online_quiz_stem_attach_imageview");
        host.until(() -> host.current() instanceof PictureViewHomeActivity, 10000);
        assertTrue(host.texts().contains("sample.png"));
        host.back();
        host.until(() -> host.find("id:online_quiz_image_big_view") != null, 5000);

        next();
        assertTrue(host.texts().containsAll(List.of("2/4", "Multiple choice")));
        // find gives null when no view has the id, so this checks that question 2 shows no hint
        // button.
        assertNull("this question has no hint", host.find("id:online_quiz_hint_button"));
        host.touch(option(1));
        host.touch(option(2));
        next();
        assertTrue(host.texts().containsAll(List.of("3/4", "True or false")));
        host.touch(option(1));
        next();
        assertTrue(host.texts().containsAll(List.of("4/4", "Fill in the blank")));
        host.type("id:online_quiz_answer_edit_text", "1/2");

        // Rows keep the order in which answers were given: the multiple choice has one row per
        // chosen option under item 2, and the blank keeps its typed text unchanged.
        assertEquals(List.of("1:1", "2:1", "2:2", "3:1", "4:1/2"), cached());
    }

    @Test
    public void aTurnOfThePhoneKeepsTheQuestionAndItsAnswers() throws Exception {
        // Recreating the activity, as a rotation does, must bring back the first question; the
        // texts are the failure message, so a failure shows what the screen held.
        host.current().recreate();
        host.pass(1000);
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("1/4", "Single choice", "1/2 + 1/4 = ?")));
        host.touch(option(1));
        assertEquals(List.of("1:1"), cached());
    }

    @Test
    public void handingInIsScoredByTheServerAndOpensTheScore() throws Exception {
        host.touch(option(1));
        next();
        host.touch(option(1));
        host.touch(option(3));
        next();
        host.touch(option(1));
        next();
        host.type("id:online_quiz_answer_edit_text", "1/2");

        // All four questions have answers, so the confirm prompt is the plain one and not the one
        // about unanswered questions.
        host.tap("id:online_quiz_submit_button");
        assertTrue(host.texts().contains("Submit your answers?"));
        host.tap("text:Yes");
        // uploaded, then the score, the exercise and its test items come back from the IES
        host.until(() -> host.texts().contains("Answers sent. Open your score records?"), 15000);
        // The cache for exercise 501 is already empty once the upload succeeds, before the score
        // prompt is answered.
        assertEquals(List.of(), cached());
        host.tap("text:Yes");

        host.until(() -> host.current() instanceof ScoreSummaryActivity, 5000);
        // item 2 is wrong (1/2 and 2/3), the other three are right
        assertTrue(host.texts().containsAll(List.of("Fractions quiz", "70", "/100")));
        host.tap("text:Questions");
        // The marks add up: 30 + 0 + Q.3 + 20 = 70 leaves 20 for Q.3, and the maxima 30 + 30 + 20
        // + 20 make the 100.
        assertTrue(host.texts().containsAll(List.of("Q.1", "30.0/30.0", "Q.2", "0.0/30.0", "Q.4", "20.0/20.0")));
    }
}
