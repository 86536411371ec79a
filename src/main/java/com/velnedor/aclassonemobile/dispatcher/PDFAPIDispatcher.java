/*
 * Resolves the local path of a PDF for one of several view types and hands a shared PDFViewerDTO
 * to a PDFEventSubject. If the file is missing and the network is up, it downloads the file first.
 * Each execute overload first requires mounted external storage and the storage permission. It
 * then writes pdfData.pdfFilePath, and in most branches the type field. Next it either reports
 * success at once or starts a loader or synchronizer download. The download result arrives on
 * pdfHandler, which sends back the same pdfData object, sometimes with a hintMessage added. So the
 * path it carries is the one set by the most recent execute call.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dto.PDFViewerDTO;
import com.velnedor.aclassonemobile.eventsubject.PDFEventSubject;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;

import java.io.File;

public class PDFAPIDispatcher extends AbstractAPIDispatcher<PDFViewerDTO> {
    private PDFEventSubject<PDFViewerDTO> subject;
    /**
     * This one DTO is reused across calls, and every callback receives it. A hintMessage set by an
     * earlier handler message stays on it until overwritten.
     */
    private PDFViewerDTO pdfData = new PDFViewerDTO();
    /**
     * Starts as "" and is set by every view-type branch except HOMEWORKFILE, which keeps the
     * previous value. The handler reads it for what 85510.
     */
    private String type = "";

    /**
     * STAT, TESTITEM, OMR and FLIM share the default branch in execute, which reports
     * file_not_found.
     */
    public enum ViewType {
        STAT,
        TESTITEM,
        HITEACHNOTE,
        ONLINEQUIZNOTE,
        OMR,
        FLIM,
        CLOUDAS,
        SUMMARYCLOUDAS,
        EXERCISEFILE,
        HOMEWORKFILE
    }

    public PDFAPIDispatcher(PDFEventSubject<PDFViewerDTO> subject){
        // The same synchronizer client fills both the first and second slots of initialize.
        initialize(
                NetworkProvider.getInstance().getSynchronizerClient(),
                NetworkProvider.getInstance().getSynchronizerClient(),
                NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
                pdfHandler);
        this.subject = subject;
    }

    public synchronized void execute(int id, ViewType type, String fileName){
        // The caller's fileName lands in the attachName parameter, and the four-argument fileName
        // is "". EXERCISEFILE and HOMEWORKFILE build their paths from attachName.
        execute(id, type, fileName, "");
    }

    private Handler pdfHandler = new Handler(new Handler.Callback(){
        public boolean handleMessage(Message msg) {
            int messageID = msg.arg1;

            if(msg.what == 85518) {
                // This local type shadows the field. It holds msg.obj, the type string that went
                // into the download call.
                String type = (msg.obj != null)? msg.obj.toString() : "";
                // Under 51001, only the "_hiteach", "_other" and "score_cloudas" types get a
                // callback: success with the wait_for_load_file hint. Any other type, including
                // "summary_cloudas", gets none from this branch.
                if(messageID == 51001) {
                    if(type.equals("_hiteach") || type.equals("_other")  || type.equals("score_cloudas")) {
                        pdfData.hintMessage = NotificationProvider.getInstance().getResourceMessage(R.string.wait_for_load_file);
                        subject.onPDFDispatchSuccessful(pdfData);
                    } else {
                        type.equals("summary_cloudas");
                    }
                } else if(msg.arg2 == 92702) {
                    if(NetworkProvider.getInstance().isNetworkConnected()) {
                        pdfData.hintMessage = NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID);
                        subject.onPDFDispatchSuccessful(pdfData);
                    } else {
                        subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.file_not_found)));
                    }
                }
            } else if(msg.what == 85510) {
                // The EXERCISEFILE branch is the one that sets the field to "pdf".
                if(type == "pdf") {
                    subject.onPDFDispatchSuccessful(pdfData);
                }
            } else if(msg.what == 85902) {
                // Under what 85902, only 83603 is an error, and every other code counts as
                // success.
                if(messageID == 83603){
                    subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
                } else {
                    subject.onPDFDispatchSuccessful(pdfData);
                }
            } else if(msg.what == 85520) {
                // Under what 85520 the check is inverted: only 83601 is success.
                if(messageID == 83601) {
                    subject.onPDFDispatchSuccessful(pdfData);
                } else {
                    subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
                }
            } else if(msg.what == 83604) {
                subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
            }

            return false;
        }
    });

    /**
     * The path is plain concatenation: typeFile + typeCate. When storage is unavailable, the
     * error callback runs. A missing file while offline is still reported as success.
     */
    public synchronized void execute(String fileName,String typeFile,String typeCate) {
        // Example: typeFile "/a/b/" and typeCate "x.pdf" give "/a/b/x.pdf". No separator is
        // inserted, so typeFile must end with one.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && PreferenceProvider.getInstance().isStoragePermission()){
            pdfData.pdfFilePath = typeFile + typeCate;
            File localFile = new File(pdfData.pdfFilePath);

            if (localFile.exists() || !NetworkProvider.getInstance().isNetworkConnected()) {
                subject.onPDFDispatchSuccessful(pdfData);
            } else {
                // The completion comes through pdfHandler. The what value it carries is chosen by
                // the loader.
                getIesFileLoader().downloadResourceFile(fileName, typeFile,typeCate);
            }
        } else {
            subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.external_storage_unavailable)));
        }
    }

    public synchronized void execute(int id, ViewType type, String attachName, String fileName){
        if(! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || ! PreferenceProvider.getInstance().isStoragePermission()){
            subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.external_storage_unavailable)));
        } else {
            // Each real branch sets pdfFilePath, then downloads only when the file is missing and
            // the network is connected. Otherwise it reports success, including when offline with
            // no file.
            switch (type) {
                case STAT:
                case TESTITEM:
                case OMR:
                case FLIM:
                default:
                    subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.file_not_found)));
                    break;
                case HITEACHNOTE:
                    // Example: note path P, id 7 and fileName "a.pdf" give P + "7/a.pdf".
                    // ONLINEQUIZNOTE builds the same path and differs only in the type string.
                    pdfData.pdfFilePath = PreferenceProvider.getInstance().getNotePath() + id + "/" + fileName;
                    this.type = "_hiteach";
                    if (!new File(pdfData.pdfFilePath).exists() && NetworkProvider.getInstance().isNetworkConnected()) {

                        // Storage state is read again just before the download. If it changed
                        // since the check above, the error is reported instead.
                        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            getIesFileLoader().downloadScoreFile(
                                    PreferenceProvider.getInstance().getMemberID(),
                                    id,
                                    this.type,
                                    92702, fileName);
                        } else {
                            subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.external_storage_unavailable)));
                        }
                    } else {
                        subject.onPDFDispatchSuccessful(pdfData);
                    }
                    break;
                case ONLINEQUIZNOTE:
                    pdfData.pdfFilePath = PreferenceProvider.getInstance().getNotePath() + id + "/" + fileName;
                    this.type = "_other";
                    if(!new File(pdfData.pdfFilePath).exists() && NetworkProvider.getInstance().isNetworkConnected()) {
                        getIesFileLoader().downloadScoreFile(
                                PreferenceProvider.getInstance().getMemberID(),
                                id,
                                this.type,
                                92702, fileName);
                    } else {
                        subject.onPDFDispatchSuccessful(pdfData);
                    }
                    break;
                case CLOUDAS:
                    // CLOUDAS and SUMMARYCLOUDAS share the path reportPath + id + ".pdf", so id 42
                    // gives reportPath + "42.pdf" in both. A file saved under one is found by the
                    // other. They differ only in the type string sent to the loader.
                    pdfData.pdfFilePath = PreferenceProvider.getInstance().getReportPath() + id + ".pdf";
                    this.type = "score_cloudas";
                    if(!new File(pdfData.pdfFilePath).exists() && NetworkProvider.getInstance().isNetworkConnected()) {
                        getIesFileLoader().downloadScoreFile(
                                PreferenceProvider.getInstance().getMemberID(),
                                id,
                                this.type,
                                92702);
                    } else {
                        subject.onPDFDispatchSuccessful(pdfData);
                    }
                    break;
                case SUMMARYCLOUDAS:
                    pdfData.pdfFilePath = PreferenceProvider.getInstance().getReportPath() + id + ".pdf";
                    this.type = "summary_cloudas";
                    if(!new File(pdfData.pdfFilePath).exists() && NetworkProvider.getInstance().isNetworkConnected()) {
                        getIesFileLoader().downloadScoreFile(
                                PreferenceProvider.getInstance().getMemberID(),
                                id,
                                this.type,
                                92702);
                    } else {
                        subject.onPDFDispatchSuccessful(pdfData);
                    }
                    break;
                case EXERCISEFILE:
                    pdfData.pdfFilePath = PreferenceProvider.getInstance().getExerciseAttachPath() + attachName;
                    this.type = "pdf";
                    if(!new File(pdfData.pdfFilePath).exists() && NetworkProvider.getInstance().isNetworkConnected()) {
                        // This download goes through the exercise loader, keyed by id and
                        // attachName, and its success is reported under what 85510.
                        getIesFileLoader().downloadExerciseFile(id, this.type, attachName);
                    } else {
                        subject.onPDFDispatchSuccessful(pdfData);
                    }
                    break;
                case HOMEWORKFILE:
                    // The path adds an id folder, for example H + "7/" + attachName. The download
                    // goes through the data synchronizer, not the file loader, and the type field
                    // is not updated.
                    pdfData.pdfFilePath = PreferenceProvider.getInstance().getHomeworkAttachPath() + id + "/" + attachName;
                    if(!new File(pdfData.pdfFilePath).exists() && NetworkProvider.getInstance().isNetworkConnected()) {
                        getDataSynchronizer().downloadHomeworkAttachTarget(id, attachName);
                    } else {
                        subject.onPDFDispatchSuccessful(pdfData);
                    }
                    break;
            }
        }
    }

    public synchronized void cancelDownload() {
        getIesFileLoader().cancelDownload();
    }

    /**
     * No database state is kept, so these hooks return null or do nothing.
     */
    @Override
    protected PDFViewerDTO getDataFromDB() {
        return null;
    }

    @Override
    protected PDFViewerDTO parseOnlineData() {
        return null;
    }

    @Override
    protected void updateDB(PDFViewerDTO obj) {

    }


}
