/*
 * Starts the camera so the user can take a picture, checking the camera and storage permissions
 * first on API 23 and later. changeFragment asks for both permissions once per instance. Later
 * calls made while either permission is still missing only show a notice. When both are granted,
 * this is recorded in preferences before the camera starts. actionCamera makes the output folder,
 * stores the target file and URI on the activity, and launches the capture for a result with
 * request code 66. It uses a FileProvider URI on API 24 and later and a new MediaStore row below
 * that.
 */
package com.velnedor.aclassonemobile.setting.fragment_strategy;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.setting.SettingActivity;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;

import java.io.File;

public class HeaderStrategy implements SettingPageStrategy {

    /**
     * Request code sent with the permission request, so the activity can match the permission
     * result to it.
     */
    private final int REQUEST_CODE_CAMERA = 10;
    /**
     * Cleared at the first request, so each instance asks for the permissions at most once.
     */
    private boolean isFirstSecurityQuestion = true;

    @Override
    public void changeFragment(final SettingActivity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            int permission = ActivityCompat.checkSelfPermission(ApplicationContextProvider.getContext(), Manifest.permission.CAMERA);
            int permission2 = ContextCompat.checkSelfPermission(ApplicationContextProvider.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The request path runs when either permission is missing. Only when both are
            // granted does the camera open.
            if (permission != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
                if (isFirstSecurityQuestion) {
                    isFirstSecurityQuestion = false;
                    activity.requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_CAMERA);
                } else {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.pageset_area_system_notice)
                            .setMessage(R.string.pageset_area_camera_not_available_notice)
                            .setPositiveButton(R.string.confirm_option, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            } else {
                // Recorded only here, when both permissions are found granted.
                PreferenceProvider.getInstance().setStoragePermission(true);
                actionCamera(activity);
            }
        } else {
            // Below API 23 permissions are granted at install time, so no check is made.
            actionCamera(activity);
        }
    }

    private void actionCamera(final SettingActivity activity){
        try {
            // On API 24 and later the camera writes to one fixed file name in this folder, so each
            // capture replaces the last.
            File file = new File(Environment.getExternalStorageDirectory(), "download/AClassONE");
            if (!file.exists()) {
                file.mkdirs();
            }
            activity.imageFile = new File(file, "aclassoneImage.jpg");

            if (Build.VERSION.SDK_INT >= 24) {
                // on API 24+ the camera gets a content URI from the FileProvider
                activity.imageUri = FileProvider.getUriForFile(activity, activity.mAuthority, activity.imageFile);
                Intent intentToImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentToImage.putExtra(MediaStore.EXTRA_OUTPUT, activity.imageUri);
                intentToImage.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intentToImage.putExtra("camerasensortype", 2);
                // Also grants read and write on the URI to the app's own package name; the flags
                // on the intent cover the camera app that receives it.
                activity.grantUriPermission("com.velnedor.aclassonemobile", activity.imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityForResult(intentToImage, 66);
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // Below API 24 the camera writes into a new MediaStore image row instead, so on
                // this path imageFile is set but is not the capture target.
                activity.imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.imageUri);
                intent.putExtra("camerasensortype", 2);
                activity.startActivityForResult(intent, 66);
            }
        } catch (SecurityException e) {
            // A SecurityException from any step above shows the same notice as a refused
            // permission.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.pageset_area_system_notice)
                    .setMessage(R.string.pageset_area_camera_not_available_notice)
                    .setPositiveButton(R.string.confirm_option, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
