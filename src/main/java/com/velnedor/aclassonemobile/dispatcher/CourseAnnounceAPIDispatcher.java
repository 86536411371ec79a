package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.eventsubject.CourseAnnounceEventSubject;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.iesClient.metadata.Announce;

import java.util.List;

/**
 * Used to get/set announcement data when teacher send to class.
 */
public class CourseAnnounceAPIDispatcher extends AbstractAPIDispatcher<Announce> {
    private CourseAnnounceEventSubject<Announce> subject;
    private int announceID;

    /**
     * This function used for handling callback message (Make up all callback message).
     * Process the announce file download events.
     */
    private Handler courseAnnounceHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            /* ------------ DOWNLOAD COMPLETE ---------------- */
            if (msg.what == 85502) {
                // Only 85502 with arg1 83601 counts as success. Any other code is reported with
                // the unavailable-network message, whatever the actual code was.
                if (msg.arg1 == 83601) {
                    subject.onCourseAnnounceDispatchSuccessful(null);
                } else {
                    subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.unavailable_network_service)));
                }
            /* ------------ CANCEL DOWNLOAD ---------------- */
            } else if (msg.what == 83604) {
                subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.cancel_download)));
            }

            return false;
        }
    });

    /**
     *
     * @param subject user provide subject to call back.
     */
    public CourseAnnounceAPIDispatcher(CourseAnnounceEventSubject<Announce> subject) {
        // The shared synchronizer client is passed as the file client, so the file loader exists
        // here, unlike in the other dispatchers.
        super.initialize(NetworkProvider.getInstance().createIESHTTPClient(true),
                         NetworkProvider.getInstance().getSynchronizerClient(),
                         NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
                         courseAnnounceHandler);

        this.subject = subject;
    }

    /**
     * Read the announcement from DB and pass it to the subject.
     * @param id Announcement ID.
     */
    public synchronized void excute(int id) {

        // announceID is stored first because getDataFromDB reads it.
        announceID = id;
        subject.onCourseAnnounceDispatchSuccessful(getDataFromDB());
    }


    /**
     * download announce attach file.
     * @param announceId Announcement ID.
     * @param fileName file name.
     */
    public synchronized void downloadAnnounceAttach(int announceId, String fileName) {
        if (NetworkProvider.getInstance().isNetworkConnected()) {
            // The download result comes back through courseAnnounceHandler as message 85502.
            getIesFileLoader().downloadAnnounceFile(announceId, fileName);
        } else {
            subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.unavailable_network_service)));
        }
    }

    /**
     * execute cancelDownload to cancel downloading announce attach file.
     */
    public synchronized void cancelDownload() {
        // Cancelling does not check the network, unlike starting a download.
        getIesFileLoader().cancelDownload();
    }

    /**
     * Mark the notifications of deleted announcements as synced.
     * @param delCourseNoticeIDList notification IDs to sync.
     */
    public void deletedCourseAnnounce(List<Integer> delCourseNoticeIDList) {
        // This only marks the notifications as synced; no announce rows are deleted here.
        getDataSynchronizer().setNotifyDataSync(delCourseNoticeIDList);

        subject.onCourseAnnounceDispatchSuccessful(null);
    }

    /**
     * This function not actually provided.
     * @return always null.
     */
    @Override
    protected Announce parseOnlineData() {
        return null;
    }

    @Override
    protected void updateDB(Announce data) {
    }

    /**
     * first get data from DB
     * @return {@link Announce} announcement instance for get/set course.
     */
    @Override
    protected Announce getDataFromDB() {
        return getDataSynchronizer().getNotifyAnnounce(announceID);
    }
}
