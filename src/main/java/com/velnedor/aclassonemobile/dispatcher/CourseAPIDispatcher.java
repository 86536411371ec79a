package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dto.CourseDTO;
import com.velnedor.aclassonemobile.eventsubject.CourseEventSubject;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.httpmatcher.HttpTextMatcher;
import com.velnedor.aclassonemobile.util.httpmatcher.HttpTextVO;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.dataSynchronizer.IESDataSynchronizer;
import com.velnedor.iesClient.metadata.Course;
import com.velnedor.iesInterface.IESHTTPClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to get/set course information.
 */
public class CourseAPIDispatcher extends AbstractAPIDispatcher<CourseDTO> {
    private CourseEventSubject<CourseDTO> subject;
    private PreferenceProvider preferenceProvider = PreferenceProvider.getInstance();
    private DatabaseProvider dataBaseProvider = DatabaseProvider.getInstance();

    /**
     * COURSE_MAJOR_FLAG tags major-setting results and GET_COURSE tags DB reads. The timeout case
     * uses 82911 itself as the flag.
     */
    public final static int COURSE_MAJOR_FLAG = 2;
    private static final int GET_COURSE = 1;

    /**
     * Both values stay -1 until execute sets them, and getDataFromDB queries with them.
     */
    private int academicYear = -1;
    private int sorder = -1;
    private List<Integer> notifyIdList;

    /**
     * This function used for handling callback message (Make up all callback message).
     */
    private Handler courseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int responseCode = msg.arg1;

            /* ------------ Course list loading complete ---------------- */
            if (msg.what == 85506) {
                // On success the list is stored in DB and the subject gets null, so the data is
                // read back through execute.
                if (responseCode == 82901) {
                    List<Course> courseList = parseOnlineData().getCourseList();
                    LogHelper.debugLog("CourseAPIDispatcher", "loadCourseList complete: "+courseList.size());

                    CourseDTO dto = new CourseDTO();
                    dto.setCourseList(courseList);
                    updateDB(dto);

                    subject.onCourseDispatchSuccessful(null);
                } else {
                    // Error
                    LogHelper.debugLog("CourseAPIDispatcher", "loadCourseList error: "+responseCode);
                    String msgStr = NotificationProvider.getInstance().getServerStatusMessage(responseCode, "messageID = " + responseCode);
                    subject.onDispatchError(new Exception(msgStr));
                }
                /* ------------ Set or update major success ---------------------- */
            } else if (msg.what == 82908) {
                LogHelper.debugLog("CourseAPIDispatcher", "sendCourseMajor complete success");
                // majorFlag carries the message code (82908, 82909 or 82910) so the subject can
                // tell the outcomes apart, all under COURSE_MAJOR_FLAG.
                if (responseCode == 82901) {
                    CourseDTO dto = new CourseDTO();
                    dto.setCourseDispatcherFlag(COURSE_MAJOR_FLAG);
                    dto.setMajorFlag(82908);

                    subject.onCourseDispatchSuccessful(dto);
                } else {
                    // Error
                    String msgStr = NotificationProvider.getInstance().getServerStatusMessage(responseCode, "messageID = " + responseCode);
                    subject.onDispatchError(new Exception(msgStr));
                }
                /* ------------ major already set ------------------ */
            } else if (msg.what == 82909) {
                LogHelper.debugLog("CourseAPIDispatcher", "sendCourseMajor complete already");
                CourseDTO dto = new CourseDTO();
                dto.setCourseDispatcherFlag(COURSE_MAJOR_FLAG);
                dto.setMajorFlag(82909);

                subject.onCourseDispatchSuccessful(dto);
                /* ------------ set major failed -------------------- */
            } else if (msg.what == 82910) {
                LogHelper.debugLog("CourseAPIDispatcher", "sendCourseMajor fail");
                CourseDTO dto = new CourseDTO();
                dto.setCourseDispatcherFlag(COURSE_MAJOR_FLAG);
                dto.setMajorFlag(82910);

                subject.onCourseDispatchSuccessful(dto);
                /* ------------ set major when socket timeout ---------------- */
            } else if (msg.what == 82911) {
                LogHelper.debugLog("CourseAPIDispatcher", "sendCourseMajor timeout");
                // A timeout is forwarded only when arg1 is 51007; any other code is dropped
                // without a callback.
                if (responseCode == 51007) {
                    CourseDTO dto = new CourseDTO();
                    dto.setCourseDispatcherFlag(82911);

                    subject.onCourseDispatchSuccessful(dto);
                }
            } else {
                // Unlike the other branches, any message not listed above is turned into an error.
                String msgStr = NotificationProvider.getInstance().getServerStatusMessage(responseCode, "messageID = " + responseCode);
                subject.onDispatchError(new Exception(msgStr));
            }

