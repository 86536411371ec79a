/*
 * Builds and caches the local database layer. One data synchronizer creates a cache database file
 * named from stored preferences, and a second flip synchronizer plus thirteen DAOs are all created
 * on that same connection. Callers reach the DAOs through getters on the shared instance, and
 * getInstance(true) rebuilds everything.
 */
package com.velnedor.aclassonemobile.util;

import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.dataSynchronizer.IESDataSynchronizer;
import com.velnedor.iesClient.dataSynchronizer.IESFlipDataSynchronizer;
import com.velnedor.iesClient.dbCache.CloudasDAO;
import com.velnedor.iesClient.dbCache.CourseDAO;
import com.velnedor.iesClient.dbCache.CourseResourceDAO;
import com.velnedor.iesClient.dbCache.ExerciseAnswerDAO;
import com.velnedor.iesClient.dbCache.ExerciseDAO;
import com.velnedor.iesClient.dbCache.FutureNotifyDAO;
import com.velnedor.iesClient.dbCache.HistoryNotifyDAO;
import com.velnedor.iesClient.dbCache.NoteDAO;
import com.velnedor.iesClient.dbCache.OutlineDAO;
import com.velnedor.iesClient.dbCache.ScoreDAO;
import com.velnedor.iesClient.dbCache.SemesterDAO;
import com.velnedor.iesClient.dbCache.TestItemInfoDAO;
import com.velnedor.iesClient.dbCache.UserDAO;

public class DatabaseProvider {

    private static DatabaseProvider instance = null;

    /**
     * Both providers are fetched once when the class loads; each rebuild reads the current
     * preference values through these same objects.
     */
    private static NetworkProvider networkProvider = NetworkProvider.getInstance();
    private static PreferenceProvider preference = PreferenceProvider.getInstance();

    /**
     * Source of the database connection passed to the flip synchronizer and to every DAO below.
     */
    private IESDataSynchronizer dataSynchronizer;
    private IESFlipDataSynchronizer iesFlipDataSynchronizer;

    private UserDAO userDAO;
    private SemesterDAO semesterDAO;
    private CourseDAO courseDAO;
    private HistoryNotifyDAO historyNotifyDAO;
    private FutureNotifyDAO futureNotifyDAO;
    private CourseResourceDAO courseResourceDAO;
    private NoteDAO noteDAO;
    private ExerciseDAO exerciseDAO;
    private ExerciseAnswerDAO exerciseAnswerDAO;
    private CloudasDAO cloudasDAO;
    private ScoreDAO scoreDAO;
    private TestItemInfoDAO testItemInfoDAO;
    private OutlineDAO outlineDAO;

    public static DatabaseProvider getInstance() {
        return getInstance(false);
    }

