/*
 * Tests DownloadActivity's confirm sheet and its failure paths for files requested through
 * FileHelper.downloadAndViewFile. resource builds URL-resource metas pointing under the IES
 * server's /files/. ask starts a request and waits for the sheet, confirmAndOpen confirms and
 * opens, and home backs out to NotifyActivity. One test covers a viewer chosen by extension, an
 * extension with no viewer, and a cancel. The other covers a report the server lacks and a device
 * with no active network.
 */
package com.velnedor.aclassonemobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.velnedor.aclassonemobile.DownloadActivity;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.notify.NotifyActivity;
import com.velnedor.aclassonemobile.pictureview.PictureViewHomeActivity;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The confirm sheet of "file" and "download" files, the viewer chosen by the extension, a cancel, a missing file and no network. */
@RunWith(RobolectricTestRunner.class)
public class FileOpenRulesTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * served is the name on the server and fileName the local name, so a served sample.png can be
     * saved as sheet.png; all files land in the folder for 801.
     */
    private FileHelper.FileMeta resource(String served, String fileName, String fileType) {
        FileHelper.FileMeta meta = FileOpenJobTest.meta(FileHelper.DOWNLOAD_TYPE_URL_RESOURCE,
                PreferenceProvider.getInstance().getFlippedClassPath() + "801/", fileName, fileType);
        meta.setFileUrl(host.ies.url + "/files/" + served);
        return meta;
    }

    private void ask(FileHelper.FileMeta meta) throws Exception {
        FileHelper.getInstance().downloadAndViewFile(host.current(), meta);
        // ask suits only requests that show the confirm sheet; it allows 5 s for DownloadActivity
        // to appear.
        host.until(() -> host.current() instanceof DownloadActivity, 5000);
    }

    /** The asked file confirmed, downloaded, then opened. */
    private void confirmAndOpen() throws Exception {
        host.tap("id:confirm");
        // The tap on open waits, up to 10 s, until an open button exists.
        host.until(() -> host.find("id:open") != null, 10000);
        host.tap("id:open");
    }

    private void home() throws Exception {
        while (!(host.current() instanceof NotifyActivity)) {
            host.back();
        }
    }

    @Test
    public void fileDownloadsAskFirstThenOpenByExtensionOrAreCancelled() throws Exception {
        host.loginIes("s1001", "apple1001");

        // With type "file", the viewer is picked from the .png extension, and the picture viewer
        // shows the local name.
        ask(resource("sample.png", "sheet.png", "file"));
        assertTrue(host.texts().toString(), host.texts().contains("sheet.png"));
        confirmAndOpen();
        host.until(() -> host.current() instanceof PictureViewHomeActivity, 5000);
        assertTrue(host.texts().contains("sheet.png"));
        home();

        // No app here views this kind of file.
        ask(resource("sample.txt", "sheet.abc", "download"));
        // The .abc file downloads but no viewer takes it, so opening shows the file_not_supported
        // toast.
        confirmAndOpen();
        assertTrue(host.texts().contains("toast: " + Host.app().getString(R.string.file_not_supported)));
        home();

        // A cancel on the sheet returns home and leaves no file behind.
        FileHelper.FileMeta cancelled = resource("sample.txt", "other.txt", "file");
        ask(cancelled);
        host.tap("id:cancel");
        host.until(() -> host.current() instanceof NotifyActivity, 5000);
        assertFalse(new File(cancelled.getFilePathWithoutFileName(), "other.txt").exists());
    }

    /** A file the server does not have, and no network. */
    @Test
    public void aFileTheServerLacksAndNoNetwork() throws Exception {
        host.loginIes("s1001", "apple1001");

        // Exam 503 has no report on the server: the file_not_found toast shows and the request
        // ends back at home without a confirm sheet.
        FileHelper.FileMeta missing = FileOpenJobTest.meta(FileHelper.DOWNLOAD_TYPE_CLOUDAS, PreferenceProvider.getInstance().getReportPath(), "503.pdf", "pdf");
        missing.setExNo(503);
        FileHelper.getInstance().downloadAndViewFile(host.current(), missing);
        host.until(() -> host.texts().contains("toast: " + Host.app().getString(R.string.file_not_found)), 10000);
        host.until(() -> host.current() instanceof NotifyActivity, 5000);

        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadow makes the ConnectivityManager report no active network for the rest
        // of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
        FileHelper.FileMeta report = FileOpenJobTest.meta(FileHelper.DOWNLOAD_TYPE_CLOUDAS, PreferenceProvider.getInstance().getReportPath(), "502.pdf", "pdf");
        report.setExNo(502);
        ask(report);
        // With no network, the report's sheet shows its error container at once, and nothing is
        // written.
        assertEquals(View.VISIBLE, host.find("id:error_message_container").getVisibility());
        assertFalse(new File(report.getFilePathWithoutFileName(), "502.pdf").exists());

        host.back();
        // After back, a "file" request still reaches the sheet. Only confirming shows the download
        // error layout, and error_close returns home.
        ask(resource("sample.txt", "sheet.txt", "file"));
        host.tap("id:confirm");
        assertEquals(View.VISIBLE, host.find("id:download_error_layout").getVisibility());
        host.tap("id:error_close");
        host.until(() -> host.current() instanceof NotifyActivity, 5000);
    }
}