            return false;
        }
    });

    /**
     * create a dispatcher instance.
     * @param subject user provide subject to call back.
     */
    public CourseAPIDispatcher(CourseEventSubject<CourseDTO> subject) {
        super.initialize(NetworkProvider.getInstance().createIESHTTPClient(true), null,
                NetworkProvider.getInstance().getUserAuthInfoSynchronizer(), courseHandler);

        this.subject = subject;
    }

    /**
     * Read the course list from DB and pass it to the subject.
     * @param year academic year.
     * @param orderNo sorder of the academic year.
     */
    public synchronized void execute(int year, int orderNo) {
        this.academicYear = year;
        this.sorder = orderNo;

        // getDataFromDB also sets the current course NO on the synchronizer as a side effect.
        CourseDTO dto = getDataFromDB();
        dto.setCourseDispatcherFlag(GET_COURSE);
        subject.onCourseDispatchSuccessful(dto);
    }


    /**
     *  Loading course list from server by InternalID.
     * @param courseIdList course IDs to load.
     * @param idList notification IDs to sync after update.
     */
    public synchronized void loadCourseList(List<Integer> courseIdList, List<Integer> idList) {
        // This list is read by updateDB when the response arrives. The year/sorder overload leaves
        // it unchanged, so its response syncs the list from the last ID-based call, or null if
        // there was none.
        this.notifyIdList = idList;

        if (NetworkProvider.getInstance().isNetworkConnected()) {
            LogHelper.debugLog("CourseAPIDispatcher", "loadCourseList: "+courseIdList.size());
            getDataSynchronizer().loadCourseList(courseIdList);
        } else {
            subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.unavailable_network_service)));
        }
    }

    /**
     * Load course list from server by academic year and sorder.
     * @param academicYear academic year.
     * @param sorder sorder of the academic year.
     */
    public synchronized void loadCourseList(int academicYear, int sorder) {
        if (NetworkProvider.getInstance().isNetworkConnected()) {
            LogHelper.debugLog("CourseAPIDispatcher", "loadCourseList: "+academicYear+"-"+sorder);
            getDataSynchronizer().loadCourseList(academicYear, sorder, true);
        } else {
            subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.unavailable_network_service)));
        }
    }

    /**
     * Create IES Client with diff course; the station is chosen by the first letter of the course id.
     * @param SrcCourseInternalId source course internal id.
     * @param DestMajorTeacherId destination major teacher id.
     * @param DestMajorTeacher2Id second destination major teacher id.
     */
    public synchronized void sendCourseMajor(String SrcCourseInternalId, String DestMajorTeacherId, String DestMajorTeacher2Id) {

            if (NetworkProvider.getInstance().isNetworkConnected()) {
                LogHelper.debugLog("CourseAPIDispatcher", "sendCourseMajor diff: "+ DestMajorTeacherId+ "-"+ DestMajorTeacher2Id+"-"+ SrcCourseInternalId);
                HttpTextVO textVO;
                IESHTTPClient ies_client;

                // The station is chosen by the first letter of the ID: "T" picks Taiwan, "C" picks
                // China, and anything else picks the internal station. An empty ID makes
                // substring(0,1) throw StringIndexOutOfBoundsException, and a null ID throws
                // NullPointerException.
                if(SrcCourseInternalId.substring(0,1).equals("T")){
                    textVO = HttpTextMatcher.getInstance().cut(PreferenceProvider.getInstance().getIesTaiwanStation());
                    ies_client = NetworkProvider.getInstance().createIESHTTPClient(true, textVO.getProtocol(), textVO.getAddress(), textVO.getPort());
                }else if(SrcCourseInternalId.substring(0,1).equals("C")){
                    textVO = HttpTextMatcher.getInstance().cut(PreferenceProvider.getInstance().getIesChinaStation());
                    ies_client = NetworkProvider.getInstance().createIESHTTPClient(true, textVO.getProtocol(), textVO.getAddress(), textVO.getPort());
                }else{
                    textVO = HttpTextMatcher.getInstance().cut(PreferenceProvider.getInstance().getIesInternalStation());
                    ies_client = NetworkProvider.getInstance().createIESHTTPClient(true, textVO.getProtocol(), textVO.getAddress(), textVO.getPort());
                }

                // This one-off synchronizer is not stored, but it shares courseHandler, so its
                // results arrive through the 82908–82911 branches.
                IESDataSynchronizer ies_synchronizer = new IESDataSynchronizer(ies_client, courseHandler);
                ies_synchronizer.sendCourseMajor(SrcCourseInternalId, DestMajorTeacherId, DestMajorTeacher2Id);
            } else {
                subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.unavailable_network_service)));
            }

    }

    /**
     * Set same course as major
     * @param InternalCourseId course internal id.
     */
    public synchronized void sendCourseMajor(String InternalCourseId) {
        if (NetworkProvider.getInstance().isNetworkConnected()) {
            LogHelper.debugLog("CourseAPIDispatcher", "sendCourseMajor same: "+InternalCourseId);
            // The same-course case uses this dispatcher's own synchronizer and client, not a
            // station-specific one.
            getDataSynchronizer().sendCourseMajor(InternalCourseId);

        } else {
            subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.unavailable_network_service)));
        }
    }

    /**
     * Get course announce by id.
     * @param id announce id.
     */
    public synchronized void loadCourseAnnounce(int id) {
        // The value returned by getNotifyAnnounce is discarded, and no subject callback is made
        // here.
        getDataSynchronizer().getNotifyAnnounce(id);
    }

    /**
     *
     * @return {@link CourseDTO} course instance for get/set course.
     */
    @Override
    protected CourseDTO parseOnlineData() {
        CourseDTO dto = new CourseDTO();
        dto.setCourseList(getDataSynchronizer().parseCourseList());
        return dto;
    }

    @Override
    protected void updateDB(CourseDTO data) {
        // The courses are written first, and then the notifications collected by the ID-based
        // loadCourseList are marked as synced.
        getDataSynchronizer().updateCourseData(data.getCourseList(), false);

        getDataSynchronizer().setNotifyDataSync(notifyIdList);
    }

    /**
     * get course data from DB and set the current course NO.
     * @return course instance for get/set course.
     */
    @Override
    public CourseDTO getDataFromDB() {
        // This uses academicYear and sorder from the last execute, which are -1 before the first
        // one.
        ArrayList<Course> courseList = dataBaseProvider.getCourseDAO().getCourseList(academicYear, sorder);
        getDataSynchronizer().setCurrentCourseNo(dataBaseProvider.getCourseDAO().getCurrentCourseNo());
        CourseDTO dto = new CourseDTO();
        dto.setCourseList(courseList);
        return dto;
    }
    /**
     * Delete course from sqlite
     * @param delCourseIdList course NOs to delete.
     * @param idList notification IDs to sync.
     */
    public void delCourse(List<Integer> delCourseIdList, List<Integer> idList) {
        // Each course NO is deleted separately, and the notifications are synced even when the
        // list is empty.
        for(int id : delCourseIdList) {
            getDataSynchronizer().deleteCourseNo(id);
        }

        getDataSynchronizer().setNotifyDataSync(idList);

        subject.onCourseDispatchSuccessful(null);
    }

}
