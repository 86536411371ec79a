/*
 * Handles peer review requests: loading a homework's results, downloading another member's upload,
 * and sending a ranking for another member's result. Each outcome is reported to an
 * EventRegisteredSubject. Public methods store what a reply needs in fields and start the request
 * through the data synchronizer. Replies arrive on homeworkPeerReviewHandler, keyed by what. Every
 * reply gets a fresh HomeworkPeerReviewDTO that carries only that reply's data.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dto.HomeworkPeerReviewDTO;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.metadata.HomeworkResult;

import java.util.List;

public class HomworkPeerReviewAPIDispatcher extends AbstractAPIDispatcher<HomeworkPeerReviewDTO> {
    private List<HomeworkResult> homeworkResultList;
    /**
     * Set by execute and downloadOtherResult. The 85903 reply stores and rereads results under it,
     * and the 85904 reply puts it in the path.
     */
    private int                  homeworkNo;
    private int                  targetMemberID;
    private String               storedFileName;
    private Handler              homeworkPeerReviewHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            int messageID  = msg.arg1;
            // A new DTO per message, so the subject sees only the fields set by this reply.
            HomeworkPeerReviewDTO dto = new HomeworkPeerReviewDTO();

            // 85903: result list loaded, 82901: load finished
            if (msg.what == 85903) {
                // Parses the reply and stores it under homeworkNo, then reads the list back from
                // the synchronizer. The subject therefore gets the stored rows, not the parsed
                // list.
                if (messageID == 82901) {
                    updateDB(parseOnlineData());
                    dto.setLoadStatus(85903);
                    dto.setHomeworkResultList(getDataSynchronizer().getHomeworkResultList(homeworkNo));
                    subject.onDispatchSuccessful(dto);
                }
                else
                    subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
            }
            // 85904: other member's result downloaded
            else if (msg.what == 85904) {
                // Neither this branch nor 85908 checks arg1, so both report success whatever the
                // status. For example, homeworkNo 12, member 34 and file "a.pdf" give a path
                // ending in "12/34/a.pdf".
                dto.setDownloadPath(PreferenceProvider.getInstance().getHomeworkResultPath() + homeworkNo + "/" +
                                    targetMemberID + "/" + storedFileName);
                subject.onDispatchSuccessful(dto);
            }
            // 85908: grade updated
            else if (msg.what == 85908) {
                dto.setUpdateStatus(85908);
                subject.onDispatchSuccessful(dto);
            }

            // Any other what value gets no callback. Returning false then lets the plain Handler's
            // handleMessage run, which does nothing.
            return false;
        }
    });
    private EventRegisteredSubject<HomeworkPeerReviewDTO>   subject;

    public HomworkPeerReviewAPIDispatcher(EventRegisteredSubject<HomeworkPeerReviewDTO> subject) {
        super();

        // null is passed as the second argument, where the other dispatchers pass the synchronizer
        // client.
        this.initialize(NetworkProvider.getInstance().getSynchronizerClient(),
                        null,
                        NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
                        this.homeworkPeerReviewHandler);

        this.subject = subject;
    }
    
    @Override
    protected HomeworkPeerReviewDTO parseOnlineData() {
        HomeworkPeerReviewDTO dto = new HomeworkPeerReviewDTO();

        dto.setHomeworkResultList(this.getDataSynchronizer().parseHomeworkResultList());

        return dto;
    }

    @Override
    protected void updateDB(HomeworkPeerReviewDTO dto) {
        this.getDataSynchronizer().updateHomeworkResultData(dto.getHomeworkResultList(), homeworkNo, true);
    }

    @Override
    protected HomeworkPeerReviewDTO getDataFromDB() {
        // Returns null, so the offline branch of execute reports success with a null DTO.
        return null;
    }

    public void execute(int homeworkNo) {
        this.homeworkNo = homeworkNo;

        if (NetworkProvider.getInstance().isNetworkConnected())
            this.getDataSynchronizer().loadHomeworkResultList(homeworkNo);
        else
            this.subject.onDispatchSuccessful(this.getDataFromDB());
    }

    public void downloadOtherResult(int homeworkNo, int targetMemberID, String storedFileName) {
        this.homeworkNo = homeworkNo;
        this.targetMemberID = targetMemberID;
        this.storedFileName = storedFileName;

        // Needs both the mount state and the permission flag. The fields are saved first because
        // the 85904 reply reads them.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && PreferenceProvider.getInstance().isStoragePermission()) {
            if (NetworkProvider.getInstance().isNetworkConnected())
                this.getDataSynchronizer().downloadHomeworkResultUpload(homeworkNo, targetMemberID, storedFileName);
            else
                this.subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(52201, "")));
        }
        else
            this.subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.external_storage_unavailable)));
    }

    public void updateOtherGrade(int homeworkResultNo, int memberNo, int ranking) {
        // Saves no fields, since the 85908 reply only sets the update status. Offline, status
        // 199903 is used for the error message instead of the 52201 used elsewhere.
        if (NetworkProvider.getInstance().isNetworkConnected())
            this.getDataSynchronizer().updateHomeworkGradeOther(homeworkResultNo, memberNo, ranking);
        else
            this.subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(199903, "")));
    }
}
