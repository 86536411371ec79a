/*
 * Exercises the IES client library against a stub IES server that is started once per class. Each
 * test issues a request on IESDataSynchronizer, IESFlipDataSynchronizer or IESFileLoader, then
 * waits for the Message the worker posts to a main-looper Handler, and then parses, stores through
 * the DAOs and reads the SQLite cache back. signIn builds the per-test state: an authenticated
 * client, both synchronizers over one database connection, and a temporary file folder. It must
 * come before any cache step, and closeCache closes that database after each test. Messages are
 * matched on their what code, and each await removes the one it returns. arg1 carries the result
 * code.
 */
package com.velnedor.iesClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velnedor.iesClient.dataSynchronizer.IESDataSynchronizer;
import com.velnedor.iesClient.dataSynchronizer.IESFileLoader;
import com.velnedor.iesClient.dataSynchronizer.IESFlipDataSynchronizer;
import com.velnedor.iesClient.dbCache.CloudasDAO;
import com.velnedor.iesClient.dbCache.CourseDAO;
import com.velnedor.iesClient.dbCache.ExerciseAnswerDAO;
import com.velnedor.iesClient.dbCache.ExerciseDAO;
import com.velnedor.iesClient.dbCache.ForumSubjectDAO;
import com.velnedor.iesClient.dbCache.FutureNotifyDAO;
import com.velnedor.iesClient.dbCache.HistoryNotifyDAO;
import com.velnedor.iesClient.dbCache.OutlineDAO;
import com.velnedor.iesClient.dbCache.ScoreDAO;
import com.velnedor.iesClient.dbCache.SemesterDAO;
import com.velnedor.iesClient.dbCache.SubjectReplyDAO;
import com.velnedor.iesClient.dbCache.UserDAO;
import com.velnedor.iesClient.metadata.Course;
import com.velnedor.iesClient.metadata.CourseResource;
import com.velnedor.iesClient.metadata.DateTime;
import com.velnedor.iesClient.metadata.Exercise;
import com.velnedor.iesClient.metadata.ExerciseAnswer;
import com.velnedor.iesClient.metadata.ForumSubject;
import com.velnedor.iesClient.metadata.Note;
import com.velnedor.iesClient.metadata.Notify;
import com.velnedor.iesClient.metadata.Notifys;
import com.velnedor.iesClient.metadata.Outline;
import com.velnedor.iesClient.metadata.Score;
import com.velnedor.iesClient.metadata.Semester;
import com.velnedor.iesClient.metadata.SubjectReply;
import com.velnedor.iesClient.metadata.TestItemInfo;
import com.velnedor.iesClient.metadata.UserAuthInfoSynchronizer;
import com.velnedor.iesClient.metadata.VersionStatus;
import com.velnedor.iesClient.metadata.VideoData;
import com.velnedor.iesInterface.IESHTTPClient;
import com.velnedor.testsupport.StandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The jobs of the IES client library against the stand-in IES server, taken step by step as the
 * app's dispatchers take them: request, wait for the Handler message, parse, store through the
 * DAOs, then read the SQLite cache back.
 */
@RunWith(RobolectricTestRunner.class)
public class IESClientJobsTest {

    /**
     * Sent by every client and also given to createCacheDBAndDAO. The notification test derives
     * its license key from it: (int) (1.5 × 10) = 15.
     */
    private static final String API_VERSION = "1.5";
    private static StandIn standIn;
    /**
     * Kept as a string because setConnectionConfig takes scheme, host and port as separate
     * strings.
     */
    private static String port;

    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();

