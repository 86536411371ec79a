/*
 * Sends a photo from the album to the teacher. album() sets host.outsideApp so that an
 * ACTION_OPEN_DOCUMENT request returns a file URI for an 800x600 JPEG of one colour.
 * pickFromTheAlbum() taps through to that picker. sent() reads the push from the teacher's log,
 * checks the upload status and size and the source file name, and returns the payload so each test
 * can check the zone.
 */
package com.velnedor.aclassonemobile.hilearningMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.hilearningMobile.activity.HiLearningBeamPictureActivity;
import com.velnedor.aclassonemobile.hilearningMobile.activity.HiLearningDCPictureActivity;
import com.velnedor.aclassonemobile.hilearningMobile.activity.HiLearningIRSActivity;
import com.velnedor.testsupport.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Job 6: a photo from the album to a zone of the teacher's page, and to the compare view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HiLearningPhotoTest extends ClassroomSetup {

    /** The album (the system's photo picker) hands back this photo. */
    private void album() throws Exception {
        // The temp file is removed when the JVM exits.
        File photo = File.createTempFile("album", ".jpg");
        photo.deleteOnExit();
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Any request other than ACTION_OPEN_DOCUMENT gets null, that is, no result.
        host.outsideApp = request -> Intent.ACTION_OPEN_DOCUMENT.equals(request.getAction())
            ? new Intent().setData(Uri.fromFile(photo)) : null;
    }

    private void pickFromTheAlbum() throws Exception {
        // radioButtonL and then the image area open the picker; the half-second pass lets the
        // returned picture load.
        host.tap("id:radioButtonL");
        host.tap("id:imgRelativeLayout");
        host.pass(500);
    }

    private JSONObject sent(String action, int before) throws Exception {
        JSONObject push = heard(action, before);
        // A blobStatus of 200 and a positive byte count show that the photo upload succeeded
        // before the push named it.
        assertEquals(200, push.getInt("blobStatus"));
        assertTrue(push.getInt("blobBytes") > 0);
        JSONObject item = push.getJSONObject("payload").getJSONArray("PageList").getJSONObject(0);
        // The source name is digits followed by "_tm-s1001_1.jpg", for example
        // "123_tm-s1001_1.jpg"; the digits vary from run to run.
        assertTrue(item.getString("SourceName").matches("\\d+_tm-s1001_1\\.jpg"));
        return push.getJSONObject("payload");
    }

    @Test
    public void photoGoesToAZoneOfThePageAndToTheCompareView() throws Exception {
        join();
        album();
        host.tap("id:irs_camera");
        host.until(() -> host.current() instanceof HiLearningDCPictureActivity, 5000);
        pickFromTheAlbum();
        // Zone button 3 sets the Zone of the push payload to "3".
        host.tap("id:cameraAreaButton3");
        int before = logSize();
        host.tap("id:photoSend");
        assertEquals("3", sent("Page.Push", before).getString("Zone"));
        String done = "toast: " + Host.app().getString(R.string.upload_file_success);
        host.until(() -> host.texts().contains(done), 10000);

        // This button, photoCencel, leads back to the pad.
        host.tap("id:photoCencel");
        host.until(() -> host.current() instanceof HiLearningIRSActivity, 5000);
        host.tap("id:irs_upload");
        host.until(() -> host.current() instanceof HiLearningBeamPictureActivity, 5000);
        pickFromTheAlbum();
        before = logSize();
        host.tap("id:photoSend");
        // Sending to the compare view first shows a state dialog. Only after its
        // alert_reconnect_view button is tapped is a Beam.Push expected.
        assertTrue(host.texts().contains(Host.app().getString(R.string.dialog_beam_picture_state_title)));
        host.tap("id:alert_reconnect_view");
        assertEquals("Beam", sent("Beam.Push", before).getString("Zone"));
    }

    @Test
    public void photoStillGoesAfterTheAlbumIsOpenedAgainAndLeft() throws Exception {
        join();
        album();
        host.tap("id:irs_camera");
        host.until(() -> host.current() instanceof HiLearningDCPictureActivity, 5000);
        pickFromTheAlbum();
        host.tap("id:cameraAreaButton3");
        // After the first pick and the zone choice, the picker returns nothing, as when the album
        // is opened and left. The send must still push the first photo.
        host.outsideApp = request -> null;
        pickFromTheAlbum();
        int before = logSize();
        host.tap("id:photoSend");
        sent("Page.Push", before);
    }
}
