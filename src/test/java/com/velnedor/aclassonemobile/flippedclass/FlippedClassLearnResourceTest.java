/*
 * Drives the flipped class from the login to one outline's summary screen, then taps items of its
 * icon strip to exercise each resource and target. The resources are opened in the picture, PDF,
 * video, file and browser viewers. The forum is used to add, edit, reply, like, delete and report,
 * and the worksheet download, the online quiz and the text reply are each run through. All helpers
 * share the one host field and expect the summary screen to be current, so openOutline runs first
 * and reopen is used only after backing out to the list. Several tests close host.ies to check
 * that a failed call leaves the shown state as it was.
 */
package com.velnedor.aclassonemobile.flippedclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.velnedor.aclassonemobile.DownloadActivity;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.onlinequiz.OnlineQuizActivity;
import com.velnedor.aclassonemobile.pictureview.PictureViewHomeActivity;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 3 to 7 of the flipped class: a learn resource marked read and opened by its type, the
 * outline's forum, and the worksheet, online-exam and reply targets, as s1001 (Mathematics 7A)
 * finds them in "Unit 1: Fractions" (strip: the summary, image, pdf, video, then worksheet, quiz,
 * reply) and "Unit 2: Decimals" (file, web page, one-try quiz).
 */
@RunWith(RobolectricTestRunner.class)
public class FlippedClassLearnResourceTest {

