package com.velnedor.aclassonemobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.artifex.mupdfdemo.Constants;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.velnedor.aclassonemobile.DownloadActivity;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.pictureview.PictureViewHomeActivity;

import java.io.File;

/**
 * Opens a file that is on disk in the viewer for its file type (the FileHelper.FileMeta type):
 * "pdf" in the PDF viewer (MuPDFActivity), "image" in the picture viewer (PictureViewHomeActivity),
 * and anything else ("download", "file") by its extension through ViewFileActivityInvoker.
 */
public class ViewerProcess {

    public static final String FILE_TYPE_PDF = "pdf";
    public static final String FILE_TYPE_IMAGE = "image";

    private ViewerProcess() {
    }

    /**
     * dispatcherType names where the file came from; the viewer depends on fileType only.
     */
    public static void showResourceViewer(Context context, String fullPath, String title, String fileType,
                                          DownloadActivity.DispatcherType dispatcherType) {
        File file = new File(fullPath);
        LogHelper.debugLog("ViewerProcess", "showResourceViewer " + fileType + " (" + dispatcherType + "): " + fullPath);

        Intent intent;
        if (FILE_TYPE_PDF.equalsIgnoreCase(fileType)) {
            intent = createPDFViewerIntent(context, file, title);
        } else if (FILE_TYPE_IMAGE.equalsIgnoreCase(fileType)) {
            intent = createPictureViewerIntent(context, file, title);
        } else {
            ViewFileActivityInvoker.invokeViewActivity(context, file,
                    context.getResources().getString(R.string.file_not_supported));
            return;
        }

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The PDF viewer takes the file as data and the title as DOCUMENT_NAME.
     */
    static Intent createPDFViewerIntent(Context context, File file, String title) {
        Intent intent = new Intent(context, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        Bundle bundle = new Bundle();
        bundle.putString(Constants.TOP_BAR_DOCUMENT_NAME_KEY, title);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * The picture viewer takes the path and the title as PICTUREVIEW_PATH and PICTUREVIEW_TITLE.
     */
    static Intent createPictureViewerIntent(Context context, File file, String title) {
        Intent intent = new Intent(context, PictureViewHomeActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("PICTUREVIEW_PATH", file.getAbsolutePath());
        intent.putExtra("PICTUREVIEW_TITLE", title);
        return intent;
    }
}
