/*
 * Opens a file in the viewer when a local copy exists and otherwise hands its metadata to
 * DownloadActivity. downloadAndViewFile first validates the download type, then looks for the file
 * on disk. Depending on the result, it calls the viewer with a dispatcher type or starts
 * DownloadActivity with a bundle. FileMeta carries the values and getDispatcherType maps each type
 * to its DownloadActivity.DispatcherType.
 */
package com.velnedor.aclassonemobile.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velnedor.aclassonemobile.DownloadActivity;

import java.io.File;

public class FileHelper {

    /**
     * The seven accepted download types; each maps to one dispatcher type and decides which id
     * getBundle adds.
     */
    public static final int DOWNLOAD_TYPE_HITEACH_NOTE = 1;
    public static final int DOWNLOAD_TYPE_CLOUDAS = 2;
    public static final int DOWNLOAD_TYPE_COURSE_ANNOUNCE = 3;
    public static final int DOWNLOAD_TYPE_ENOTE = 4;
    public static final int DOWNLOAD_TYPE_OMR_FILE = 5;
    public static final int DOWNLOAD_TYPE_URL_RESOURCE = 6;
    public static final int DOWNLOAD_TYPE_REMEDY = 7;

    private static FileHelper instance;

    public static FileHelper getInstance() {
        if (instance == null)
            instance = new FileHelper();

        return instance;
    }

    private FileHelper() {

    }

