/*
 * Hosts the download of one resource and hands the saved file to the viewer. onCreate reads the
 * request from the intent extras. It then either starts the download at once (pdf and image) or
 * first shows a confirmation sheet (download and file). executeFileDownload picks the API
 * dispatcher that matches the DispatcherType. Each dispatcher reports back through one of the
 * implemented callback interfaces: success paths end in openFile, and failures end in
 * onDispatchError, which deletes the partial file and shows an error or closes. The layout fields
 * differ by path, so each path's callbacks touch only the views that its own layout inflated.
 */
package com.velnedor.aclassonemobile;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.dispatcher.CourseAnnounceAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.EnoteAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.OMRAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.PDFAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.TestItemInfoAPIDispatcher;
import com.velnedor.aclassonemobile.dto.EnoteDTO;
import com.velnedor.aclassonemobile.dto.PDFViewerDTO;
import com.velnedor.aclassonemobile.dto.TestItemInfoDTO;
import com.velnedor.aclassonemobile.eventsubject.CourseAnnounceEventSubject;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.eventsubject.OMREvenetSubject;
import com.velnedor.aclassonemobile.eventsubject.PDFEventSubject;
import com.velnedor.aclassonemobile.eventsubject.TestItemInfoEventSubject;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.ViewerProcess;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.iesClient.metadata.Announce;

import java.io.File;

/**
 * Acts as the event subject of all five dispatchers, which is why it implements one success
 * callback per dispatcher family plus the shared error callback.
 */
