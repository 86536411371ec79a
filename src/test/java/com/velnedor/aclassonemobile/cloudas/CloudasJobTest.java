/*
 * Logs in through the school login, opens the Cloudas report list from the side menu, and checks
 * one report's title, course and date. It then taps that report and expects the PDF viewer to
 * open. The viewer's intent must point at the report file in the preference-provided report
 * folder. That file must match the sample PDF byte for byte, so the test covers the list, the
 * download and the hand-off together.
 */
package com.velnedor.aclassonemobile.cloudas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Cloudas reports: the list, then a report's PDF downloaded and shown in the PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class CloudasJobTest {

    /**
     * A new host is started before each test and closed after it, so no state carries over between
     * tests.
     */
    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void theReportListThenAReportsPdf() throws Exception {
        host.loginIes("s1001", "apple1001");
        host.tap("id:menu_btn");
        // Gives the side menu 500 ms to open before its Cloudas entry is tapped.
        host.pass(500);
        host.tap("id:clouddas_container");
        // The list fills after the menu tap, so the test waits up to 10000 for the title before it
        // checks the other texts.
        host.until(() -> host.texts().contains("Decimals OMR test"), 10000);
        assertTrue(host.texts().contains("Mathematics 7A"));
        assertTrue(host.texts().contains("Date: 2024/10/01 09:00"));

        host.tap("text:Decimals OMR test");
        host.until(() -> host.current() instanceof MuPDFActivity, 10000);
        assertTrue(host.texts().contains("Decimals OMR test"));
        File report = new File(PreferenceProvider.getInstance().getReportPath(), "502.pdf");
        // The viewer must be opened on the downloaded copy itself, not on some other path.
        assertEquals(report.getPath(), host.current().getIntent().getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/ies-server/files/sample.pdf").toPath()), Files.readAllBytes(report.toPath()));
    }
}
