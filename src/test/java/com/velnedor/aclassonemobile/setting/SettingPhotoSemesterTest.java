/*
 * Tests two settings of a school login, each starting from Settings opened for s1001 in setup.
 * Tapping the photo frame leads to a camera photo being uploaded, which is checked at the server
 * and on screen. Choosing another semester changes which reports the cloud report list shows.
 */
package com.velnedor.aclassonemobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velnedor.aclassonemobile.cloudas.CloudasHomeActivity;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A school login's head photo from the camera and its semester choice, from the start. */
@RunWith(RobolectricTestRunner.class)
public class SettingPhotoSemesterTest {

    private Host host;
    private SchoolSettings user;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
        user = new SchoolSettings(host);
        user.openSettings("s1001", "apple1001", "Wang Hsiao-ming");
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void cameraPhotoIsResizedUploadedAndShown() throws Exception {
        // Only the frame is tapped; the test gives no further input before the upload appears.
        host.tap("id:user_info_area_frame");

        // The server's photo_url gains the uploads/photo_1001_ prefix once the upload is kept; it
        // is polled for up to 20 s.
        host.until(() -> user.photoUrl().contains("uploads/photo_1001_"), 20000);
        // The uploaded image is fetched with no token and decoded; it must be 120 by 160 pixels.
        byte[] uploaded = SchoolSettings.get(user.photoUrl(), null);
        Bitmap photo = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(120, photo.getWidth());
        assertEquals(160, photo.getHeight());
        // The head image on screen must then also be 120 wide.
        host.until(() -> host.find("id:user_info_area_photo") != null && user.headImage().getWidth() == 120, 20000);
    }

    @Test
    public void chosenSemesterDrivesTheLists() throws Exception {
        // The report list is opened first, under the current semester, to see "Decimals OMR test"
        // listed, so its later absence has a baseline.
        host.tap("id:menu_btn");
        host.tap("id:clouddas_container");
        host.until(() -> host.current() instanceof CloudasHomeActivity && host.texts().contains("Decimals OMR test"), 20000);

        host.tap("id:menu_btn");
        host.tap("id:setting_container");
        host.until(() -> host.current() instanceof SettingActivity, 20000);
        user.settled("s1001@school.example");
        // The semester page must list the 2023 second semester; after choosing and confirming it,
        // the overview shows that semester.
        host.tap("id:setting_semester_layout");
        user.waitFor("2023 school year, Second semester");
        host.tap("text:2023 school year, Second semester");
        host.tap("id:page_set_semester_button");
        user.waitFor("2023 school year, Second semester");

        host.tap("id:menu_btn");
        host.tap("id:clouddas_container");
        // With 2023 chosen, the list shows "Term review" and no longer the 2024 report.
        host.until(() -> host.current() instanceof CloudasHomeActivity && host.texts().contains("Term review"), 20000);
        assertFalse("the 2024 report is not listed", host.texts().contains("Decimals OMR test"));
    }
}