    /**
     * fileMetaData must be non-null; its type, folder path and file name choose between viewing a
     * local copy and starting a download.
     */
    public void downloadAndViewFile(Context context, FileMeta fileMetaData) {

        if (!checkDownloadType(fileMetaData.getDownloadType()))
            return;

        String fileFullPath = this.checkFileFullPathIfExist(
                fileMetaData.getFilePathWithoutFileName(),
                fileMetaData.getFileName());

        // A non-null path means the file is already on disk, so no download starts and the
        // dispatcher type goes to the viewer instead.
        if (fileFullPath != null) {
            ViewerProcess.showResourceViewer(context, fileFullPath,
                    fileMetaData.getViewerTitle(), fileMetaData.getFileType(), this
                            .getDispatcherType(fileMetaData.getDownloadType()));
        } else {
            // getBundle returns null only for an unknown type, which the check at the top already
            // excludes.
            Bundle bundle = this.getBundle(fileMetaData);
            if (bundle == null)
                return;

            // No FLAG_ACTIVITY_NEW_TASK is set, so context needs to be an Activity for
            // startActivity to launch.
            Intent intent = new Intent(context, DownloadActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Get bundle for Download Activity
     *
     * @param fileMetaData FileMeta
     * @return Bundle
     */
    private Bundle getBundle(FileMeta fileMetaData) {
        //檢查download type 值是否符合規定
        if (!checkDownloadType(fileMetaData.getDownloadType()))
            return null;

        Bundle bundle = new Bundle();


        // The enum travels as a Serializable; these key strings are the extra names
        // DownloadActivity receives and must match the names it reads.
        bundle.putSerializable("dispatcher", this
                .getDispatcherType(fileMetaData.getDownloadType()));
        bundle.putString("fileName", fileMetaData.getFileName());
        bundle.putString("fileType", fileMetaData.getFileType());
        bundle.putString("filePath",
                fileMetaData.getFilePathWithoutFileName());
        bundle.putString("viewerTitle", fileMetaData.getViewerTitle());

        // Types 1 to 5 add the exercise number under exNo, the URL resource type adds fileURL, and
        // the remedy type adds remedyId.
        switch (fileMetaData.getDownloadType()) {
            //根據downloadType來決定要傳入哪些值
            case DOWNLOAD_TYPE_HITEACH_NOTE:
                bundle.putInt("exNo", fileMetaData.getExNo());
                break;
            case DOWNLOAD_TYPE_CLOUDAS:
                bundle.putInt("exNo", fileMetaData.getExNo());
                break;
            case DOWNLOAD_TYPE_COURSE_ANNOUNCE:
                bundle.putInt("exNo", fileMetaData.getExNo());
                break;
            case DOWNLOAD_TYPE_ENOTE:
                bundle.putInt("exNo", fileMetaData.getExNo());
                break;
            case DOWNLOAD_TYPE_OMR_FILE:
                bundle.putInt("exNo", fileMetaData.getExNo());
                break;
            case DOWNLOAD_TYPE_URL_RESOURCE:
                bundle.putString("fileURL", fileMetaData.getFileUrl());
                break;
            case DOWNLOAD_TYPE_REMEDY:
                bundle.putInt("remedyId", fileMetaData.getRemedyId());
                break;
        }

        return bundle;
    }

    /**
     * Get DispatcherType for Download Activity
     *
     * @param downloadType int
     * @return DispatcherType
     */
    private DownloadActivity.DispatcherType getDispatcherType(int downloadType) {
        //根據downloadType來決定DispatcherType值
        DownloadActivity.DispatcherType dispatcherType = null;

        // Returns null for types outside 1 to 7; both callers reach here only after
        // checkDownloadType has passed.
        switch (downloadType) {
            case DOWNLOAD_TYPE_HITEACH_NOTE:
                dispatcherType = DownloadActivity.DispatcherType.HITEACH_NOTE_TYPE;
                break;
            case DOWNLOAD_TYPE_CLOUDAS:
                dispatcherType = DownloadActivity.DispatcherType.CLOUDAS_TYPE;
                break;
            case DOWNLOAD_TYPE_COURSE_ANNOUNCE:
                dispatcherType = DownloadActivity.DispatcherType.COURSE_ANNOUNCE_TYPE;
                break;
            case DOWNLOAD_TYPE_ENOTE:
                dispatcherType = DownloadActivity.DispatcherType.ENOTE_TYPE;
                break;

            case DOWNLOAD_TYPE_OMR_FILE:
                dispatcherType = DownloadActivity.DispatcherType.OMR_FILE_TYPE;
                break;
            case DOWNLOAD_TYPE_URL_RESOURCE:
                dispatcherType = DownloadActivity.DispatcherType.FLIPPED_LEARN_RESOURCE_TYPE;
                break;
            case DOWNLOAD_TYPE_REMEDY:
                dispatcherType = DownloadActivity.DispatcherType.REMEDY;
                break;
        }

        return dispatcherType;
    }

    /**
     * Check the local file fullPath if exist
     *
     * @param filePathWithoutFileName String
     * @param fileName                 String
     * @return String
     */
    private String checkFileFullPathIfExist(String filePathWithoutFileName, String fileName) {
        // Returns null when the folder is missing or, for a folder, when the file is not in it.
        File filePath = new File(filePathWithoutFileName);
        if (!filePath.exists()) {
            // The directory does not exist
            return null;
        }

        // When the given path is an existing file rather than a folder, this builder is returned
        // unchanged and fileName is ignored.
        StringBuffer uri = new StringBuffer(filePathWithoutFileName);

        // A separator is added only when the path lacks a trailing one: /sdcard/notes and
        // /sdcard/notes/ with a.pdf both give /sdcard/notes/a.pdf.
        if (filePath.isDirectory()) {
            if (!File.separator.equals(uri.substring(filePathWithoutFileName.length() - 1,
                    filePathWithoutFileName.length()))) {
                uri.append(File.separator);
            }

            uri.append(fileName);

            File file = new File(uri.toString());
            if (!file.exists()) {
                // The file does not exist
                return null;
            }
        }

        //Append fileFullPath
        return uri.toString();
    }

    /**
     * 檢查Download type
     *
     * @param downloadType int
     * @return boolean
     */
    private boolean checkDownloadType(int downloadType) {
        // Accepts exactly the seven DOWNLOAD_TYPE constants; a new type must be added here, in
        // getBundle and in getDispatcherType.
        if (downloadType == DOWNLOAD_TYPE_HITEACH_NOTE) {
            return true;
        }

        if (downloadType == DOWNLOAD_TYPE_CLOUDAS) {
            return true;
        }

        if (downloadType == DOWNLOAD_TYPE_COURSE_ANNOUNCE) {
            return true;
        }

        if (downloadType == DOWNLOAD_TYPE_ENOTE) {
            return true;
        }

        if (downloadType == DOWNLOAD_TYPE_OMR_FILE) {
            return true;
        }
        if (downloadType == DOWNLOAD_TYPE_URL_RESOURCE) {
            return true;
        }
        if (downloadType == DOWNLOAD_TYPE_REMEDY) {
            return true;
        }
        return false;
    }


    /**
     * A non-static inner class, so an instance needs an enclosing FileHelper, as in
     * FileHelper.getInstance().new FileMeta(); fields stay 0 or null until set.
     */
    public class FileMeta {
        private int downloadType;
        private String viewerTitle;
        private String fileName;
        private String fileType;
        private String filePathWithoutFileName;

        private int exNo;
        private String fileUrl;

        private int remedyId;

        private int announceId;

        public int getDownloadType() {
            return downloadType;
        }

        public void setDownloadType(int downloadType) {
            this.downloadType = downloadType;
        }

        public String getViewerTitle() {
            return viewerTitle;
        }

        public void setViewerTitle(String viewerTitle) {
            this.viewerTitle = viewerTitle;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public String getFilePathWithoutFileName() {
            return filePathWithoutFileName;
        }

        public void setFilePathWithoutFileName(String filePathWithoutFileName) {
            this.filePathWithoutFileName = filePathWithoutFileName;
        }

        public int getExNo() {
            return exNo;
        }

        public void setExNo(int exNo) {
            this.exNo = exNo;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public int getRemedyId() {
            return remedyId;
        }

        public void setRemedyId(int remedyId) {
            this.remedyId = remedyId;
        }

        public int getAnnounceId() {
            return announceId;
        }

        public void setAnnounceId(int announceId) {
            this.announceId = announceId;
        }
    }
}
