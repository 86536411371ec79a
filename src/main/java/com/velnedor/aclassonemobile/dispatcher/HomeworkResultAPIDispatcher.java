/*
 * Sends homework result requests through the data synchronizer and reports the outcome to a
 * HomeworkResultEventSubject. Each public method first sets a tag on the one shared
 * HomeworkResultDTO and stores the numbers a reply will need in fields. It then starts the
 * request, or reports at once when it cannot. Replies arrive on the homeworkResult handler, keyed
 * by what. The handler stores the parsed data and passes the subject getDataFromDB, which fills
 * the DTO from those fields according to the tag. Since replies read the fields later, a second
 * call made before the first reply arrives changes what that reply sees.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dto.HomeworkResultDTO;
import com.velnedor.aclassonemobile.eventsubject.HomeworkResultEventSubject;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.metadata.Homework;
import com.velnedor.iesClient.metadata.HomeworkResult;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeworkResult API dispatch logical controller.
 */
public class HomeworkResultAPIDispatcher extends AbstractAPIDispatcher<HomeworkResultDTO> {

    /**
     * Assigned only in the 85903 reply branch, so it stays null until a list has loaded.
     * getDataFromDB copies it for tags 85903, 85905 and 85906.
     */
    private List<HomeworkResult> homeworkResultList;
    /**
     * Assigned from the parsed reply in the 85905-85907 branches. getDataFromDB copies it for tags
     * 85903 and 85905-85907.
     */
    private Homework homework;
    /**
     * The handler uses it as the key when storing result data, and getDataFromDB puts it in the
     * download path.
     */
    private int homeworkNo;
    /**
     * Kept from updateHomeworkResult and passed, with currentSorder, to updateHomeworkData when a
     * submission reply arrives.
     */
    private int currentSemesterYear;
    private int currentSorder;
    /**
     * The same object is reused for every call and sent to the subject each time. Any field the
     * current tag does not set keeps its value from an earlier call.
     */
    private HomeworkResultDTO   homeworkResultDTO = new HomeworkResultDTO();
    /**
     * With homeworkNo and storedFileName, this forms the 85904 download path.
     */
    private int targetMemberID;
    private String              storedFileName;

