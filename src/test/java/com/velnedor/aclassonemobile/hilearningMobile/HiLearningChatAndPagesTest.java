/*
 * Drives two classroom features end to end on top of join(): the classroom host sends a command,
 * the test waits for the pad's notice icon to change, then opens the screen behind it. The chat
 * test sends a line and checks both the teacher's log entry and the three chat lines on screen.
 * The page test reads the downloaded image from storage and compares it with the gallery's full
 * view. Each check comes after a host.until wait, because the app reacts on its own threads and an
 * assertion made before its wait returns could read stale screen state.
 */
package com.velnedor.aclassonemobile.hilearningMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.hilearningMobile.activity.HiLearningGalleryActivity;
import com.velnedor.aclassonemobile.hilearningMobile.activity.HiLearningMessengerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 4, the chat with the teacher, and job 5, the gallery of the pages the teacher pushed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HiLearningChatAndPagesTest extends ClassroomSetup {

    /**
     * Keeps only the on-screen texts that start with "T:", "S:" or "Teacher:", in the order
     * host.texts() returns them, so buttons and labels drop out and the list size counts chat
     * lines alone.
     */
    private List<String> chat() {
        List<String> shown = new ArrayList<>();
        for (String t : host.texts()) {
            if (t.startsWith("T:") || t.startsWith("S:") || t.startsWith("Teacher:")) {
                shown.add(t);
            }
        }
        return shown;
    }

    @Test
    public void chatsWithTheTeacherInTheOrderSaid() throws Exception {
        join();
        room.command("/message", "{\"text\":\"T: <url>Welcome</url>\"}");
        // The message button switching to the notice drawable is the sign that the message has
        // arrived, so the chat is opened only after this wait.
        host.until(() -> drawn("irs_msg") == R.drawable.btn_message_notice, 10000);
        host.tap("id:irs_msg");
        host.until(() -> host.current() instanceof HiLearningMessengerActivity, 5000);
        // The command sent "T: <url>Welcome</url>", but the line expected here is "T: Welcome", so
        // the chat shows the text with the url tags taken out.
        host.until(() -> chat().contains("T: Welcome"), 5000);

        // Taking the log size before sending makes heard() skip the join's entries and match only
        // this Message.
        int before = logSize();
        host.type("id:msg_edit", "S: what is on page 2?");
        host.tap("id:msg_send");
        assertEquals("S: what is on page 2?", heard("Message", before).getJSONObject("payload").getString("Text"));
        host.until(() -> chat().size() == 3, 10000);
        // The earlier teacher message stays first; the answer and the sent text follow it.
        assertEquals("T: Welcome", chat().get(0));
        assertTrue(chat().containsAll(java.util.Arrays.asList("S: what is on page 2?", "Teacher: I got \"S: what is on page 2?\"")));
        // An empty edit box shows that sending clears the input.
        assertEquals("", text("msg_edit"));
    }

    @Test
    public void pushedPageIsDownloadedAndShownInTheGallery() throws Exception {
        join();
        // The pages command returns the push it sent. The file name is read from
        // Payload.PageList[0].FileName, with a capital P, unlike the "payload" key of the log
        // entries.
        JSONObject push = new JSONObject(room.command("/pages", "{\"title\":\"Lesson 3\"}"));
        String name = push.getJSONObject("Payload").getJSONArray("PageList").getJSONObject(0).getString("FileName");
        // The page icon switching to pagereceive_new is taken as the download being finished, so
        // the file is read only after this wait.
        host.until(() -> drawn("irs_page_push") == R.drawable.pagereceive_new, 10000);
        File page = new File("/sdcard/AclassOneMobile/pagepush/" + name);
        Bitmap downloaded;
        try (java.io.InputStream in = new java.io.FileInputStream(page)) {
            downloaded = BitmapFactory.decodeStream(in);
        }
        // A decoded width of 480 shows that a real image was stored under that name.
        assertEquals(480, downloaded.getWidth());

        host.tap("id:irs_page_push");
        host.until(() -> host.current() instanceof HiLearningGalleryActivity, 5000);
        // The half-second passes let the gallery fill its items and the full view load its bitmap
        // before they are looked up.
        host.pass(500);
        host.tap("id:hilearning_gallery_item_image");
        host.until(() -> host.find("id:img_content") != null, 5000);
        host.pass(500);
        ImageView shown = (ImageView) host.find("id:img_content");
        assertNotNull(shown.getDrawable());
        Bitmap full = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertTrue(full.getWidth() > 0);
        // The two points are not the same coordinates, because the shown bitmap's size need not
        // match the file's; the test expects the same colour at both.
        assertEquals(downloaded.getPixel(10, 10), full.getPixel(full.getWidth() / 2, 2));
    }
}
