/*
 * Exercises the answer pad. ask() sets a question through the classroom's state command and waits
 * for the answer line's hint to switch, which shows that the pad took the new state. settle()
 * waits out the pad's gap of half a second between sends. Each answer check notes the log size
 * first and reads the next IRS.Answer after it. The numbers sent are one below the key: key 3
 * sends 2, and keys 1 and 4 send 0 and 3. The last test walks through the other teacher states and
 * the class closing.
 */
package com.velnedor.aclassonemobile.hilearningMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.notify.NotifyActivity;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.testsupport.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2, answering on the pad, and job 7, the pad following the teacher's state. */
@RunWith(RobolectricTestRunner.class)
public class HiLearningPadTest extends ClassroomSetup {

    /**
     * Each call uses a fresh questionId, so the pad takes every ask as a new question. The hint is
     * the single text for "single" and the multi text for any other type.
     */
    private void ask(String type, int options) throws Exception {
        room.command("/state", "{\"id\":" + questionId() + ",\"type\":\"" + type + "\",\"options\":" + options + "}");
        String wanted = Host.app().getString("single".equals(type) ? R.string.hilearning_irs_ans_type_single : R.string.hilearning_irs_ans_type_multi);
        host.until(() -> wanted.equals(hint()), 10000);
    }

    /** The pad sends one answer at a time: the next one waits for the last one's half second. */
    private void settle() throws Exception {
        // Sleeping 600 ms lets half a second pass in real time; host.pass(100) then lets the app's
        // queued work run.
        Thread.sleep(600);
        host.pass(100);
    }

    @Test
    public void answersSingleAndMultiAndSaysWhetherItUnderstood() throws Exception {
        join();
        ask("single", 4);
        int before = logSize();
        // In single mode one tap sends the answer at once, with no confirm.
        host.tap("id:irs_ans_3");
        assertAnswer(heard("IRS.Answer", before), 2);
        settle();

        ask("multi", 5);
        host.tap("id:irs_ans_1");
        host.tap("id:irs_ans_4");
        // The second tap on 4 changes nothing: the line stays "1 4 ", so a repeated key neither
        // removes nor repeats the choice.
        host.tap("id:irs_ans_4");
        assertEquals("1 4 ", text("irs_ans_show"));
        before = logSize();
        host.tap("id:irs_ans_confirm");
        assertAnswer(heard("IRS.Answer", before), 0, 3);
        settle();

        before = logSize();
        host.tap("id:irs_ans_star");
        // The star key sends 9 and the exclamation key sends 11.
        assertAnswer(heard("IRS.Answer", before), 9);
        settle();
        before = logSize();
        host.tap("id:irs_ans_exclamation");
        assertAnswer(heard("IRS.Answer", before), 11);
    }

    @Test
    public void aSecondSingleAnswerWithinHalfASecondIsSentToo() throws Exception {
        join();
        ask("single", 4);
        int before = logSize();
        host.tap("id:irs_ans_3");
        // Both taps fall inside half a second. The line shows only "2", yet the teacher gets 2 and
        // then 1.
        host.tap("id:irs_ans_2");
        assertEquals("2", text("irs_ans_show"));
        assertAnswer(heard("IRS.Answer", before), 2);
        int first = before;
        while (!"IRS.Answer".equals(room.log().getJSONObject(first).optString("action"))) first++;
        // the teacher ends with the answer the pad shows
        assertAnswer(heard("IRS.Answer", first + 1), 1);
    }

    @Test
    public void keysPastTheOptionsAreIgnoredAndCancelTakesBackTheLastChoice() throws Exception {
        join();
        ask("single", 4);
        int before = logSize();
        // Key 7 is past the four options, so nothing is shown.
        host.tap("id:irs_ans_7");
        settle();
        assertEquals("", text("irs_ans_show"));
        host.tap("id:irs_ans_0");
        // Key 0 sends -1. Because that is the first answer after the saved index, this also shows
        // that key 7 sent nothing.
        assertAnswer(heard("IRS.Answer", before), -1);
        settle();

        ask("multi", 6);
        host.tap("id:irs_ans_2");
        host.tap("id:irs_ans_6");
        // Cancel removes the last choice, 6. The second cancel empties the line, and the hint goes
        // back to the multi text.
        host.tap("id:irs_ans_cancel");
        assertEquals("2 ", text("irs_ans_show"));
        host.tap("id:irs_ans_cancel");
        assertEquals("", text("irs_ans_show"));
        assertEquals(Host.app().getString(R.string.hilearning_irs_ans_type_multi), hint());
    }

    @Test
    public void followsBeamPagesMessagesAndTheClassClosing() throws Exception {
        join();
        // A state with beam on and irs off turns the upload button to the compare notice and sets
        // the hint to the "other" text.
        room.command("/state", "{\"id\":" + questionId() + ",\"beam\":true,\"irs\":false}");
        host.until(() -> drawn("irs_upload") == R.drawable.btn_compare_notice, 10000);
        assertEquals(Host.app().getString(R.string.hilearning_irs_ans_type_other), hint());

        room.command("/pages", "{\"title\":\"Lesson\"}");
        host.until(() -> drawn("irs_page_push") == R.drawable.pagereceive_new, 10000);
        room.command("/message", "{\"text\":\"Look at page 2\"}");
        host.until(() -> drawn("irs_msg") == R.drawable.btn_message_notice, 10000);

        int before = logSize();
        // Closing the class brings up the group_close dialog. Confirming it returns to
        // NotifyActivity, clears the login flag and puts a ClientLogout in the teacher's log.
        room.command("/close", null);
        host.until(() -> host.texts().contains(Host.app().getString(R.string.group_close)), 10000);
        host.tap("id:dialog_confirm_view");
        host.until(() -> host.current() instanceof NotifyActivity, 10000);
        assertFalse(HiLearningPreferencesUtil.getInstance().isLoginHiLearning());
        heard("ClientLogout", before);
    }
}
