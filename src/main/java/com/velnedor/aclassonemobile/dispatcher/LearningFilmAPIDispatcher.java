/*
 * Keeps course resource lists in step between the local store and the server, and reports to a
 * LearningFilmEventSubject. The query methods read the local store at once through the data
 * synchronizer and give the subject a CourseResourceDTO marked COURSE_RESOURCE_LIST. Reloads go to
 * the server: the loading methods save notifyIDList, and the 85507 reply arrives on
 * LearningFilmHandler. updateDB then stores the parsed list and passes those ids to
 * setNotifyDataSync. After a reload, or after delMovie's local deletions, the subject is called
 * with null instead of data.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dto.CourseResourceDTO;
import com.velnedor.aclassonemobile.eventsubject.LearningFilmEventSubject;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.iesClient.metadata.CourseResource;
import com.velnedor.iesClient.metadata.VideoData;

import java.util.ArrayList;
import java.util.List;

public class LearningFilmAPIDispatcher extends AbstractAPIDispatcher<List<CourseResource>> {

    /**
     * Stays -1 until loadCourseResourceList(int) runs; getDataFromDB queries with whatever value
     * is here.
     */
    private int courseNo=-1;
    /**
     * Saved by the two reload methods and read only when the reply reaches updateDB. A second
     * reload before the first reply replaces it.
     */
    private List<Integer> notifyIDList;

    /**
     * Bound to the Looper of the constructing thread. Only what 85507 is handled; other values are
     * ignored.
     */
    private Handler LearningFilmHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            int messageID  = msg.arg1;

            // 85507: course resources loaded, 82901: load finished
            if (msg.what == 85507) {
                if (messageID == 82901) {
                    List<CourseResource>  courseResourceList = parseOnlineData();

                    if (courseResourceList != null)
                        LogHelper.debugLog(getClass().getSimpleName(), "Get courseResourceList Finish! IES courseResourceList : " + courseResourceList.size());

                    // Stores the list, then reports success with null. The subject reads the new
                    // data through the query methods.
                    updateDB(courseResourceList);
                    subject.onLearningFilmDispatchSuccessful(null);
                }
                else
                    subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
            }
            return false;
        }
    });

    /**
     * Its one constant is the load type set on every DTO built here.
     */
    public enum LoadType
    {
        COURSE_RESOURCE_LIST,
    }

    private LearningFilmEventSubject<CourseResourceDTO> subject;

    public LearningFilmAPIDispatcher(LearningFilmEventSubject<CourseResourceDTO> subject) {
        super();

        // The first argument comes from createIESHTTPClient(true), not from the synchronizer
        // client passed second.
        this.initialize(
                NetworkProvider.getInstance().createIESHTTPClient(true),
                NetworkProvider.getInstance().getSynchronizerClient(),
                NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
                this.LearningFilmHandler);

        this.subject = subject;
    }

    /**
     * Reads only the local store, with no network call. It also records courseNo for
     * getDataFromDB.
     */
    public void loadCourseResourceList(int courseNo)
    {
        this.courseNo =courseNo;
        CourseResourceDTO dto = new CourseResourceDTO();
        dto.setLoadType(LoadType.COURSE_RESOURCE_LIST);

        List<CourseResource> courseResourceList = this.getDataSynchronizer().getCourseResourceList(courseNo);
        dto.setCourseResourceList(courseResourceList);
        this.subject.onLearningFilmDispatchSuccessful(dto);
    }

    /**
     * Same local read, filtered by resourceType. courseNo is not recorded, so getDataFromDB keeps
     * the earlier course.
     */
    public void getCourseResourceList(int courseNo,int resourceType)
    {
        CourseResourceDTO dto = new CourseResourceDTO();
        dto.setLoadType(LoadType.COURSE_RESOURCE_LIST);

        List<CourseResource> courseResourceList =  this.getDataSynchronizer().getCourseResourceList(courseNo,resourceType);
        dto.setCourseResourceList(courseResourceList);
        this.subject.onLearningFilmDispatchSuccessful(dto);
    }

    public void loadCourseResourceList(List<VideoData> newCRList, List<Integer> notifyIDList){
        // Saved even when offline. Offline, the network error is reported and no request is sent.
        this.notifyIDList = notifyIDList;

        if (NetworkProvider.getInstance().isNetworkConnected())
            this.getDataSynchronizer().loadCourseResourceList(newCRList);
        else
            this.subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.unavailable_network_service)));
    }

    public void updateLearningFilm(List<Integer> notifyIDList, List<Integer> courseNoList, List<Integer> ridList)
    {
        this.notifyIDList = notifyIDList;
        List<VideoData>newcrlist = new ArrayList<>();

        // Course numbers and resource ids are paired by index. For example, courseNoList [7, 7]
        // and ridList [101, 102] delete (7, 101) and (7, 102) locally and request both again.
        // Lists of different size make the call do nothing, with no callback.
        if(ridList.size() == courseNoList.size()){
            if (!NetworkProvider.getInstance().isNetworkConnected()) {
                this.subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.unavailable_network_service)));
                return;
            }

            for(int i=0; i<courseNoList.size();i++){
                // The local copy is deleted before the reload. Offline, nothing is deleted and the
                // error is reported at once.
                this.getDataSynchronizer().deleteCourseResource(courseNoList.get(i),ridList.get(i));

                VideoData data = new VideoData();
                data.setCourseNo(courseNoList.get(i));
                data.setRid(ridList.get(i));
                newcrlist.add(data);
            }
            // Checked again after the deletions. If the network is gone by now, no request is sent
            // and the subject gets no callback.
            if (NetworkProvider.getInstance().isNetworkConnected())
                this.getDataSynchronizer().loadCourseResourceList(newcrlist);
        }


    }
    public void getLearningFilmListWithExNameKeyword(int courseNo,int resourceType,String keyword){

        CourseResourceDTO dto = new CourseResourceDTO();
        dto.setLoadType(LoadType.COURSE_RESOURCE_LIST);

        // The local read is limited by course, resourceType and keyword; the synchronizer does the
        // matching.
        List<CourseResource> courseResourceList =  this.getDataSynchronizer().getCourseResourceListWithExNameKeyword(courseNo,resourceType,keyword);
        dto.setCourseResourceList(courseResourceList);
        this.subject.onLearningFilmDispatchSuccessful(dto);
    }

    @Override
    protected List<CourseResource> parseOnlineData() {
        return this.getDataSynchronizer().parseCourseResourceList();
    }

    @Override
    protected void updateDB(List<CourseResource> courseResourceList) {
        // The data is stored before setNotifyDataSync runs with the ids saved by the reload call.
        this.getDataSynchronizer().updateCourseResourceData(courseResourceList,false);
        this.getDataSynchronizer().setNotifyDataSync(this.notifyIDList);
    }

    @Override
    public List<CourseResource> getDataFromDB() {
        // Public here; returns the local list for the course last passed to
        // loadCourseResourceList(int).
        return this.getDataSynchronizer().getCourseResourceList(this.courseNo);
    }

    /**
     * Deletes locally only, with no network call. A null crlist skips the deletions, but
     * setNotifyDataSync still gets notifyIDList and the subject still gets success with null.
     */
    public void delMovie(List<VideoData> crlist,List<Integer> notifyIDList){
        if(crlist!=null){
            for(VideoData data : crlist) {
                this.getDataSynchronizer().deleteCourseResource(data.getCourseNo(), data.getRid());
            }
        }
        this.getDataSynchronizer().setNotifyDataSync(notifyIDList);
        this.subject.onLearningFilmDispatchSuccessful(null);
    }
}
