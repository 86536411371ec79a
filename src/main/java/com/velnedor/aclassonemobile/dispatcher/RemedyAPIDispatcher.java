/*
 * Builds a RemedyDTO of test items from local data, filtered by course, keyword and two flags, and
 * pushes it to an EventRegisteredSubject. loadRemedyItemInfoList saves the filter in fields and
 * replies at once through getDataFromDB, without a network step. remedyHandler handles what 85519
 * tag reports. On success it writes the tag to the local table and sends a list rebuilt from the
 * saved filter. On failure it reports the error and flips the local tag back.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.dto.RemedyDTO;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.metadata.TestItemInfo;

import java.util.List;

public class RemedyAPIDispatcher extends AbstractAPIDispatcher<RemedyDTO>{

    private EventRegisteredSubject<RemedyDTO> subject;

    /**
     * These filter fields are set by loadRemedyItemInfoList. The handler's refresh reuses them, so
     * before the first load it builds the list from the defaults 0, null, false and false.
     */
    private int courseNo;
    private String keyword;
    private boolean isMajor;
    private boolean isKnow;

    private List<TestItemInfo> testItemInfoList = null;
    /**
     * The same instance is returned every time, and each getDataFromDB call replaces its list.
     */
    private RemedyDTO remedyDTO = new RemedyDTO();
    private String StoredFileName;
    private String filePath;

    public RemedyAPIDispatcher(EventRegisteredSubject<RemedyDTO> subject){
        initialize(
                NetworkProvider.getInstance().getSynchronizerClient(),
                NetworkProvider.getInstance().getSynchronizerClient(),
                NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
                remedyHandler);
        this.subject = subject;
    }

    public void loadRemedyItemInfoList(int courseNo, String keyword, boolean isMajor, boolean isKnow){
        this.courseNo = courseNo;
        this.keyword = keyword;
        this.isMajor = isMajor;
        this.isKnow = isKnow;

        // The reply runs on the caller's thread before this method returns.
        subject.onDispatchSuccessful(getDataFromDB());
    }

    private Handler remedyHandler = new Handler(new Handler.Callback(){
        public boolean handleMessage(Message msg) {
            int messageID = msg.arg1;

            if(msg.what == 85519) {

                // Index 0 is logged as exNo and index 1 as item index. Index 3 is the tag value
                // that is written, or flipped on failure.
                int[] tagInfo;
                if(msg.obj != null) {
                    tagInfo = TestItemInfo.parseTagInfoToIntArray(msg.obj.toString());
                } else {
                    // A null obj gives an empty array. No tag is touched, but the list refresh or
                    // the error report still happens.
                    tagInfo = new int[0];
                }

                if(messageID == 82901){
                    if(tagInfo.length > 0) {
                        // The first log runs only when updateTag returns true. The second log runs
                        // either way.
                        if(DatabaseProvider.getInstance().getTestItemInfoDAO().updateTag(tagInfo[0], tagInfo[1], tagInfo[2], tagInfo[3]))
                            LogHelper.debugLog(getClass().getSimpleName(), "update local db test item tag success for exNo/ItemIndex = " + tagInfo[0] + "/" + tagInfo[1]);

                        LogHelper.debugLog(getClass().getSimpleName(), "Put test item tag success for exNo/ItemIndex = " + tagInfo[0] + "/" + tagInfo[1]);
                    }
                    testItemInfoList = DatabaseProvider.getInstance().getTestItemInfoDAO().getWrongItemRemedyList();
                    // The reply is rebuilt from the saved filter, not from the list read on the
                    // line above.
                    subject.onDispatchSuccessful(getDataFromDB());
                } else {
                    subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
                    // revert the local tag to its previous value
                    if(tagInfo.length > 0)
                        DatabaseProvider.getInstance().getTestItemInfoDAO().updateTag(tagInfo[0], tagInfo[1], tagInfo[2], (tagInfo[3] == 1)? 0 : 1);
                }

            }

            return false;
        }
    });

    /**
     * The academic year and semester are read from preferences on every call, so changing them
     * between calls changes the list.
     */
    @Override
    protected RemedyDTO getDataFromDB() {
        // The current academic year and semester select the courses when courseNo is -1.
        remedyDTO.setTestItemInfoList(getDataSynchronizer().getTestItemInfoList(
                PreferenceProvider.getInstance().getCurrentAcademicYear(),
                PreferenceProvider.getInstance().getCurrentSemesterOrder(),
                courseNo,
                keyword,
                isMajor,
                isKnow));

        return remedyDTO;
    }

    @Override
    protected RemedyDTO parseOnlineData() {
        return null;
    }

    @Override
    protected void updateDB(RemedyDTO obj) {

    }
}