    /**
     * Handler(Callback) binds to the Looper of the thread that builds this dispatcher, so replies
     * are handled on that thread. The field initializer runs before the constructor body, so the
     * handler already exists when it is passed to initialize.
     */
    private Handler             homeworkResult = new Handler(new Handler.Callback() {
        public boolean  handleMessage(Message msg) {
            // arg1 carries the server status; what names the request the reply belongs to.
            int messageID  = msg.arg1;

            // 85903: result list loaded. For it and 85905-85907 only 82901 in arg1 is success; any
            // other status falls to the error callback at the end.
            if (msg.what == 85903 && messageID == 82901) {
                homeworkResultList = getDataSynchronizer().parseHomeworkResultList();
                if (homeworkResultList != null)
                    LogHelper.debugLog(this.getClass().getSimpleName(), "Get homeworkResultList Finish! IES homeworkResultList : " + homeworkResultList.size());

                // Stores the list under the homeworkNo recorded by whichever call set it last.
                getDataSynchronizer().updateHomeworkResultData(homeworkResultList, homeworkNo, true);
                subject.onHomeworkResultDispatchSuccessful(getDataFromDB());
            }
            // 85905 / 85906 / 85907: homework submitted, refresh the stored homework
            else if (msg.what == 85905 && messageID == 82901) {
                List<Homework>  homeworkList = new ArrayList<Homework>();

                // The reply holds a single homework, which is wrapped in a one-element list
                // because updateHomeworkData takes a list.
                homework = getDataSynchronizer().parseHomework(getDataSynchronizer().getResultJSONObject());
                homeworkList.add(homework);
                getDataSynchronizer().updateHomeworkData(homeworkList, currentSemesterYear, currentSorder, false);
                getDataSynchronizer().getHomework(homeworkNo);

                subject.onHomeworkResultDispatchSuccessful(getDataFromDB());
            }
            else if (msg.what == 85906 && messageID == 82901) {
                homework = getDataSynchronizer().parseHomework(getDataSynchronizer().getResultJSONObject());

                List<Homework>  homeworkList = new ArrayList<Homework>();

                homeworkList.add(homework);
                getDataSynchronizer().updateHomeworkData(homeworkList, currentSemesterYear, currentSorder, false);
                getDataSynchronizer().getHomework(homeworkNo);

                subject.onHomeworkResultDispatchSuccessful(getDataFromDB());
            }
            else if (msg.what == 85907 && messageID == 82901) {
                List<Homework>  homeworkList = new ArrayList<Homework>();
                homework = getDataSynchronizer().parseHomework(getDataSynchronizer().getResultJSONObject());
                homeworkList.add(homework);

                getDataSynchronizer().updateHomeworkData(homeworkList, currentSemesterYear, currentSorder, false);
                getDataSynchronizer().getHomework(homeworkNo);
                subject.onHomeworkResultDispatchSuccessful(getDataFromDB());
            }
            // 85902: attach target downloaded
            else if (msg.what == 85902) {
                // Neither download branch checks arg1, so a reply with any status is reported as
                // success. For tag 85902, getDataFromDB changes nothing in the DTO.
                subject.onHomeworkResultDispatchSuccessful(getDataFromDB());
            }
            // 85904: other member's result downloaded
            else if (msg.what == 85904) {
                subject.onHomeworkResultDispatchSuccessful(getDataFromDB());
            }
            else
                subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));

            // Returning false lets the Handler's own handleMessage run next. This plain Handler
            // does not override it, so nothing more happens.
            return false;
        }
    });

    private HomeworkResultEventSubject<HomeworkResultDTO>   subject;

    public HomeworkResultAPIDispatcher(HomeworkResultEventSubject<HomeworkResultDTO> subject) {
        this.initialize(NetworkProvider.getInstance().getSynchronizerClient(),
                        NetworkProvider.getInstance().getSynchronizerClient(),
                        NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
                        this.homeworkResult);

        this.subject = subject;
    }

    /**
     * updateDB does nothing and parseOnlineData returns null; the handler calls the synchronizer's
     * parse and update methods itself.
     */
    @Override
    protected void updateDB(HomeworkResultDTO dto) {

    }

    @Override
    protected HomeworkResultDTO parseOnlineData() {
        return null;
    }

    public void loadHomeworkResultList(int homeworkNo) {
        this.homeworkNo = homeworkNo;
        // Set before the request so that getDataFromDB copies the result list when the reply
        // comes.
        this.homeworkResultDTO.setHomeworkResultTag(85903);

        // Offline, the subject gets the DTO built from the list and homework held from earlier
        // replies; both are null if none has arrived.
        if (NetworkProvider.getInstance().isNetworkConnected())
            this.getDataSynchronizer().loadHomeworkResultList(homeworkNo);
        else
            this.subject.onHomeworkResultDispatchSuccessful(this.getDataFromDB());
    }

    public void updateHomeworkResult(int semesterYear, int sorder, Homework homework, String comment, String submitPath, String originalName) {
        // the result tag depends on the homework mode
        switch (homework.getMode()) {
            // Modes 1, 5 and 6 give 85905, 3 gives 85906 and 4 gives 85907. Any other mode keeps
            // the previous call's tag. For example, mode 4 sets 85907, so getDataFromDB replaces
            // only the homework and the DTO keeps its earlier result list.
            case 1:
                this.homeworkResultDTO.setHomeworkResultTag(85905);
                break;
            case 3:
                this.homeworkResultDTO.setHomeworkResultTag(85906);
                break;
            case 4:
                this.homeworkResultDTO.setHomeworkResultTag(85907);
                break;
            case 5:
                this.homeworkResultDTO.setHomeworkResultTag(85905);
                break;
            case 6:
                this.homeworkResultDTO.setHomeworkResultTag(85905);
                break;
        }

        this.homeworkNo = homework.getHomeworkNo();
        this.currentSemesterYear = semesterYear;
        this.currentSorder = sorder;

        // Offline, status 52201 becomes the error message and no request is sent.
        if (NetworkProvider.getInstance().isNetworkConnected())
            this.getDataSynchronizer().updateHomeworkResult(homework, comment, submitPath, originalName);
        else
            this.subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(52201, "")));
    }

    public void downloadOtherResult(int homeworkNo, int targetMemberID, String storedFileName) {
        // Stored before the request because the 85904 reply reads these fields to build the path.
        this.homeworkResultDTO.setHomeworkResultTag(85904);
        this.homeworkNo = homeworkNo;
        this.targetMemberID = targetMemberID;
        this.storedFileName = storedFileName;

        // Storage is checked before the network, so with storage unmounted the storage error is
        // reported even when offline. Only the mount state is tested here.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (NetworkProvider.getInstance().isNetworkConnected())
                this.getDataSynchronizer().downloadHomeworkResultUpload(homeworkNo, targetMemberID, storedFileName);
            else
                this.subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(52201, "")));
        }
        else
            this.subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.external_storage_unavailable)));
    }

    public void downloadHomeworkAttachTarget(int homeworkNo, String attachPath) {
        // attachPath goes only to the request; nothing about this download is kept for the reply.
        this.homeworkResultDTO.setHomeworkResultTag(85902);

        // Needs both mounted external storage and the permission flag from preferences; failing
        // either gives the storage error.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && PreferenceProvider.getInstance().isStoragePermission()) {
            if (NetworkProvider.getInstance().isNetworkConnected())
                this.getDataSynchronizer().downloadHomeworkAttachTarget(homeworkNo, attachPath);
            else
                this.subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(52201, "")));
        }
        else
            this.subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.external_storage_unavailable)));
    }

    @Override
    protected HomeworkResultDTO getDataFromDB() {
        // Reads no database; it copies fields into the shared DTO by tag. Tags 85903, 85905 and
        // 85906 set the list and homework, 85907 only the homework, 85904 the download path, and
        // 85902 nothing.
        if (this.homeworkResultDTO.getHomeworkResultTag() == 85905 ||
            this.homeworkResultDTO.getHomeworkResultTag() == 85906 ||
            this.homeworkResultDTO.getHomeworkResultTag() == 85903) {
            this.homeworkResultDTO.setHomeworkResultList(this.homeworkResultList);
            this.homeworkResultDTO.setHomework(this.homework);
        }
        else if (this.homeworkResultDTO.getHomeworkResultTag() == 85907)
            this.homeworkResultDTO.setHomework(this.homework);
        else if (this.homeworkResultDTO.getHomeworkResultTag() == 85904)
            this.homeworkResultDTO.setDownloadPath(PreferenceProvider.getInstance().getHomeworkResultPath() + this.homeworkNo + "/" +
                                                   this.targetMemberID + "/" + this.storedFileName);
        return this.homeworkResultDTO;
    }
}
