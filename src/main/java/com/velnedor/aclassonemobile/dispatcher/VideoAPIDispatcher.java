/*
 * Fetches film information for a film ID over the network and delivers it as a MovieVO. execute
 * starts the request or reports an offline error. On an 85811 reply with arg1 82901, videoHandler
 * reads the JSON from the synchronizer, parses it with VideoTranslation and passes the result to
 * the subject; any other arg1 becomes an error. No local storage is used.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.eventsubject.VideoEventSubject;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.videojsontranslation.MovieVO;
import com.velnedor.aclassonemobile.videojsontranslation.VideoTranslation;

import org.json.JSONObject;

public class VideoAPIDispatcher extends AbstractAPIDispatcher<MovieVO> {

    private VideoEventSubject<MovieVO> subject;

    public VideoAPIDispatcher(VideoEventSubject<MovieVO> subject) {

        super();

        // null fills the second client slot.
        initialize(NetworkProvider.getInstance().getSynchronizerClient(),
                null,
                NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
                videoHandler);

        this.subject = subject;
    }

    private Handler videoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            int messageID = msg.arg1;

            if (msg.what == 85811) {
                if (messageID == 82901) {
                    JSONObject jsonObject = getDataSynchronizer().getFilmInfoJSONObject();
                    VideoTranslation videoParser = new VideoTranslation();
                    MovieVO movieVo = videoParser.parseVideoJSON(jsonObject);
                    subject.onVideoDispatchSuccessful(movieVo);

                } else {
                    subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
                }

            }

            // Messages other than 85811 are ignored; returning false lets Handler run its own
            // handleMessage.
            return false;
        }
    });

    public synchronized void execute(int filmID) {
        if (NetworkProvider.getInstance().isNetworkConnected()) {
            getDataSynchronizer().loadFilmInfo(filmID);
        } else {
            subject.onDispatchError(
                    new Exception(NotificationProvider.getInstance()
                            .getServerStatusMessage(52201, "")));
        }
    }

    /**
     * These overrides return null or do nothing, because all data arrives through the handler
     * path.
     */
    @Override
    protected MovieVO parseOnlineData() {
        // Not supported
        return null;
    }

    @Override
    protected void updateDB(MovieVO dto) {
        // Not supported
    }

    @Override
    protected MovieVO getDataFromDB() {
        // Not supported
        return null;
    }

}
