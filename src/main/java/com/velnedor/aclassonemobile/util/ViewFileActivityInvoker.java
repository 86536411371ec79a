package com.velnedor.aclassonemobile.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * Opens a downloaded file by its extension: PDF, pictures and films in the app's own viewers,
 * any other type in whatever installed app views it (ACTION_VIEW on a FileProvider URI). When no
 * app can, the given "not supported" message is shown as a toast.
 */
public class ViewFileActivityInvoker {

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "m4v", "3gp", "webm", "mkv", "mov", "ts", "m3u8"};

    private ViewFileActivityInvoker() {
    }

    public static void invokeViewActivity(Context context, File file, String notSupportedMsg) {
        String fileName = file.getName();
        String extension = getExtension(fileName);

        Intent intent;
        if ("pdf".equals(extension)) {
            intent = ViewerProcess.createPDFViewerIntent(context, file, fileName);
        } else if (contains(IMAGE_EXTENSIONS, extension)) {
            intent = ViewerProcess.createPictureViewerIntent(context, file, fileName);
        } else if (contains(VIDEO_EXTENSIONS, extension)) {
            intent = VideoProvider.getInstance().movieProcess(fileName, Uri.fromFile(file).toString());
        } else {
            intent = createExternalViewIntent(context, file, extension);
        }

        if (intent == null) {
            showNotSupported(context, notSupportedMsg);
            return;
        }

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.printStackTrace(e);
            showNotSupported(context, notSupportedMsg);
        }
    }

    /**
     * An ACTION_VIEW Intent for another app, or null when the type is unknown or no installed app
     * handles it. The file is shared through the app's FileProvider ("<package>.fileprovider").
     */
    private static Intent createExternalViewIntent(Context context, File file, String extension) {
        String mimeType = extension.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            return null;
        }

        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            // The file lies outside the provider's paths.
            LogHelper.printStackTrace(e);
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return intent;
    }

    private static void showNotSupported(Context context, String notSupportedMsg) {
        Toast.makeText(context, notSupportedMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lower-case extension without the dot; "" when the name has none.
     */
    private static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static boolean contains(String[] values, String value) {
        for (String v : values) {
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
