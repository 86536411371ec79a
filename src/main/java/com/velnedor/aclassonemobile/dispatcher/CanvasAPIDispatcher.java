package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.iesClient.metadata.Score;

import java.util.List;

/**
 * Used to get/set course canvas score.
 */
public class CanvasAPIDispatcher extends AbstractAPIDispatcher<Score> {
    /**
     * The subject receives every result, from the offline path and from the handler callback.
     */
    private EventRegisteredSubject<Score> subject;
    /**
     * Both values stay -1 until execute runs, and getDataFromDB queries with whatever they hold.
     */
    private int courseNo = -1;
    private int exNo = -1;

    /**
     * Used to call IESDataSynchronizer API and handle Callback Handler.
     * Process the single score loading event.
     */
    private Handler canvasHandler = new Handler(new Handler.Callback() {
        /**
         * API from component callback.
         * @return The execution of Message is complete.
         */
        @Override
        public boolean handleMessage(Message msg) {
            int responseCode = msg.arg1;

            // Only message 85515 is handled; any other message is ignored. Response 82901 is the
            // only success code.
            if (msg.what == 85515) {
                if (responseCode == 82901) {
                    // On success the parsed scores are written first. The subject then gets the
                    // record re-read from DB for the current course and exam, not the parsed list.
                    List<Score> scoreList = getDataSynchronizer().parseSingleScore();
                    getDataSynchronizer().updateScoreSummaryData(scoreList);
                    subject.onDispatchSuccessful(getDataFromDB());
                } else {
                    // Error
                    String msgStr = NotificationProvider.getInstance().getServerStatusMessage(responseCode, "messageID = " + responseCode);
                    subject.onDispatchError(new Exception(msgStr));
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * create a dispatcher instance.
     * @param subject user provide subject to call back.
     */
    public CanvasAPIDispatcher(EventRegisteredSubject<Score> subject) {
        // canvasHandler is already set here because field initializers run before the constructor
        // body. With no file client, getIesFileLoader stays null.
        super.initialize(NetworkProvider.getInstance().getSynchronizerClient(), null,
                NetworkProvider.getInstance().getUserAuthInfoSynchronizer(), canvasHandler);
        this.subject = subject;
    }

    /**
     * Load the score online, or read it from DB when offline.
     * @param exNo exam NO.
     * @param courseNo course NO.
     */
    public synchronized void execute(int exNo, int courseNo) {
        // Both values are stored first because getDataFromDB reads them, immediately when offline
        // and later from the handler.
        this.courseNo = courseNo;
        this.exNo = exNo;
        if (NetworkProvider.getInstance().isNetworkConnected()) {
            // Online, the result arrives asynchronously through canvasHandler; offline, the
            // subject is called before execute returns.
            getDataSynchronizer().loadSingleScore(exNo);
        } else {
            subject.onDispatchSuccessful(getDataFromDB());
        }
    }

    /**
     * This function not actually provided.
     * @return always null.
     */
    @Override
    protected Score parseOnlineData() {
        return null;
    }

    /**
     * This function not actually provided.
     * @param data Score instance.
     */
    @Override
    protected void updateDB(Score data) {
    }

    /**
     * get score data from DB.
     * @return score record detail of the current course and exam.
     */
    @Override
    protected Score getDataFromDB() {
        return DatabaseProvider.getInstance().getScoreDAO().getScoreRecordDetail(courseNo, exNo);
    }
}
