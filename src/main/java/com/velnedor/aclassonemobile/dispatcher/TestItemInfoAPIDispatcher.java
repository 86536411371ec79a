/*
 * Connects test item screens to the data synchronizer. Public methods either read the local
 * database and report at once, or start a network request whose reply later reaches
 * testItemInfoHandler. The handler branches on msg.what and takes the data path only when arg1 is
 * 82901; any other arg1 is reported as an error. Several branches start a further load, so one
 * action can run as a chain: the 85511 branch requests scores, the 85514 branch requests
 * exercises, the 85509 branch requests test items, and the 85516 branch parses, stores and
 * delivers them. Fields carry state between steps: exNo picks the exam, exerciseList passes the
 * parsed exercise from 85509 to 85516, and notifyIDList is marked synced once rows are stored.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dto.TestItemInfoDTO;
import com.velnedor.aclassonemobile.eventsubject.TestItemInfoEventSubject;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.metadata.Exercise;
import com.velnedor.iesClient.metadata.OutlineFeedbackUpdateResult;
import com.velnedor.iesClient.metadata.Score;
import com.velnedor.iesClient.metadata.TestItemInfo;

import java.util.ArrayList;
import java.util.List;

public class TestItemInfoAPIDispatcher extends AbstractAPIDispatcher<TestItemInfoDTO>{

    /**
     * Receives every result and error. Public methods report on the caller's thread, and the
     * handler reports on the looper of the thread that built this dispatcher.
     */
    private TestItemInfoEventSubject<TestItemInfoDTO> subject;
    private List<Exercise> exerciseList = null;
    /**
     * Exam number that the handler branches act on, set by execute and by
     * uploadExamAnswerAndSyncScoreExerciseTestItemInfo. A newer call replaces the exam that a
     * pending reply will use.
     */
    private int exNo;
    /**
     * Together with keyword, isMajor and isKnow, these are the filters stored by
     * loadRemedyItemInfoList and read back by getTestItemInfoFromDB.
     */
    private int courseNo;
    private String keyword;
    private boolean isMajor, isKnow;
    private String fileName;
    /**
     * Notification IDs from the latest load, update or delete call. updateDB passes them to
     * setNotifyDataSync after fetched rows are stored.
     */
    private List<Integer> notifyIDList;

    public TestItemInfoAPIDispatcher(TestItemInfoEventSubject<TestItemInfoDTO> subject) {
        super();

        // Java runs field initializers before the rest of the constructor body, so
        // testItemInfoHandler is already built when it is registered here.
        initialize(
                NetworkProvider.getInstance().getSynchronizerClient(),
                NetworkProvider.getInstance().getSynchronizerClient(),
                NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
                testItemInfoHandler);

        this.subject = subject;
    }

    @Override
    protected TestItemInfoDTO parseOnlineData() {

        TestItemInfoDTO dto = new TestItemInfoDTO(85516);
        // exerciseList is assigned only in the 85509 branch and serves the next reply only.
        // Otherwise a blank Exercise is used so the DTO always has one.
        if (exerciseList != null && !exerciseList.isEmpty()) {
            dto.setExercise(exerciseList.get(0));
        } else {
            dto.setExercise(new Exercise());
        }
        exerciseList = null;
        dto.setTestItemInfoList(getDataSynchronizer().parseTestItemInfoList());

        return dto;
    }

    @Override
    protected void updateDB(TestItemInfoDTO dto) {

        // An empty result stores nothing and skips setNotifyDataSync, so notifyIDList is not
        // marked synced.
        if (dto == null || dto.getTestItemInfoList().size() == 0) {
            return;
        }

        getDataSynchronizer().updateTestItemInfoData(dto.getTestItemInfoList(), false);
        getDataSynchronizer().setNotifyDataSync(notifyIDList);
    }

    @Override
    protected TestItemInfoDTO getDataFromDB() {
        // Reads the rows for exNo, so exNo must be set first. The DTO carries 85516, the same ID
        // as the online result.
        return getDataFromDB(85516, exNo);
    }

    /**
     * Lets the tag branch label its DTO 85519 and read the exam named in the reply instead of
     * exNo.
     */
    protected TestItemInfoDTO getDataFromDB(int messageID, int exUID) {

        TestItemInfoDTO dto = new TestItemInfoDTO(messageID);

        dto.setTestItemInfoList(getDataSynchronizer()
                .getTestItemInfoList(exUID));

        return dto;
    }

    private Handler testItemInfoHandler = new Handler(new Handler.Callback() {

        // Returning false lets Handler go on to its own handleMessage, which does nothing in a
        // plain Handler. A what value not matched below is ignored.
        public boolean handleMessage(Message msg) {

            int messageID = msg.arg1;
            TestItemInfoDTO dto;
            if (msg.what == 85516) {
                if (messageID == 82901) {
                    // parseOnlineData consumes exerciseList from an earlier 85509 reply. updateDB
                    // then stores the rows and marks notifyIDList synced before the subject sees
                    // the DTO.
                    dto = parseOnlineData();

                    if (dto.getTestItemInfoList() != null) {
                        LogHelper.debugLog(getClass().getSimpleName(),
                                "Get TestItemInfoList Finish! IES TestItemInfoList : "
                                        + dto.getTestItemInfoList().size());
                    }

                    updateDB(dto);
                    subject.onTestItemInfoDispatchSuccessful(dto);
                } else {
                    subject.onTestItemInfoDispatchError(
                            new Exception(NotificationProvider.getInstance()
                                    .getServerStatusMessage(messageID,
                                    "messageID = " + messageID)));
                }

                return false;
            } else if (msg.what == 85606) {
                if (messageID == 82901) {
                    // Marks exam exNo's status true. exNo is whatever execute or the upload method
                    // last stored, because uploadOutlineTargetExam does not change it.
                    getDataSynchronizer().updateExerciseStatus(exNo, true);
                    dto = new TestItemInfoDTO(85606);
                    OutlineFeedbackUpdateResult result =
                            getFlipDataSynchronizer().parseOutlineFeedbackUpdateResult();
                    getFlipDataSynchronizer().updateOutlineFeedbackResultData();

                    // Writes the exam test items carried in the learn target into the test item
                    // table, so later local reads include them.
                    DatabaseProvider.getInstance().getTestItemInfoDAO()
                            .loadBulkData(result.getLearnTarget().getExamTestItemInfoList(), false);

                    dto.setOutlineFeedbackUpdateResult(result);
                    subject.onTestItemInfoDispatchSuccessful(dto);
                } else {
                    subject.onTestItemInfoDispatchError(
                            new Exception(NotificationProvider.getInstance()
                                    .getServerStatusMessage(messageID,
                                    "messageID = " + messageID)));
                }

                return false;
            } else if (msg.what == 85511) {
                if (messageID == 82901) {
                    // Sets the status true and removes local answers for exNo, then requests
                    // scores for that one exam; no subject callback is made on this path. On
                    // failure the status is set false instead.
                    getDataSynchronizer().updateExerciseStatus(exNo, true);
                    getDataSynchronizer().deleteExerciseAnswer(exNo);

                    List<Integer> list = new ArrayList<Integer>();
                    list.add(exNo);

                    getDataSynchronizer().loadScoreList(list);
                } else {
                    getDataSynchronizer().updateExerciseStatus(exNo, false);
                    subject.onTestItemInfoDispatchError(
                            new Exception(NotificationProvider.getInstance()
                                    .getServerStatusMessage(messageID,
                                            "messageID = " + messageID)));
                }

                return false;
            } else if (msg.what == 85519) {

                // msg.obj holds tag text that TestItemInfo parses into ints. A null obj leaves an
                // empty array, which fails the length check below.
                int[] tagInfoArray = new int[0];
                if (msg.obj != null) {
                    tagInfoArray = TestItemInfo.parseTagInfoToIntArray(msg.obj.toString());
                }
                if (tagInfoArray.length < 4) {
                    subject.onTestItemInfoDispatchError(
                            new Exception(NotificationProvider.getInstance()
                                    .getServerStatusMessage(messageID,
                                            "messageID = " + messageID)));
                    return false;
                }

                // Per the log text, index 0 is the exam number and index 1 the item index; indices
                // 2 and 3 are passed through unchanged. This write and the re-read below run
                // whatever arg1 holds, and arg1 only picks the callback.
                if (DatabaseProvider.getInstance().getTestItemInfoDAO().updateTag(tagInfoArray[0], tagInfoArray[1], tagInfoArray[2], tagInfoArray[3])) {
                    LogHelper.debugLog(getClass().getSimpleName(), "update local db test item tag success for exNo/ItemIndex = " + tagInfoArray[0] + "/" + tagInfoArray[1]);
                }

                LogHelper.debugLog(getClass().getSimpleName(), "Put test item tag success for exNo/ItemIndex = " + tagInfoArray[0] + "/" + tagInfoArray[1]);
                TestItemInfoDTO itemInfoDTO = getDataFromDB(85519, tagInfoArray[0]);
                if (messageID == 82901) {
                    subject.onTestItemInfoDispatchSuccessful(itemInfoDTO);
                } else {
                    subject.onTestItemInfoDispatchError(
                            new Exception(NotificationProvider.getInstance()
                                    .getServerStatusMessage(messageID,
                                            "messageID = " + messageID)));
                }
                return false;
            } else if (msg.what == 83604) {

                // Reply 83604 is always reported as an error, whatever arg1 holds.
                subject.onTestItemInfoDispatchError(
                        new Exception(NotificationProvider.getInstance()
                                .getServerStatusMessage(messageID,
                                        "messageID = " + messageID)));
                return false;

            } else if (msg.what == 85514) {

                if (messageID == 82901) {
                    // Stores the parsed scores, then requests the exercise list for the current
                    // academic year and semester, limited to exNo.
                    List<Score> scoreList = getDataSynchronizer().parseScoreList();
                    getDataSynchronizer().updateScoreSummaryData(scoreList, false);

                    List<Integer> exNoList = new ArrayList<Integer>();
                    exNoList.add(exNo);

                    getDataSynchronizer().loadExerciseList(PreferenceProvider.getInstance().getCurrentAcademicYear(), PreferenceProvider.getInstance().getCurrentSemesterOrder(), exNoList);
                } else {
                    subject.onTestItemInfoDispatchError(
                            new Exception(NotificationProvider.getInstance()
                                    .getServerStatusMessage(messageID,
                                            "messageID = " + messageID)));
                }

                return false;
            } else if (msg.what == 85512) {
                // Success with an empty 85512 DTO is reported whatever arg1 holds.
                dto = new TestItemInfoDTO(85512);
                subject.onTestItemInfoDispatchSuccessful(dto);

                return false;
            } else if (msg.what == 85509) {

                if (messageID == 82901) {
                    // Kept in the field for the following 85516 reply. Test items for exNo are
                    // then requested with 0 as the second argument.
                    exerciseList = getDataSynchronizer().parseExerciseList();
                    getDataSynchronizer().updateExerciseData(exerciseList, false);

                    getDataSynchronizer().loadTestItemInfoList(exNo, 0);
                } else {
                    subject.onTestItemInfoDispatchError(
                            new Exception(NotificationProvider.getInstance()
                                    .getServerStatusMessage(messageID,
                                            "messageID = " + messageID)));
                }

                return false;
            }
            return false;
        }
    });

    public synchronized void cancelDownload() {
        // Cancels through the file loader that downloadRemedyFile and downloadOMRImage also use.
        getIesFileLoader().cancelDownload();
    }

    public synchronized void execute(int examNo) {
        // exNo must be stored before getDataFromDB reads it. The result is delivered at once, with
        // no network call.
        exNo = examNo;
        subject.onTestItemInfoDispatchSuccessful(getDataFromDB());
    }

    public synchronized void loadRemedyItemInfoList(int courseNo, String keyword, boolean isMajor, boolean isKnow) {
        this.courseNo = courseNo;
        this.keyword = keyword;
        this.isMajor = isMajor;
        this.isKnow = isKnow;
        // The filters are stored first because getTestItemInfoFromDB reads them from fields.
        subject.onTestItemInfoDispatchSuccessful(getTestItemInfoFromDB());
    }

    public synchronized void loadTestItemInfoList(List<Integer> exNoList, List<Integer> notifyIDList) {

        // Stored before the connectivity check, so even an offline call replaces the IDs that the
        // next successful 85516 reply marks synced.
        this.notifyIDList = notifyIDList;

        if (NetworkProvider.getInstance().isNetworkConnected()) {
            getDataSynchronizer().loadTestItemInfoList(exNoList);
        } else {
            subject.onTestItemInfoDispatchError(
                    new Exception(NotificationProvider.getInstance()
                            .getServerStatusMessage(52201, "")));
        }
    }

    /**
     * Local rows are deleted only when online, right before the reload; offline they stay.
     */
    public synchronized void updatedTestItemInfoList(List<Integer> examNoList, List<Integer> notifyIDList) {
        this.notifyIDList = notifyIDList;

        if (NetworkProvider.getInstance().isNetworkConnected()) {
            for (Integer e : examNoList) {
                getDataSynchronizer().deleteTestItemInfoData(e);
            }
            getDataSynchronizer().loadTestItemInfoList(examNoList);
        } else {
            subject.onTestItemInfoDispatchError(
                    new Exception(NotificationProvider.getInstance()
                            .getServerStatusMessage(52201, "")));
        }
    }

    public synchronized void uploadExamAnswerAndSyncScoreExerciseTestItemInfo(int exNo) {
        // Stored for the handler branches that follow the upload, so each acts on this exam.
        this.exNo = exNo;
        getDataSynchronizer().uploadExamAnswer(exNo);
    }

    public synchronized void uploadOutlineTargetExam(int outTargetNo, int qualResult) {
        if (NetworkProvider.getInstance().isNetworkConnected()) {
            getFlipDataSynchronizer().uploadOutlineTargetExam(outTargetNo, qualResult);
        } else {
            subject.onTestItemInfoDispatchError(
                    new Exception(NotificationProvider.getInstance()
                            .getServerStatusMessage(52201, "")));
        }
    }

    public synchronized void updateTestItemTag(int exNo, int itemIndex, int itemTagKey, int itemTagValue) {
        if (NetworkProvider.getInstance().isNetworkConnected()) {
            // When offline, reports status 199903 rather than the 52201 used by the load methods.
            getDataSynchronizer().putWrongTestItemTag(exNo, itemIndex, itemTagKey, itemTagValue);
        } else {
            subject.onTestItemInfoDispatchError(
                    new Exception(NotificationProvider.getInstance()
                            .getServerStatusMessage(199903, "")));
        }
    }

    public synchronized void downloadRemedyFile(int itemID, String fileName) {
        this.fileName = fileName;

        // Storage must be mounted and the stored permission flag set before connectivity is
        // checked, so a storage problem is reported even when offline.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && PreferenceProvider.getInstance().isStoragePermission()) {

            if (NetworkProvider.getInstance().isNetworkConnected()) {

                getIesFileLoader().downloadRemedyFile(itemID, "download", fileName);

            } else {
                subject.onTestItemInfoDispatchError(
                        new Exception(NotificationProvider.getInstance()
                                .getServerStatusMessage(199903, "")));
            }
        } else {
            subject.onTestItemInfoDispatchError(
                    new Exception(NotificationProvider.getInstance()
                            .getResourceMessage(R.string.external_storage_unavailable)));
        }
    }

    public synchronized void deletedTestItemInfoList(List<Integer> examNoList, List<Integer> notifyIDList) {
        this.notifyIDList = notifyIDList;
        // Deletion is local only and needs no network. The notify IDs are marked synced directly,
        // and success is reported with a null DTO, so subject callbacks must accept null.
        for (Integer e : examNoList) {
            getDataSynchronizer().deleteTestItemInfoData(e);
        }

        getDataSynchronizer().setNotifyDataSync(notifyIDList);
        subject.onTestItemInfoDispatchSuccessful(null);
    }

    public synchronized void downloadOMRImage(List<TestItemInfo> list) {
        // When offline, nothing is downloaded and no callback is made.
        if (NetworkProvider.getInstance().isNetworkConnected()) {
            getIesFileLoader().batchDownloadResourceFile(list);
        }
    }

    private TestItemInfoDTO getTestItemInfoFromDB() {
        TestItemInfoDTO dto = new TestItemInfoDTO(85516);

        // The query uses the current academic year and semester plus the stored filters, and the
        // DTO carries 85516 like the exam read.
        dto.setTestItemInfoList(getDataSynchronizer()
                .getTestItemInfoList(
                        PreferenceProvider.getInstance().getCurrentAcademicYear(),
                        PreferenceProvider.getInstance().getCurrentSemesterOrder(),
                        courseNo,
                        keyword,
                        isMajor,
                        isKnow));

        return dto;
    }
}
