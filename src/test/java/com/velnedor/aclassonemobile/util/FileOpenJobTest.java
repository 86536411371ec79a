/*
 * Tests that FileHelper.downloadAndViewFile, given a FileMeta for each download source, fetches
 * the file into the folder the meta names and opens the viewer for its type. meta builds the
 * FileMeta, which FileOpenRulesTest also uses. opens makes one request, waits for the viewer,
 * checks its texts and the saved file, then backs out to NotifyActivity so the next request starts
 * from home.
 */
package com.velnedor.aclassonemobile.util;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.artifex.mupdfdemo.MuPDFActivity;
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

/** A file downloaded by DownloadActivity for each of its sources, then opened by its file type. */
@RunWith(RobolectricTestRunner.class)
public class FileOpenJobTest {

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
     * The viewer title comes from the type, e.g. a downloadType of 3 gives "Title 3", so opens can
     * check it. Fields that only some sources need, such as exNo, file URL or remedy id, are set
     * by the caller.
     */
    static FileHelper.FileMeta meta(int downloadType, String folder, String fileName, String fileType) {
        // FileMeta is an inner class, so it is made from the FileHelper singleton instance.
        FileHelper.FileMeta meta = FileHelper.getInstance().new FileMeta();
        meta.setDownloadType(downloadType);
        meta.setViewerTitle("Title " + downloadType);
        meta.setFilePathWithoutFileName(folder);
        meta.setFileName(fileName);
        meta.setFileType(fileType);
        return meta;
    }

    /** As a screen asks for it: the file arrives, its viewer shows it, and back leads home again. */
    private void opens(FileHelper.FileMeta meta, Class<? extends Activity> viewer) throws Exception {
        // With no texts given, the viewer title is the one text expected on screen.
        opens(meta, viewer, meta.getViewerTitle());
    }

    private void opens(FileHelper.FileMeta meta, Class<? extends Activity> viewer, String... shown) throws Exception {
        // The request is made from whatever activity is current, as a screen would make it.
        FileHelper.getInstance().downloadAndViewFile(host.current(), meta);
        host.until(() -> viewer.isInstance(host.current()), 10000);
        for (String text : shown) {
            assertTrue(host.texts().toString(), host.texts().contains(text));
        }
        File folder = new File(meta.getFilePathWithoutFileName());
        // The downloaded file must be non-empty under the meta's folder and name.
        assertTrue(new File(folder, meta.getFileName()).length() > 0);
        while (!(host.current() instanceof NotifyActivity)) {
            host.back();
        }
    }

    @Test
    public void eachSourceDownloadsThenOpensTheViewerForItsType() throws Exception {
        // Folders come from PreferenceProvider after login, and several get the exam number
        // appended; notes for exam 502 go to getNotePath() + 502.
        host.loginIes("s1001", "apple1001");
        PreferenceProvider prefs = PreferenceProvider.getInstance();

        FileHelper.FileMeta note = meta(FileHelper.DOWNLOAD_TYPE_HITEACH_NOTE, prefs.getNotePath() + 502, "decimals_note.pdf", "pdf");
        note.setExNo(502);
        // the viewer can't draw pages on this host: the document's name and its page count show
        opens(note, MuPDFActivity.class, note.getViewerTitle(), "2 pages");

        // The report's file name, 502.pdf, matches its exam number.
        FileHelper.FileMeta report = meta(FileHelper.DOWNLOAD_TYPE_CLOUDAS, prefs.getReportPath(), "502.pdf", "pdf");
        report.setExNo(502);
        opens(report, MuPDFActivity.class);

        FileHelper.FileMeta attach = meta(FileHelper.DOWNLOAD_TYPE_COURSE_ANNOUNCE, prefs.getNotifyAnnounceAttachPath() + "901/", "reading_list.pdf", "pdf");
        attach.setExNo(901);
        opens(attach, MuPDFActivity.class);

        // Files typed "image" open in PictureViewHomeActivity; those typed "pdf" open in
        // MuPDFActivity.
        FileHelper.FileMeta enote = meta(FileHelper.DOWNLOAD_TYPE_ENOTE, prefs.getNotePath() + 503, "vocab_notes.png", "image");
        enote.setExNo(503);
        opens(enote, PictureViewHomeActivity.class);

        FileHelper.FileMeta omr = meta(FileHelper.DOWNLOAD_TYPE_OMR_FILE, prefs.getOMRPath(), "502.png", "image");
        omr.setExNo(502);
        // The answer sheet's viewer is titled by the file name.
        opens(omr, PictureViewHomeActivity.class, "502.png");

        // The URL resource is the one source here given a direct file URL, pointing at the IES
        // server.
        FileHelper.FileMeta resource = meta(FileHelper.DOWNLOAD_TYPE_URL_RESOURCE, prefs.getFlippedClassPath() + "801/", "strips.png", "image");
        resource.setFileUrl(host.ies.url + "/files/sample.png");
        opens(resource, PictureViewHomeActivity.class);

        // The remedy is asked for by its id, and its file name has no extension, so its "pdf" type
        // alone picks the viewer.
        FileHelper.FileMeta remedy = meta(FileHelper.DOWNLOAD_TYPE_REMEDY, prefs.getRemedyPath(), "Simplifying fractions", "pdf");
        remedy.setRemedyId(7001);
        opens(remedy, MuPDFActivity.class);
    }
}
