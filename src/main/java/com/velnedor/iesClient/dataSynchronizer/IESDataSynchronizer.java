/*
 * Runs the client's network requests and keeps its local SQLite cache of school data such as
 * semesters, courses, notifications, exercises, scores, test items and homework. Each request
 * method starts a new worker thread, makes one call through the shared IESHTTPClient and stores
 * the JSON reply in a field. It then posts a Message to the main-thread Handler, whose what names
 * the request and whose arg1 (or obj, for downloads) carries the client's result code. The main
 * thread then calls the matching parse method, which reads that stored reply, fills the shared
 * lists and sets messageID. Cache reads and writes go through DAO objects that exist only after
 * createCacheDBAndDAO has opened the database.
 */
package com.velnedor.iesClient.dataSynchronizer;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velnedor.commonutils.commoninterface.JSONInterface;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.commonutils.utils.Base64Utils;
import com.velnedor.commonutils.utils.StringUtils;
import com.velnedor.iesClient.dbCache.AnnounceDAO;
import com.velnedor.iesClient.dbCache.CacheDBHelper;
import com.velnedor.iesClient.dbCache.CloudasDAO;
import com.velnedor.iesClient.dbCache.CourseDAO;
import com.velnedor.iesClient.dbCache.CourseResourceDAO;
import com.velnedor.iesClient.dbCache.ExerciseAnswerDAO;
import com.velnedor.iesClient.dbCache.ExerciseAttachDAO;
import com.velnedor.iesClient.dbCache.ExerciseDAO;
import com.velnedor.iesClient.dbCache.ExerciseStatusDAO;
import com.velnedor.iesClient.dbCache.FutureNotifyDAO;
import com.velnedor.iesClient.dbCache.HistoryNotifyDAO;
import com.velnedor.iesClient.dbCache.HomeworkAttachDAO;
import com.velnedor.iesClient.dbCache.HomeworkDAO;
import com.velnedor.iesClient.dbCache.HomeworkResultDAO;
import com.velnedor.iesClient.dbCache.NoteDAO;
import com.velnedor.iesClient.dbCache.QoptionDAO;
import com.velnedor.iesClient.dbCache.RemedyDAO;
import com.velnedor.iesClient.dbCache.ScoreDAO;
import com.velnedor.iesClient.dbCache.SemesterDAO;
import com.velnedor.iesClient.dbCache.TestItemInfoDAO;
import com.velnedor.iesClient.dbCache.UserDAO;
import com.velnedor.iesClient.interfaceDef.IESClientInterface;
import com.velnedor.iesClient.json.EmptyToNumberAdapterFactory;
import com.velnedor.iesClient.json.JsonBooleanTFDeserializer;
import com.velnedor.iesClient.json.JsonDateTimeDeserializer;
import com.velnedor.iesClient.json.NullStringToEmptyAdapterFactory;
import com.velnedor.iesClient.json.UploadAnswerJSONBuilder;
import com.velnedor.iesClient.metadata.Announce;
import com.velnedor.iesClient.metadata.Cloudas;
import com.velnedor.iesClient.metadata.Course;
import com.velnedor.iesClient.metadata.CourseDate;
import com.velnedor.iesClient.metadata.CourseMajorResult;
import com.velnedor.iesClient.metadata.CourseResource;
import com.velnedor.iesClient.metadata.DateTime;
import com.velnedor.iesClient.metadata.Exercise;
import com.velnedor.iesClient.metadata.ExerciseAttach;
import com.velnedor.iesClient.metadata.ExerciseResource;
import com.velnedor.iesClient.metadata.ExerciseStatus;
import com.velnedor.iesClient.metadata.Homework;
import com.velnedor.iesClient.metadata.HomeworkAttach;
import com.velnedor.iesClient.metadata.HomeworkResult;
import com.velnedor.iesClient.metadata.Note;
import com.velnedor.iesClient.metadata.NoteResult;
import com.velnedor.iesClient.metadata.Notify;
import com.velnedor.iesClient.metadata.NotifyMessageSetting;
import com.velnedor.iesClient.metadata.Notifys;
import com.velnedor.iesClient.metadata.Qoption;
import com.velnedor.iesClient.metadata.RelatedNotify;
import com.velnedor.iesClient.metadata.Remedy;
import com.velnedor.iesClient.metadata.Score;
import com.velnedor.iesClient.metadata.ScoreGroup;
import com.velnedor.iesClient.metadata.ScoresResult;
import com.velnedor.iesClient.metadata.Semester;
import com.velnedor.iesClient.metadata.TestItemInfo;
import com.velnedor.iesClient.metadata.UploadAnswer;
import com.velnedor.iesClient.metadata.UserAuthInfo;
import com.velnedor.iesClient.metadata.UserInfo;
import com.velnedor.iesClient.metadata.Version;
import com.velnedor.iesClient.metadata.VersionStatus;
import com.velnedor.iesClient.metadata.VideoData;
import com.velnedor.iesInterface.IESHTTPClient;
import com.velnedor.iesInterface.interfaceDef.IESAPIKeyInterface;
import com.velnedor.iesInterface.interfaceDef.IESInterface;
import com.velnedor.network.interfacedef.CommonNetworkInterface;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class IESDataSynchronizer implements
        IESInterface, IESAPIKeyInterface, IESClientInterface,
        CommonNetworkInterface, JSONInterface {
    /**
     * Shared HTTP client used by every request thread; each thread reads its result code with
     * getMessageID right after its own call.
     */
    private IESHTTPClient iesHTTPClient = null;
    /**
     * Receives every completion Message; request threads never touch parsed data themselves, they
     * only post the what/arg codes here.
     */
    private Handler mainThreadHandler = null;
    /**
     * Outcome of the last createCacheDBAndDAO, parse or checkSubmitResult call. Request threads do
     * not set it; they pass their code in the Message instead.
     */
    private int messageID;
    /**
     * Reply of the most recent non-film request. Parse methods read whatever is stored here, so a
     * parse must run before another request thread overwrites it.
     */
    private JSONObject resultJSONObject = null;
    /**
     * Scratch fields reused by the hand-written parse loops; they hold only the last array or
     * entry touched, not a lasting value.
     */
    private JSONObject dataJSONObject = null;
    private JSONArray dataJSONArray = null;
    private JSONObject dateJSONObject = null;
    private JSONObject filmInfoJSONObject = null;
    private int dataJSONArrayLength = 0;
    /**
     * Single UserInfo instance, cleared and refilled by both user parse methods and returned to
     * callers as the same object.
     */
    private UserInfo userInfo = null;
    /**
     * Scratch holders for the entry being built inside the parse loops; each is replaced with a
     * new object per entry before it is added to a list.
     */
    private Notify currentNotify = null;
    private Semester currentSemester = null;
    private Course currentCourse = null;
    private CourseResource currentCourseResource = null;
    private Note currentNote = null;
    private Exercise currentExercise = null;
    private ExerciseAttach currentExerciseAttach = null;
    private Cloudas currentCloudas = null;
    private Score currentScore = null;
    private ScoreGroup currentScoreGroup = null;
    private ExerciseResource currentScoreFilmItem = null;
    private Qoption currentQoption = null;
    private Remedy currentRemedy = null;
    /**
     * List containers allocated once by the two-argument constructor; parse methods clear and
     * refill them in place, so a list returned earlier changes on the next parse.
     */
    private List<Notify> historyNotifyList = null;
    private List<Notify> futureNotifyList = null;
    private List<Semester> semesterList = null;
    private List<Course> courseList = null;
    private List<CourseResource> courseResourceList = null;
    private List<Note> noteList = null;
    private List<Exercise> exerciseList = null;
    /**
     * These child lists get a fresh ArrayList on every call to their private parse helper, so each
     * parent entry keeps its own list.
     */
    private List<ExerciseAttach> exerciseAttachList = null;
    private List<Cloudas> cloudasList = null;
    private List<Score> scoreList = null;
    private List<ScoreGroup> scoreGroupList = null;
    private List<ExerciseResource> scoreFilmList = null;
    private List<TestItemInfo> testItemInfoList = null;
    private List<Qoption> optionList = null;
    private List<Remedy> remedyList = null;
    /**
     * Pending answers read from exerciseAnswerDAO by the public uploadExamAnswer before they are
     * handed to the upload thread.
     */
    private List<UploadAnswer> uploadAnswerList = null;
    private List<RelatedNotify> relatedNotifyList = null;
    private List<Announce> announceList = null;
    /**
     * Only stored and returned through its setter and getter here.
     */
    private int currentCourseNo;
    /**
     * Connection that every DAO is built on; it is also used directly by the static DAO delete
     * helpers and by the license-id methods.
     */
    private SQLiteDatabase db = null;
    /**
     * DAO handles for each cached table; they stay null until createCacheDBAndDAO succeeds and are
     * set back to null by closeDatabase.
     */
    private UserDAO userDAO = null;
    private HistoryNotifyDAO historyNotifyDAO = null;
    private FutureNotifyDAO futureNotifyDAO = null;
    private SemesterDAO semesterDAO = null;
    private CourseDAO courseDAO = null;
    private CourseResourceDAO courseResourceDAO = null;
    private NoteDAO noteDAO = null;
    private ExerciseDAO exerciseDAO = null;
    private ExerciseAnswerDAO exerciseAnswerDAO = null;
    private ExerciseStatusDAO exerciseStatusDAO = null;
    private CloudasDAO cloudasDAO = null;
    private ScoreDAO scoreDAO = null;
    private TestItemInfoDAO testItemInfoDAO = null;
    private HomeworkDAO homeworkDAO = null;
    private HomeworkAttachDAO homeworkAttachDAO = null;
    private HomeworkResultDAO homeworkResultDAO = null;
    private AnnounceDAO announceDAO = null;
    /**
     * Auth data that parseUserInfo compares the returned login id against and takes the member id
     * from.
     */
    private UserAuthInfo currentUserAuthInfo = null;
    private String currentFlag = "";
    private String commonURL = "";
    /**
     * Base folders for downloaded files. The homework paths are joined directly to a homework
     * number, so they need a trailing separator: "/sdcard/" plus 12 gives "/sdcard/12".
     */
    private String testItemPath = "/sdcard/";
    /**
     * Semester used by loadCurrentCourseList and parseCurrentCourseList. parseSemesterList
     * overwrites it with the entry flagged "T".
     */
    private int currentAcademicYear = DEFAULT_ACADEMIC_YEAR;
    private int currentSemesterOrder = 0;
    /**
     * Exercise number recorded by the test-item and answer-upload threads; it is -1 when a request
     * is not tied to one exercise.
     */
    private int currentExNo = -1;
    private String homeworkAttachPath = "/sdcard/";
    private String homeworkResultPath = "/sdcard/";

    /**
     * Leaves the client, handler, user info and every list null, so the request, parse and
     * initializeData methods need an instance built with the two-argument constructor.
     */
    public IESDataSynchronizer() {
    }

    /**
     * Binds the synchronizer to one HTTP client and one main-thread Handler; every asynchronous
     * method reports back through that Handler.
     */
    public IESDataSynchronizer(IESHTTPClient iesHTTPClient,
                               Handler mainThreadHandler) {
        this.iesHTTPClient = iesHTTPClient;
        this.mainThreadHandler = mainThreadHandler;

        System.out.print("");

        // Allocates the containers that later calls clear and reuse; the child lists filled by the
        // private parse helpers are created per call instead.
        userInfo = new UserInfo();
        historyNotifyList = new ArrayList<Notify>();
        futureNotifyList = new ArrayList<Notify>();
        semesterList = new ArrayList<Semester>();
        courseList = new ArrayList<Course>();
        courseResourceList = new ArrayList<CourseResource>();
        noteList = new ArrayList<Note>();
        exerciseList = new ArrayList<Exercise>();
        cloudasList = new ArrayList<Cloudas>();
        scoreList = new ArrayList<Score>();
        testItemInfoList = new ArrayList<TestItemInfo>();
        relatedNotifyList = new ArrayList<RelatedNotify>();
        announceList = new ArrayList<Announce>();
    }

    /**
     * Empties the user info and the cached lists in place, so references already handed out become
     * empty too; announceList is not touched here.
     */
    public void initializeData() {
        userInfo.clear();
        historyNotifyList.clear();
        futureNotifyList.clear();
        semesterList.clear();
        courseList.clear();
        courseResourceList.clear();
        noteList.clear();
        exerciseList.clear();
        cloudasList.clear();
        scoreList.clear();
        testItemInfoList.clear();
        relatedNotifyList.clear();

    }

    /**
     * Passes the JWT to the shared client that every request method here calls.
     */
    public void setIesHTTPClientToken(String jwtTokenString) {
        iesHTTPClient.setJwtTokenString(jwtTokenString);
    }

    /**
     * Passes the product key to the same shared client that the request methods use.
     */
    public void setTeamModelProductToken(String teamModelAPIKey) {
        iesHTTPClient.setTeamModelAccountProductTokenString(teamModelAPIKey);
    }

    /**
     * Must be set before parseUserInfo handles a successful reply, because that parse reads its
     * login id and member id.
     */
    public void setCurrentUserAuthInfo(UserAuthInfo currentUserAuthInfo) {
        this.currentUserAuthInfo = currentUserAuthInfo;
    }

    /**
     * Used by loadCurrentCourseList and parseCurrentCourseList; parseSemesterList replaces it when
     * the reply flags a semester as current.
     */
    public void setCurrentAcademicYear(int currentAcademicYear) {
        this.currentAcademicYear = currentAcademicYear;
    }

    /**
     * Semester order is sent only when it is 0 or 1; any other value makes the course, exercise
     * and homework loads omit the year filter.
     */
    public void setCurrentSemesterOrder(int currentSemesterOrder) {
        this.currentSemesterOrder = currentSemesterOrder;
    }

    public void setCurrentCourseNo(int currentCourseNo) {
        this.currentCourseNo = currentCourseNo;
    }

    public void setTestItemPath(String testItemPath) {
        this.testItemPath = testItemPath;
    }

    /**
     * Prefix of the attachment download path; downloadHomeworkAttachTarget appends the homework
     * number and a "/" to it.
     */
    public void setHomeworkAttachPath(String homeworkAttachPath) {
        this.homeworkAttachPath = homeworkAttachPath;
    }

    /**
     * Prefix of the result download path; downloadHomeworkResultUpload appends the homework number
     * and the member id, each followed by "/".
     */
    public void setHomeworkResultPath(String homeworkResultPath) {
        this.homeworkResultPath = homeworkResultPath;
    }

    /**
     * Raw reply of the last non-film request, for callers that read fields the parse methods do
     * not cover.
     */
    public JSONObject getResultJSONObject() {
        return resultJSONObject;
    }

    /**
     * Reflects only the latest create, parse or checkSubmitResult call; for a request outcome use
     * the Message's arg1 instead.
     */
    public int getMessageID() {
        return messageID;
    }

    /**
     * Returns the field as it is; after closeDatabase this is the closed connection, because
     * closeDatabase does not clear the field.
     */
    public SQLiteDatabase getDbConnection() {
        return db;
    }

    /**
     * Opens the cache through CacheDBHelper with schema version 15 and no existing connection.
     */
    public boolean createCacheDBAndDAO(Context context, String databaseName,
                                       String pwd) {
        return createCacheDBAndDAO(context, databaseName,
                15, pwd, null);
    }

    /**
     * Uses the given connection when one is passed; otherwise it opens one through CacheDBHelper.
     * It returns true and sets CREATE_CACHE_DB_SUCCESS only when the connection is open. Otherwise
     * it returns false, CREATE_CACHE_DB_FAIL stays set and no DAO is created.
     */
    public boolean createCacheDBAndDAO(Context context, String databaseName,
                                       int dbVersion, String pwd, SQLiteDatabase db) {
        boolean dbCacheError = false;
        messageID = CREATE_CACHE_DB_FAIL;
        if (db == null)
            this.db = CacheDBHelper.getDatabase(context, databaseName,
                    dbVersion, pwd);
        else
            this.db = db;
        if (this.db.isOpen()) {
            // Each DAO is created on the first successful call after construction or closeDatabase.
            // A later call with another connection leaves existing DAOs bound to the connection
            // they were built with.
            if (userDAO == null)
                userDAO = new UserDAO(this.db);
            if (historyNotifyDAO == null)
                historyNotifyDAO = new HistoryNotifyDAO(this.db);
            if (futureNotifyDAO == null)
                futureNotifyDAO = new FutureNotifyDAO(this.db);
            if (semesterDAO == null)
                semesterDAO = new SemesterDAO(this.db);
            if (courseDAO == null)
                courseDAO = new CourseDAO(this.db);
            if (courseResourceDAO == null)
                courseResourceDAO = new CourseResourceDAO(this.db);
            if (noteDAO == null)
                noteDAO = new NoteDAO(this.db);
            if (exerciseDAO == null)
                exerciseDAO = new ExerciseDAO(this.db);
            if (exerciseAnswerDAO == null)
                exerciseAnswerDAO = new ExerciseAnswerDAO(this.db);
            if (exerciseStatusDAO == null)
                exerciseStatusDAO = new ExerciseStatusDAO(this.db);
            if (cloudasDAO == null)
                cloudasDAO = new CloudasDAO(this.db);
            if (scoreDAO == null)
                scoreDAO = new ScoreDAO(this.db);
            if (testItemInfoDAO == null)
                testItemInfoDAO = new TestItemInfoDAO(this.db);
            if (homeworkAttachDAO == null)
                homeworkAttachDAO = new HomeworkAttachDAO(this.db);
            if (homeworkResultDAO == null)
                homeworkResultDAO = new HomeworkResultDAO(this.db);
            if (homeworkDAO == null)
                homeworkDAO = new HomeworkDAO(this.db);
            if (announceDAO == null)
                announceDAO = new AnnounceDAO(this.db);
            // Despite the variable's name, true here means the connection is open and the DAOs
            // exist.
            dbCacheError = true;
            messageID = CREATE_CACHE_DB_SUCCESS;
        }
        return dbCacheError;
    }

    /**
     * Asks the server about the given API version. The version string is appended as it is,
     * without URL encoding, so it must already be safe in a query.
     */
    public void requestAPIVersionStatus(final String requestAPIVersion) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                parameterList.append("version").append("=")
                        .append(requestAPIVersion);

                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_core/version_status",
                        parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                // An HTTP 426 reply takes priority: arg1 becomes IES_CONNECT_STATUS_426 instead of
                // the client's own code.
                if (iesHTTPClient.isConnectState426())
                    message = mainThreadHandler.obtainMessage(
                            MSG_REQUEST_API_STATUS_FINISH, IES_CONNECT_STATUS_426, 0);
                else
                    message = mainThreadHandler.obtainMessage(
                            MSG_REQUEST_API_STATUS_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
                // Resets the 426 flag after posting so that the next status request starts from
                // false and does not report a stale 426.
                iesHTTPClient.setConnectState426(false);
            }
        }.start();
    }

    /**
     * Result is read later with parseVersion; the request carries no parameters.
     */
    public void queryAPIVersion() {
        new Thread() {
            public void run() {
                Message message = null;
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_core/version", "");
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_QUERY_API_VERSION_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Always identifies the device as android; parseNotifyMessageSetting reads the reply.
     */
    public void loadNotifyMessageSetting() {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("device_os")
                        .append("=").append("android");

                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_notify/message_setting",
                        parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_NOTIFY_MESSAGE_SETTING_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * arg2 carries CHAIN_LOAD or SINGLE_LOAD so the handler can tell which kind of load asked for
     * the user data.
     */
    public void loadUserInfo(final boolean isChainLoad) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");

                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_user/user", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_USER_INFO_FINISH, errorMessage, isChainLoad ? CHAIN_LOAD : SINGLE_LOAD);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Downloads one homework attachment to homeworkAttachPath/homeworkNo/storedFileName, creating
     * both folders first. Unlike most requests, the result code travels in msg.obj as an Integer,
     * not in arg1.
     */
    public void downloadHomeworkAttachTarget(final int homeworkNo,
                                             final String storedFileName) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("").append(
                        "homework_no").append("=")
                        .append(homeworkNo);

                StringBuilder newStoredFileName = new StringBuilder();
                newStoredFileName.append(homeworkAttachPath);
                FileUtils.createFolder(newStoredFileName.toString());
                newStoredFileName.append(homeworkNo);
                FileUtils.createFolder(newStoredFileName.toString());
                // The per-homework folder is remembered before the file name is added so that the
                // containment check has a fixed base.
                String targetFolder = newStoredFileName.toString();
                newStoredFileName.append("/").append(storedFileName);

                // The download runs only when the resolved file lies strictly inside targetFolder.
                // A name such as "../x" resolves outside, so no request is made and
                // DOWNLOAD_FILE_PATH_INVALID is posted.
                int errorMessage;
                if (!newStoredFileName.toString().equals("")
                        && isInsideFolder(targetFolder,
                        newStoredFileName.toString())) {

                    iesHTTPClient.getBinaryFile(
                            "/api_homework/attach_target",
                            parameterList.toString(),
                            newStoredFileName.toString(), false, true);

                    errorMessage = iesHTTPClient.getMessageID();
                } else
                    errorMessage = DOWNLOAD_FILE_PATH_INVALID;
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_HOMEWORK_ATTACH_TARGET_FINISH, Integer.valueOf(errorMessage));
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Downloads one member's submitted result to
     * homeworkResultPath/homeworkNo/memberId/storedFileName. With prefix "/r/", homework 7, member
     * 42 and "a.pdf" the target is "/r/7/42/a.pdf". The code is posted in msg.obj.
     */
    public void downloadHomeworkResultUpload(final int homeworkNo,
                                             final int targetMemberID, final String storedFileName) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("")
                        .append("homework_no").append("=")
                        .append(homeworkNo).append("&")
                        .append("target_member_id").append("=")
                        .append(targetMemberID);

                StringBuilder newStoredFileName = new StringBuilder();
                newStoredFileName.append(homeworkResultPath);
                FileUtils.createFolder(newStoredFileName.toString());
                newStoredFileName.append(homeworkNo);
                FileUtils.createFolder(newStoredFileName.toString());
                newStoredFileName.append("/").append(targetMemberID);
                FileUtils.createFolder(newStoredFileName.toString());
                String targetFolder = newStoredFileName.toString();
                newStoredFileName.append("/").append(storedFileName);
                // Computed once and reused both to guard the folder clean-up and to gate the
                // download, so a rejected name causes neither a deletion nor a request.
                boolean insideTargetFolder = isInsideFolder(targetFolder,
                        newStoredFileName.toString());

                // Clear out any previously downloaded result in the target folder
                File newFileName = new File(newStoredFileName.toString());
                File parentFolder = new File(newFileName.getParent());
                // Deletion happens only for an accepted name whose parent folder is readable and
                // writable; listFiles may return null, which the next check covers. Delete results
                // are not checked.
                if (insideTargetFolder && parentFolder.exists()
                        && parentFolder.canRead()
                        && parentFolder.canWrite()) {
                    File[] files = parentFolder.listFiles();
                    if ((files != null) && (files.length > 0)) {
                        for (File file : files) {
                            file.delete();
                        }
                    }
                }
                int errorMessage;
                if (!newStoredFileName.toString().equals("")
                        && insideTargetFolder) {

                    iesHTTPClient.getBinaryFile(
                            "/api_homework/result_upload",
                            parameterList.toString(),
                            newStoredFileName.toString(), false, true);

                    errorMessage = iesHTTPClient.getMessageID();
                } else
                    errorMessage = DOWNLOAD_FILE_PATH_INVALID;
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_HOMEWORK_RESULT_UPLOAD_FINISH, Integer.valueOf(errorMessage));
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links, before the prefix
     * test. The added separator rejects the folder itself and siblings: "/a/12x/f" does not match
     * base "/a/12". Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String filePath) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each non-null value is Base64-encoded and then URL-encoded; a null argument leaves that
     * field out. UTF-8 is always available in Java, so the catch branches that skip URL encoding
     * do not run in practice.
     */
    public void updateUserInfo(final String userName, final String userEmail) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if (userName != null) {
                    parameterList.append("real_name").append("=");
                    try {
                        parameterList.append(URLEncoder.encode(
                                Base64Utils.encode(userName), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        parameterList.append(Base64Utils.encode(userName));
                    }
                }
                // The "&" separator is added even when no real_name came before it.
                if (userEmail != null) {
                    parameterList.append("&").append("email")
                            .append("=");
                    try {
                        parameterList.append(URLEncoder.encode(
                                Base64Utils.encode(userEmail), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        parameterList.append(Base64Utils.encode(userEmail));
                    }
                }
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("PUT",
                        "/api_user/user", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler
                        .obtainMessage(MSG_UPD_USER_INFO_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Sends both passwords Base64- and URL-encoded in one PUT. If either argument is null, nothing
     * is sent and no Message is posted, so the caller gets no callback.
     */
    public void updatePassword(final String oldPwd, final String newPwd) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");

                if ((oldPwd != null) && (newPwd != null)) {
                    parameterList.append("old_pwd").append("=");
                    try {
                        parameterList.append(URLEncoder.encode(
                                Base64Utils.encode(oldPwd), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        parameterList.append(Base64Utils.encode(oldPwd));
                    }
                    parameterList.append("&").append("new_pwd")
                            .append("=");
                    try {
                        parameterList.append(URLEncoder.encode(
                                Base64Utils.encode(newPwd), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        parameterList.append(Base64Utils.encode(newPwd));
                    }
                    resultJSONObject = iesHTTPClient.getAPIResultJSONObject(
                            "PUT", "/api_user/user_pwd",
                            parameterList.toString());
                    int errorMessage = iesHTTPClient.getMessageID();
                    message = mainThreadHandler
                            .obtainMessage(MSG_UPD_USER_PWD_FINISH, errorMessage, 0);
                    mainThreadHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Sends the image as a multipart PUT with form field upload_file and no other parameters; the
     * caller supplies the MIME type.
     */
    public void uploadUserHeadImage(final String userHeadImagePath,
                                    final String fileMimeType) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                resultJSONObject = iesHTTPClient
                        .uploadMultiPartFile("PUT",
                                "/api_user/user_photo",
                                parameterList.toString(),
                                "upload_file", userHeadImagePath,
                                fileMimeType);
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler
                        .obtainMessage(MSG_UPD_USER_PHOTO_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * The query is built on the calling thread before the worker starts; all three values are sent
     * even when zero or negative.
     */
    public void updateHomeworkGradeOther(final int homeworkNo,
                                         final int targetMemberID, final int gradeStar) {
        final StringBuilder parameterList = new StringBuilder("")
                .append("homework_no").append("=")
                .append(homeworkNo).append("&")
                .append("target_member_id").append("=")
                .append(targetMemberID).append("&")
                .append("grade_star").append("=")
                .append(gradeStar);
        new Thread() {

            public void run() {
                Message message = null;

                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("PUT",
                        "/api_homework/grade_other", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler
                        .obtainMessage(MSG_PUT_HOMEWORK_GRADE_OTHER_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }
    /**
     * Picks the submission endpoint from homework.getMode(). Modes 1, 5 and 6 upload a file as
     * application/octet-stream, 3 sends a URL and 4 sends an online description. Any other mode,
     * or a null homework, sends nothing and posts no Message.
     */
    public void updateHomeworkResult(Homework homework, final String resultUploadFilePath,
                                     String url, String onlineDesc) {
        final String fileMimeType = "application/octet-stream";
        if (homework == null) {
            return;
        }
        final StringBuilder parameterList = new StringBuilder("");
        parameterList.append("homework_no");
        parameterList.append("=");
        parameterList.append(homework.getHomeworkNo());
        // Modes 1, 5 and 6 share the multipart path; only the homework number goes in the query,
        // and the file goes in field upload_file.
        if ((homework.getMode() == 1)
                || (homework.getMode() == 5)
                || (homework.getMode() == 6)) {
            new Thread() {

                public void run() {
                    Message message = null;

                    resultJSONObject = iesHTTPClient
                            .uploadMultiPartFile(
                                    "PUT",
                                    "/api_homework/result_upload",
                                    parameterList.toString(),
                                    "upload_file",
                                    resultUploadFilePath, fileMimeType);
                    int errorMessage = iesHTTPClient.getMessageID();

                    message = mainThreadHandler
                            .obtainMessage(MSG_PUT_HOMEWORK_RESULT_UPLOAD_FINISH, errorMessage, 0);

                    mainThreadHandler.sendMessage(message);
                }
            }.start();
        } else if (homework.getMode() == 3) {
            parameterList.append("&");
            parameterList.append("url");
            parameterList.append("=");
            try {
                parameterList.append(URLEncoder.encode(
                        Base64Utils.encode(url), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                parameterList.append(Base64Utils.encode(url));
            }

            new Thread() {
                public void run() {
                    Message message = null;

                    resultJSONObject = iesHTTPClient.getAPIResultJSONObject(
                            "PUT", "/api_homework/result_url",
                            parameterList.toString());
                    int errorMessage = iesHTTPClient.getMessageID();

                    message = mainThreadHandler
                            .obtainMessage(MSG_PUT_HOMEWORK_RESULT_URL_FINISH, errorMessage, 0);

                    mainThreadHandler.sendMessage(message);
                }
            }.start();
        } else if (homework.getMode() == 4) {
            parameterList.append("&");
            parameterList.append("online_desc");
            parameterList.append("=");
            try {
                parameterList.append(URLEncoder.encode(
                        Base64Utils.encode(onlineDesc), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                parameterList.append(Base64Utils.encode(onlineDesc));
            }

            new Thread() {
                public void run() {
                    Message message = null;

                    resultJSONObject = iesHTTPClient.getAPIResultJSONObject(
                            "PUT", "/api_homework/result_online_desc",
                            parameterList.toString());
                    int errorMessage = iesHTTPClient.getMessageID();

                    message = mainThreadHandler
                            .obtainMessage(MSG_PUT_HOMEWORK_RESULT_ONLINE_DESC_FINISH, errorMessage, 0);

                    mainThreadHandler.sendMessage(message);
                }
            }.start();
        }
    }

    /**
     * Requests every notification without filters; both notification loads post
     * MSG_GET_NOTIFY_INFO_FINISH, so the handler cannot tell them apart from the Message alone.
     */
    public void loadNotifyList() {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");

                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_notify/notifys", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_NOTIFY_INFO_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);

            }
        }.start();
    }

    /**
     * Asks only for notifications after the given ids. returnDiff is appended as it is, without
     * encoding, so it must already be valid in a query.
     */
    public void loadNotifyListforID(final int lastNotifyID,
                                    final String returnDiff, final int lastNotifyLicenseID) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("")
                        .append("last_notify_id").append("=")
                        .append(lastNotifyID).append("&")
                        .append("return_diff").append("=")
                        .append(returnDiff).append("&")
                        .append("last_notify_id_with_license")
                        .append("=").append(lastNotifyLicenseID);
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_notify/notifys", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_NOTIFY_INFO_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);

            }
        }.start();
    }

    /**
     * The reply feeds parseSemesterList, which may also change the current academic year and
     * semester order.
     */
    public void loadSemesterList() {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");

                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_school/semesterinfos",
                        parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_SEMESTER_INFO_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);

            }
        }.start();
    }

    /**
     * Sends the year filter only for a positive year and an order of 0 or 1. For example, year 0
     * or order 2 sends an empty query, leaving the choice of courses to the server.
     */
    public void loadCourseList(final int academicYear, final int sorder,
                               final boolean isChainLoad) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");

                if ((academicYear > 0) && ((sorder == 0) || (sorder == 1))) {
                    parameterList.append("academic_year")
                            .append("=").append(academicYear).append("&")
                            .append("sorder").append("=")
                            .append(sorder);
                }
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_course/courses", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_COURSES_FINISH, errorMessage, isChainLoad ? CHAIN_LOAD : SINGLE_LOAD);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Gson writes the list as a JSON array, so [3,5] becomes "&course_no_list=[3,5]". The string
     * then starts with "&" because no field comes before it. A null list sends no parameters.
     */
    public void loadCourseList(final List<Integer> courseNoList) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");

                if (courseNoList != null) {
                    Gson gson = new Gson();
                    parameterList.append("&")
                            .append("course_no_list").append("=")
                            .append(gson.toJson(courseNoList));
                }
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_course/courses", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_COURSES_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Combines the year filter with the course-number list; the list part is not URL-encoded, so
     * the brackets and commas go out as they are.
     */
    public void loadCourseList(final int academicYear, final int sorder,
                               final List<Integer> courseNoList) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");

                if ((academicYear > 0) && ((sorder == 0) || (sorder == 1))) {
                    parameterList.append("academic_year")
                            .append("=").append(academicYear).append("&")
                            .append("sorder").append("=")
                            .append(sorder);
                }
                if (courseNoList != null) {
                    Gson gson = new Gson();
                    parameterList.append("&")
                            .append("course_no_list").append("=")
                            .append(gson.toJson(courseNoList));
                }
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_course/courses", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_COURSES_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Depends on currentAcademicYear and currentSemesterOrder, which are either set directly or
     * taken from the last parseSemesterList. It always flags the load as CHAIN_LOAD.
     */
    public void loadCurrentCourseList() {
        loadCourseList(currentAcademicYear, currentSemesterOrder, true);
    }

    /**
     * A course number of 0 means no filter; this differs from the exercise and score loads, which
     * use -1 for that.
     */
    public void loadCourseResourceList(final int course_no) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if (course_no != 0)
                    parameterList.append("course_no").append("=")
                            .append(course_no);
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_course/course_resources",
                        parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_COURSE_RESOURCES_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Gson writes every VideoData as a JSON object, and the resulting array is sent as id_list
     * without URL encoding.
     */
    public void loadCourseResourceList(final List<VideoData> ridList) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if (ridList != null) {
                    Gson gson = new Gson();
                    parameterList.append("id_list").append("=")
                            .append(gson.toJson(ridList));
                }
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_course/course_resources",
                        parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_COURSE_RESOURCES_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Course number 0 sends no filter; parseNoteList reads the reply.
     */
    public void loadNoteList(final int course_no) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if (course_no != 0)
                    parameterList.append("course_no").append("=")
                            .append(course_no);
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_exercise/notes", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_NOTES_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Sends the exercise numbers as a Gson JSON array, for example exno_list=[4,9]; a null list
     * sends no parameters.
     */
    public void loadNoteList(final List<Integer> exNoList) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if (exNoList != null) {
                    Gson gson = new Gson();
                    parameterList.append("exno_list").append("=")
                            .append(gson.toJson(exNoList));
                }
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_exercise/notes", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_NOTES_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Filters are added only when set: the year pair needs a positive year and order 0 or 1, the
     * course needs a value other than -1, and the type needs a non-empty string. Year 0, course 5
     * and type "A" give "&course_no=5&extype=A".
     */
    public void loadExerciseList(final int academicYear, final int sorder,
                                 final int course_no, final String exType) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if ((academicYear > 0) && ((sorder == 0) || (sorder == 1))) {
                    parameterList.append("academic_year")
                            .append("=").append(academicYear).append("&")
                            .append("sorder").append("=")
                            .append(sorder);
                }
                if (course_no != -1) {
                    parameterList.append("&").append("course_no")
                            .append("=").append(course_no);
                }
                if ((exType != null) && (!exType.equals(""))) {
                    parameterList.append("&").append("extype")
                            .append("=").append(exType);
                }

                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_exercise/exercises", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_EXERCISES_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * The year filter is optional, and the exercise list follows as "&exno_list=[...]" whenever
     * the list is not null.
     */
    public void loadExerciseList(final int academicYear, final int sorder,
                                 final List<Integer> exNoList) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if ((academicYear > 0) && ((sorder == 0) || (sorder == 1))) {
                    parameterList.append("academic_year")
                            .append("=").append(academicYear).append("&")
                            .append("sorder").append("=")
                            .append(sorder);
                }
                if (exNoList != null) {
                    Gson gson = new Gson();
                    parameterList.append("&")
                            .append("exno_list").append("=")
                            .append(gson.toJson(exNoList));
                }

                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_exercise/exercises", parameterList.toString());

                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_EXERCISES_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Course number 0 sends no filter; parseCloudasList reads the reply and needs a map from exno
     * to course number.
     */
    public void loadCloudasList(final int course_no) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if (course_no != 0)
                    parameterList.append("course_no").append("=")
                            .append(course_no);
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_exercise/cloudases", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_CLOUDASES_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Same endpoint as the course-based variant, filtered by a Gson JSON array of exercise
     * numbers.
     */
    public void loadCloudasList(final List<Integer> exNoList) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");

                if (exNoList != null) {
                    Gson gson = new Gson();
                    parameterList.append("exno_list").append("=")
                            .append(gson.toJson(exNoList));
                }
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_exercise/cloudases", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_CLOUDASES_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Filters by course only, because the empty type and sort strings are dropped by the overload.
     */
    public void loadScoreList(int course_no) {
        loadScoreList(course_no, "", "");
    }

    /**
     * -1 drops the course filter, and empty or null type and sort strings are dropped. Course 3
     * with sort "d" gives "course_no=3&sort_type=d".
     */
    public void loadScoreList(final int course_no, final String exType,
                              final String sortType) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if (course_no != -1) {
                    parameterList.append("course_no").append("=")
                            .append(course_no);
                }
                if ((exType != null) && (!exType.equals(""))) {
                    parameterList.append("&").append("extype")
                            .append("=").append(exType);
                }
                if ((sortType != null) && (!sortType.equals(""))) {
                    parameterList.append("&")
                            .append("sort_type").append("=")
                            .append(sortType);
                }
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_exercise/scores", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_SCORES_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Sends exno_list as a Gson JSON array; the reply has the same form as the course-based score
     * load.
     */
    public void loadScoreList(final List<Integer> exNoList) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if (exNoList != null) {
                    Gson gson = new Gson();
                    parameterList.append("exno_list").append("=")
                            .append(gson.toJson(exNoList));
                }
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_exercise/scores", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_SCORES_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Requests one exercise's score; exNo 0 sends no filter. Completion uses MSG_GET_SCORE_FINISH,
     * not the list message.
     */
    public void loadSingleScore(final int exNo) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if (exNo != 0) {
                    parameterList.append("ex_no").append("=")
                            .append(exNo);
                }
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_exercise/score",
                        parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_SCORE_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Records exNo in currentExNo only when the request comes from
     * DATA_REQUESTER_SCORE_TEST_RECORD, otherwise -1. That write happens on the worker thread
     * before the request. arg2 is 0 here.
     */
    public void loadTestItemInfoList(final int exNo, final int multiWrongTag) {
        new Thread() {
            public void run() {
                Message message = null;
                if (multiWrongTag == DATA_REQUESTER_SCORE_TEST_RECORD) {
                    currentExNo = exNo;
                } else {
                    currentExNo = -1;
                }

                StringBuffer parameterList = new StringBuffer("");
                if (exNo != 0) {
                    parameterList.append("ex_no").append("=")
                            .append(exNo);
                }
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_exercise/testiteminfos",
                        parameterList.toString());

                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_TEST_ITEMINFO_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Builds the JSON array by hand. For [4,9] the query is "exno_list=[4,9]", and a null or empty
     * list still sends "exno_list=[]". arg2 is DATA_REQUESTER_REMEDY_HOME.
     */
    public void loadTestItemInfoList(final List<Integer> exNoList) {
        new Thread() {
            public void run() {
                Message message = null;

                currentExNo = -1;

                StringBuffer parameterList = new StringBuffer("");
                parameterList.append("exno_list").append("=");
                parameterList.append("[");
                if (exNoList != null && exNoList.size() != 0) {
                    for (int index = 0; index < exNoList.size(); index++) {
                        if (index != exNoList.size() - 1) {
                            parameterList.append(exNoList.get(index)).append(
                                    ",");
                        } else {
                            parameterList.append(exNoList.get(index));
                        }
                    }
                }
                parameterList.append("]");
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_exercise/testiteminfos",
                        parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler
                        .obtainMessage(MSG_GET_TEST_ITEMINFO_FINISH, errorMessage, DATA_REQUESTER_REMEDY_HOME);

                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Asks for test items with is_correct=F, the first parameter, so every later filter can start
     * with "&". The keyword is Base64- and URL-encoded, while isMajor and isKnow go out as they
     * are. Replies are marked DATA_REQUESTER_REMEDY_HOME.
     */
    public void loadRemedyItemInfoList(final int academicYear,
                                       final int sorder, final int course_no, final String keyword,
                                       final String isMajor, final String isKnow) {
        new Thread() {
            public void run() {
                Message message = null;

                currentExNo = -1;

                StringBuffer parameterList = new StringBuffer("");

                parameterList.append("is_correct").append("=")
                        .append("F");

                if ((academicYear > 0) && ((sorder == 0) || (sorder == 1))) {
                    parameterList.append("&")
                            .append("academic_year").append("=")
                            .append(academicYear).append("&")
                            .append("sorder").append("=")
                            .append(sorder);
                }
                if (course_no != -1) {
                    parameterList.append("&").append("course_no")
                            .append("=").append(course_no);
                }
                if ((keyword != null) && (!keyword.equals(""))) {
                    parameterList.append("&").append("keyword")
                            .append("=");
                    try {
                        parameterList.append(URLEncoder.encode(
                                Base64Utils.encode(keyword), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        parameterList.append(Base64Utils.encode(keyword));
                    }
                }
                if ((isMajor != null) && (!isMajor.equals(""))) {
                    parameterList.append("&").append("is_major")
                            .append("=").append(isMajor);
                }
                if ((isKnow != null) && (!isKnow.equals(""))) {
                    parameterList.append("&").append("is_know")
                            .append("=").append(isKnow);
                }
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_exercise/testiteminfos",
                        parameterList.toString());

                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler
                        .obtainMessage(MSG_GET_TEST_ITEMINFO_FINISH, errorMessage, DATA_REQUESTER_REMEDY_HOME);

                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Each optional filter is written with a leading "&", including the first one; a -1 course and
     * empty strings are left out.
     */
    public void loadHomeworkList(final int academicYear, final int sorder,
                                 final int course_no, final String myHasComplete, final String status) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");

                if ((academicYear > 0) && ((sorder == 0) || (sorder == 1))) {
                    parameterList.append("&").append("academic_year")
                            .append("=").append(academicYear).append("&")
                            .append("sorder").append("=")
                            .append(sorder);
                }
                if (course_no != -1) {
                    parameterList.append("&").append("course_no")
                            .append("=").append(course_no);
                }
                if ((myHasComplete != null) && (!myHasComplete.equals(""))) {
                    parameterList.append("&").append("my_has_complete")
                            .append("=").append(myHasComplete);
                }
                if ((status != null) && (!status.equals(""))) {
                    parameterList.append("&").append("status")
                            .append("=").append(status);
                }

                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_homework/homeworks", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_HOMEWORK_LIST_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * The year pair is optional, and the homework numbers follow as a Gson JSON array in
     * homework_no_list.
     */
    public void loadHomeworkList(final int academicYear, final int sorder,
                                 final List<Integer> requestIdList) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");

                if ((academicYear > 0) && ((sorder == 0) || (sorder == 1))) {
                    parameterList.append("academic_year")
                            .append("=").append(academicYear).append("&")
                            .append("sorder").append("=")
                            .append(sorder);
                }
                if (requestIdList != null) {
                    Gson gson = new Gson();
                    parameterList.append("&")
                            .append("homework_no_list")
                            .append("=").append(gson.toJson(requestIdList));
                }
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET",
                        "/api_homework/homeworks", parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_HOMEWORK_LIST_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);

            }
        }.start();
    }

    /**
     * homework_no is always sent, even 0 or negative, because this method has no omit rule.
     */
    public void loadHomeworkResultList(final int homeworkNo) {
        new Thread() {
            public void run() {
                Message message = null;
                int currentHomeworkNo = homeworkNo;
                resultJSONObject = iesHTTPClient
                        .getAPIResultJSONObject("GET",
                                "/api_homework/results",
                                "homework_no" + "="
                                        + currentHomeworkNo);
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_HOMEWORK_RESULT_LIST_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Same request as loadFilmInfo but posts CHAIN_LOAD in arg2. The reply goes to
     * filmInfoJSONObject, so it never replaces a pending resultJSONObject.
     */
    public void loadFilmInfoForFlipClassLearnFilm(final int rid) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if (rid != 0)
                    parameterList.append("rid").append("=").append(rid);
                filmInfoJSONObject = iesHTTPClient.getAPIResultJSONObject(
                        "GET", "/api_movie/movie",
                        parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_FILM_INFO_FINISH, errorMessage, CHAIN_LOAD);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * rid 0 sends no filter. The reply is read through getFilmInfoJSONObject, not the parse
     * methods.
     */
    public void loadFilmInfo(final int rid) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if (rid != 0)
                    parameterList.append("rid").append("=").append(rid);
                filmInfoJSONObject = iesHTTPClient.getAPIResultJSONObject(
                        "GET", "/api_movie/movie",
                        parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_GET_FILM_INFO_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Reads the pending answers from the cache on the calling thread, so createCacheDBAndDAO must
     * have succeeded first. Only the network call runs on the worker.
     */
    public void uploadExamAnswer(final int exNo) {
        uploadAnswerList = exerciseAnswerDAO.getUploadAnswerList(exNo);
        uploadExamAnswer(exNo, uploadAnswerList);
    }

    /**
     * A null or empty code, or an encoding failure, posts MSG_POST_RESULT_MAJOR_JOIN_FAIL with
     * arg1 41002 without a request. Otherwise courseMajorFlow runs on this worker thread and posts
     * the outcome.
     */
    public void sendCourseMajor(final String majorCode) {
        new Thread() {
            public void run() {
                StringBuffer parameterList = new StringBuffer("");
                if ((majorCode != null) && (!majorCode.equals(""))) {
                    parameterList.append("major_code")
                            .append("=");
                    try {

                        parameterList.append(URLEncoder.encode(
                                Base64Utils.encode(majorCode), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        Message message = mainThreadHandler
                                .obtainMessage(MSG_POST_RESULT_MAJOR_JOIN_FAIL, 41002, 0);
                        mainThreadHandler.sendMessage(message);
                        return;
                    }
                    courseMajorFlow(parameterList);
                } else {
                    Message message = mainThreadHandler
                            .obtainMessage(MSG_POST_RESULT_MAJOR_JOIN_FAIL, 41002, 0);
                    mainThreadHandler.sendMessage(message);
                }

            }
        }.start();
    }

    /**
     * All three values must be non-empty. majorCode and tmidAccount are Base64- and URL-encoded,
     * and tmidTicket is appended as it is. Failure before the request posts the same 41002 code as
     * the single-argument variant.
     */
    public void sendCourseMajor(final String majorCode,
                                final String tmidAccount, final String tmidTicket) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer parameterList = new StringBuffer("");
                if ((majorCode != null) && (!majorCode.equals("")) &&
                        (tmidAccount != null) && (!tmidAccount.equals("")) &&
                        (tmidTicket != null) && (!tmidTicket.equals(""))) {
                    try {
                        parameterList.append("major_code").append("=")
                                .append(URLEncoder.encode(Base64Utils.encode(majorCode), "UTF-8")).append("&")
                                .append("tmid_account").append("=")
                                .append(URLEncoder.encode(Base64Utils.encode(tmidAccount), "UTF-8")).append("&")
                                .append("tmid_ticket").append("=")
                                .append(tmidTicket);
                    } catch (UnsupportedEncodingException e) {
                        Message message = mainThreadHandler
                                .obtainMessage(MSG_POST_RESULT_MAJOR_JOIN_FAIL, 41002, 0);
                        mainThreadHandler.sendMessage(message);
                        return;
                    }
                    courseMajorFlow(parameterList);
                } else {
                    Message message = mainThreadHandler
                            .obtainMessage(MSG_POST_RESULT_MAJOR_JOIN_FAIL, 41002, 0);
                    mainThreadHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Runs on the calling worker thread and posts exactly one Message. Code 51007 means timeout, a
     * null reply means fail, and otherwise the result field decides between success, already
     * joined and fail.
     */
    private void courseMajorFlow(final StringBuffer parameterList) {
        resultJSONObject = iesHTTPClient.getAPIResultJSONObject("POST",
                "/api_course/major", parameterList.toString());
        int errorMessage = iesHTTPClient.getMessageID();
        try {
            if (errorMessage == 51007) {
                Message message = mainThreadHandler
                        .obtainMessage(MSG_POST_RESULT_MAJOR_JOIN_TIMEOUT, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            } else if (resultJSONObject == null) {
                Message message = mainThreadHandler
                        .obtainMessage(MSG_POST_RESULT_MAJOR_JOIN_FAIL, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            } else {
                // A plain Gson is enough here because only the result and error-code strings of
                // CourseMajorResult are read.
                Gson gson = new GsonBuilder().create();
                CourseMajorResult courseMajorResult = gson.fromJson(
                        resultJSONObject.toString(), CourseMajorResult.class);
                if (courseMajorResult.getResult().equals("success")) {
                    Message message = mainThreadHandler
                            .obtainMessage(MSG_POST_RESULT_COURSE_MAJOR_JOIN_SUCCESS, errorMessage, 0);
                    mainThreadHandler.sendMessage(message);
                } else if (courseMajorResult.getResult().equals("error_param")) {
                    if (courseMajorResult.getErrorCode()
                            .equals("data_state_error")) {
                        Message message = mainThreadHandler
                                .obtainMessage(MSG_POST_RESULT_COURSE_MAJOR_ALREADY_JOIN, errorMessage, 0);
                        mainThreadHandler.sendMessage(message);
                    } else {
                        Message message = mainThreadHandler
                                .obtainMessage(MSG_POST_RESULT_MAJOR_JOIN_FAIL, errorMessage, 0);
                        mainThreadHandler.sendMessage(message);
                    }
                } else {
                    Message message = mainThreadHandler
                            .obtainMessage(MSG_POST_RESULT_MAJOR_JOIN_FAIL, errorMessage, 0);
                    mainThreadHandler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            Message message = mainThreadHandler
                    .obtainMessage(MSG_POST_RESULT_MAJOR_JOIN_FAIL, errorMessage, 0);
            mainThreadHandler.sendMessage(message);
        }
    }

    /**
     * ex_no is omitted for -1, and answers is serialized by UploadAnswerJSONBuilder only when the
     * list is not null. The completion what is the literal 85511, which the handler must match.
     */
    private void uploadExamAnswer(final int exNo,
                                  final List<UploadAnswer> uploadAnswerList) {
        new Thread() {
            public void run() {
                Message message = null;
                currentExNo = exNo;
                StringBuffer parameterList = new StringBuffer("");
                if (exNo != -1) {
                    parameterList.append("ex_no").append("=")
                            .append(exNo);
                }
                if (uploadAnswerList != null) {
                    parameterList.append("&").append("answers")
                            .append("=")
                            .append(new UploadAnswerJSONBuilder()
                                    .writeJSON(uploadAnswerList));
                }
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("POST",
                        "/api_exercise/exercise_answers",
                        parameterList.toString());

                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler
                        .obtainMessage(85511, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Optional parameters: rid is left out when 0, marker_time when -1, and marker_type unless it
     * is 0 or 1. The reply replaces filmInfoJSONObject.
     */
    public void updateFilmMark(final int rid, final int timeStampe,
                               final int markerType) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if (rid != 0) {
                    parameterList.append("rid").append("=").append(rid);
                }
                if (timeStampe != -1) {
                    parameterList.append("&").append("marker_time").append("=")
                            .append(timeStampe);
                }
                if (markerType == 1 || markerType == 0) {
                    parameterList.append("&").append("marker_type").append("=")
                            .append(markerType);
                }
                filmInfoJSONObject = iesHTTPClient.getAPIResultJSONObject(
                        "POST", "/api_movie/update_player_marker",
                        parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_UPD_FILM_MARK_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Takes the same parameters and omit rules as updateFilmMark but posts to the delete endpoint
     * and reports MSG_DEL_FILM_MARK_FINISH.
     */
    public void deleteFilmMark(final int rid, final int timeStampe,
                               final int markerType) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if (rid != 0) {
                    parameterList.append("rid").append("=").append(rid);
                }
                if (timeStampe != -1) {
                    parameterList.append("&").append("marker_time").append("=")
                            .append(timeStampe);
                }
                if (markerType == 1 || markerType == 0) {
                    parameterList.append("&").append("marker_type").append("=")
                            .append(markerType);
                }
                filmInfoJSONObject = iesHTTPClient.getAPIResultJSONObject(
                        "POST", "/api_movie/delete_player_marker",
                        parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                message = mainThreadHandler.obtainMessage(
                        MSG_DEL_FILM_MARK_FINISH, errorMessage, 0);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * multiWrongTag picks both the field name and the endpoint: TAG_TYPE_MAJOR uses major_tag, and
     * any other value uses know_tag. A newTagValue other than 0 or 1 leaves the tag field out. The
     * Message carries multiWrongTag in arg2 and a summary string in obj.
     */
    public void putWrongTestItemTag(final int exNo, final int qIndex,
                                    final int multiWrongTag, final int newTagValue) {
        new Thread() {
            public void run() {
                Message message = null;
                StringBuffer parameterList = new StringBuffer("");
                if (exNo != 0) {
                    parameterList.append("ex_no").append("=")
                            .append(exNo);
                }
                if (qIndex != -1) {
                    parameterList.append("&").append("item_index")
                            .append("=").append(qIndex);
                }
                if (newTagValue == 1 || newTagValue == 0) {
                    parameterList
                            .append("&")
                            .append(multiWrongTag == TAG_TYPE_MAJOR ? "major_tag"
                                    : "know_tag").append("=")
                            .append(newTagValue);
                }
                // The endpoint is held in a local variable of this worker thread.
                String tagURL = (multiWrongTag == TAG_TYPE_MAJOR ? "/api_exercise/major_tag"
                        : "/api_exercise/know_tag");
                resultJSONObject = iesHTTPClient.getAPIResultJSONObject("PUT",
                        tagURL, parameterList.toString());
                int errorMessage = iesHTTPClient.getMessageID();
                // TestItemInfo.getTagInfoString packs the request values into obj so the handler
                // can update the right item without keeping its own copy.
                String infoString = TestItemInfo.getTagInfoString(exNo, qIndex,
                        multiWrongTag, newTagValue);
                message = mainThreadHandler
                        .obtainMessage(MSG_PUT_TESTITEM_TAG_FINISH, errorMessage, multiWrongTag, infoString);
                mainThreadHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Returns null unless the reply says "success" and holds a data object; it does not change
     * messageID.
     */
    public NotifyMessageSetting parseNotifyMessageSetting() {

        if (resultJSONObject == null) {
            return null;
        } else {
            String result = resultJSONObject.optString("result");
            if (!result.equals("success"))
                return null;
            JSONObject notifyMessageSettingObject = resultJSONObject
                    .optJSONObject("data");
            if (notifyMessageSettingObject == null)
                return null;
            String notifyType = notifyMessageSettingObject
                    .optString("notify_type");
            // The AMQP URI and routing prefix are read only when notify_type is "amqp"; for any
            // other type both stay null in the result.
            String amqOptions = null;
            if ("amqp".equals(notifyType)) {
                amqOptions = notifyMessageSettingObject
                        .optString("amqp_url");
            }
            String amqRoutingPrefix = null;
            if ("amqp".equals(notifyType)) {
                amqRoutingPrefix = notifyMessageSettingObject
                        .optString("amqp_routing");
            }
            NotifyMessageSetting notifyMessageSetting = new NotifyMessageSetting();
            notifyMessageSetting.setMessageSourceType(notifyType);
            notifyMessageSetting.setAmqpServerUri(amqOptions);
            notifyMessageSetting.setAmqpRoutingPrefix(amqRoutingPrefix);
            return notifyMessageSetting;
        }
    }

    /**
     * Maps the whole reply with Gson without checking its result field, so any non-null reply
     * counts as success. A Gson parse exception is not caught here and reaches the caller.
     */
    public VersionStatus parseVersionStatus() {
        messageID = IES_GET_DATA_FAIL;
        if (resultJSONObject != null) {

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Boolean.class,
                    new JsonBooleanTFDeserializer());
            gsonBuilder.serializeNulls();
            Gson gson = gsonBuilder.create();
            VersionStatus versionStatus = gson.fromJson(
                    resultJSONObject.toString(), VersionStatus.class);
            messageID = IES_GET_DATA_SUCCESS;
            return versionStatus;
        } else {
            return null;
        }
    }

    /**
     * Same scheme as parseVersionStatus, mapping the reply onto Version.
     */
    public Version parseVersion() {
        messageID = IES_GET_DATA_FAIL;
        if (resultJSONObject != null) {

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Boolean.class,
                    new JsonBooleanTFDeserializer());
            gsonBuilder.serializeNulls();
            Gson gson = gsonBuilder.create();
            Version version = gson.fromJson(resultJSONObject.toString(),
                    Version.class);
            messageID = IES_GET_DATA_SUCCESS;
            return version;
        } else {
            return null;
        }
    }

    /**
     * Clears the shared userInfo first, so on failure the cleared object is returned and
     * getMessageID tells the two apart. Fields are copied only when the reply's login_id equals
     * currentUserAuthInfo's. The member id comes from the auth info, not the reply.
     */
    public UserInfo parseUserInfo() {
        String memeber_rlt = "";
        userInfo.clear();
        messageID = IES_GET_DATA_FAIL;
        if (resultJSONObject == null) {

        } else {
            memeber_rlt = resultJSONObject.optString("result");
            if (memeber_rlt.equals("success")) {

                dataJSONObject = resultJSONObject
                        .optJSONObject("data");
                if (dataJSONObject == null) {

                } else {

                    String userLoginID = dataJSONObject
                            .optString("login_id");

                    // Needs currentUserAuthInfo to be set; a login id mismatch leaves userInfo
                    // empty and messageID at IES_GET_DATA_FAIL.
                    if ((userLoginID.equals(currentUserAuthInfo.getLoginID()))) {
                        userInfo.setMemberID(currentUserAuthInfo.getMemberID());
                        userInfo.setRealName(dataJSONObject
                                .optString("real_name"));
                        userInfo.setEmail(dataJSONObject
                                .optString("email"));
                        userInfo.setParentName(dataJSONObject
                                .optString("parent_name"));
                        userInfo.setParentEmail(dataJSONObject
                                .optString("parent_email"));
                        userInfo.setPhotoURL(dataJSONObject
                                .optString("photo_url"));

                        messageID = IES_GET_DATA_SUCCESS;
                    }

                }
            }
        }

        return userInfo;
    }

    /**
     * Unlike parseUserInfo, this trusts the reply alone: login_id and member_id are both taken
     * from data, and no comparison with currentUserAuthInfo is made.
     */
    public UserInfo parseUserInfoForTeamModelIdLogin() {
        String memeber_rlt = "";
        userInfo.clear();
        messageID = IES_GET_DATA_FAIL;
        if (resultJSONObject == null) {

        } else {
            memeber_rlt = resultJSONObject.optString("result");
            if (memeber_rlt.equals("success")) {

                dataJSONObject = resultJSONObject
                        .optJSONObject("data");
                if (dataJSONObject == null) {

                } else {
                    userInfo.setLoginID(dataJSONObject
                            .optString("login_id"));
                    userInfo.setMemberID(dataJSONObject
                            .optInt("member_id"));
                    userInfo.setRealName(dataJSONObject
                            .optString("real_name"));
                    userInfo.setEmail(dataJSONObject
                            .optString("email"));
                    userInfo.setParentName(dataJSONObject
                            .optString("parent_name"));
                    userInfo.setParentEmail(dataJSONObject
                            .optString("parent_email"));
                    userInfo.setPhotoURL(dataJSONObject
                            .optString("photo_url"));

                    messageID = IES_GET_DATA_SUCCESS;

                }
            }
        }

        return userInfo;
    }

    /**
     * The adapters registered below cover Boolean, DateTime, null strings and empty numbers. Any
     * exception during mapping returns null with IES_GET_DATA_FAIL. Success sets
     * IES_RESULT_SUCCESS, not IES_GET_DATA_SUCCESS.
     */
    public Notifys parseNotifyList() {
        messageID = IES_GET_DATA_FAIL;
        if (resultJSONObject != null) {

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Boolean.class,
                    new JsonBooleanTFDeserializer());
            gsonBuilder.registerTypeAdapter(DateTime.class,
                    new JsonDateTimeDeserializer());
            gsonBuilder.registerTypeAdapterFactory(
                    new NullStringToEmptyAdapterFactory<Notify>());
            gsonBuilder.registerTypeAdapterFactory(
                    new EmptyToNumberAdapterFactory<Notify>());

            gsonBuilder.serializeNulls();
            Gson gson = gsonBuilder.create();
            Notifys notifys;
            try {
                notifys = gson.fromJson(resultJSONObject.toString(),
                        Notifys.class);
            } catch (Exception e) {
                messageID = IES_GET_DATA_FAIL;
                return null;
            }
            messageID = IES_RESULT_SUCCESS;
            return notifys;
        } else {
            return null;
        }

    }

    /**
     * Rebuilds semesterList from the data array, skipping null entries. Success needs a data
     * array, which may be empty. Any entry whose is_current is "T" also becomes the current
     * semester, and if several are flagged the last one wins.
     */
    public List<Semester> parseSemesterList() {
        String memeber_rlt = "";
        semesterList.clear();
        messageID = IES_GET_DATA_FAIL;
        if (resultJSONObject == null) {

        } else {
            memeber_rlt = resultJSONObject.optString("result");
            if (memeber_rlt.equals("success")) {

                dataJSONArray = resultJSONObject
                        .optJSONArray("data");
                if (dataJSONArray == null) {

                } else {
                    dataJSONArrayLength = dataJSONArray.length();
                    for (int index = 0; index < dataJSONArrayLength; index++) {
                        dataJSONObject = dataJSONArray.optJSONObject(index);
                        if (dataJSONObject == null) {

                        } else {
                            currentSemester = new Semester();
                            currentSemester.setAcademicYear(dataJSONObject
                                    .optInt("academic_year"));
                            currentSemester.setSorder(dataJSONObject
                                    .optInt("sorder"));
                            currentSemester.setIsCurrent(dataJSONObject
                                    .optString("is_current"));
                            if (currentSemester.getIsCurrent().equals(
                                    "T")) {

                                currentAcademicYear = currentSemester
                                        .getAcademicYear();

                                currentSemesterOrder = currentSemester
                                        .getSorder();
                            }

                            semesterList.add(currentSemester);

                        }

                    }
                    messageID = IES_GET_DATA_SUCCESS;
                }
            }
        }

        return semesterList;
    }

    /**
     * Stamps the given year and order on every course instead of reading them from the reply, so
     * they must match the values the request was sent with.
     */
    public List<Course> parseCourseList(int academicYear, int sorder) {
        String memeber_rlt = "";
        courseList.clear();
        messageID = IES_GET_DATA_FAIL;
        if (resultJSONObject == null) {

        } else {
            memeber_rlt = resultJSONObject.optString("result");
            if (memeber_rlt.equals("success")) {

                dataJSONArray = resultJSONObject
                        .optJSONArray("data");
                if (dataJSONArray == null) {

                } else {
                    dataJSONArrayLength = dataJSONArray.length();
                    for (int index = 0; index < dataJSONArrayLength; index++) {
                        dataJSONObject = dataJSONArray.optJSONObject(index);
                        if (dataJSONObject == null) {

                        } else {
                            currentCourse = new Course();
                            currentCourse.setAcademicYear(academicYear);
                            currentCourse.setSorder(sorder);
                            currentCourse.setCourseNo(dataJSONObject
                                    .optInt("course_no"));
                            currentCourse.setCourseName(dataJSONObject
                                    .optString("course_name"));
                            currentCourse.setStudentCount(dataJSONObject
                                    .optInt("student_count"));
                            currentCourse.setHasFlipClass(dataJSONObject
                                    .optString("has_flipclass"));
                            currentCourse.setMajorCode(dataJSONObject
                                    .optString("major_code"));
                            courseList.add(currentCourse);

                        }

                    }
                    messageID = IES_GET_DATA_SUCCESS;
                }
            }
        }

        return courseList;
    }

    /**
     * Takes academic_year and sorder from each entry, which suits the list-based course loads that
     * span semesters.
     */
    public List<Course> parseCourseList() {
        String memeber_rlt = "";
        courseList.clear();
        messageID = IES_GET_DATA_FAIL;
        if (resultJSONObject == null) {

        } else {
            memeber_rlt = resultJSONObject.optString("result");
            if (memeber_rlt.equals("success")) {

                dataJSONArray = resultJSONObject
                        .optJSONArray("data");
                if (dataJSONArray == null) {

                } else {
                    dataJSONArrayLength = dataJSONArray.length();
                    for (int index = 0; index < dataJSONArrayLength; index++) {
                        dataJSONObject = dataJSONArray.optJSONObject(index);
                        if (dataJSONObject == null) {

                        } else {
                            currentCourse = new Course();
                            currentCourse.setAcademicYear(dataJSONObject
                                    .optInt("academic_year"));
                            currentCourse.setSorder(dataJSONObject
                                    .optInt("sorder"));
                            currentCourse.setCourseNo(dataJSONObject
                                    .optInt("course_no"));
                            currentCourse.setCourseName(dataJSONObject
                                    .optString("course_name"));
                            currentCourse.setStudentCount(dataJSONObject
                                    .optInt("student_count"));
                            currentCourse.setHasFlipClass(dataJSONObject
                                    .optString("has_flipclass"));
                            currentCourse.setMajorCode(dataJSONObject
                                    .optString("major_code"));
                            courseList.add(currentCourse);

                        }

                    }
                    messageID = IES_GET_DATA_SUCCESS;
                }
            }
        }

        return courseList;
    }

    /**
     * The returned list is dropped; only courseList and messageID change.
     */
    public void parseCurrentCourseList() {
        parseCourseList(currentAcademicYear, currentSemesterOrder);
    }

    /**
     * create_dt is a nested object with date, timezone and timezone_type; when it is missing,
     * those three setters are not called.
     */
    public List<CourseResource> parseCourseResourceList() {
        String memeber_rlt = "";
        courseResourceList.clear();
        messageID = IES_GET_DATA_FAIL;
        if (resultJSONObject == null) {

        } else {
            memeber_rlt = resultJSONObject.optString("result");
            if (memeber_rlt.equals("success")) {

                dataJSONArray = resultJSONObject
                        .optJSONArray("data");
                if (dataJSONArray == null) {

                } else {
                    dataJSONArrayLength = dataJSONArray.length();
                    for (int index = 0; index < dataJSONArrayLength; index++) {
                        dataJSONObject = dataJSONArray.optJSONObject(index);
                        if (dataJSONObject == null) {

                        } else {
                            currentCourseResource = new CourseResource();
                            currentCourseResource.setCourseNo(dataJSONObject
                                    .optInt("course_no"));
                            currentCourseResource.setRid(dataJSONObject
                                    .optInt("rid"));
                            currentCourseResource.setRname(dataJSONObject
                                    .optString("rname"));
                            dateJSONObject = dataJSONObject
                                    .optJSONObject("create_dt");
                            if (dateJSONObject != null) {
                                currentCourseResource
                                        .setCreateDTDate(dateJSONObject
                                                .optString("date"));
                                currentCourseResource
                                        .setCreateDTTimeZone(dateJSONObject
                                                .optString("timezone"));
                                currentCourseResource
                                        .setCreateDTTimeZoneType(dateJSONObject
                                                .optInt("timezone_type"));
                            }
                            currentCourseResource.setOwnerName(dataJSONObject
                                    .optString("owner_name"));
                            currentCourseResource.setCategory(dataJSONObject
                                    .optString("category"));
                            currentCourseResource.setDesc(dataJSONObject
                                    .optString("desc"));
                            currentCourseResource.setViewCount(dataJSONObject
                                    .optInt("view_count"));
                            currentCourseResource.setThumbnail(dataJSONObject
                                    .optString("thumbnail"));
                            courseResourceList.add(currentCourseResource);

                        }

                    }

                    messageID = IES_GET_DATA_SUCCESS;
                }
            }
        }

        return courseResourceList;
    }

    /**
     * Maps the reply onto NoteResult and returns its data list, which is Gson's list and not
     * noteList; noteList is only cleared. The result field is not checked, and any mapping
     * exception returns null with IES_GET_DATA_FAIL.
     */
    public List<Note> parseNoteList() {
        noteList.clear();
        messageID = IES_GET_DATA_FAIL;
        if (resultJSONObject != null) {

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Boolean.class,
                    new JsonBooleanTFDeserializer());
            gsonBuilder.registerTypeAdapter(DateTime.class,
                    new JsonDateTimeDeserializer());
            gsonBuilder.registerTypeAdapterFactory(
                    new NullStringToEmptyAdapterFactory<Note>());
            gsonBuilder.serializeNulls();
            Gson gson = gsonBuilder.create();

            NoteResult noteResult;
            try {
                noteResult = gson.fromJson(resultJSONObject.toString(),
                        NoteResult.class);
            } catch (Exception e) {
                messageID = IES_GET_DATA_FAIL;
                return null;
            }
            messageID = IES_RESULT_SUCCESS;
            return noteResult.getData();
        } else {
            return null;
        }

    }

    /**
     * Builds one Exercise per non-null entry. The end date comes from the nested end_dt object,
     * and the attachments from attach_list through parseExerciseAttachList, keyed by the exercise
     * number just parsed.
     */
    public List<Exercise> parseExerciseList() {
        String memeber_rlt = "";
        exerciseList.clear();
        messageID = IES_GET_DATA_FAIL;
        if (resultJSONObject == null) {

        } else {
            memeber_rlt = resultJSONObject.optString("result");

            if (memeber_rlt.equals("success")) {
                dataJSONArray = resultJSONObject
                        .optJSONArray("data");

                if (dataJSONArray == null) {

                } else {
                    dataJSONArrayLength = dataJSONArray.length();

                    for (int index = 0; index < dataJSONArrayLength; index++) {
                        dataJSONObject = dataJSONArray.optJSONObject(index);
                        if (dataJSONObject == null) {

                        } else {
                            currentExercise = new Exercise();
                            currentExercise.setCourseNo(dataJSONObject
                                    .optInt("course_no"));
                            currentExercise.setCourseName(dataJSONObject
                                    .optString("course_name"));
                            currentExercise.setExNo(dataJSONObject
                                    .optInt("exno"));
                            currentExercise.setExName(dataJSONObject
                                    .optString("exname"));
                            currentExercise.setExType(dataJSONObject
                                    .optString("extype"));
                            currentExercise.setExCanTemp(dataJSONObject
                                    .optString("ex_can_temp"));
                            currentExercise.setQuesCount(dataJSONObject
                                    .optInt("ques_count"));
                            currentExercise.setCourseMemberCount(dataJSONObject
                                    .optInt("course_member_count"));
                            currentExercise
                                    .setCompleteMemberCount(dataJSONObject
                                            .optInt("complete_member_count"));
                            currentExercise.setStatus(dataJSONObject
                                    .optString("status"));
                            dateJSONObject = dataJSONObject
                                    .optJSONObject("end_dt");
                            if (dateJSONObject != null) {
                                currentExercise.setEndDTDate(dateJSONObject
                                        .optString("date"));
                                currentExercise
                                        .setEndDTTimeZoneType(dateJSONObject
                                                .optInt("timezone_type"));
                                currentExercise.setEndDTTimeZone(dateJSONObject
                                        .optString("timezone"));
                            }
                            // The helper returns a fresh list per exercise, so each Exercise keeps
                            // its own attachments even though the helper also stores that list in
                            // a field.
                            currentExercise
                                    .setExerciseAttachList(parseExerciseAttachList(
                                            currentExercise.getExNo(),
                                            dataJSONObject
                                                    .optJSONArray("attach_list")));

                            exerciseList.add(currentExercise);

                        }

                    }

                    messageID = IES_GET_DATA_SUCCESS;
                }
            }
        }

        return exerciseList;
    }

    /**
     * The reply has no course number, so each Cloudas takes it from the caller's map keyed by
     * exno; an exno missing from the map gets null from HashMap.get.
     */
    public List<Cloudas> parseCloudasList(
            final HashMap<Integer, Integer> exnoCourseNoHashMap) {
        String memeber_rlt = "";
        cloudasList.clear();
        messageID = IES_GET_DATA_FAIL;
        if (resultJSONObject == null) {

        } else {
            memeber_rlt = resultJSONObject.optString("result");
            if (memeber_rlt.equals("success")) {

                dataJSONArray = resultJSONObject
                        .optJSONArray("data");
                if (dataJSONArray == null) {

                } else {
                    dataJSONArrayLength = dataJSONArray.length();
                    for (int index = 0; index < dataJSONArrayLength; index++) {
                        dataJSONObject = dataJSONArray.optJSONObject(index);
                        if (dataJSONObject == null) {

                        } else {
                            currentCloudas = new Cloudas();
                            currentCloudas.setExNo(dataJSONObject
                                    .optInt("exno"));
                            currentCloudas.setExType(dataJSONObject
                                    .optString("extype"));
                            currentCloudas.setExName(dataJSONObject
                                    .optString("exname"));
                            dateJSONObject = dataJSONObject
                                    .optJSONObject("create_dt");
                            if (dateJSONObject != null) {
                                currentCloudas.setCreateDTDate(dateJSONObject
                                        .optString("date"));
                                currentCloudas
                                        .setCreateDTTimeZoneType(dateJSONObject
                                                .optInt("timezone_type"));
                                currentCloudas.setCreateDTTimeZone(dateJSONObject
                                        .optString("timezone"));
                            }
                            currentCloudas.setCourseNo(exnoCourseNoHashMap
                                    .get(currentCloudas.getExNo()));
                            cloudasList.add(currentCloudas);
                        }

                    }

                    messageID = IES_GET_DATA_SUCCESS;
                }
            }
        }

        return cloudasList;
    }

    /**
     * Maps the reply onto ScoresResult and returns its data list; scoreList is cleared but not
     * filled. Exceptions give null with IES_GET_DATA_FAIL, and success sets IES_RESULT_SUCCESS.
     */
    public List<Score> parseScoreList() {
        scoreList.clear();
        messageID = IES_GET_DATA_FAIL;
        if (resultJSONObject != null) {

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Boolean.class,
                    new JsonBooleanTFDeserializer());
            gsonBuilder.registerTypeAdapter(DateTime.class,
                    new JsonDateTimeDeserializer());
            gsonBuilder.registerTypeAdapterFactory(
                    new NullStringToEmptyAdapterFactory<Score>());
            gsonBuilder.serializeNulls();
            Gson gson = gsonBuilder.create();

            ScoresResult scoreResult;
            try {
                scoreResult = gson.fromJson(resultJSONObject.toString(),
                        ScoresResult.class);
            } catch (Exception e) {
                messageID = IES_GET_DATA_FAIL;
                return null;
            }

            messageID = IES_RESULT_SUCCESS;
            return scoreResult.getData();

        } else {
            return null;
        }
    }

    /**
     * Same Gson mapping as parseScoreList, used for the single-score reply; the result comes back
     * as a list.
     */
    public List<Score> parseSingleScore() {

        scoreList.clear();
        messageID = IES_GET_DATA_FAIL;
        if (resultJSONObject != null) {

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Boolean.class,
                    new JsonBooleanTFDeserializer());
            gsonBuilder.registerTypeAdapter(DateTime.class,
                    new JsonDateTimeDeserializer());
            gsonBuilder.registerTypeAdapterFactory(
                    new NullStringToEmptyAdapterFactory<Score>());
            gsonBuilder.serializeNulls();

            Gson gson = gsonBuilder.create();
            ScoresResult scoreResult;
            try {
                scoreResult = gson.fromJson(resultJSONObject.toString(),
                        ScoresResult.class);

            } catch (Exception e) {
                messageID = IES_GET_DATA_FAIL;
                return null;
            }

            messageID = IES_RESULT_SUCCESS;
            return scoreResult.getData();
        } else {
            return null;
        }
    }

    /**
     * Builds a new TestItemInfo per non-null entry. Numeric score and rate fields default to 0
     * when missing. Options and remedies are parsed per item with that item's exno and item_index.
     */
    public List<TestItemInfo> parseTestItemInfoList() {
        String memeber_rlt = "";
        testItemInfoList.clear();
        messageID = IES_GET_DATA_FAIL;
        if (resultJSONObject == null) {

        } else {
            memeber_rlt = resultJSONObject.optString("result");
            if (memeber_rlt.equals("success")) {

                dataJSONArray = resultJSONObject
                        .optJSONArray("data");
                if (dataJSONArray == null) {

                } else {
                    dataJSONArrayLength = dataJSONArray.length();
                    for (int index = 0; index < dataJSONArrayLength; index++) {
                        dataJSONObject = dataJSONArray.optJSONObject(index);
                        if (dataJSONObject == null) {

                        } else {
                            TestItemInfo testItemInfo = new TestItemInfo();
                            testItemInfo.setExNo(dataJSONObject
                                    .optInt("exno"));
                            testItemInfo.setItemIndex(dataJSONObject
                                    .optInt("item_index"));
                            testItemInfo.setCourseNo(dataJSONObject
                                    .optInt("course_no"));
                            testItemInfo.setExInScore(dataJSONObject
                                    .optString("ex_in_score"));
                            testItemInfo.setQType(dataJSONObject
                                    .optString("qtype"));
                            testItemInfo.setQScore(dataJSONObject.optDouble(
                                    "qscore", 0));
                            testItemInfo
                                    .setqSubjectDisplay(dataJSONObject
                                            .optString("qsubject_display"));
                            testItemInfo.setQSubject(dataJSONObject
                                    .optString("qsubject"));
                            testItemInfo.setQhint(dataJSONObject
                                    .optString("qhint"));
                            testItemInfo.setAnswer(dataJSONObject
                                    .optString("answer"));
                            testItemInfo.setAttachExist(dataJSONObject
                                    .optString("attach_exist"));
                            testItemInfo.setAttachType(dataJSONObject
                                    .optString("attach_type"));
                            testItemInfo.setAttachURL(dataJSONObject
                                    .optString("attach_url"));
                            testItemInfo.setAttachFilename(dataJSONObject
                                    .optString("attach_filename"));

                            testItemInfo.setAnsCount(dataJSONObject
                                    .optInt("ans_count"));
                            testItemInfo.setTrueCount(dataJSONObject
                                    .optInt("true_count"));
                            testItemInfo.setTrueRate(dataJSONObject.optDouble(
                                    "true_rate", 0));
                            testItemInfo.setDifficult(dataJSONObject.optDouble(
                                    "difficult", 0));
                            testItemInfo.setMyAnswer(dataJSONObject
                                    .optString("my_answer"));
                            testItemInfo.setMyIsCorrect(dataJSONObject
                                    .optString("my_is_correct"));
                            testItemInfo.setMyPoint(dataJSONObject.optDouble(
                                    "my_point", 0));
                            testItemInfo.setOmrURL(dataJSONObject
                                    .optString("omr_url"));
                            testItemInfo.setMajorTag(dataJSONObject
                                    .optInt("major_tag"));
                            testItemInfo.setKnowTag(dataJSONObject
                                    .optInt("know_tag"));
                            testItemInfo.setExplain1(dataJSONObject
                                    .optString("explain1"));
                            testItemInfo.setHasRemedy(dataJSONObject
                                    .optString("has_remedy"));
                            testItemInfo.setHasAnswer(dataJSONObject
                                    .optString("has_answer"));

                            testItemInfo
                                    .setOptionList(parseQoptionList(
                                            testItemInfo.getExNo(),
                                            testItemInfo.getItemIndex(),
                                            dataJSONObject
                                                    .optJSONArray("qoption")));
                            testItemInfo
                                    .setRemedyList(parseRemedyList(
                                            testItemInfo.getExNo(),
                                            testItemInfo.getItemIndex(),
                                            dataJSONObject
                                                    .optJSONArray("remedy_list")));
                            testItemInfoList.add(testItemInfo);

                        }

                    }

                    messageID = IES_GET_DATA_SUCCESS;
                }
            }
        }

        return testItemInfoList;
    }

    /**
     * Ids are array positions, so null entries still use up an index. With entries at positions 0,
     * 1 and 2 where position 1 is null, the two attachments get ids 0 and 2.
     */
    private List<ExerciseAttach> parseExerciseAttachList(final int exNo,
                                                         final JSONArray exerciseAttachArray) {

        exerciseAttachList = new ArrayList<ExerciseAttach>();
        if (exerciseAttachArray == null) {

        } else {
            int exerciseAttachArrayLength = exerciseAttachArray.length();
            for (int index = 0; index < exerciseAttachArrayLength; index++) {
                JSONObject exerciseAttachJSONObject = exerciseAttachArray
                        .optJSONObject(index);
                if (exerciseAttachJSONObject == null) {

                } else {
                    currentExerciseAttach = new ExerciseAttach();
                    currentExerciseAttach.setExNo(exNo);
                    currentExerciseAttach.setId(index);
                    currentExerciseAttach.setTitle(exerciseAttachJSONObject
                            .optString("title"));
                    currentExerciseAttach.setFileType(exerciseAttachJSONObject
                            .optString("file_type"));
                    currentExerciseAttach
                            .setExternalURL(exerciseAttachJSONObject
                                    .optString("external_url"));
                    currentExerciseAttach.setFilmRId(exerciseAttachJSONObject
                            .optInt("movie_rid"));
                    exerciseAttachList.add(currentExerciseAttach);
                }

            }

        }
        return exerciseAttachList;
    }

    /**
     * Builds currentScore from the dataJSONObject field, so that field must already point at one
     * score entry. Nested dates become DateTime objects, and the score groups and film list are
     * parsed with the score's exno.
     */
    private void getScoreFromJSONObject() {

        currentScore = new Score();
        currentScore.setCourseNo(dataJSONObject.optInt("course_no"));
        currentScore.setExNo(dataJSONObject.optInt("exno"));
        currentScore.setCourseName(dataJSONObject
                .optString("course_name"));
        currentScore.setExName(dataJSONObject.optString("exname"));
        currentScore.setExType(dataJSONObject.optString("extype"));
        currentScore
                .setQuesCount(dataJSONObject.optInt("ques_count"));
        currentScore.setStuCount(dataJSONObject.optInt("stu_count"));
        currentScore.setTotalScore(dataJSONObject.optDouble(
                "total_score", 0));
        currentScore.setAvgScore(dataJSONObject.optDouble("avg_score",
                0));
        currentScore.setTrueCount(dataJSONObject.optDouble(
                "true_count", 0));
        currentScore.setTrueRate(dataJSONObject.optDouble("true_rate",
                0));
        dateJSONObject = dataJSONObject.optJSONObject("create_dt");
        if (dateJSONObject != null) {
            DateTime dateTime = new DateTime();
            dateTime.setDate(dateJSONObject.optString("date"));
            dateTime.setTimeZone(dateJSONObject.optString("timezone"));
            dateTime.setTimeZoneType(dateJSONObject
                    .optInt("timezone_type"));
            currentScore.setCreatedDT(dateTime);
        }

        currentScore.setMyHasComplete(dataJSONObject
                .optString("my_has_complete"));
        dateJSONObject = dataJSONObject.optJSONObject("complete_dt");
        if (dateJSONObject != null) {
            DateTime dateTime = new DateTime();
            dateTime.setDate(dateJSONObject.optString("date"));
            dateTime.setTimeZone(dateJSONObject.optString("timezone"));
            dateTime.setTimeZoneType(dateJSONObject
                    .optInt("timezone_type"));
            currentScore.setCompleteDT(dateTime);
        }

        currentScore.setMyAnsCount(dataJSONObject
                .optInt("my_ans_count"));
        currentScore.setMyTrueCount(dataJSONObject
                .optInt("my_true_count"));
        currentScore.setMyTrueRate(dataJSONObject.optDouble(
                "my_true_rate", 0));
        currentScore.setMyScore(dataJSONObject
                .optDouble("my_score", 0));
        currentScore.setMyHasCloudas(dataJSONObject
                .optString("my_has_cloudas"));
        currentScore.setExHasNote(dataJSONObject
                .optString("ex_has_note"));
        currentScore.setMyHasOMR(dataJSONObject
                .optString("my_has_omr"));
        currentScore.setExNoteName(dataJSONObject
                .optString("ex_note_name"));
        currentScore.setMyOMRName(dataJSONObject
                .optString("my_omr_name"));
        currentScore.setExNoteType(dataJSONObject
                .optString("ex_note_type"));
        currentScore.setMyOmrType(dataJSONObject
                .optString("my_omr_type"));

        currentScore.setScoreGroupList(parseScoreGroupList(
                currentScore.getExNo(),
                dataJSONObject.optJSONArray("score_group")));
        currentScore.setScoreFilmList(parseScoreFilmList(
                currentScore.getExNo(),
                dataJSONObject.optJSONArray("movie_list")));

    }

    /**
     * Unlike the attachment ids, scoreGroupID counts only non-null entries, so ids stay
     * consecutive from 0: entries [a, null, b] give ids 0 and 1.
     */
    private List<ScoreGroup> parseScoreGroupList(final int exNo,
                                                 final JSONArray scoreGroupArray) {
        scoreGroupList = new ArrayList<ScoreGroup>();
        if (scoreGroupArray == null) {

        } else {
            int scoreGroupArrayLength = scoreGroupArray.length();
            int scoreGroupID = 0;
            for (int index = 0; index < scoreGroupArrayLength; index++) {
                JSONObject scoreGroupJSONObject = scoreGroupArray
                        .optJSONObject(index);
                if (scoreGroupJSONObject == null) {

                } else {
                    currentScoreGroup = new ScoreGroup();
                    currentScoreGroup.setExNo(exNo);
                    currentScoreGroup.setScoreGroupID(scoreGroupID);
                    currentScoreGroup.setScore(scoreGroupJSONObject
                            .optDouble("score", 0));
                    currentScoreGroup.setMemberCount(scoreGroupJSONObject
                            .optInt("member_count"));
                    scoreGroupList.add(currentScoreGroup);
                    scoreGroupID++;
                }
            }

        }
        return scoreGroupList;
    }

    /**
     * Each film entry keeps only rid and rname, tagged with the owning exercise number.
     */
    private List<ExerciseResource> parseScoreFilmList(final int exNo,
                                                      final JSONArray scoreFilmArray) {
        scoreFilmList = new ArrayList<ExerciseResource>();
        if (scoreFilmArray == null) {

        } else {
            int scoreFilmArrayLength = scoreFilmArray.length();
            for (int index = 0; index < scoreFilmArrayLength; index++) {
                JSONObject filmJSONObject = scoreFilmArray.optJSONObject(index);
                if (filmJSONObject == null) {

                } else {
                    currentScoreFilmItem = new ExerciseResource();
                    currentScoreFilmItem.setExNo(exNo);
                    currentScoreFilmItem.setRid(filmJSONObject
                            .optInt("rid"));
                    currentScoreFilmItem.setRname(filmJSONObject
                            .optString("rname"));
                    scoreFilmList.add(currentScoreFilmItem);
                }
            }

        }
        return scoreFilmList;

    }

    /**
     * Option ids start at 1 and count only non-null entries, so [a, null, b] gives ids 1 and 2.
     * Each description passes through StringUtils.trimWindowNewlineChar.
     */
    private List<Qoption> parseQoptionList(final int exNo, final int itemIndex,
                                           final JSONArray optionArray) {
        optionList = new ArrayList<Qoption>();
        if (optionArray == null) {

        } else {
            int optionArrayLength = optionArray.length();
            int optionID = 1;
            for (int index = 0; index < optionArrayLength; index++) {
                JSONObject optionJSONObject = optionArray
                        .optJSONObject(index);
                if (optionJSONObject == null) {

                } else {
                    currentQoption = new Qoption();
                    currentQoption.setExNo(exNo);
                    currentQoption.setItemIndex(itemIndex);
                    currentQoption.setqOptionID(optionID);
                    currentQoption.setDesc(StringUtils
                            .trimWindowNewlineChar(optionJSONObject
                                    .optString("desc")));
                    currentQoption.setIsCorrect(optionJSONObject
                            .optString("is_correct"));
                    optionList.add(currentQoption);
                    optionID++;
                }

            }

        }
        return optionList;
    }

    /**
     * Remedy ids come from the reply, unlike option ids; exNo and itemIndex tie each remedy to its
     * test item.
     */
    private List<Remedy> parseRemedyList(final int exNo, final int itemIndex,
                                         final JSONArray remedyArray) {
        remedyList = new ArrayList<Remedy>();
        if (remedyArray == null) {

        } else {
            int remedyArrayLength = remedyArray.length();
            for (int index = 0; index < remedyArrayLength; index++) {
                JSONObject remedyObject = remedyArray.optJSONObject(index);
                if (remedyObject == null) {

                } else {
                    currentRemedy = new Remedy();
                    currentRemedy.setExNo(exNo);
                    currentRemedy.setItemIndex(itemIndex);
                    currentRemedy.setId(remedyObject.optInt("id"));
                    currentRemedy.setTitle(remedyObject
                            .optString("title"));
                    currentRemedy.setRemedyType(remedyObject
                            .optString("remedy_type"));
                    currentRemedy.setRemedyURL(remedyObject
                            .optString("remedy_url"));
                    remedyList.add(currentRemedy);
                }
            }

        }
        return remedyList;

    }

    /**
     * Returns a new list on every call, never null; empty means no usable data. messageID is not
     * changed. Each entry goes through parseHomework, which sees a bare object and skips the
     * envelope check.
     */
    public List<Homework> parseHomeworkList() {
        String memeber_rlt = "";
        List<Homework> homeworkList = new ArrayList<Homework>();
        if (resultJSONObject == null) {
            return homeworkList;
        } else {
            memeber_rlt = resultJSONObject.optString("result");
            if (!memeber_rlt.equals("success"))
                return homeworkList;
            JSONArray dataJSONArray = resultJSONObject
                    .optJSONArray("data");
            if (dataJSONArray == null) {
                return homeworkList;
            } else {
                int dataJSONArrayLength = dataJSONArray.length();
                for (int index = 0; index < dataJSONArrayLength; index++) {
                    dataJSONObject = dataJSONArray.optJSONObject(index);
                    if (dataJSONObject != null) {
                        homeworkList.add(parseHomework(dataJSONObject));
                    }
                }
            }

        }
        return homeworkList;
    }

    /**
     * Accepts either a full reply envelope, detected by a "result" key, or a bare homework object.
     * An envelope with a result other than "success", or without a data object, gives null.
     */
    public Homework parseHomework(final JSONObject homeworkJSONObject) {
        if (homeworkJSONObject == null)
            return null;
        String memeber_rlt = "";
        JSONObject dataJSONObject;
        JSONObject dateJSONObject;
        if (homeworkJSONObject.has("result")) {
            memeber_rlt = homeworkJSONObject.optString("result");
            if (!"success".equals(memeber_rlt))
                return null;
            if (!homeworkJSONObject.has("data"))
                return null;
            if (homeworkJSONObject.optJSONObject("data") == null)
                return null;
            else
                dataJSONObject = homeworkJSONObject
                        .optJSONObject("data");
        } else
            dataJSONObject = homeworkJSONObject;
        Homework homework = new Homework();
        homework.setHomeworkNo(dataJSONObject.optInt("homework_no"));
        homework.setCourseNo(dataJSONObject.optInt("course_no"));
        homework.setTitle(dataJSONObject.optString("title"));
        homework.setMode(dataJSONObject.optInt("mode"));
        homework.setDesc(dataJSONObject.optString("desc"));
        homework.setStatus(dataJSONObject.optString("status"));
        homework.setHasAttach(dataJSONObject.optString("has_attach"));
        homework.setCanViewOther(dataJSONObject
                .optString("can_view_other"));
        homework.setCanGradeOther(dataJSONObject
                .optString("can_grade_other"));
        homework.setMyHasComplete(dataJSONObject
                .optString("my_has_complete"));
        homework.setMyCompleteRank(dataJSONObject
                .optInt("my_complete_rank"));
        homework.setMyHasTeacherScore(dataJSONObject
                .optString("my_has_teacher_score"));
        homework.setMyTeacherScore(dataJSONObject
                .optInt("my_teacher_score"));
        homework.setMyTeacherDesc(dataJSONObject
                .optString("my_teacher_desc"));
        homework.setMyHasGrade(dataJSONObject
                .optString("my_has_grade"));
        homework.setMyGradeStar(dataJSONObject
                .optInt("my_grade_star"));
        homework.setOtherDisplayType(dataJSONObject
                .optString("other_display_type"));
        dateJSONObject = dataJSONObject.optJSONObject("start_dt");
        if (dateJSONObject != null) {
            homework.setStartDTDate(dateJSONObject
                    .optString("date"));
            homework.setStartDTTimeZone(dateJSONObject
                    .optString("timezone"));
            homework.setStartDTTimeZoneType(dateJSONObject
                    .optInt("timezone_type"));
        }
        dateJSONObject = dataJSONObject.optJSONObject("end_dt");
        if (dateJSONObject != null) {
            homework.setEndDTDate(dateJSONObject
                    .optString("date"));
            homework.setEndDTTimeZone(dateJSONObject
                    .optString("timezone"));
            homework.setEndDTTimeZoneType(dateJSONObject
                    .optInt("timezone_type"));
        }

        dateJSONObject = dataJSONObject
                .optJSONObject("my_complete_dt");
        if (dateJSONObject != null) {
            homework.setMyCompleteDTDate(dateJSONObject
                    .optString("date"));
            homework.setMyCompleteDTTimeZone(dateJSONObject
                    .optString("timezone"));
            homework.setMyCompleteDTTimeZoneType(dateJSONObject
                    .optInt("timezone_type"));
        }
        JSONArray attachJSONArray = dataJSONObject
                .optJSONArray("attach_list");
        // The attachment list is always set: it is filled only when has_attach is "T" and
        // attach_list is present, and stays empty otherwise.
        List<HomeworkAttach> attachList = new ArrayList<HomeworkAttach>();
        if ("T".equals(homework.getHasAttach())) {
            if (attachJSONArray == null) {

            } else {
                if (attachJSONArray.length() > 0) {
                    for (int i = 0; i < attachJSONArray.length(); i++) {
                        JSONObject attach = attachJSONArray.optJSONObject(i);
                        if (attach != null) {
                            HomeworkAttach homeworkAttach = new HomeworkAttach();
                            homeworkAttach.setTitle(attach
                                    .optString("title"));
                            homeworkAttach.setFileType(attach
                                    .optString("file_type"));
                            homeworkAttach.setCmsRid(attach
                                    .optInt("cms_rid"));
                            attachList.add(homeworkAttach);
                        }

                    }
                }
            }
        }
        homework.setAttachList(attachList);
        dateJSONObject = dataJSONObject.optJSONObject("start_dt");
        if (dateJSONObject != null) {
            homework.setStartDTDate(dateJSONObject
                    .optString("date"));
            homework.setStartDTTimeZone(dateJSONObject
                    .optString("timezone"));
            homework.setStartDTTimeZoneType(dateJSONObject
                    .optInt("timezone_type"));
        }
        return homework;
    }

    /**
     * Returns a new list, never null, and leaves messageID unchanged. The completion date is read
     * only when complete_dt is an object.
     */
    public List<HomeworkResult> parseHomeworkResultList() {
        String memeber_rlt = "";
        List<HomeworkResult> homeworkResultList = new ArrayList<HomeworkResult>();
        if (resultJSONObject == null) {
            return homeworkResultList;
        } else {
            memeber_rlt = resultJSONObject.optString("result");
            if (!memeber_rlt.equals("success"))
                return homeworkResultList;
            JSONArray dataJSONArray = resultJSONObject
                    .optJSONArray("data");
            if (dataJSONArray == null) {
                return homeworkResultList;
            } else {
                int dataJSONArrayLength = dataJSONArray.length();
                for (int index = 0; index < dataJSONArrayLength; index++) {
                    dataJSONObject = dataJSONArray.optJSONObject(index);
                    if (dataJSONObject != null) {
                        HomeworkResult homeworkResult = new HomeworkResult();

                        homeworkResult.setMemberID(dataJSONObject
                                .optInt("member_id"));
                        homeworkResult.setRealName(dataJSONObject
                                .optString("real_name"));
                        homeworkResult.setSeatNo(dataJSONObject
                                .optInt("seat_no"));
                        homeworkResult.setHasComplete(dataJSONObject
                                .optString("has_complete"));
                        homeworkResult.setUploadFilename(dataJSONObject
                                .optString("upload_filename"));
                        homeworkResult.setUrl(dataJSONObject
                                .optString("url"));
                        homeworkResult.setOnlineDesc(dataJSONObject
                                .optString("online_desc"));
                        homeworkResult.setMyCanGrade(dataJSONObject
                                .optString("my_can_grade"));
                        homeworkResult.setMyGradeOther(dataJSONObject
                                .optInt("my_grade_other"));
                        homeworkResult.setViewDisplayType(dataJSONObject
                                .optString("view_display_type"));
                        homeworkResult.setGradeDisplayType(dataJSONObject
                                .optString("grade_display_type"));

                        JSONObject dateJSONObject = dataJSONObject
                                .optJSONObject("complete_dt");
                        if (dateJSONObject != null) {
                            homeworkResult.setCompleteDTDate(dateJSONObject
                                    .optString("date"));
                            homeworkResult.setCompleteDTTimeZone(dateJSONObject
                                    .optString("timezone"));
                            homeworkResult.setCompleteDTTimeZoneType(dateJSONObject
                                    .optInt("timezone_type"));
                        }
                        homeworkResultList.add(homeworkResult);

                    }
                }
            }

        }

        return homeworkResultList;
    }

    /**
     * Returns true only for result "success", which also sets IES_RESULT_SUCCESS. The four known
     * failure strings each set their own code. An unknown string leaves messageID as the previous
     * call left it, and a null reply sets IES_RESULT_FAIL.
     */
    public boolean checkSubmitResult() {
        String resultStatusString = "";
        boolean statusCheckResult = false;
        if (resultJSONObject != null) {
            resultStatusString = resultJSONObject.optString("result");
            if (resultStatusString.equals("success")) {
                messageID = IES_RESULT_SUCCESS;
                statusCheckResult = true;
            } else {
                if (resultStatusString.equals("fail")) {

                    messageID = IES_RESULT_FAIL;
                }

                if (resultStatusString.equals("error_param")) {

                    messageID = IES_RESULT_ERROR_PARAM;
                }

                if (resultStatusString.equals("not_authorized")) {

                    messageID = IES_RESULT_NOT_AUTHORIZED;
                }

                if (resultStatusString.equals("not_valid_api")) {

                    messageID = IES_RESULT_NOT_VALID_API;
                }
            }
        } else {
            messageID = IES_RESULT_FAIL;
        }
        return statusCheckResult;
    }

    /**
     * Same shared instance that the user parse methods clear and refill.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public int getCurrentAcademicYear() {
        return currentAcademicYear;
    }

    public int getCurrentSemesterOrder() {
        return currentSemesterOrder;
    }

    public int getCurrentCourseNo() {
        return currentCourseNo;
    }

    /**
     * Reads from the cache only; testItemInfoDAO exists only after createCacheDBAndDAO.
     */
    public List<TestItemInfo> getTestItemInfoList(int exNo) {
        return testItemInfoDAO.getTestItemInfoList(exNo);
    }

    /**
     * A course of -1 widens the search to every cached course of the given semester, while any
     * other value searches that one course. An empty result is turned into null, so callers test
     * for null only.
     */
    public List<TestItemInfo> getTestItemInfoList(int academicYear,
                                                  int sorder, int courseNo, String keyword, boolean isMajor,
                                                  boolean isKnow) {
        List<Integer> courseNoList = new ArrayList<Integer>();
        if (courseNo == -1) {
            List<Course> courseList = courseDAO.getCourseList(academicYear,
                    sorder);
            for (Course c : courseList) {
                courseNoList.add(c.getCourseNo());
            }
        } else {
            courseNoList.add(courseNo);

        }
        List<TestItemInfo> testItemInfoList = testItemInfoDAO.getTestItemInfoList(courseNoList,
                keyword, isMajor, isKnow);
        if (testItemInfoList == null || testItemInfoList.size() == 0) {
            testItemInfoList = null;

        }
        return testItemInfoList;
    }

    /**
     * Filters the cached semester list in memory. Only "T"/"F" for completion and "O"/"C" for
     * status count as filters; other values mean no filter. ("T", "X") keeps completed homework of
     * any status.
     */
    public List<Homework> getHomeworkList(int academicYear, int sorder, int courseNo,
                                          String myHasComplete, String status) {
        List<Homework> homeworks = homeworkDAO.getHomeworkList(academicYear, sorder, courseNo);
        List<Homework> shows = new ArrayList<>();
        if (("T".equals(myHasComplete) || "F".equals(myHasComplete))
                && ("O".equals(status) || "C".equals(status))) {
            for (Homework h : homeworks) {
                if (myHasComplete.equals(h.getMyHasComplete()) && status.equals(h.getStatus())) {
                    shows.add(h);
                }
            }
        } else if ("T".equals(myHasComplete) || "F".equals(myHasComplete)) {
            for (Homework h : homeworks) {
                if (myHasComplete.equals(h.getMyHasComplete())) {
                    shows.add(h);
                }
            }
        } else if ("O".equals(status) || "C".equals(status)) {
            for (Homework h : homeworks) {
                if (status.equals(h.getStatus())) {
                    shows.add(h);
                }
            }
        } else {
            // With no filter the DAO's own list is returned, not a copy.
            shows = homeworks;
        }

        return shows;
    }

    public List<HomeworkResult> getHomeworkResultList(int homeworkNo) {
        List<HomeworkResult> homeworkResultList = homeworkResultDAO
                .getHomeworkResultList(homeworkNo);

        return homeworkResultList;
    }

    public Homework getHomework(int homeworkNo) {

        return homeworkDAO.getHomework(homeworkNo);
    }

    public JSONObject getFilmInfoJSONObject() {
        return filmInfoJSONObject;
    }

    /**
     * A null list is ignored; otherwise the semesters are handed to semesterDAO as one bulk load.
     */
    public void saveInitialBulkData(List<Semester> currentSemesterList) {
        if (currentSemesterList != null)
            semesterDAO.loadBulkData(currentSemesterList);

    }

    /**
     * userInfo is never null after the two-argument constructor, so this always writes the current
     * shared object.
     */
    public void saveUserInfo() {
        if (userInfo != null)
            userDAO.loadBulkData(userInfo, false);
    }

    /**
     * Reads the semester flagged current from the cache, takes its cached courses and returns
     * historyNotifyDAO's notifications for them. It returns null when the course list is null.
     */
    public List<Notify> getFutureWhenSemester() {
        Semester currSemester = semesterDAO.getIscurrentSemester();
        ArrayList<Course> courseList = courseDAO.getCourseList(
                currSemester.getAcademicYear(), currSemester.getSorder());
        List<Notify> f = null;
        if (courseList != null) {
            f = historyNotifyDAO.getNotifyList(courseList);
        }

        return f;
    }

    public void updateNotifyDataWithList(List<Notify> notifyList) {
        if (notifyList != null) {

            historyNotifyDAO.insertNotifyList(notifyList);
        }
    }

    /**
     * Ids of 0 or below return null without a query; otherwise the first row returned by the DAO
     * is cast to Announce.
     */
    public Announce getNotifyAnnounce(int announceID) {
        Announce announce = null;
        if (announceID > 0) {
            List<?> announces = announceDAO.getAnnounce(announceID);
            if (!announces.isEmpty())
                announce = (Announce) announces.get(0);
        }

        return announce;
    }

    public void deleteNotifyAnnounce(int announceID) {
        if (announceID > 0) {
            announceDAO.deleteAnnounceId(announceID);
        }
    }

    /**
     * Returns 0 for non-positive ids without querying; otherwise the DAO's value for that
     * notification is returned.
     */
    public int getAnnounceId(int notifyId) {
        int announceId = 0;
        if (notifyId > 0) {
            announceId = historyNotifyDAO.getAnnounceId(notifyId);
        }
        return announceId;
    }

    public List<Notify> getNoReadList() {
        return historyNotifyDAO.getNoReadList();
    }

    public int getNoReadListCount() {
        return historyNotifyDAO.getNoReadListCount();
    }

    /**
     * Collects the unread ids first and then marks each one read separately.
     */
    public void setNotifyDataRead() {
        List<Notify> currentNoReadList = getNoReadList();
        List<Integer> notifyIDList = new ArrayList<Integer>();
        if (currentNoReadList != null) {
            for (Notify note : currentNoReadList) {
                notifyIDList.add(note.getNotifyID());
            }
        }

        for (Integer notifyID : notifyIDList) {
            historyNotifyDAO.setIsRead(notifyID);
        }
    }

    /**
     * -1 is ignored. Any other course number is removed from both the future and the history
     * notification tables.
     */
    public void deleteNotifyDataWithCourseNo(int courseNo) {
        if (courseNo != -1) {

            futureNotifyDAO.deleteCourse(courseNo);
            historyNotifyDAO.deleteCourse(courseNo);
        }
    }

    public void deleteNotifyDataWithNotifyId(int notifyID) {
        if (notifyID > 0) {
            historyNotifyDAO.deleteNotifyId(notifyID);
        }
    }

    /**
     * Writes the in-memory history and future lists to their DAOs; each list is skipped when null.
     */
    public void updateNotifyData() {
        if (historyNotifyList != null)
            historyNotifyDAO.loadBulkData(historyNotifyList);
        if (futureNotifyList != null)
            futureNotifyDAO.loadBulkData(futureNotifyList);
    }

    /**
     * Takes the larger of the two tables' last ids: 120 in history and 95 in future give 120.
     */
    public int getNotifyLastId() {
        int historyLastID = historyNotifyDAO.getLastId();
        int futureLastID = futureNotifyDAO.getLastId();

        int lastID = Math.max(historyLastID, futureLastID);

        return lastID;
    }

    public List<Notify> getNotifyListWithoutSynchronized() {
        return historyNotifyDAO.getNoSyncList();
    }

    public List<Notify> getHistoryNotifyList() {
        return historyNotifyDAO.getAllData();
    }

    public List<Notify> getFutureNotifyList() {
        return futureNotifyDAO.getAllData();
    }

    /**
     * Marks each id as synced one row at a time; a null list does nothing.
     */
    public void setNotifyDataSync(List<Integer> notifyIDList) {
        if (notifyIDList != null) {
            for (Integer notifyID : notifyIDList) {
                historyNotifyDAO.setIsSync(notifyID);
            }
        }
    }

    /**
     * The flag is passed as it is to courseDAO.loadBulkData; a null list is ignored.
     */
    public void updateCourseData(final List<Course> newCourseList,
                                 boolean isContainsCurrentSemesterData) {
        if (newCourseList != null)
            courseDAO.loadBulkData(newCourseList, isContainsCurrentSemesterData);
    }

    public HashMap<Long, String> getCourseCreatedDate(@NotNull int academicYear, @NotNull int sorder, @NotNull String coursename) {
        List<Course> currentCourseList = courseDAO.getCourseList(academicYear, sorder);
        List<Integer> courseNoList = new ArrayList<>();
        for (Course c : currentCourseList) {
            courseNoList.add(c.getCourseNo());
        }
        HashMap<Long, String> dateAndCoursenoHashMap = new HashMap<>();
        if (courseNoList.size() != 0) {
            dateAndCoursenoHashMap = historyNotifyDAO.getCourseDate(courseNoList, coursename);
        }
        return dateAndCoursenoHashMap;
    }

    public List<CourseDate> getCourseCreatedDate(String coursename) {
        return courseDAO.getCourseDate(coursename);
    }

    public void updateCourseResourceData(final List<CourseResource> newCourseResourceList,
                                         boolean isContainsCurrentCourseData) {
        if (newCourseResourceList != null)
            courseResourceDAO.loadBulkData(newCourseResourceList,
                    isContainsCurrentCourseData);
    }

    /**
     * Both ids must be positive, or nothing is deleted.
     */
    public void deleteCourseResource(int courseNo, int rid) {
        if (courseNo > 0 && rid > 0) {
            courseResourceDAO.deleteCourseResource(courseNo, rid);
        }
    }

    /**
     * A null keyword returns null without a query; an empty keyword is still passed to the DAO.
     */
    public List<Note> getNoteListWithExNameKeyword(int academicYear,
                                                   int sorder, String keyword) {
        return (keyword != null) ? noteDAO.getNoteListWithExNameKeyword(academicYear,
                sorder, keyword) : null;
    }

    public List<Cloudas> getCloudasListWithExNameKeyword(int academicYear,
                                                         int sorder, String keyword) {
        return (keyword != null) ? cloudasDAO
                .getCloudasListWithExNameKeyword(academicYear, sorder, keyword)
                : null;
    }

    public List<CourseResource> getCourseResourceListWithExNameKeyword(
            int academicYear, int sorder, String keyword) {
        return (keyword != null) ? courseResourceDAO
                .getCourseResourceListWithExNameKeyword(academicYear, sorder,
                        keyword) : null;
    }

    public List<Score> getScoreListWithExNameKeyword(int academicYear,
                                                     int sorder, String keyword) {
        return (keyword != null) ? scoreDAO.getScoreListWithExNameKeyword(
                academicYear, sorder, keyword) : null;
    }

    /**
     * Positive ids read one course, 0 reads every cached note and negative values return null; the
     * two variants below follow the same rule.
     */
    public List<Note> getNoteList(int courseNo) {
        if (courseNo > 0) {
            return noteDAO.getNoteList(courseNo);
        } else if (courseNo == 0) {
            return noteDAO.getAllNoteList();
        } else {
            return null;
        }
    }

    /**
     * Academic year 0 returns null; any other year, even negative, is passed to the DAO.
     */
    public List<Note> getNoteList(int academicYear, int sorder) {
        return (academicYear != 0) ? noteDAO.getNoteList(academicYear, sorder)
                : null;
    }

    public List<CourseResource> getCourseResourceList(int courseNo) {
        if (courseNo > 0) {
            return courseResourceDAO.getCourseResourceList(courseNo);
        } else if (courseNo == 0) {
            return courseResourceDAO.getAllCourseResourceList();
        } else {
            return null;
        }
    }

    public List<CourseResource> getCourseResourceList(int academicYear,
                                                      int sorder) {
        List<CourseResource> courseResourceList = (academicYear != 0) ? courseResourceDAO
                .getCourseResourceList(academicYear, sorder) : null;

        return courseResourceList;
    }

    public List<Cloudas> getCloudasList(int courseNo) {
        if (courseNo > 0) {
            return cloudasDAO.getCloudasList(courseNo);
        } else if (courseNo == 0) {
            return cloudasDAO.getAllCloudasList();
        } else {
            return null;
        }
    }

    public List<Cloudas> getCloudasList(int academicYear, int sorder) {
        List<Cloudas> cloudasList = (academicYear != 0) ? cloudasDAO
                .getCourseList(academicYear, sorder) : null;
        return cloudasList;
    }

    /**
     * Unlike the note, resource and cloudas lookups, 0 is passed on to the DAO here rather than
     * meaning all courses.
     */
    public List<Score> getScoreList(int courseNo) {
        return (courseNo >= 0) ? scoreDAO.getScoreList(courseNo) : null;
    }

    public List<Score> getScoreList(int academicYear, int sorder) {
        List<Score> scoreList = (academicYear != 0) ? scoreDAO.getScoreList(
                academicYear, sorder) : null;
        return scoreList;
    }

    public List<Notify> getFutureNotifyOnlyDisplay() {
        return historyNotifyDAO.getFutureNotifyOnlyDisplay();
    }

    /**
     * The exno-to-course map goes to the DAO with the notes; a null note list is ignored.
     */
    public void updateNoteData(final HashMap<Integer, Integer> exnoCourseNoHP,
                               final List<Note> newNoteList, boolean isContainsCurrentCourseData) {
        if (newNoteList != null)
            noteDAO.loadBulkData(exnoCourseNoHP, newNoteList,
                    isContainsCurrentCourseData);
    }

    public void updateExerciseData(final List<Exercise> newExerciseList,
                                   boolean isContainsCurrentCourseData) {
        if (newExerciseList != null)
            exerciseDAO.loadBulkData(newExerciseList, isContainsCurrentCourseData);
    }

    /**
     * With cascade set, the exercise row and its dependants go through cascadeDeleteRow. Otherwise
     * only the status row is written with status value 2.
     */
    public void updateExerciseStatus(int exNo, boolean isCascadeDelete) {
        if (isCascadeDelete)
            exerciseDAO.cascadeDeleteRow(exNo);
        else
            exerciseStatusDAO.updateRow(new ExerciseStatus(exNo, 2));
    }

    /**
     * Positive numbers only; the static helper works on the db field directly, not through a DAO
     * instance.
     */
    public void deleteExerciseAnswer(int exNo) {
        if (exNo > 0) {
            ExerciseAnswerDAO.deleteExercise(exNo, db);
        }
    }

    /**
     * Removes one exercise from the exercise, answer, attachment, status, test-item and option
     * stores, with no positive-number check.
     */
    public void deleteExercise(int exNo) {
        exerciseDAO.deleteExercise(exNo);
        ExerciseAnswerDAO.deleteExercise(exNo, db);
        ExerciseAttachDAO.deleteExercise(exNo, db);
        ExerciseStatusDAO.deleteExercise(exNo, db);
        testItemInfoDAO.deleteExercise(exNo);
        QoptionDAO.deleteExercise(exNo, db);
    }

    public void updateCloudasData(final List<Cloudas> newCloudasList,
                                  boolean isContainsCurrentCourseData) {
        if (newCloudasList != null)
            cloudasDAO.loadBulkData(newCloudasList, isContainsCurrentCourseData);
    }

    public void deleteCloudas(int exNo) {
        if (exNo > 0) {
            cloudasDAO.deleteCloudas(exNo);
        }
    }

    public void updateScoreSummaryData(final List<Score> newScoreList) {
        if (newScoreList != null)
            scoreDAO.loadBulkData(newScoreList);
    }

    public void updateScoreSummaryData(final List<Score> newScoreList,
                                       boolean isContainsCurrentCourseData) {
        if (newScoreList != null)
            scoreDAO.loadBulkData(newScoreList, isContainsCurrentCourseData);
    }

    /**
     * For positive numbers, deletes the score with its test items, options, notes and remedies.
     */
    public void deleteScoreSummary(int exNo) {
        if (exNo > 0) {
            scoreDAO.deleteScore(exNo);
            testItemInfoDAO.deleteTestItem(exNo);
            QoptionDAO.deleteQoption(exNo, db);
            noteDAO.deleteNote(exNo);
            RemedyDAO.deleteRemedy(exNo, db);
        }
    }

    public void updateTestItemInfoData(final List<TestItemInfo> newTestItemInfoList,
                                       Boolean isDelete) {
        if (newTestItemInfoList != null)
            testItemInfoDAO.loadBulkData(newTestItemInfoList, isDelete);
    }

    /**
     * The returned flag reflects only the test-item delete; the option delete after it does not
     * change it.
     */
    public boolean deleteTestItemInfoData(int exNo) {
        Boolean isSuccess = testItemInfoDAO.deleteTestItem(exNo);
        QoptionDAO.deleteQoption(exNo, db);

        return isSuccess;
    }

    /**
     * A null list returns at once; otherwise the semester and delete flag go with the list to
     * homeworkDAO.
     */
    public void updateHomeworkData(List<Homework> newHomeworkList,
                                   int academicYear, int sorder, boolean isDelete) {
        if (newHomeworkList == null)
            return;
        homeworkDAO.loadBulkData(newHomeworkList, academicYear, sorder,
                isDelete);

    }

    public void updateHomeworkResultData(List<HomeworkResult> newHomeworkResultList,
                                         int homeworkNo, boolean isDelete) {
        if (newHomeworkResultList == null)
            return;
        homeworkResultDAO.loadBulkData(newHomeworkResultList, homeworkNo,
                isDelete);

    }

    /**
     * Clears the homework from both notification tables and then from the homework, attachment and
     * result tables.
     */
    public void deleteHomework(int homeworkNo) {

        historyNotifyDAO.deleteHomework(homeworkNo);
        futureNotifyDAO.deleteHomework(homeworkNo);

        homeworkDAO.deleteHomeworkNo(homeworkNo);
        homeworkAttachDAO.deleteHomeworkNo(homeworkNo);
        homeworkResultDAO.deleteHomeworkNo(homeworkNo);
    }

    /**
     * Needs a row for dbVersion in the version table, because moveToFirst's result is not checked
     * before reading column 0.
     */
    public int getLicenseId(Integer dbVersion) {
        Cursor c = db.rawQuery(
                "select last_license from version where db_version = "
                        + dbVersion, null);
        c.moveToFirst();
        int lastLicense = c.getInt(0);
        c.close();
        return lastLicense;
    }

    public void setLicenseId(Integer dbVersion, int licenseId) {
        // The delete runs before the transaction starts, so a failed insert is rolled back while
        // the table stays empty.
        db.delete("version", null, null);

        db.beginTransaction();

        String sql = "insert into version values (?,?);";

        SQLiteStatement statement = db.compileStatement(sql);

        statement.bindLong(1, dbVersion.intValue());
        statement.bindLong(2, licenseId);
        try {
            statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Nulls every DAO so that the next createCacheDBAndDAO builds new ones on the new connection;
     * db itself keeps the closed connection.
     */
    public void closeDatabase() {
        if (db != null) {

            db.close();
            SQLiteDatabase.releaseMemory();
            userDAO = null;
            historyNotifyDAO = null;
            futureNotifyDAO = null;
            semesterDAO = null;
            courseDAO = null;
            courseResourceDAO = null;
            noteDAO = null;
            exerciseDAO = null;
            exerciseAnswerDAO = null;
            exerciseStatusDAO = null;
            cloudasDAO = null;
            scoreDAO = null;
            testItemInfoDAO = null;
            homeworkAttachDAO = null;
            homeworkResultDAO = null;
            homeworkDAO = null;
            announceDAO = null;
        }
    }

    /**
     * Always returns true; the DAO call's outcome is not checked.
     */
    public boolean deleteCourseNo(int courseNo) {
        boolean isSuccess = false;

        courseDAO.deleteCourse(courseNo);

        isSuccess = true;

        return isSuccess;
    }

    /**
     * Sets the lists to null, so initializeData and the parse methods that clear them fail
     * afterwards. Call it only when the instance is done with.
     */
    public void cleanResources() {

        if (historyNotifyList != null) {
            historyNotifyList.clear();
            historyNotifyList = null;
        }
        if (futureNotifyList != null) {
            futureNotifyList.clear();
            futureNotifyList = null;
        }
        if (semesterList != null) {
            semesterList.clear();
            semesterList = null;
        }
        if (courseList != null) {
            courseList.clear();
            courseList = null;
        }
        if (courseResourceList != null) {
            courseResourceList.clear();
            courseResourceList = null;
        }
        if (noteList != null) {
            noteList.clear();
            noteList = null;
        }
        if (scoreList != null) {
            scoreList.clear();
            scoreList = null;
        }
        if (testItemInfoList != null) {
            testItemInfoList.clear();
            testItemInfoList = null;
        }
    }

    public static void main(String[] paramArgs) {

    }

}