    /**
     * Filled by the handler's callback while await idles the main looper, and drained by await.
     */
    private final List<Message> received = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        // The looper recycles a Message once it has been dispatched, so a copy is stored; the
        // original's fields would not survive.
        received.add(Message.obtain(msg));
        // Returning true marks the message as handled.
        return true;
    });
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These three are set by signIn; tests that never sign in leave them null.
     */
    private IESDataSynchronizer sync;
    private IESFlipDataSynchronizer flip;
    private IESFileLoader loader;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = StandIn.start("stubs/ies-server/server.py");
        port = String.valueOf(new URL(standIn.url).getPort());
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.close();
    }

    @After
    public void closeCache() {
        // sync is null in tests that never create it, such as the login and saved-password tests,
        // so there is nothing to close.
        if (sync != null) {
            sync.closeDatabase();
        }
    }

    // ---- shared steps

    /** As NetworkProvider.createIESHTTPClient. */
    private static IESHTTPClient newClient() {
        IESHTTPClient client = new IESHTTPClient();
        client.setConnectionConfig("http://", "127.0.0.1", port);
        client.setConnectionTimeout(5000);
        client.setReadTimeout(10000);
        client.setAPIVersionString(API_VERSION);
        return client;
    }

    /**
     * Logs in as LoginAPIDispatcher does, then sets up a fresh client carrying the token with its
     * synchronizers, cache "<site>_<member>.db" and file loader, as AbstractAPIDispatcher.initialize.
     */
    private IESHTTPClient signIn(String loginID, String password) throws Exception {
        IESHTTPClient login = newClient();
        // This client is used only to log in; its token and member ID are handed on to the working
        // client.
        login.login(loginID, password);
        // Stops the test at once if the credentials are refused, before any cache is built.
        assertEquals(82301, login.getMessageID());

        IESHTTPClient client = newClient();
        client.setJwtTokenString(login.getJwtTokenString());
        // Records the credentials under the member ID and selects them as current, so the
        // synchronizer can be given the current user's auth info.
        UserAuthInfoSynchronizer auth = new UserAuthInfoSynchronizer(context);
        auth.addUserAuthInfo(loginID, password, login.getMemberID());
        auth.setCurrentUserAuthInfo(loginID);

        sync = new IESDataSynchronizer(client, handler);
        sync.initializeData();
        sync.setCurrentUserAuthInfo(auth.getCurrentUserAuthInfo());
        // The database name joins the site and the member: member 1001 gives "ies_demo_1001.db".
        assertTrue(sync.createCacheDBAndDAO(context, "ies_demo_" + login.getMemberID() + ".db", API_VERSION));
        flip = new IESFlipDataSynchronizer(client, handler);
        flip.initializeData();
        // The flip synchronizer reuses sync's connection, so its tables live in the same file.
        // This only works after createCacheDBAndDAO has opened that connection.
        assertTrue(flip.createCacheDAO(sync.getDbConnection()));
        // The trailing separator lets the loader append file names directly, so the download tests
        // find the saved file at files/<name>.
        String files = tempFolder.newFolder("files").getPath() + "/";
        loader = new IESFileLoader(client, handler);
        // All seven storage kinds point to the same folder.
        loader.setFileStoragePath(files, files, files, files, files, files, files);
        return client;
    }

    /** Runs the main looper until the worker thread's message arrives; returns it. */
    private Message await(int what) throws InterruptedException {
        // A 15 s bound, after which the test fails and names the missing code.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // Dispatching pending messages is what moves the worker's results into received.
            shadowOf(Looper.getMainLooper()).idle();
            for (Iterator<Message> it = received.iterator(); it.hasNext(); ) {
                Message message = it.next();
                // Only the first message with this what is taken. Others stay queued for later
                // awaits, such as the two 85510 results in the overlapping-download test.
                if (message.what == what) {
                    it.remove();
                    return message;
                }
            }
            // Gives the worker thread time before the next poll.
            Thread.sleep(20);
        }
        fail("no message " + what + " within 15 s");
        // Never reached, because fail throws; the compiler still requires a return.
        return null;
    }

    private void awaitSuccess(int what) throws InterruptedException {
        // Requires arg1 to be 82901 for the awaited code.
        assertEquals(82901, await(what).arg1);
    }

    /** A course announcement of course 101, with the dates a stored notification carries. */
    private static Notify courseAnnouncement(int id) {
        Notify notify = new Notify();
        notify.setNotifyID(id);
        notify.setNotifyType("course_announce");
        notify.setSendDT(new DateTime());
        notify.setCreatedDT(new DateTime());
        notify.setDeadLineDT(new DateTime());
        notify.setEndDT(new DateTime());
        notify.setCourseNo(101);
        return notify;
    }

    // ---- log in, version, user

    @Test
    public void loginGivesTokenForTheRightPasswordOnly() {
        // The client is built without signIn, so no cache or synchronizer is involved.
        IESHTTPClient client = newClient();
        client.login("s1001", "apple1001");
        assertEquals(82301, client.getMessageID());
        assertEquals(1001, client.getMemberID());
        // The token must split on "." into three parts, the shape of a JWT.
        assertEquals(3, client.getJwtTokenString().split("\\.").length);

        IESHTTPClient wrong = newClient();
        wrong.login("s1001", "banana1002");
        assertEquals(82302, wrong.getMessageID());
        // A refused login gives 82302 and leaves the member ID at 0.
        assertEquals(0, wrong.getMemberID());
    }

    @Test
    public void versionStatusGivesSiteAndPageSizeAndRefusesAnOldApi() throws Exception {
        // The synchronizer is given a client with no token, which is all the version request
        // needs.
        sync = new IESDataSynchronizer(newClient(), handler);
        sync.requestAPIVersionStatus(API_VERSION);
        awaitSuccess(85491);
        VersionStatus status = sync.parseVersionStatus();
        assertEquals("ies_demo", status.getData().getSiteId());
        assertEquals(5, status.getData().getPageDataCount());

        // The same what, 85491, comes back for the old version, but arg1 is 82907 instead of
        // 82901.
        sync.requestAPIVersionStatus("0.9");
        assertEquals(82907, await(85491).arg1);
    }

    @Test
    public void userInfoLandsInTheUserTable() throws Exception {
        signIn("s1002", "banana1002");
        sync.loadUserInfo(false);
        Message message = await(85503);
        assertEquals(82901, message.arg1);
        // arg2 is checked as well, since it differs between requests.
        assertEquals(92302, message.arg2);
        assertEquals("Lee Hsin-yi", sync.parseUserInfo().getRealName());
        // After the save, the row can be read back by member ID 1002.
        sync.saveUserInfo();

        assertEquals("lee.family@mail.example", new UserDAO(sync.getDbConnection()).get(1002).getParentEmail());
    }

    // ---- school data

    @Test
    public void semestersLandWithTheCurrentOne() throws Exception {
        signIn("s1001", "apple1001");
        sync.loadSemesterList();
        awaitSuccess(85505);
        // saveInitialBulkData also sets the current academic year and semester order checked
        // below.
        sync.saveInitialBulkData(sync.parseSemesterList());
        assertEquals(2024, sync.getCurrentAcademicYear());
        assertEquals(0, sync.getCurrentSemesterOrder());

        SemesterDAO semesterDAO = new SemesterDAO(sync.getDbConnection());
        assertEquals(2, semesterDAO.getAllData().size());
        Semester current = semesterDAO.getIscurrentSemester();
        assertEquals(2024, current.getAcademicYear());
    }

    @Test
    public void coursesOfTheSemesterLandWithMajorCodes() throws Exception {
        signIn("s1001", "apple1001");
        sync.loadCourseList(2024, 0, true);
        Message message = await(85506);
        assertEquals(82901, message.arg1);
        assertEquals(92301, message.arg2);
        // The parsed courses are written to the cache before they are read back by year and order.
        sync.updateCourseData(sync.parseCourseList(), false);

        List<Course> courses = new CourseDAO(sync.getDbConnection()).getCourseList(2024, 0);
        assertEquals(2, courses.size());
        // The two courses come back in no asserted order, so course 101 is picked by its number.
        Course math = courses.get(0).getCourseNo() == 101 ? courses.get(0) : courses.get(1);
        assertEquals("Mathematics 7A", math.getCourseName());
        assertEquals("TMAT07A", math.getMajorCode());
        assertEquals(3, math.getStudentCount());
    }

    @Test
    public void notificationsComeInPagesUntilNoneIsLeft() throws Exception {
        signIn("s1001", "apple1001");
        // Example: "1.5" gives 1.5 × 10 = 15 as the license key.
        int licenseKey = (int) (Double.valueOf(API_VERSION) * 10);
        int lastID = sync.getNotifyLastId();
        assertEquals(0, lastID);
        int pages = 0;
        boolean hasMore = true;
        // The 10-page cap ends the loop even if the server never clears hasMore; six pages are
        // expected.
        while (hasMore && pages < 10) {
            // As NotifyListAPIDispatcher: "F" on a fresh cache, then from each page's last ID
            sync.loadNotifyListforID(lastID, "F", sync.getLicenseId(licenseKey));
            awaitSuccess(85502);
            Notifys page = sync.parseNotifyList();
            List<Notify> notifications = page.getData();
            sync.updateNotifyDataWithList(notifications);
            // The next request resumes from this page's last ID, so the loop assumes that each
            // page holds at least one notification.
            lastID = notifications.get(notifications.size() - 1).getNotifyID();
            // The license ID only advances on pages that report a license.
            if (page.getExtra().getHasLicense()) {
                sync.setLicenseId(licenseKey, lastID);
            }
            hasMore = page.getExtra().getHasMore();
            pages++;
        }

        assertEquals(6, pages);
        List<Notify> history = sync.getHistoryNotifyList();
        assertEquals(28, history.size());
        Set<Integer> ids = new HashSet<Integer>();
        for (Notify notify : history) {
            ids.add(notify.getNotifyID());
        }
        // 4 and 21 belong to Science 7A, which s1001 does not take
        assertFalse(ids.contains(4) || ids.contains(21));
        // Both the stored last notify ID and license 15 end at 30, the last ID of the final page.
        assertEquals(30, sync.getNotifyLastId());
        assertEquals(30, sync.getLicenseId(licenseKey));
    }

    @Test
    public void futureNotificationsLoadAndReportSuccess() throws Exception {
        signIn("s1001", "apple1001");
        Notify notify = courseAnnouncement(40);
        notify.setFlag("future");
        notify.setContent("Bring a ruler on Monday.");

        FutureNotifyDAO futureNotifyDAO = new FutureNotifyDAO(sync.getDbConnection());
        // The announcement is stored straight through the DAO, with no request involved.
        assertTrue(futureNotifyDAO.loadBulkData(Arrays.asList(notify)));
        assertEquals(1, futureNotifyDAO.getRowCount());
    }

    @Test
    public void cachedNotificationLookupsAnswerWhatIsAsked() throws Exception {
        signIn("s1001", "apple1001");
        List<Notify> announced = new ArrayList<Notify>();
        for (int id = 41; id <= 42; id++) {
            Notify notify = courseAnnouncement(id);
            // Example: ID 41 gets announce ID 860 + 41 = 901, and ID 42 gets 902.
            notify.setAnnounceId(860 + id);
            announced.add(notify);
        }
        sync.updateNotifyDataWithList(announced);
        assertEquals(901, sync.getAnnounceId(41));
        assertEquals(902, sync.getAnnounceId(42));

        // Asking with a null argument gives null, not an empty list.
        assertNull(new HistoryNotifyDAO(sync.getDbConnection()).getNotifyList(null));
        Semester past = new Semester();
        past.setAcademicYear(2023);
        past.setSorder(1);
        past.setIsCurrent("F");
        SemesterDAO semesterDAO = new SemesterDAO(sync.getDbConnection());
        // A lone semester flagged "F" is stored, but getCurrentSemester finds none.
        semesterDAO.loadBulkData(Arrays.asList(past));
        assertEquals(1, semesterDAO.getAllData().size());
        assertNull(semesterDAO.getCurrentSemester());
    }

    @Test
    public void savedPasswordWithCommasLoadsWhole() {
        UserAuthInfoSynchronizer saved = new UserAuthInfoSynchronizer(context);
        // The password contains commas, so the test shows that they survive the save and load.
        saved.addUserAuthInfo("s1001", "apple,10,01", 1001);
        saved.saveAllUserAuthInfo();

        // A separate instance loads from the same context, so the data can only come from what was
        // saved.
        UserAuthInfoSynchronizer loaded = new UserAuthInfoSynchronizer(context);
        loaded.loadAllUserAuthInfo();
        assertTrue(loaded.setCurrentUserAuthInfo("s1001"));
        assertEquals("apple,10,01", loaded.getLoginPasswd());
        assertEquals(1001, loaded.getMemberID());
    }

    @Test
    public void courseResourcesLandPerCourse() throws Exception {
        signIn("s1001", "apple1001");
        // Each VideoData carries only its course and resource ID.
        sync.loadCourseResourceList(Arrays.asList(video(101, 301), video(102, 302)));
        awaitSuccess(85507);
        sync.updateCourseResourceData(sync.parseCourseResourceList(), false);

        List<CourseResource> math = sync.getCourseResourceList(101);
        assertEquals(1, math.size());
        assertEquals("Adding fractions", math.get(0).getRname());
        assertEquals("movie", math.get(0).getCategory());
        assertEquals("Phonics song", sync.getCourseResourceList(102).get(0).getRname());
    }

    private static VideoData video(int courseNo, int rid) {
        VideoData data = new VideoData();
        data.setCourseNo(courseNo);
        data.setRid(rid);
        return data;
    }

    // ---- exercises, answers, scores, test items, notes, cloudas

    @Test
    public void exercisesLandWithTheirAttachments() throws Exception {
        signIn("s1001", "apple1001");
        // Exercises 501 and 503 are requested for year 2024, order 0.
        sync.loadExerciseList(2024, 0, Arrays.asList(501, 503));
        awaitSuccess(85509);
        sync.updateExerciseData(sync.parseExerciseList(), false);

        ExerciseDAO exerciseDAO = new ExerciseDAO(sync.getDbConnection());
        // Course 101 with the filter "O" gives only exercise 501's quiz, with three attachments.
        List<Exercise> open = exerciseDAO.getExerciseList(101, null, "O");
        assertEquals(1, open.size());
        assertEquals("Fractions quiz", open.get(0).getExName());
        assertEquals(3, open.get(0).getExerciseAttachList().size());
        assertEquals("https://www.example.org/fractions", open.get(0).getExerciseAttachList().get(2).getExternalURL());
        // With null filters, course 102 gives exercise 503.
        assertEquals(503, exerciseDAO.getExerciseList(102, null, null).get(0).getExNo());
    }

    @Test
    public void uploadedAnswersComeBackAsAScore() throws Exception {
        signIn("s1001", "apple1001");
        // The answers as the quiz screen stores them: items 1, 2 and 4 right, item 3 wrong
        ExerciseAnswerDAO answerDAO = new ExerciseAnswerDAO(sync.getDbConnection());
        // Item 2 carries two answer rows, at indices 0 and 1, and each other item carries one.
        assertTrue(answerDAO.updateAnswerList(501, Arrays.asList(
                new ExerciseAnswer(501, 1, 0, "1"),
                new ExerciseAnswer(501, 2, 0, "1"), new ExerciseAnswer(501, 2, 1, "2"),
                new ExerciseAnswer(501, 3, 0, "2"),
                new ExerciseAnswer(501, 4, 0, "1/2"))));

        // As TestItemInfoAPIDispatcher: upload, then clear the local answers and fetch the score
        sync.uploadExamAnswer(501);
        // Steps in this order: mark the exercise, delete its local answers, then fetch the score.
        // The final assertion checks that the answers are gone.
        awaitSuccess(85511);
        sync.updateExerciseStatus(501, true);
        sync.deleteExerciseAnswer(501);
        sync.loadScoreList(Arrays.asList(501));
        awaitSuccess(85514);
        sync.updateScoreSummaryData(sync.parseScoreList(), false);

        Score score = new ScoreDAO(sync.getDbConnection()).getScoreRecordDetail(101, 501);
        // Expected: 80 of 100 points, three items right, and completion flag "T".
        assertEquals(80.0, score.getMyScore(), 0.001);
        assertEquals(100.0, score.getTotalScore(), 0.001);
        assertEquals(3, score.getMyTrueCount());
        assertEquals("T", score.getMyHasComplete());
        assertEquals(0, answerDAO.getRowCount(501));
    }

    @Test
    public void testItemsLandWithOptionsAndRemedies() throws Exception {
        signIn("s1001", "apple1001");
        sync.loadTestItemInfoList(Arrays.asList(502));
        Message message = await(85516);
        assertEquals(82901, message.arg1);
        // arg2 here is 93505.
        assertEquals(93505, message.arg2);
        sync.updateTestItemInfoData(sync.parseTestItemInfoList(), false);

        // Items come back in order: the first was answered right, and the second was answered "3"
        // and marked wrong, with a remedy file attached.
        List<TestItemInfo> items = sync.getTestItemInfoList(502);
        assertEquals(2, items.size());
        TestItemInfo first = items.get(0);
        assertEquals("0.5 + 0.25 = ?", first.getQSubject());
        assertEquals(3, first.getOptionList().size());
        assertEquals("T", first.getOptionList().get(0).getIsCorrect());
        assertEquals("T", first.getMyIsCorrect());
        TestItemInfo second = items.get(1);
        assertEquals("3", second.getMyAnswer());
        assertEquals("F", second.getMyIsCorrect());
        assertEquals("Comparing decimals.txt", second.getRemedyList().get(0).getTitle());
    }

    @Test
    public void notesLandUnderTheirCourses() throws Exception {
        signIn("s1001", "apple1001");
        // Maps exercise number to course number. The keys form the request list, and
        // updateNoteData uses the map to file each note under its course.
        HashMap<Integer, Integer> exNoCourseNo = new HashMap<Integer, Integer>();
        exNoCourseNo.put(502, 101);
        exNoCourseNo.put(503, 102);
        sync.loadNoteList(new ArrayList<Integer>(exNoCourseNo.keySet()));
        awaitSuccess(85508);
        sync.updateNoteData(exNoCourseNo, sync.parseNoteList(), false);

        List<Note> math = sync.getNoteList(101);
        assertEquals(1, math.size());
        assertEquals("decimals_note.pdf", math.get(0).getExNoteName());
        assertEquals("pdf", math.get(0).getExNoteType());
        assertEquals("vocab_notes.png", sync.getNoteList(102).get(0).getExNoteName());
    }

    @Test
    public void parsedNotesCarryTheirCourseNumber() throws Exception {
        signIn("s1001", "apple1001");
        sync.loadNoteList(Arrays.asList(502));
        awaitSuccess(85508);
        // Even without the map, parseNoteList gives note 502 course number 101.
        List<Note> notes = sync.parseNoteList();
        assertEquals(1, notes.size());
        assertEquals(101, notes.get(0).getCourseNo());
    }

    @Test
    public void cloudasReportsLandUnderTheirCourses() throws Exception {
        signIn("s1001", "apple1001");
        // Here the map goes to parseCloudasList, which files exercise 510 under course 91 and 502
        // under course 101.
        HashMap<Integer, Integer> exNoCourseNo = new HashMap<Integer, Integer>();
        exNoCourseNo.put(502, 101);
        exNoCourseNo.put(510, 91);
        sync.loadCloudasList(new ArrayList<Integer>(exNoCourseNo.keySet()));
        awaitSuccess(85513);
        sync.updateCloudasData(sync.parseCloudasList(exNoCourseNo), false);

        CloudasDAO cloudasDAO = new CloudasDAO(sync.getDbConnection());
        assertEquals(2, cloudasDAO.getAllCloudasList().size());
        assertEquals("Term review", sync.getCloudasList(91).get(0).getExName());
        assertEquals(502, sync.getCloudasList(101).get(0).getExNo());
    }

    // ---- flipped class

    @Test
    public void outlineListAndDetailLandInTheOutlineTables() throws Exception {
        signIn("s1001", "apple1001");
        // Maps outline ID to course number for parseOutlineList; both outlines belong to course
        // 101.
        HashMap<Integer, Integer> outlineCourseNo = new HashMap<Integer, Integer>();
        outlineCourseNo.put(801, 101);
        outlineCourseNo.put(803, 101);
        flip.loadOutlineList(new ArrayList<Integer>(outlineCourseNo.keySet()));
        awaitSuccess(85601);
        flip.updateOutlineSummaryData(flip.parseOutlineList(outlineCourseNo), false);

        OutlineDAO outlineDAO = new OutlineDAO(sync.getDbConnection());
        List<Outline> outlines = outlineDAO.getOutlineList(101);
        assertEquals(2, outlines.size());
        assertEquals("Unit 1: Fractions", outlines.get(0).getName());
        // The first outline has one child.
        assertEquals(1, outlines.get(0).getChildCount());

        // As FlippedClassAPIDispatcher.loadOutlineDetail
        flip.loadOutlineDetail(801);
        // The detail steps run in order: await the load, parse for course 101 and outline 801,
        // then write it to the outline tables.
        awaitSuccess(85602);
        flip.parseOutlineDetail(101, 801);
        flip.updateOutlineDetailData();

        Outline detail = outlineDAO.getOutlineDetail(801);
        assertEquals(3, detail.getLearnResourceList().size());
        assertEquals("Watch: adding fractions", detail.getLearnResourceList().get(0).getName());
        assertEquals(3, detail.getLearnTargetList().size());
        boolean teacherSubject = false;
        for (ForumSubject subject : detail.getForumSubjectList()) {
            // Passes if any forum subject of the detail has ID 8301.
            teacherSubject |= subject.getSubjectID() == 8301;
        }
        assertTrue(teacherSubject);
    }

    @Test
    public void detailOfAnOutlineNotCachedIsNone() throws Exception {
        signIn("s1001", "apple1001");
        HashMap<Integer, Integer> outlineCourseNo = new HashMap<Integer, Integer>();
        outlineCourseNo.put(801, 101);
        flip.loadOutlineList(new ArrayList<Integer>(outlineCourseNo.keySet()));
        awaitSuccess(85601);
        flip.updateOutlineSummaryData(flip.parseOutlineList(outlineCourseNo), false);

        OutlineDAO outlineDAO = new OutlineDAO(sync.getDbConnection());
        // The summary alone gives outline 801 a detail row, while an ID that was never stored
        // gives null.
        assertEquals(801, outlineDAO.getOutlineDetail(801).getId());
        assertNull(outlineDAO.getOutlineDetail(9999));
    }

    @Test
    public void newForumSubjectLandsUnderItsOutline() throws Exception {
        signIn("s1003", "cherry1003");
        String content = "Is 2/4 the same as 1/2?";
        // As FlippedClassAPIDispatcher.updateOutlineForumSubject (65301: new subject)
        flip.updateOutlineForumSubject(65301, 801, -1, content);
        Message message = await(85611);
        assertEquals(82901, message.arg1);
        // The message's obj joins the code, the ID and the content with commas, for example
        // "65301,-1,Is 2/4 …".
        assertEquals("65301,-1," + content, message.obj);
        assertNotNull(flip.parseForumUpdateResult(801));
        flip.updateForumResultData(65301, -1, content);

        ForumSubject mine = null;
        // Keeps the last subject by member 1003, the user signed in above.
        for (ForumSubject subject : new ForumSubjectDAO(sync.getDbConnection()).getForumSubjectList(801)) {
            if (subject.getMemberID() == 1003) {
                mine = subject;
            }
        }
        assertEquals(content, mine.getContent());
        // The new subject is marked editable ("T") by its author.
        assertEquals("T", mine.getMyCanEdit());
    }

    @Test
    public void newForumReplyLandsWithItsText() throws Exception {
        signIn("s1003", "cherry1003");
        String content = "Because the pieces must be the same size.";
        // As FlippedClassAPIDispatcher.updateOutlineForumReply (67301: new reply)
        flip.updateOutlineForumReply(67301, 8301, -1, content);
        assertEquals(82901, await(85612).arg1);
        // The result is parsed with outline 801, although the reply targets subject 8301.
        assertNotNull(flip.parseForumUpdateResult(801));
        flip.updateForumResultData(67301, 8301, content);

        SubjectReply mine = null;
        for (SubjectReply reply : SubjectReplyDAO.getSubjectReplyList(8301, sync.getDbConnection())) {
            if (reply.getMemberID() == 1003) {
                mine = reply;
            }
        }
        assertEquals(content, mine.getContent());
    }

    // ---- files

    @Test
    public void exerciseFileIsDownloaded() throws Exception {
        signIn("s1001", "apple1001");
        loader.downloadExerciseFile(501, "pdf", "501.pdf");
        Message message = await(85510);
        // A successful download reports 83601 in arg1, not 82901, and obj echoes the type tag that
        // was passed in.
        assertEquals(83601, message.arg1);
        assertEquals("pdf", message.obj);

        // The saved file must match the stub's sample.pdf byte for byte.
        File saved = new File(tempFolder.getRoot(), "files/501.pdf");
        assertArrayEquals(Files.readAllBytes(new File("stubs/ies-server/files/sample.pdf").toPath()),
                Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aDownloadStartedAsTheLastOneEndsIsDoneToo() throws Exception {
        IESHTTPClient client = signIn("s1001", "apple1001");
        String files = new File(tempFolder.getRoot(), "files").getPath() + "/";
        // A one-element array lets the Handler below reach the loader, which is only created after
        // it.
        IESFileLoader[] both = new IESFileLoader[1];
        // The second download starts as the first one hands its result over.
        Handler results = new Handler(Looper.getMainLooper(), msg -> {
            received.add(Message.obtain(msg));
            return true;
        }) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                boolean sent = super.sendMessageAtTime(msg, uptimeMillis);
                // Only the "first" result starts another download; otherwise the second result
                // would start a third.
                if ("first".equals(msg.obj)) {
                    both[0].downloadExerciseFile(501, "second", "second.pdf");
                }
                return sent;
            }
        };
        both[0] = new IESFileLoader(client, results);
        both[0].setFileStoragePath(files, files, files, files, files, files, files);
        // Ten rounds, each of which must deliver both results, the second with 83601.
        for (int i = 0; i < 10; i++) {
            both[0].downloadExerciseFile(501, "first", "first.pdf");
            assertEquals("first", await(85510).obj);
            Message second = await(85510);
            assertEquals("second", second.obj);
            assertEquals(83601, second.arg1);
        }
        // The second download must also leave a non-empty file.
        assertTrue(new File(files, "second.pdf").length() > 0);
    }

    // ---- refusals

    @Test
    public void refusedCallsLeaveTheCacheAlone() throws Exception {
        IESHTTPClient client = signIn("s1001", "apple1001");

        // An error result: no such exercise
        sync.loadTestItemInfoList(9999, 0);
        assertEquals(82903, await(85516).arg1);
        // The refused request must not add rows for 9999.
        assertTrue(sync.getTestItemInfoList(9999).isEmpty());

        // A token the server did not sign
        String token = client.getJwtTokenString();
        // Changing the last two characters alters the JWT's signature part, so the server cannot
        // verify the token.
        client.setJwtTokenString(token.substring(0, token.length() - 2) + "xx");
        sync.loadSemesterList();
        assertEquals(82904, await(85505).arg1);
        // The semester request is refused with 82904, and the semester table stays empty.
        assertTrue(new SemesterDAO(sync.getDbConnection()).getAllData().isEmpty());
    }
}
