package com.velnedor.aclassonemobile.course;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** My courses with the dates they were joined. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        host.close();
    }

    private void openMyCourses() throws Exception {
        host.tap("id:menu_btn");
        host.pass(500);
        host.tap("id:course_container");
        host.until(() -> host.current() instanceof CourseActivity && rowEndsWith("(MATH7A)"), 10000);
    }

    private boolean rowEndsWith(String suffix) {
        return host.texts().stream().anyMatch(t -> t.startsWith("Date: ") && t.endsWith(suffix));
    }

    @Test
    public void myCoursesShowTheirJoinDates() throws Exception {
        host.loginIes("s1001", "apple1001");
        openMyCourses();

        assertTrue(host.texts().contains("English 7A"));
        assertTrue(host.texts().contains("Date: 2024/09/01 09:05(CENG07A)"));
        assertTrue(host.texts().contains("Date: 2024/09/01 09:00(MATH7A)"));
        assertFalse(host.texts().contains("Science 7A"));
    }
}