    /**
     * The teacher's subject already present in the outline's forum; it is used both to find that
     * row and to build the expected forum lines.
     */
    private static final String TEACHER_SUBJECT = "Post one question you still have about fractions.";

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        host.close();
    }

    /** From the start: the school login, the side menu's flipped class, then one outline. */
    private void openOutline(String name) throws Exception {
        host.loginIes("s1001", "apple1001");
        host.tap("id:menu_btn");
        host.pass(500);
        host.tap("id:flipped_container");
        // The outline list loads after the menu tap, so the test waits for the name before tapping
        // it.
        host.until(() -> host.find("text:" + name) != null, 5000);
        reopen(name);
    }

    /**
     * Taps an outline in the list and waits for its summary screen; callers use it after
     * host.back() has returned them to the list.
     */
    private void reopen(String name) throws Exception {
        host.tap("text:" + name);
        host.until(() -> host.current() instanceof FlippedClassSummaryActivity, 10000);
    }

    /** A swipe of the icon strip to item i, and a tap on it. */
    private void icon(int i) throws Exception {
        // The strip binds view holders only for laid-out positions, so it is scrolled and given
        // 100 ms first. Without that, findViewHolderForAdapterPosition can return null and the
        // click would throw. Position 0 is the summary item.
        RecyclerView strip = host.current().findViewById(R.id.resource_list_view);
        strip.scrollToPosition(i);
        host.pass(100);
        strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.resource_image).performClick();
        // Lets the tapped item's detail panel appear before callers read it.
        host.pass(300);
    }

    /**
     * Tests read only the end of this text: "-" before any read, and a count of readers after.
     */
    private String place() {
        return ((TextView) host.current().findViewById(R.id.resource_place)).getText().toString();
    }

    private void openWith(Class<?> viewer, int button) throws Exception {
        // Turns the button's resource id into the "id:" name that host.tap takes, then waits up to
        // 10000 for an activity of the given viewer class.
        host.tap("id:" + Host.app().getResources().getResourceEntryName(button));
        host.until(() -> viewer.isInstance(host.current()), 10000);
    }

    @Test
    public void resourceIsMarkedReadThenOpenedByItsType() throws Exception {
        openOutline("Unit 1: Fractions");
        icon(1);
        // Strip item 1 is the image resource, not yet read by anyone, so its place ends with "-".
        assertTrue(place().endsWith("-"));
        openWith(PictureViewHomeActivity.class, R.id.resource_download_button);
        // The picture viewer must receive the path of a file that exists, which means the download
        // ended before the viewer opened.
        assertTrue(new File(host.current().getIntent().getStringExtra("PICTUREVIEW_PATH")).isFile());
        host.back();
        assertTrue(place(), place().endsWith("1")); // the read flag reached the school: first to read it

        icon(2);
        openWith(MuPDFActivity.class, R.id.resource_download_button);
        assertTrue(host.current().getIntent().getData().getPath().endsWith("Unit 1 handout.pdf"));
        host.back();

        icon(3);
        openWith(com.velnedor.aclassonemobile.VideoPlayerActivity.class, R.id.resource_download_button);
        assertNotNull(host.find("text:Adding fractions"));
        host.back();

        host.back();
        reopen("Unit 2: Decimals");
        icon(1); // a file: downloaded, then handed to a viewer app
        host.tap("id:resource_downloader_image");
        host.until(() -> host.current() instanceof DownloadActivity, 5000);
        host.tap("id:confirm");
        // The download screen shows its open button only after the file is saved, so the test
        // waits for that button before tapping it.
        host.until(() -> host.find("id:open") != null, 10000);
        host.tap("id:open");
        // host.outside collects intents that leave the app; the last one is the request to a
        // viewer app, typed text/plain for this file.
        Intent shown = host.outside.get(host.outside.size() - 1);
        assertEquals("text/plain", shown.getType());

        icon(2); // a web page: the browser
        host.tap("id:resource_download_button");
        // Two outside intents are expected here: the file viewer's from before, and now the
        // browser's, whose data is the page address.
        host.until(() -> host.outside.size() == 2, 5000);
        assertEquals("https://www.example.org/decimals", host.outside.get(1).getDataString());
    }

    @Test
    public void unreadResourceStaysClosedWhenTheReadFlagFails() throws Exception {
        openOutline("Unit 1: Fractions");
        icon(1);
        // With host.ies closed, the read flag cannot be sent. The screen must stay on the summary
        // and the place must keep its "-".
        host.ies.close();
        host.tap("id:resource_download_button");
        // Gives a failing request 3000 ms to play out before the checks.
        host.pass(3000);
        assertTrue(host.current() instanceof FlippedClassSummaryActivity);
        assertTrue(place().endsWith("-"));
    }

    /** The forum subjects as shown, top first: "name: content (likes)". */
    private List<String> forum() {
        // Reads the rows in child order, so index 0 is the subject shown on top.
        ViewGroup items = host.current().findViewById(R.id.resourse_forums_item_container);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            out.add(label(item, R.id.forums_create_name) + ": " + label(item, R.id.forums_content)
                    + " (" + label(item, R.id.forums_like_count) + ")");
        }
        return out;
    }

    private static String label(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** A tap on a part of the subject with this content. */
    private void onSubject(String content, int part) throws Exception {
        View v = host.find("text:" + content);
        // Climbs from the matched text view to the row that is a direct child of the forum
        // container, then clicks the part inside that row. Without the climb, findViewById would
        // search only inside the text view. If the text is absent, or has no such ancestor, this
        // throws.
        while (((View) v.getParent()).getId() != R.id.resourse_forums_item_container) {
            v = (View) v.getParent();
        }
        v.findViewById(part).performClick();
        host.pass(300);
    }

    private void edit(String text) throws Exception {
        // Waits for the editor, types, submits, and waits for the summary screen again, so callers
        // can read the forum right after.
        host.until(() -> host.current() instanceof FlippedClassForumsTopicEditor, 5000);
        host.type("id:editor_edit_text", text);
        host.tap("id:editor_submit");
        host.until(() -> host.current() instanceof FlippedClassSummaryActivity, 10000);
    }

    @Test
    public void forumSubjectsAreAddedEditedRepliedLikedDeletedAndReported() throws Exception {
        openOutline("Unit 1: Fractions");
        icon(1);
        // Before any change the forum holds only the teacher's subject, with one like.
        assertEquals(List.of("Lin Mei-hua: " + TEACHER_SUBJECT + " (1)"), forum());

        host.tap("id:resource_new_topic");
        host.until(() -> host.current() instanceof FlippedClassForumsTopicEditor, 5000);
        // Submitting with nothing typed must leave the editor open.
        host.tap("id:editor_submit"); // an empty subject is not sent
        assertTrue(host.current() instanceof FlippedClassForumsTopicEditor);
        edit("Is 2/4 the same as 1/2?");
        // The new subject goes on top with zero likes.
        assertEquals(List.of("Wang Hsiao-ming: Is 2/4 the same as 1/2? (0)", "Lin Mei-hua: " + TEACHER_SUBJECT + " (1)"), forum());

        // one's own subject: edited or deleted, never liked or reported
        onSubject("Is 2/4 the same as 1/2?", R.id.forums_like_container);
        // A like tap on one's own subject leaves its count at 0.
        assertEquals("Wang Hsiao-ming: Is 2/4 the same as 1/2? (0)", forum().get(0));
        onSubject("Is 2/4 the same as 1/2?", R.id.forums_setting_container);
        // The settings menu of one's own subject offers no Report entry.
        assertNull(host.find("text:Report"));
        host.tap("text:" + Host.app().getString(R.string.flipped_detail_editor_edit_topic));
        // The editor opens already filled with the subject's current text.
        assertEquals("Is 2/4 the same as 1/2?", ((TextView) host.current().findViewById(R.id.editor_edit_text)).getText().toString());
        edit("Is 2/4 equal to 1/2?");
        assertEquals("Wang Hsiao-ming: Is 2/4 equal to 1/2? (0)", forum().get(0));

        onSubject("Is 2/4 equal to 1/2?", R.id.forums_reply_container);
        edit("Yes, they are equal.");
        onSubject("Is 2/4 equal to 1/2?", R.id.forums_more_container);
        // The reply appears once the subject's more part is tapped.
        assertNotNull(host.find("text:Yes, they are equal."));

        onSubject(TEACHER_SUBJECT, R.id.forums_like_container);
        // One like tap raises the teacher's subject from 1 to 2, and a second tap brings it back
        // to 1.
        assertEquals("Lin Mei-hua: " + TEACHER_SUBJECT + " (2)", forum().get(1));
        onSubject(TEACHER_SUBJECT, R.id.forums_like_container);
        assertEquals("Lin Mei-hua: " + TEACHER_SUBJECT + " (1)", forum().get(1));

        // someone else's subject: reported, never edited or deleted
        onSubject(TEACHER_SUBJECT, R.id.forums_setting_container);
        // Someone else's subject offers no Delete entry.
        assertNull(host.find("text:Delete"));
        host.tap("text:Report");
        host.pass(1000);
        // After the report, only the student's own subject is listed.
        assertEquals(List.of("Wang Hsiao-ming: Is 2/4 equal to 1/2? (0)"), forum());

        // the school keeps each change: the outline opened again shows the edited subject and its reply
        host.back();
        reopen("Unit 1: Fractions");
        icon(1);
        // Reopening the outline reads the forum again, so the edited text must come back from the
        // school.
        assertEquals("Wang Hsiao-ming: Is 2/4 equal to 1/2? (0)", forum().get(0));
        onSubject("Is 2/4 equal to 1/2?", R.id.forums_more_container);
        assertNotNull(host.find("text:Yes, they are equal."));

        onSubject("Is 2/4 equal to 1/2?", R.id.forums_setting_container);
        host.tap("text:Delete");
        host.pass(1000);
        // After the delete, the list shows only the teacher's subject, and reopening the outline
        // shows the same.
        assertEquals(List.of("Lin Mei-hua: " + TEACHER_SUBJECT + " (1)"), forum());
        host.back();
        reopen("Unit 1: Fractions");
        icon(1);
        assertEquals(List.of("Lin Mei-hua: " + TEACHER_SUBJECT + " (1)"), forum());
    }

    @Test
    public void subjectBeingEditedKeepsTheTypedTextWhenTheUserComesBack() throws Exception {
        openOutline("Unit 1: Fractions");
        icon(1);
        host.tap("id:resource_new_topic");
        edit("Is 2/4 the same as 1/2?");
        onSubject("Is 2/4 the same as 1/2?", R.id.forums_setting_container);
        host.tap("text:" + Host.app().getString(R.string.flipped_detail_editor_edit_topic));
        host.until(() -> host.current() instanceof FlippedClassForumsTopicEditor, 5000);
        host.type("id:editor_edit_text", "Is 2/4 equal to 1/2?");

        // Robolectric's activity shadow keeps its controller in a private field named
        // "controller". It is read by reflection to drive the editor through pause, stop, restart,
        // start and resume.
        ActivityController<?> editor = ReflectionHelpers.getField(shadowOf(host.current()), "controller");
        editor.pause().stop(); // the user leaves the app
        host.pass(100);
        editor.restart().start().resume(); // and comes back
        host.pass(100);
        assertEquals("Is 2/4 equal to 1/2?", text(R.id.editor_edit_text));
        host.current().recreate(); // a rotation
        host.pass(300);
        // The typed text must also survive the recreate, not only the stop and restart.
        assertEquals("Is 2/4 equal to 1/2?", text(R.id.editor_edit_text));
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private String finished() {
        // Strips the label text from the finished-time view and trims it, leaving "--/--/--"
        // before a target is done and a date and time after.
        return text(R.id.resource_finished_time).replace(Host.app().getString(R.string.flipped_detail_learn_resource_finished_time), "").trim();
    }

    @Test
    public void worksheetFileIsDownloaded() throws Exception {
        openOutline("Unit 1: Fractions");
        icon(4);
        host.tap("id:download_button");
        host.until(() -> host.current() instanceof DownloadActivity, 5000);
        // the stored name carries the time of the tap: HHmmss + the target's file name
        String name = text(R.id.attention_filename);
        // For example, a tap at 09:05:07 gives the name "090507worksheet.pdf".
        assertTrue(name, name.matches("\\d{6}worksheet\\.pdf"));

        host.tap("id:confirm");
        host.until(() -> host.find("id:open") != null, 10000);
        // The saved file is looked up by that name in the flipped class download folder and must
        // equal the sample PDF.
        File saved = new File(PreferenceProvider.getInstance().getFlippedClassDownloadPath(), name);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/ies-server/files/sample.pdf")), Files.readAllBytes(saved.toPath()));

        host.tap("id:open");
        host.until(() -> host.current() instanceof MuPDFActivity, 5000);
        // The PDF viewer is handed the saved file's absolute path.
        assertEquals(saved.getAbsolutePath(), host.current().getIntent().getData().getPath());
    }

    @Test
    public void onlineExamIsTakenAndItsResultShown() throws Exception {
        openOutline("Unit 1: Fractions");
        icon(5);
        // The count reads 2, matching the two question rows checked further down.
        assertEquals("2", text(R.id.online_quiz_count));
        host.tap("text:" + Host.app().getString(R.string.flipped_detail_start_quiz));
        host.until(() -> host.current() instanceof OnlineQuizActivity, 5000);

        host.tap("id:answer_select_button"); // 2/4 equals 1/2: option 1
        host.tap("id:online_quiz_next_view");
        // The second question takes a typed answer rather than a choice.
        host.type("id:online_quiz_answer_edit_text", "3/5");
        host.tap("id:online_quiz_submit_button");
        assertNotNull(host.find("text:" + Host.app().getString(R.string.online_quiz_submit_complete)));
        host.tap("text:" + Host.app().getString(R.string.online_quiz_submit_ok));
        host.until(() -> host.current() instanceof FlippedClassSummaryActivity, 10000);

        // uploaded as the target's exam: all right, three stars, done, and may be taken again
        assertTrue(host.find("text:" + Host.app().getString(R.string.flipped_detail_again_quiz)) != null);
        // The finished text is a four-digit year, month and day, then a space, a newline and a
        // space, then the hour and minute.
        assertTrue(finished().matches("\\d{4}/\\d\\d/\\d\\d \n \\d\\d:\\d\\d"));
        ImageView third = host.current().findViewById(R.id.startRank03);
        // The third star's drawable was created from the highlight resource, so all three stars
        // are lit.
        assertEquals(R.drawable.tags_star_highlight, shadowOf(third.getDrawable()).getCreatedFromResId());
        // the question list shows each question once, with its mark, after the return from the quiz
        host.tap("id:flipped_expansion");
        ViewGroup questions = host.current().findViewById(R.id.flippedClassExamItem);
        assertEquals(2, questions.getChildCount());
        ImageView mark = questions.getChildAt(1).findViewById(R.id.item_state);
        // The second question's state icon is the right-answer drawable.
        assertEquals(R.drawable.assessmentrecords_topiclist_righttopic_01, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // the outline's summary counts it without reopening: 1 of 6 done (was none), the ring at 16%
        icon(0);
        // Strip item 0 is the outline's summary; its completed count moves from 0 to 1.
        assertEquals("1", text(R.id.flipped_completeitem));
        Field progress = TasksCompletedView.class.getDeclaredField("mProgress");
        progress.setAccessible(true);
        TasksCompletedView ring = host.current().findViewById(R.id.tasks_complete_view);
        // mProgress is private and is polled by reflection until it settles. One done out of six
        // is 16.67 percent, and the expected value is 16.
        host.until(() -> {
            try {
                return progress.getInt(ring) == 16;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 10000);
    }

    @Test
    public void targetsComeBackAfterTheScreenIsRecreated() throws Exception {
        openOutline("Unit 1: Fractions");
        // The targets sit at strip positions 4, 5 and 6. Each is opened and the activity
        // recreated, and the summary screen must still be current each time.
        for (int target = 4; target <= 6; target++) {
            icon(target);
            host.current().recreate(); // a rotation
            host.pass(500);
            assertTrue(host.current() instanceof FlippedClassSummaryActivity);
        }
    }

    @Test
    public void oneTryExamIsDoneAfterItsOneTry() throws Exception {
        openOutline("Unit 2: Decimals");
        icon(3);
        host.tap("text:" + Host.app().getString(R.string.flipped_detail_start_quiz));
        host.until(() -> host.current() instanceof OnlineQuizActivity, 5000);
        host.tap("id:answer_select_button"); // 0.10 and 0.1 are equal: true
        host.tap("id:online_quiz_submit_button");
        host.tap("text:" + Host.app().getString(R.string.online_quiz_submit_ok));
        host.until(() -> host.current() instanceof FlippedClassSummaryActivity, 10000);

        assertNotNull(host.find("text:" + Host.app().getString(R.string.flipped_detail_finish_quiz)));
        // After its one try, the quiz shows the finished label and no expansion control for its
        // questions.
        assertNull(host.find("id:flipped_expansion"));
    }

    @Test
    public void replyIsSentAndShownAgain() throws Exception {
        openOutline("Unit 1: Fractions");
        icon(6);
        // The reply target starts with no finished time.
        assertEquals("--/--/--", finished());
        // an empty reply is not sent
        host.tap("id:comment_reply_send_layout");
        assertEquals("--/--/--", finished());

        host.type("id:reply_edit_text", "Common denominators.");
        host.tap("id:comment_reply_send_layout");
        // A sent reply sets the finished time, so the test waits for the placeholder to go.
        host.until(() -> !finished().equals("--/--/--"), 10000);

        // Moving to item 5 and back to 6 rebuilds the reply panel, so the text shown here has been
        // read back, not simply left in the field.
        icon(5);
        icon(6);
        assertEquals("Common denominators.", text(R.id.reply_edit_text));
        assertTrue(finished().matches("\\d{4}/\\d\\d/\\d\\d \n \\d\\d:\\d\\d"));
    }

    @Test
    public void replyIsNotKeptWhenTheSchoolServerIsDown() throws Exception {
        openOutline("Unit 1: Fractions");
        icon(6);
        // With host.ies closed, sending the reply must fail with an "Upload Fail" toast, set no
        // finished time, and not keep the typed text once the items are switched.
        host.ies.close();
        host.type("id:reply_edit_text", "Common denominators.");
        host.tap("id:comment_reply_send_layout");
        // Toasts appear in host.texts() with a "toast: " prefix.
        host.until(() -> host.texts().contains("toast: Upload Fail"), 15000);
        assertEquals("--/--/--", finished());
        icon(5);
        icon(6);
        assertEquals("", text(R.id.reply_edit_text));
    }
}
