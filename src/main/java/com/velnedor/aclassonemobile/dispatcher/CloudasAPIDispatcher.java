package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.iesClient.metadata.Cloudas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Used to get/set course cloudas.
 */
public class CloudasAPIDispatcher extends AbstractAPIDispatcher<List<Cloudas>> {
    private EventRegisteredSubject<List<Cloudas>> subject;
    private int courseNo;
    /**
     * The map and the ID list are kept until the response arrives. A second load before that
     * response overwrites them.
     */
    private HashMap<Integer,Integer> exNoCourseNoHashMap;
    private List<Integer> notifieIDList;

    public CloudasAPIDispatcher(EventRegisteredSubject<List<Cloudas>> subject) {
        // cloudasHandler is declared below but is already initialized, because field initializers
        // run before the constructor body.
        initialize(NetworkProvider.getInstance().createIESHTTPClient(true), null,
                NetworkProvider.getInstance().getUserAuthInfoSynchronizer(), cloudasHandler);

        this.subject = subject;
    }

    /**
     * Read the cloudas list of a course from DB.
     * @param courseNo course NO in database.
     */
    public void execute(int courseNo) {
        // This only reads the DB and never calls the network.
        this.courseNo = courseNo;

        subject.onDispatchSuccessful(getDataFromDB());
    }

    private Handler cloudasHandler = new Handler(new Handler.Callback() {
        /**
         * Handle Callback Handler: process the cloudas list loading event.
         * @param msg update/show message by server status response.
         * @return The execution of Message is complete.
         */
        @Override
        public boolean handleMessage(Message msg) {
            int responseCode = msg.arg1;

            // Only message 85513 is handled, and 82901 is the only success code.
            if (msg.what == 85513) {
                if (responseCode == 82901) {
                    List<Cloudas> cloudasList = parseOnlineData();
                    LogHelper.debugLog("CloudasAPIDispatcher", "loadCloudasList complete: "+cloudasList.size());

                    // updateDB also marks the IDs in notifieIDList as synced.
                    updateDB(cloudasList);

                    // The subject gets null rather than the list, so callers re-read the data
                    // through execute or getCloudasList.
                    subject.onDispatchSuccessful(null);
                } else {
                    // Error
                    LogHelper.debugLog("CloudasAPIDispatcher", "loadCloudasList error: "+responseCode);
                    String msgStr = NotificationProvider.getInstance().getServerStatusMessage(responseCode, "messageID = " + responseCode);
                    subject.onDispatchError(new Exception(msgStr));
                }
            }
            return false;
        }
    });

    /**
     * Get API from dataSynchronizer.
     * @param cno course NO in database.
     * @param orderNo second lookup argument of the cloudas list.
     */
    public void getCloudasList(int cno, int orderNo) {
        List<Cloudas> cloudasList = getDataSynchronizer().getCloudasList(cno, orderNo);

        subject.onDispatchSuccessful(cloudasList);
    }

    /**
     * Set cloudas list and call API from dataSynchronizer.
     * @param docList map of exNo to courseNo.
     * @param idList notification IDs to sync after update.
     */
    public void loadCloudasList(HashMap<Integer,Integer> docList, List<Integer> idList) {
        this.notifieIDList = idList;
        this.exNoCourseNoHashMap = docList;
        List<Integer> exNolist = new ArrayList<>();

        // The map keys are the exam numbers to request, and the full map is kept for
        // parseOnlineData. For example, {101→5, 102→5} requests exams 101 and 102. An empty map
        // still calls loadCloudasList with an empty list.
        for (Integer exNo : docList.keySet()) {
            exNolist.add(exNo);
        }
        if (NetworkProvider.getInstance().isNetworkConnected()) {
            LogHelper.debugLog("CloudasAPIDispatcher", "loadCloudasList: "+exNolist.size());
            getDataSynchronizer().loadCloudasList(exNolist);
        } else {
            // Offline there is no DB fallback; the subject gets an error instead.
            subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.unavailable_network_service)));
        }
    }

    /**
     * Get CloudasList from dataSynchronizer.
     * @param cno course NO in database.
     * @param orderNo second lookup argument of the cloudas list.
     * @param nameKeyword filter with the keyword.
     */
    public void getCloudasListWithExNameKeyword(int cno, int orderNo, String nameKeyword) {
        List<Cloudas> cloudasList = getDataSynchronizer().getCloudasListWithExNameKeyword(cno, orderNo, nameKeyword);

        subject.onDispatchSuccessful(cloudasList);
    }

    /**
     * Get a parsed network data from dataSynchronizer list.
     * @return a parsed network data Cloudas instance.
     */
    @Override
    protected List<Cloudas> parseOnlineData() {
        return getDataSynchronizer().parseCloudasList(exNoCourseNoHashMap);
    }

    /**
     * Update the cloudas data and mark the notifications as synced.
     * @param data cloudas List.
     */
    @Override
    protected void updateDB(List<Cloudas> data) {
        getDataSynchronizer().updateCloudasData(data, false);

        getDataSynchronizer().setNotifyDataSync(notifieIDList);
    }

    /**
     * get cloudas data from DB.
     * @return cloudas list of the current course.
     */
    @Override
    protected List<Cloudas> getDataFromDB() {
        return getDataSynchronizer().getCloudasList(courseNo);
    }


    /**
     * Delete cloudas from sqlite and mark the notifications as synced.
     * @param delCloudasIDList will delete cloudas ID list.
     * @param notifyCloudasIDList notification IDs to sync.
     */
    public void delAdas(List<Integer> delCloudasIDList, List<Integer> notifyCloudasIDList) {
        // Each ID is deleted separately. The notifications are synced afterwards, even when the
        // delete list is empty.
        for(int id : delCloudasIDList) {
            getDataSynchronizer().deleteCloudas(id);
        }

        getDataSynchronizer().setNotifyDataSync(notifyCloudasIDList);

        subject.onDispatchSuccessful(null);
    }
}
