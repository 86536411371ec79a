/*
 * Finds the locally stored OMR file for an exam number and reports its path, or an error, to an
 * OMREvenetSubject. If the file is absent and the network is up, it downloads the file first.
 * execute records exNo in a field, checks external storage and the storage permission, then either
 * reports the path at once or starts a score-file download. The download's completion arrives on
 * omrHandler. The handler looks up the path again from the exNo field, so that field must still
 * hold the exam number of the pending request.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.eventsubject.OMREvenetSubject;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;

import java.io.File;
import java.io.FilenameFilter;

public class OMRAPIDispatcher extends AbstractAPIDispatcher<String> {
    private OMREvenetSubject<String> subject;
    /**
     * Stays -1 until execute runs. A later execute call replaces it, which changes the file an
     * earlier download reports.
     */
    private int exNo = -1;

    public OMRAPIDispatcher(OMREvenetSubject<String> subject){
        initialize(
                NetworkProvider.getInstance().getSynchronizerClient(),
                NetworkProvider.getInstance().getFileClient(),
                NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
                omrHandler);
        this.subject = subject;
    }

    /**
     * An existing file is reused without any network check. When offline with no file, success is
     * still reported with whatever getFilePath returns.
     */
    public synchronized void execute(int exNo, String type, int messageID){

        this.exNo = exNo;
        //check OMR file first
        File OMR = new File(getFilePath(exNo));

        if(! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || ! PreferenceProvider.getInstance().isStoragePermission()){
            subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.external_storage_unavailable)));
        } else {
            if(!OMR.exists() && NetworkProvider.getInstance().isNetworkConnected()) {
                // Toast.makeText needs a thread with a Looper, so execute is expected on such a
                // thread.
                Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getString(R.string.wait_for_load_file), Toast.LENGTH_SHORT).show();
                // messageID is passed through to the loader. The handler treats what 85518 with
                // arg1 83601 and obj "omr" as a completed download.
                getIesFileLoader().downloadScoreFile(PreferenceProvider.getInstance().getMemberID(), exNo, type, messageID);
            } else {
                subject.onOMRDispatchSuccessful(getFilePath(exNo));
            }
        }

    }

    /**
     * Returns the first file whose name starts with the decimal exNo not followed by another digit,
     * so exNo 12 does not match "123.pdf". listFiles gives no ordering guarantee.
     */
    public String getFilePath(final int exNo){

        // The folder comes from preferences on every call. listFiles returns null when the path is
        // not a readable directory.
        final File folder = new File(PreferenceProvider.getInstance().getOMRPath());
        File []files = folder.listFiles(new FilenameFilter() {

            public boolean accept(File dir, String name) {
                String prefix = Integer.toString(exNo);
                // The length test covers an exact-name match such as "12" for exNo 12, so charAt
                // never reads past the end.
                return name.startsWith(prefix)
                        && (name.length() == prefix.length() || !Character.isDigit(name.charAt(prefix.length())));
            }
        });

        // An empty string, not null, signals no match. Among several matches, the first array
        // entry wins.
        return files != null && files.length > 0 ? files[0].getAbsolutePath(): "";
    }

    public synchronized void cancelDownload() {
        getIesFileLoader().cancelDownload();
    }

    /**
     * Only what 85518 and what 83604 are handled, and any other what is ignored. Under 85518,
     * success gives a callback only when obj is "omr". A failure gives a callback only when arg2
     * is 92702: offline it reports file_not_found, online the server status message.
     */
    private Handler omrHandler = new Handler(new Handler.Callback(){
        public boolean handleMessage(Message msg) {

            int messageID = msg.arg1;

            if(msg.what == 85518) {
                // A null obj becomes "", so the equals check cannot throw.
                String type = (msg.obj != null)? msg.obj.toString() : "";
                if(messageID == 83601){
                    if(type.equals("omr")) {
                        subject.onOMRDispatchSuccessful(getFilePath(exNo));
                    }
                } else if(msg.arg2 == 92702) {
                    if(! NetworkProvider.getInstance().isNetworkConnected()){
                        subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.file_not_found)));
                    } else {
                        subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
                    }
                }
            } else if(msg.what == 83604) {
                // what 83604 is always an error, whatever arg1 holds.
                subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
            }

            return false;
        }
    });

    /**
     * This dispatcher keeps no database state, so the hooks return null or do nothing.
     */
    @Override
    protected String getDataFromDB() {
        return null;
    }

    @Override
    protected String parseOnlineData() {
        return null;
    }

    @Override
    protected void updateDB(String obj) {

    }
}
