/*
 * Robolectric tests of the menu shared by the app's screens, on a 360 by 740 dp screen. Before
 * each test the school user logs in, so every test starts on the home screen, NotifyActivity. The
 * menu helper waits out the menu's 600 ms tap spacing, opens the menu and taps one entry by view
 * id. One test opens every entry and comes back home. The other checks that the course bar of a
 * list keeps only the picked course's rows.
 */
package com.velnedor.aclassonemobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velnedor.aclassonemobile.cloudas.CloudasHomeActivity;
import com.velnedor.aclassonemobile.course.CourseActivity;
import com.velnedor.aclassonemobile.enote.ENoteHomeActivity;
import com.velnedor.aclassonemobile.flippedclass.FlippedClassListActivity;
import com.velnedor.aclassonemobile.learningFilm.LearningFilmHomeActivity;
import com.velnedor.aclassonemobile.notify.NotifyActivity;
import com.velnedor.aclassonemobile.onlinequiz.OnlineQuizListActivity;
import com.velnedor.aclassonemobile.scoreRecord.ScoreRecordListActivity;
import com.velnedor.aclassonemobile.setting.SettingActivity;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The menu of the screens (BaseActivity): each screen it opens and back; the course bar of the lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MenuTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
        // Every test relies on this login to start from NotifyActivity.
        host.loginIes("s1001", "apple1001");
    }

    @After
    public void stop() {
        host.close();
    }

    /** The menu button, then the entry; the menu takes taps 600 ms apart on the clock. */
    private void menu(String entry) throws Exception {
        // 650 ms is more than the 600 ms spacing, so the tap right after a previous menu tap is
        // still taken.
        Thread.sleep(650);
        host.tap("id:menu_btn");
        host.pass(500);
        host.tap("id:" + entry);
    }

    @Test
    public void eachMenuEntryOpensItsScreenAndBackReturnsHome() throws Exception {
        // Each row pairs an entry's view id with the activity class it must open.
        Object[][] entries = {
            {"flipped_container", FlippedClassListActivity.class},
            {"online_quiz_container", OnlineQuizListActivity.class},
            {"film_container", LearningFilmHomeActivity.class},
            {"enote_container", ENoteHomeActivity.class},
            {"clouddas_container", CloudasHomeActivity.class},
            {"score_record_container", ScoreRecordListActivity.class},
            {"course_container", CourseActivity.class},
            {"setting_container", SettingActivity.class},
        };
        for (Object[] e : entries) {
            // The rows are Object arrays, so the class needs an unchecked cast.
            @SuppressWarnings("unchecked") Class<? extends Activity> screen = (Class<? extends Activity>) e[1];
            menu((String) e[0]);
            host.until(() -> screen.isInstance(host.current()), 5000);
            // Some screens may need more than one back press; the loop stops at home or after
            // three presses, and the wait below then requires home.
            for (int i = 0; i < 3 && !(host.current() instanceof NotifyActivity); i++) {
                host.back();
            }
            host.until(() -> host.current() instanceof NotifyActivity, 5000);
        }

        // Besides back, the menu's own home entry must return home from another screen.
        menu("score_record_container");
        host.until(() -> host.current() instanceof ScoreRecordListActivity, 5000);
        menu("menu_home");
        host.until(() -> host.current() instanceof NotifyActivity, 5000);
    }

    @Test
    public void theCourseBarOfAListPicksOneCourse() throws Exception {
        menu("score_record_container");
        // Unfiltered, the score list shows records from both courses: one from mathematics, one
        // from English.
        host.until(() -> host.texts().contains("Decimals OMR test") && host.texts().contains("Vocabulary check"), 5000);

        host.tap("id:list_course_bar_container");
        host.tap("text:English 7A");

        // The screen's texts are the failure message, so a wrong filter shows what was on screen.
        assertTrue(host.texts().toString(), host.texts().contains("Vocabulary check"));
        // Picking English 7A must drop the mathematics record.
        assertFalse(host.texts().contains("Decimals OMR test"));
    }
}