    /**
     * With forceNew false the cached instance is returned unchanged; true replaces it, and DAOs
     * fetched earlier from the old instance are not updated.
     */
    public static DatabaseProvider getInstance(boolean forceNew) {

        if (instance == null || forceNew) {
            instance = new DatabaseProvider();

            instance.dataSynchronizer = new IESDataSynchronizer(
                    networkProvider.getSynchronizerClient(), null);

            // Data is initialised and the cache database created before getDbConnection is read
            // for the flip synchronizer and the DAOs, so these two calls stay ahead of them.
            instance.dataSynchronizer.initializeData();

            // The file name joins login side id and member id, so 3 and 1001 give 3_1001.db and
            // each account gets its own file; the API version is passed along too.
            instance.dataSynchronizer.createCacheDBAndDAO(
                    ApplicationContextProvider.getContext(),
                    preference.getLoginSideId() + "_"
                            + preference.getMemberID() + ".db",
                    preference.getApiVersion());

            // The flip synchronizer gets no database of its own: createCacheDAO hands it the
            // connection created above.
            instance.iesFlipDataSynchronizer = new IESFlipDataSynchronizer (
                    networkProvider.getSynchronizerClient(), null);

            instance.iesFlipDataSynchronizer.initializeData();
            instance.iesFlipDataSynchronizer.createCacheDAO(instance.dataSynchronizer.getDbConnection());

            // Each DAO below is built on the same connection; adding one needs a field, a line
            // here and a getter.
            instance.userDAO = new UserDAO(instance.dataSynchronizer
                    .getDbConnection());

            instance.semesterDAO = new SemesterDAO(instance.dataSynchronizer
                    .getDbConnection());

            instance.courseDAO = new CourseDAO(instance.dataSynchronizer
                    .getDbConnection());

            instance.historyNotifyDAO = new HistoryNotifyDAO(
                    instance.dataSynchronizer.getDbConnection());

            instance.futureNotifyDAO = new FutureNotifyDAO(
                    instance.dataSynchronizer.getDbConnection());

            instance.courseResourceDAO = new CourseResourceDAO(
                    instance.dataSynchronizer.getDbConnection());

            instance.noteDAO = new NoteDAO(instance.dataSynchronizer
                    .getDbConnection());

            instance.exerciseDAO = new ExerciseDAO(instance.dataSynchronizer
                    .getDbConnection());

            instance.exerciseAnswerDAO = new ExerciseAnswerDAO(instance.dataSynchronizer
                    .getDbConnection());

            instance.cloudasDAO = new CloudasDAO(instance.dataSynchronizer
                    .getDbConnection());

            instance.scoreDAO = new ScoreDAO(instance.dataSynchronizer
                    .getDbConnection());

            instance.testItemInfoDAO = new TestItemInfoDAO(instance.dataSynchronizer
                    .getDbConnection());

            instance.outlineDAO = new OutlineDAO(instance.dataSynchronizer
                    .getDbConnection());
        }

        return instance;

    }

    /**
     * Get UserDAO instance
     *
     * @return UserDAO
     */
    public UserDAO getUserDAO() {
        // Each getter returns the DAO made when this instance was built, bound to that build's
        // connection.
        return this.userDAO;
    }

    /**
     * Get CourseResourceDAO instance
     *
     * @return CourseResourceDAO
     */
    public CourseResourceDAO getCourseResourceDAO() {
        return this.courseResourceDAO;
    }

    /**
     * Get SemesterDAO instance
     *
     * @return SemesterDAO
     */
    public SemesterDAO getSemesterDAO() {
        return this.semesterDAO;
    }

    /**
     * Get CourseDAO instance
     *
     * @return CourseDAO
     */
    public CourseDAO getCourseDAO() {
        return this.courseDAO;
    }

    /**
     * Get HistoryNotifyDAO instance
     *
     * @return HistoryNotifyDAO
     */
    public HistoryNotifyDAO getHistoryNotifyDAO() {
        return this.historyNotifyDAO;
    }

    /**
     * Get FutureNotifyDAO instance
     *
     * @return FutureNotifyDAO
     */
    public FutureNotifyDAO getFutureNotifyDAO() {
        return this.futureNotifyDAO;
    }

    /**
     * Get NoteDAO instance
     *
     * @return NoteDAO
     */
    public NoteDAO getNoteDAO() {
        return this.noteDAO;
    }

    public ExerciseDAO getExerciseDAO() {
        return this.exerciseDAO;
    }

    public ExerciseAnswerDAO getExerciseAnswerDAO() {
        return this.exerciseAnswerDAO;
    }

    /**
     * Deletes the answers for one exercise number through a static ExerciseAnswerDAO method, using
     * the connection of the shared instance rather than this object's fields.
     */
    public void deleteExerciseAnswerDAO(int exNo) {
        ExerciseAnswerDAO.deleteExerciseAnswerList(exNo, instance.dataSynchronizer
                .getDbConnection());

    }

    public CloudasDAO getCloudasDAO() {
        return this.cloudasDAO;
    }

    public ScoreDAO getScoreDAO() {
        return this.scoreDAO;
    }

    public TestItemInfoDAO getTestItemInfoDAO() {
        return this.testItemInfoDAO;
    }

    public OutlineDAO getOutlineDAO() {
        return this.outlineDAO;
    }
}