public class DownloadActivity extends AppCompatActivity implements View.OnClickListener, CourseAnnounceEventSubject<Announce>,
        PDFEventSubject<PDFViewerDTO>, EventRegisteredSubject<EnoteDTO> ,
        OMREvenetSubject<String>,TestItemInfoEventSubject<TestItemInfoDTO>,ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code used both when asking for storage permission and when matching the result in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS_FOR_DOWNLOAD = 10;

    /**
     * Set only on the pdf/image path (download_layout); onDispatchError uses it only when fileType
     * is not download or file.
     */
    private LinearLayout viewerErrorLinearLayout;
    /**
     * Set only on the confirmed download/file path (download_working_sheet_download).
     */
    private RelativeLayout downloadWaitRelativeLayout;
    private RelativeLayout downloadErrorRelativeLayout;
    private ProgressBar downloadProgressBar;

    /**
     * Each dispatcher gets this activity as its callback target; executeFileDownload starts one of
     * them and onClick cancels the same one.
     */
    private CourseAnnounceAPIDispatcher courseAnnounceAPIDispatcher = new CourseAnnounceAPIDispatcher(this);
    private PDFAPIDispatcher             pdfAPIDispatcher           = new PDFAPIDispatcher(this);
    private EnoteAPIDispatcher           enoteAPIDispatcher         = new EnoteAPIDispatcher(this);
    private OMRAPIDispatcher             omrAPIDispatcher           = new OMRAPIDispatcher(this);
    private TestItemInfoAPIDispatcher    testItemInfoAPIDispatcher  =new TestItemInfoAPIDispatcher(this);
    private TextView       fileNameTextView;
    private Button       cancelDownload;
    private Button       confirmDownload;
    private Button       stopDownload;
    private Button       errorClose;

    /**
     * Kept so the confirm button can re-enter commonFileDownload with the same request.
     */
    private Bundle bundle;
    private int    exNo             = -1;
    private int    remedyId           = 0;
    private String fileName         = "";
    private String fileType         = "";
    private String filePath         = "";
    private String fileURL          = "";
    private String viewerTitle      = "";


    /**
     * Read from the "dispatcher" extra; selects the dispatcher in executeFileDownload and in both
     * cancel branches of onClick.
     */
    private DispatcherType dispatcherType       = null;
    /**
     * Set once a cancel has been reported, so that any later error on the pdf/image path does not
     * reveal the error panel of a closing activity.
     */
    private Boolean        cancelDownloadFlag   = false;
    /**
     * Two-step flag for download/file types: the first openFile call shows the success sheet and
     * sets it, and the second call (from the open button) opens the viewer.
     */
    private boolean        hasShowDownloadOtherComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature has to be requested before any content view is set, so this comes
        // before super.onCreate and before either layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Get download request data.
        bundle = getIntent().getExtras();

        // 取得呼叫類別
        dispatcherType = (DispatcherType) bundle.get("dispatcher");
        fileName = bundle.getString("fileName");
        fileType = bundle.getString("fileType");
        filePath = bundle.getString("filePath");
        fileURL = bundle.getString("fileURL");
        viewerTitle = bundle.getString("viewerTitle");
        exNo = bundle.getInt("exNo");
        remedyId= bundle.getInt("remedyId");
        // pdf and image go straight to the download with the progress layout. download and file
        // first ask the user to confirm. Any other fileType sets no content view and starts
        // nothing.
        if (fileType.equals("pdf") || fileType.equals("image")) {
            commonFileDownload(bundle, false);
        } else if (fileType.equals("download") || fileType.equals("file")) {
            checkFileDownload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false for an empty result array (a request that was interrupted), so only a
        // non-empty array of all PERMISSION_GRANTED counts as granted. For example {GRANTED,
        // DENIED} gives false.
        boolean granted = grantResults.length > 0;

        for (int i = 0; i < grantResults.length; i++)
            granted = granted && (grantResults[i] == PackageManager.PERMISSION_GRANTED);

        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_FOR_DOWNLOAD) {
            if (granted)
                executeFileDownload();
            else
                onDispatchError(new Exception("no privilege"));
        } else {
            // Any other request code is reported with the cancel message, which on the pdf/image
            // path shows the cancel toast and closes the activity.
            onDispatchError(new Exception(getResources().getString(R.string.cancel_download)));
        }
    }

    /**
     * withNetCheck is true only for the confirmed download/file path; it chooses the layout, and
     * both branches stop with an error when there is no network.
     */
    private void commonFileDownload(Bundle bundle, Boolean withNetCheck) {
        int permissionCheck = 0;

        if (withNetCheck) {
            setContentView(R.layout.download_working_sheet_download);

            downloadWaitRelativeLayout = (RelativeLayout)findViewById(R.id.download_wait_layout);
            downloadErrorRelativeLayout = (RelativeLayout)findViewById(R.id.download_error_layout);

            stopDownload   = (Button)findViewById(R.id.stop_download);
            errorClose     = (Button)findViewById(R.id.error_close);

            stopDownload.setOnClickListener(this);
            errorClose.setOnClickListener(this);

            if (!NetworkProvider.getInstance().isNetworkConnected()) {
                onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.unavailable_network_service)));
                return;
            }

            downloadWaitRelativeLayout.setVisibility(View.VISIBLE);
            downloadErrorRelativeLayout.setVisibility(View.INVISIBLE);
        } else {
            setContentView(R.layout.download_layout);

            viewerErrorLinearLayout = (LinearLayout)findViewById(R.id.error_message_container);
            downloadProgressBar     = (ProgressBar)findViewById(R.id.download_progressBar);

            ImageView exitImage = (ImageView)findViewById(R.id.img_exit);
            exitImage.setOnClickListener(this);
            if (!NetworkProvider.getInstance().isNetworkConnected()) {
                onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.unavailable_network_service)));
                return;
            }

            viewerErrorLinearLayout.setVisibility(View.INVISIBLE);


            // Set viewer header title.
            TextView viewerTitleTextField = (TextView)findViewById(R.id.txt_title);
            viewerTitleTextField.setText(viewerTitle);
        }

        // Below API 23 permissionCheck stays 0, which equals PERMISSION_GRANTED, so the download
        // starts without a runtime request.
        if (Build.VERSION.SDK_INT >= 23) {
            permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            executeFileDownload();
        else
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE_ASK_PERMISSIONS_FOR_DOWNLOAD);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // HITEACH_NOTE, CLOUDAS and FLIPPED_LEARN_RESOURCE all download through
            // pdfAPIDispatcher, so all three cancel it.
            case R.id.stop_download:
                switch (dispatcherType) {

                    case HITEACH_NOTE_TYPE:
                    case CLOUDAS_TYPE:
                    case FLIPPED_LEARN_RESOURCE_TYPE:
                        pdfAPIDispatcher.cancelDownload();
                        break;

                    case COURSE_ANNOUNCE_TYPE:
                        courseAnnounceAPIDispatcher.cancelDownload();
                        break;
                    case ENOTE_TYPE:
                        enoteAPIDispatcher.cancelDownload();
                        break;
                    case OMR_FILE_TYPE:
                        omrAPIDispatcher.cancelDownload();
                        break;
                    case REMEDY :
                        testItemInfoAPIDispatcher.cancelDownload();
                        break;
                }
                break;
            // Confirmation from the attention sheet shown by checkFileDownload.
            case R.id.confirm:
                commonFileDownload(bundle, true);
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.error_close:
                finish();
                break;
            // Shown only on the success sheet, where hasShowDownloadOtherComplete is already true,
            // so openFile goes on to the viewer.
            case R.id.open:
                openFile();
                break;
            // The exit icon of the pdf/image layout cancels the running dispatcher in the same way
            // as stop_download.
            case R.id.img_exit:
                switch (dispatcherType) {
                    case HITEACH_NOTE_TYPE:
                    case CLOUDAS_TYPE:
                    case FLIPPED_LEARN_RESOURCE_TYPE:
                        pdfAPIDispatcher.cancelDownload();
                        break;

                    case COURSE_ANNOUNCE_TYPE:
                        courseAnnounceAPIDispatcher.cancelDownload();
                        break;
                    case ENOTE_TYPE:
                        enoteAPIDispatcher.cancelDownload();
                        break;
                    case OMR_FILE_TYPE:
                        omrAPIDispatcher.cancelDownload();
                        break;
                    case REMEDY :
                        testItemInfoAPIDispatcher.cancelDownload();
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCourseAnnounceDispatchSuccessful(Announce data) {
        openFile();
    }

    @Override
    public void onPDFDispatchSuccessful(PDFViewerDTO data) {
        openFile();
    }

    @Override
    public void onDispatchSuccessful(EnoteDTO data) {
        openFile();
    }

    @Override
    public void onDispatchError(Exception ex) {
        // Delete downloaded file when exception occurred.
        String fileFullPath = checkFileFullPath(filePath, fileName);

        if ((fileFullPath != null) && (!fileFullPath.isEmpty())) {
            File downloadFile = new File(fileFullPath);

            if (downloadFile.exists())
                downloadFile.delete();
        }

        // The download/file layouts have their own error panel, whose close button finishes the
        // activity.
        if (fileType.equals("download") || fileType.equals("file")) {
            downloadWaitRelativeLayout.setVisibility(View.INVISIBLE);
            downloadErrorRelativeLayout.setVisibility(View.VISIBLE);
        } else if (ex.getMessage().equals(getResources().getString(R.string.cancel_download))) {
            Toast.makeText(ApplicationContextProvider.getContext(), getResources().getString(R.string.cancel_download), Toast.LENGTH_SHORT).show();

            cancelDownloadFlag = true;

            finish();
        } else if (!cancelDownloadFlag) {
            viewerErrorLinearLayout.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onOMRDispatchSuccessful(String filePath){
        File file =new File(filePath);
        if(file.exists()){
            ViewerProcess.showResourceViewer(this, filePath, fileName, fileType, dispatcherType);
            finish();
        }
    }

    /**
     * Enum declaration -- DispatcherType
     */
    public enum DispatcherType {
        HITEACH_NOTE_TYPE,
        CLOUDAS_TYPE,
        COURSE_ANNOUNCE_TYPE,
        ENOTE_TYPE,
        OMR_FILE_TYPE,
        FLIPPED_LEARN_RESOURCE_TYPE,
        REMEDY;

    }

    /**
     * First step for download/file types: shows the file name and waits for confirm or cancel in
     * onClick.
     */
    private void checkFileDownload() {
        setContentView(R.layout.download_working_sheet_attention);

        cancelDownload = (Button)findViewById(R.id.cancel);
        confirmDownload = (Button)findViewById(R.id.confirm);
        fileNameTextView = (TextView) findViewById(R.id.attention_filename);

        cancelDownload.setOnClickListener(this);
        confirmDownload.setOnClickListener(this);
        fileNameTextView.setText(fileName);
    }

    private void executeFileDownload() {
        // Reaching this point means permission is held or not needed, so the stored flag is set
        // before the folders are created.
        PreferenceProvider.getInstance().setStoragePermission(true);
        // Create the storage folders if they are missing.
        if(!((new File(PreferenceProvider.getInstance().getRemedyPath()).exists()))){
            FileUtils.createFolder(PreferenceProvider.getInstance().getRemedyPath());
        }
        if(!((new File(PreferenceProvider.getInstance().getReportPath()).exists()))){
            FileUtils.createFolder(PreferenceProvider.getInstance().getReportPath());
        }
        if(!((new File(PreferenceProvider.getInstance().getOMRPath()).exists()))){
            FileUtils.createFolder(PreferenceProvider.getInstance().getOMRPath());
        }
        switch (dispatcherType) {
            case HITEACH_NOTE_TYPE:
                pdfAPIDispatcher.execute(exNo, PDFAPIDispatcher.ViewType.HITEACHNOTE, "", fileName);
                break;
            case CLOUDAS_TYPE:
                pdfAPIDispatcher.execute(exNo, PDFAPIDispatcher.ViewType.CLOUDAS, "", fileName);
                break;
            case FLIPPED_LEARN_RESOURCE_TYPE:
                // Flipped-learning resources are fetched by URL into filePath; the other PDF types
                // are fetched by exNo and view type.
                pdfAPIDispatcher.execute(fileURL, filePath, fileName);
                break;
            case COURSE_ANNOUNCE_TYPE:
                courseAnnounceAPIDispatcher.downloadAnnounceAttach(exNo, fileName);
                break;
            case ENOTE_TYPE:
                enoteAPIDispatcher.loadScoreFile(exNo, "note", 92702, fileName);
                break;
            case OMR_FILE_TYPE:
                omrAPIDispatcher.execute(exNo,"omr",92702);
                break;
            case REMEDY :
                // Remedy files are addressed by remedyId instead of exNo.
                testItemInfoAPIDispatcher.downloadRemedyFile(remedyId,fileName);
                break;
        }
    }


    private void openFile() {
        // For pdf/image this goes straight to the viewer. For download/file the first call only
        // shows the success sheet, and the viewer opens after the user taps open.
        if (!(fileType.equals("download") || fileType.equals("file")) || hasShowDownloadOtherComplete) {
            String resourceOpenFilePath = checkFileFullPath(filePath, fileName);
            if(resourceOpenFilePath == null)
            {
                Toast.makeText(ApplicationContextProvider.getContext(), getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                DownloadActivity.this.finish();
                return;
            }
            ViewerProcess.showResourceViewer(this, resourceOpenFilePath, viewerTitle, fileType, dispatcherType);
            finish();
        }
        else
        {
            hasShowDownloadOtherComplete = true;
            setContentView(R.layout.download_working_sheet_download_success);
            Button open_btn = (Button)findViewById(R.id.open);
            open_btn.setOnClickListener(this);
        }
    }

    /**
     * Resolves the file on disk. If filePath is a directory, fileName is appended with one
     * separator, so "/a/b" or "/a/b/" with "x.pdf" both give "/a/b/x.pdf". If filePath is a file,
     * it is returned unchanged. It returns null when either the path or the joined file is
     * missing.
     */
    private String checkFileFullPath(String filePath, String fileName) {
        File file = new File(filePath);
        if(!file.exists())
           return null;
        StringBuffer fullPath = new StringBuffer(filePath);

        if (file.isDirectory()) {
            // Looks at the last character so that a path already ending in the separator does not
            // get a doubled one.
            if (!File.separator.equals(fullPath.substring(filePath.length() - 1, filePath.length())))
                fullPath.append(File.separator);

            fullPath.append(fileName);

            file = new File(fullPath.toString());

            if (!file.exists())
                return null;
        }

        return fullPath.toString();
    }

    @Override
    public void onTestItemInfoDispatchSuccessful(TestItemInfoDTO data){

        openFile();
    }
    @Override
    public void onTestItemInfoDispatchError(Exception ex){
        // Remedy errors share the same cleanup and display as every other dispatcher error.
        this.onDispatchError(ex);
    }
}
