/*
 * Drives the score records end to end as student s1001 through a Host. Setup logs in, waits for
 * the data update and opens the score list. The tests check which exams the list shows for the
 * semester and for one course. They check the numbers and charts on one exam's score summary, and
 * where each attachment opens and which file it downloads. The last test rewrites one cached
 * score's exam type through the ScoreDAO before opening it, to see the set of attachments change
 * with the type.
 */
package com.velnedor.aclassonemobile.scoreRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.velnedor.aclassonemobile.VideoPlayerActivity;
import com.velnedor.aclassonemobile.pictureview.PictureViewHomeActivity;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.dbCache.ScoreDAO;
import com.velnedor.iesClient.metadata.Score;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Jobs 5 and 6 of the score records, from the start: the score list, and one exam's score. */
@RunWith(RobolectricTestRunner.class)
public class ScoreRecordJobsTest {

    private Host host;

    @Before
    public void openTheScoreList() throws Exception {
        host = Host.start();
        host.loginIes("s1001", "apple1001");
        host.until(() -> host.texts().contains("toast: Data updated."), 30000);
        host.tap("id:menu_btn");
        host.tap("id:score_record_container");
        host.until(() -> host.current() instanceof ScoreRecordListActivity, 5000);
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void scoreListShowsTheSemesterAndOneCourse() throws Exception {
        List<String> all = host.texts();
        assertTrue(all.toString(), all.containsAll(List.of("All courses", "Vocabulary check", "Date: 2024/10/08 13:00",
                "Decimals OMR test", "Date: 2024/10/01 09:00")));
        // last year's Term review belongs to another semester
        assertFalse(all.contains("Term review"));

        // Choosing English 7A keeps its own exam and drops the mathematics one.
        host.tap("id:course_hint_container");
        host.touch("text:English 7A");
        assertTrue(host.texts().contains("Vocabulary check"));
        assertFalse(host.texts().contains("Decimals OMR test"));
    }

    @Test
    public void oneExamShowsItsScoreAndOpensItsAttachments() throws Exception {
        host.tap("text:Decimals OMR test");
        host.until(() -> host.current() instanceof ScoreSummaryActivity, 5000);
        // Lets 1500 ms pass after the summary opens, before its texts and charts are read.
        host.pass(1500);
        assertTrue(host.texts().containsAll(List.of("Decimals OMR test", "Mathematics 7A", "50", "/100", "Online marking")));
        // my 50 against the class's 66.67 (50, 100, 50); 1 of 2 right against 1.33
        ScoreSummaryArc score = (ScoreSummaryArc) host.find("id:score_layout");
        assertEquals(50, score.getSingleScore(), 0.001);
        // The tolerance of 0.001 holds only for a value rounded to two places: 200 / 3 is
        // 66.666..., which is 0.0033 away from 66.67.
        assertEquals(66.67, score.getStudentAllScore(), 0.001);
        ScoreSummaryArc right = (ScoreSummaryArc) host.find("id:rate_layout");
        assertEquals(1, right.getSingleScore(), 0.001);
        assertEquals(1.33, right.getStudentAllScore(), 0.001);
        // The first child of the bar chart container must be the detail chart view.
        assertTrue(((ViewGroup) host.find("id:barChart")).getChildAt(0) instanceof ScoreDetailStatGraphicChartView);

        // film, exam paper (the e-note), OMR answer sheet, Cloudas report
        assertEquals(4, ((ViewGroup) host.find("id:attach_layout")).getChildCount());
        attachment(0);
        host.until(() -> host.current() instanceof VideoPlayerActivity, 10000);
        assertTrue(host.texts().contains("Adding fractions"));
        host.back();

        attachment(1);
        host.until(() -> host.current() instanceof MuPDFActivity, 10000);
        // The paper is stored in a folder named 502 appended to the note path, as vocab_notes.png
        // is stored under 503 below.
        assertTrue(new File(PreferenceProvider.getInstance().getNotePath() + "502", "decimals_note.pdf").length() > 0);
        host.back();

        attachment(2);
        host.until(() -> host.current() instanceof PictureViewHomeActivity, 10000);
        assertTrue(host.texts().contains("502.png"));
        host.back();

        attachment(3);
        host.until(() -> host.current() instanceof MuPDFActivity, 10000);
        // The report is stored in the report folder as 502.pdf.
        assertTrue(new File(PreferenceProvider.getInstance().getReportPath(), "502.pdf").length() > 0);
        host.back();
        // Each back returns to the summary, so after the fourth it is still on top.
        assertTrue(host.current() instanceof ScoreSummaryActivity);
    }

    @Test
    public void theNoteOfAnExamOfAnotherTypeOpensAsTheNote() throws Exception {
        // the Vocabulary check as an online quiz ("A"): its note, and no answer sheet
        ScoreDAO scores = DatabaseProvider.getInstance().getScoreDAO();
        // Reads the cached score for 102 and 503, sets its type and writes it back; this must come
        // before the tap, so that the summary reads the changed type.
        Score quiz = scores.getScoreRecordDetail(102, 503);
        quiz.setExType("A");
        assertTrue(scores.loadBulkData(List.of(quiz), false));

        host.tap("text:Vocabulary check");
        host.until(() -> host.current() instanceof ScoreSummaryActivity, 5000);
        // Down from four attachments for the OMR test to one.
        assertEquals(1, ((ViewGroup) host.find("id:attach_layout")).getChildCount());
        attachment(0);
        host.until(() -> host.current() instanceof PictureViewHomeActivity, 10000);
        assertTrue(host.texts().contains("Vocabulary check"));
        assertTrue(new File(PreferenceProvider.getInstance().getNotePath() + "503", "vocab_notes.png").length() > 0);
    }

    /**
     * The index counts from 0, unlike the quiz tests' option(n), and selects that child of the
     * attachment row to touch.
     */
    private void attachment(int index) throws Exception {
        host.touch(((ViewGroup) host.find("id:attach_layout")).getChildAt(index));
    }
}
