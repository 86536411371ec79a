/*
 * Lets the user take a photo with the camera or pick an image through the system document picker,
 * shows it in a preview, and keeps a chosen area from 1 to 6. The temp JPEG path lives in the
 * static uploadFileNameString: initTempFilePath replaces it before each camera or picker launch,
 * and a cancelled result restores the previous path. The result handlers decode the image, rotate
 * it upright from its EXIF orientation and write it back to that same path as JPEG. Under the
 * CORESERVICE protocol the activity registers with MqttDispatcher, and uploadPicture uploads the
 * temp file. On "UPLOAD_SUCCESS" it sends a Beam.Push or Page.Push command, then waits up to 10
 * seconds for an "Ack" and offers a resend dialog if none arrives.
 */
package com.velnedor.aclassonemobile.hilearningMobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.util.BitmapUtil;
import com.velnedor.aclassonemobile.util.CommonDialogCallback;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.StatusBarSettingUtil;
import com.velnedor.aclassonemobile.util.coreUtil.CoreMessageFormatUtil;
import com.velnedor.aclassonemobile.util.coreUtil.MqttDispatcher;
import com.velnedor.aclassonemobile.util.coreUtil.MqttEventSubject;
import com.velnedor.aclassonemobile.util.hiLearning.CommonDialogUtil;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.aclassonemobile.util.preference.MqttPreferenceUtil;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.ConfirmAlertDialogHelper;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Implements MqttEventSubject so that, once registered in onResume, MqttDispatcher can report
 * upload, command, Ack and connection events through onMqttDispatchSuccessful and
 * onMqttDispatchError.
 */
public class HiLearningDCBeamActivity extends Activity implements MqttEventSubject<String> {

    protected LinearLayout cameraAreaLayout;
    protected TextView cameraAreaLayoutText;
    protected TextView cameraAreaButton1;
    protected TextView cameraAreaButton2;
    protected TextView cameraAreaButton3;
    protected TextView cameraAreaButton4;
    protected TextView cameraAreaButton5;
    protected TextView cameraAreaButton6;
    /**
     * lightGreen marks the text of the selected area button and white marks the other five;
     * showSelectArea and unSelectAllArea apply them.
     */
    protected int lightGreen = Color.rgb(132, 196, 77);//light green
    protected int white = Color.rgb(255, 255, 255);//white
    protected TextView dcBeamTapHint;
    protected RadioGroup sourceSwitch;
    protected ImageView pictureView;
    /**
     * Current preview image. The camera and picker handlers replace it, and deleteBitmap sets it
     * back to null.
     */
    protected Bitmap bitmap = null;
    protected ImageButton photoCencel;
    protected ImageButton photoSend;
    protected FrameLayout imgRelativeLayout;
    protected DisplayMetrics phone = new DisplayMetrics();
    protected int phonewidth;
    protected int phoneheight;

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a camera
     * capture (CAMERA) from a picker result (PHOTO).
     */
    protected static final int CAMERA = 91000;
    protected static final int PHOTO = 92000;
    /**
     * Static, so the chosen area outlives this instance and is shown again on the next onResume;
     * Page.Push sends it as the last argument of pagePush.
     */
    private static int area = 1;

    /**
     * Filled in onCreate as the package name plus ".fileprovider"; FileProvider.getUriForFile
     * throws if no provider with this authority is declared.
     */
    private String mAuthority = "";

    private HiLearningPreferencesUtil hiLearningPreferencesUtil = HiLearningPreferencesUtil.getInstance();
    public MqttPreferenceUtil mqttPreferenceUtil = MqttPreferenceUtil.getInstance();
    private MqttDispatcher mqttDispatcher;
    /**
     * Static path of the temp JPEG that the camera writes, the picker handler fills and
     * uploadPicture uploads; deleteBitmap deletes the file but keeps the string.
     */
    public static String uploadFileNameString = "";
    /**
     * Path that uploadFileNameString held before the last initTempFilePath, kept so a cancelled
     * camera or picker result can switch back to it.
     */
    private static String previousTempFilePath = "";

    /**
     * Separate codes let onRequestPermissionsResult resume the right action: 10 opens the camera,
     * 11 opens the picker.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 10;
    private final int REQUEST_CODE_ASK_PERMISSIONS_FOR_PICTURE = 11;

    /**
     * Volatile because the Timer thread reads and clears it while the UI thread sets it and clears
     * it on "Ack".
     */
    private volatile boolean isWaitingAck = false;
    /**
     * Holds the one live Timer. restartAckTimer cancels it before making a new one, so at most one
     * Ack timeout is pending.
     */
    private Timer ackTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_hilearning_dc);

        StatusBarSettingUtil.setStatusBar(getWindow(), R.color.aclassone_statusbar_color);

        sourceSwitch = (RadioGroup) findViewById(R.id.radioGroupLR);
        pictureView = (ImageView) findViewById(R.id.pictureView);
        dcBeamTapHint = (TextView) findViewById(R.id.dcBeamTapHint);
        photoCencel = (ImageButton) findViewById(R.id.photoCencel);
        photoSend = (ImageButton) findViewById(R.id.photoSend);
        imgRelativeLayout = (FrameLayout) findViewById(R.id.imgRelativeLayout);
        cameraAreaButton1 = (TextView) findViewById(R.id.cameraAreaButton1);
        cameraAreaButton2 = (TextView) findViewById(R.id.cameraAreaButton2);
        cameraAreaButton3 = (TextView) findViewById(R.id.cameraAreaButton3);
        cameraAreaButton4 = (TextView) findViewById(R.id.cameraAreaButton4);
        cameraAreaButton5 = (TextView) findViewById(R.id.cameraAreaButton5);
        cameraAreaButton6 = (TextView) findViewById(R.id.cameraAreaButton6);
        cameraAreaLayoutText = (TextView) findViewById(R.id.camera_area_layout_text);
        cameraAreaLayout = (LinearLayout) findViewById(R.id.camera_area_layout);

        // The preview frame opens the camera by default; switchButton swaps this listener when the
        // source radio changes.
        imgRelativeLayout.setOnClickListener(openCamera);
        sourceSwitch.setOnCheckedChangeListener(switchButton);
        photoCencel.setOnClickListener(returnToIrs);
        cameraAreaButton1.setOnClickListener(selectArea1);
        cameraAreaButton2.setOnClickListener(selectArea2);
        cameraAreaButton3.setOnClickListener(selectArea3);
        cameraAreaButton4.setOnClickListener(selectArea4);
        cameraAreaButton5.setOnClickListener(selectArea5);
        cameraAreaButton6.setOnClickListener(selectArea6);

        getWindowManager().getDefaultDisplay().getMetrics(phone);
        phonewidth = phone.widthPixels;//得到手机的宽度
        phoneheight = phone.heightPixels;//得到手机的高度

        // Makes sure the photo directory exists. mkdir creates only the last level of the path,
        // and its result is not checked.
        File myCaptureFile = new File(HiLearningPreferencesUtil.getInstance().getPhotoPath());
        if (!myCaptureFile.exists()) {
            myCaptureFile.mkdir();
        }

        mAuthority = getApplicationContext().getPackageName() + ".fileprovider";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dispatcher is fetched and this activity registered only under the CORESERVICE
        // protocol. mqttDispatcher stays null otherwise, which is why uploadPicture returns early
        // for other protocols.
        if (hiLearningPreferencesUtil.getConnectProtocol().equals("CORESERVICE")) {
            mqttDispatcher = MqttDispatcher.getInstance();
            mqttDispatcher.registSubject(this);
        }
        // Repaints the six area buttons from the static area, which may have been set by an
        // earlier instance.
        unSelectAllArea();
        showSelectArea();
    }

    @Override
    protected void  onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any denied entry counts as a denial. An empty result array, which Android delivers when
        // the request is interrupted, also counts as a denial.
        boolean permissionGranted = grantResults.length > 0;
        // Every result must be granted; one denied entry among the two or three requested
        // permissions fails the whole request.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
            }
        }

        if (!permissionGranted) {
            // Only a camera denial shows a toast; a denied picker request returns silently.
            if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
                Toast.makeText(this, getResources().getString(R.string.camera_permission_denied), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            openCamera();
            return;
        }

        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_FOR_PICTURE) {
            openAlbum();
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // A cancelled or failed capture or pick leaves the new temp path unused, so the path from
        // before initTempFilePath is restored. Example: the preview came from path A, the camera
        // run was given path B and cancelled, and uploadFileNameString goes back to A.
        if (resultCode != RESULT_OK) {
            if (requestCode == CAMERA || requestCode == PHOTO) {
                uploadFileNameString = previousTempFilePath;
            }
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        // Only RESULT_OK reaches here. The camera result carries no data because the image was
        // written straight to the temp file; the picker result carries the chosen URI in the
        // intent.
        if(requestCode == CAMERA) {
            handleActivityResultForCamera(resultCode);
        }

        if(requestCode == PHOTO){
            handleActivityResultForPicture(intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * radioButtonR selects the camera; any other checked button in the group makes the preview
     * frame open the document picker instead.
     */
    protected RadioGroup.OnCheckedChangeListener switchButton = new RadioGroup.OnCheckedChangeListener() {
        @SuppressLint("ResourceType")
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            RadioButton rb = (RadioButton) group.findViewById(checkedId);
            // checkedId is -1 when the group is cleared, and then the current listener stays as it
            // is.
            if(rb != null && checkedId > -1)
            {
                if(checkedId == R.id.radioButtonR ){
                    imgRelativeLayout.setOnClickListener(openCamera);
                }else {
                    imgRelativeLayout.setOnClickListener(openPhoto);
                }
            }
        }
    };

    private View.OnClickListener openPhoto = view -> {
        // Below API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < 23) {
            openAlbum();
            return;
        }

        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // If any of the storage permissions is missing, both are requested again; when granted,
        // onRequestPermissionsResult with code 11 calls openAlbum.
        boolean isAllGranted = true;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(ApplicationContextProvider.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
        }

        if (!isAllGranted) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_PERMISSIONS_FOR_PICTURE);
            return;
        }

        openAlbum();
    };

    protected View.OnClickListener openCamera = view -> {
        if (Build.VERSION.SDK_INT < 23) {
            openCamera();
            return;
        }

        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Camera and both storage permissions must all be granted; a partial grant re-requests all
        // three under code 10.
        boolean isAllGranted = true;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(ApplicationContextProvider.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
        }

        if (!isAllGranted) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_PERMISSIONS);
            return;
        }

        openCamera();
    };

    /**
     * Each of the six area listeners clears every button, stores its own number in the static area
     * and highlights only that button.
     */
    protected View.OnClickListener selectArea1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unSelectAllArea();
            area = 1;
            showSelectArea();

        }
    };

    protected View.OnClickListener selectArea2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unSelectAllArea();
            area = 2;
            showSelectArea();
        }
    };

    protected View.OnClickListener selectArea3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unSelectAllArea();
            area = 3;
            showSelectArea();
        }
    };

    protected View.OnClickListener selectArea4 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unSelectAllArea();
            area = 4;
            showSelectArea();
        }
    };

    protected View.OnClickListener selectArea5 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unSelectAllArea();
            area = 5;
            showSelectArea();
        }
    };

    protected View.OnClickListener selectArea6 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unSelectAllArea();
            area = 6;
            showSelectArea();
        }
    };

    @Override
    public void onMqttDispatchSuccessful(String eventBehavior) {
        // Reads back the values uploadPicture stored. With timestamp 1000 and account id u1, the
        // uploaded name is "1000_u1_1.jpg" and downloadFileName becomes "1000_u1.apack".
        String uploadFileName = hiLearningPreferencesUtil.getUploadFileName();
        String downloadFileName = hiLearningPreferencesUtil.getTimeStamp() + "_" + TeamModelPreference.getInstance().getTeammodelAccountId() + ".apack";
        // Reads the same preference as uploadFileName, so both values are the same string.
        String uploadFileNamePushType = hiLearningPreferencesUtil.getUploadFileName();
        // Created once per event; the runnable captures it, so a resend from the retry dialog
        // reuses the same request id.
        String requestId = UUID.randomUUID().toString();

        // Picks Beam.Push or Page.Push from the action stored by uploadPicture; any other stored
        // action sends no command.
        Runnable runnableForSendCommand = () -> {
            if (mqttPreferenceUtil.getAction().equals("Beam.Push")) {

                String uploadPayload = CoreMessageFormatUtil.getInstance().beamPush(TeamModelPreference.getInstance().getTeammodelAccountId(), requestId, uploadFileNamePushType, uploadFileName, downloadFileName);

                mqttDispatcher.uploadSuccess("BEAM_SUCCESS", uploadPayload);

            } else if (mqttPreferenceUtil.getAction().equals("Page.Push")) {

                // Holds one entry whose key and value are both the uploaded file name;
                // LinkedHashMap keeps insertion order for pagePush.
                LinkedHashMap<String, String> continuousMap = new LinkedHashMap<>();
                continuousMap.put(uploadFileNamePushType, uploadFileName);

                String uploadPayload = CoreMessageFormatUtil.getInstance().pagePush(TeamModelPreference.getInstance().getTeammodelAccountId(), requestId, "", continuousMap, downloadFileName, area);
                mqttDispatcher.uploadSuccess("PAGE_SUCCESS", uploadPayload);
            }
        };

        // "UPLOAD_SUCCESS" sends the command for the uploaded file, then clears the preview and
        // deletes the temp file. "BEAM_SUCCESS" and "PAGE_SUCCESS" start the Ack wait.
        switch (eventBehavior) {
            case "UPLOAD_SUCCESS":
                runnableForSendCommand.run();
                deleteBitmap();
                break;
            case "BEAM_SUCCESS":
            case "PAGE_SUCCESS":
                deleteBitmap();

                // From group API 3.0 on, a 10000 ms timeout is armed. If no Ack clears
                // isWaitingAck first, the loading dialog closes and the resend dialog opens. The
                // dialog is posted with runOnUiThread because TimerTask runs on the Timer's own
                // thread.
                if (MqttPreferenceUtil.getInstance().getGroupApiVersion() >= 3.0) {

                    isWaitingAck = true;
                    restartAckTimer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Covers an Ack that clears the flag after this task has already
                            // started, so no retry dialog follows a received Ack.
                            if (!isWaitingAck) {
                                return;
                            }

                            isWaitingAck = false;
                            LoadingDialogHelper.getInstance().closeDialog();
                            runOnUiThread(() -> showConfirmDialogForResendUploadSuccess(eventBehavior, runnableForSendCommand));
                        }
                    }, 10000);

                    break;
                }

                // older group API versions send no Ack, so finish right away
            case "Ack":

                // Cancels any pending timeout, clears the flag and closes the loading dialog, so
                // the timer task cannot open the retry dialog later.
                if (ackTimer != null) {
                    ackTimer.cancel();
                }
                isWaitingAck = false;
                LoadingDialogHelper.getInstance().closeDialog();
                Toast.makeText(this, getResources().getString(R.string.upload_file_success), Toast.LENGTH_SHORT).show();
                break;
            // Opens the IRS activity with the disconnect reason in the extra; this activity is not
            // finished here.
            case "GroupClose":
                Intent intent = new Intent(this, HiLearningIRSActivity.class);
                intent.putExtra("MQTT_DISCONNECT_REASON", "GroupClose");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onMqttDispatchError(Exception exception) {
        // For a plain Exception, toString gives "java.lang.Exception: " plus the message, so
        // stripping the prefix leaves the event name; new Exception("UPLOAD_FAILED") yields
        // "UPLOAD_FAILED". replaceAll treats the prefix as a regex, where each dot matches any
        // character.
        String eventToMessage = exception.toString().replaceAll("java.lang.Exception: ", "");
        switch (eventToMessage) {
            case "UPLOAD_FAILED":
                deleteBitmap();
                LoadingDialogHelper.getInstance().closeDialog();
                Toast.makeText(this, getResources().getString(R.string.upload_file_failure), Toast.LENGTH_SHORT).show();
                break;
            // A download failure causes no action in this activity.
            case "DOWNLOAD_FAILED":

                break;
            case "MQTT_ERROR_CONNECTION_LOST":
                Intent intent = new Intent(this, HiLearningIRSActivity.class);
                intent.putExtra("MQTT_DISCONNECT_REASON", "MQTT_ERROR_CONNECTION_LOST");
                startActivity(intent);
                break;
        }
    }

    /**
     * Only sets the highlight for the current area and never clears the others, so callers run
     * unSelectAllArea first; a value outside 1 to 6 highlights nothing.
     */
    protected void showSelectArea(){
        switch (area){
            case 1:
                cameraAreaButton1.setBackgroundResource(R.drawable.camera_area_button_select);
                cameraAreaButton1.setTextColor(lightGreen);
                break;
            case 2:
                cameraAreaButton2.setBackgroundResource(R.drawable.camera_area_button_select);
                cameraAreaButton2.setTextColor(lightGreen);
                break;
            case 3:
                cameraAreaButton3.setBackgroundResource(R.drawable.camera_area_button_select);
                cameraAreaButton3.setTextColor(lightGreen);
                break;
            case 4:
                cameraAreaButton4.setBackgroundResource(R.drawable.camera_area_button_select);
                cameraAreaButton4.setTextColor(lightGreen);
                break;
            case 5:
                cameraAreaButton5.setBackgroundResource(R.drawable.camera_area_button_select);
                cameraAreaButton5.setTextColor(lightGreen);
                break;
            case 6:
                cameraAreaButton6.setBackgroundResource(R.drawable.camera_area_button_select);
                cameraAreaButton6.setTextColor(lightGreen);
                break;
        }
    }

    /**
     * Mode 1 sends a Page.Push and mode 2 a Beam.Push; any other mode starts no upload. The
     * loading dialog is created in every case once the protocol check passes.
     */
    protected void uploadPicture(int mode) {

        if (!hiLearningPreferencesUtil.getConnectProtocol().equals("CORESERVICE")) {
            return;
        }

        long timeStamp = System.currentTimeMillis();

        // The timestamp and file name go to preferences because onMqttDispatchSuccessful builds
        // its command from them later rather than from parameters.
        hiLearningPreferencesUtil.setTimeStamp(timeStamp);

        String uploadFileName = timeStamp + "_" + TeamModelPreference.getInstance().getTeammodelAccountId() + "_1.jpg";
        hiLearningPreferencesUtil.setUploadFileName(uploadFileName);

        // 1: Page.Push, 2: Beam.Push
        if (mode == 1){
            // The action must be stored before uploading, since the runnable in
            // onMqttDispatchSuccessful reads it to choose the command.
            mqttPreferenceUtil.setAction("Page.Push");
            mqttDispatcher.uploadtoBlod(getTempFilePath(), uploadFileName);
        }
        else if (mode == 2){
            mqttPreferenceUtil.setAction("Beam.Push");
            mqttDispatcher.uploadtoBlod(getTempFilePath(), uploadFileName);
        }

        LoadingDialogHelper.getInstance().createDialog(this, getResources().getString(R.string.upload_file_loading));
    }


    /**
     * 开启相册
     */
    private void openAlbum() {
        // The new temp path must be set before launching, because the result handler and the
        // restore-on-cancel logic in onActivityResult depend on it.
        initTempFilePath();

        Intent intent = new Intent();
        intent.setType("image/*");
        // ACTION_OPEN_DOCUMENT returns a document URI, which getFileFromMediaUri can map to a file
        // path for the EXIF lookup.
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        startActivityForResult(intent, PHOTO);
    }

    private void openCamera() {
        initTempFilePath();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Uri contentUri = FileProvider.getUriForFile(this, mAuthority, new File(getTempFilePath()));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, CAMERA);
        }
        else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFileUri());
            startActivityForResult(intent, CAMERA);
        }
    }

    private void handleActivityResultForCamera(int resultCode) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try (InputStream cameraStream = getContentResolver().openInputStream(getTempFileUri())) {
                bitmap = BitmapFactory.decodeStream(cameraStream);
            } catch (IOException e) {
                LogHelper.debugLog("HiLearningDCBeamActivity", "Camera error", e);
            }
        }
        else {
            bitmap = BitmapFactory.decodeFile(getTempFilePath());
        }
        // A null bitmap means nothing could be decoded, and the preview keeps its old image.
        if (bitmap == null) {
            return;
        }

        bitmap = BitmapUtil.scaleImage(bitmap, 1366);
        Matrix matrix = new Matrix();
        ExifInterface exif;
        try {
            // Rotation comes from the EXIF orientation of the captured file. Any value other than
            // 90, 180 or 270, flips included, leaves the identity matrix, and an unreadable file
            // does the same.
            exif = new ExifInterface(getTempFilePath());
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
        } catch (IOException e) {
            LogHelper.debugLog("HiLearningDCBeamActivity", "Camera error", e);
        }

        // If rotating runs out of memory, the unrotated bitmap is kept and written out below.
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            LogHelper.debugLog("HiLearningDCBeamActivity", "Camera error", e);
        }

        // Overwrites the temp file with the rotated image as JPEG at quality 70, so the file
        // uploadPicture later sends already has upright pixels.
        try {
            OutputStream outputStream = getContentResolver().openOutputStream(getTempFileUri());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
            outputStream.close();
        } catch (FileNotFoundException e) {
            LogHelper.debugLog("HiLearningDCBeamActivity", "Camera error", e);
        } catch (IOException e) {
            LogHelper.debugLog("HiLearningDCBeamActivity", "Camera error", e);
        }

        pictureView.setImageBitmap(bitmap);
    }

    /**
     * A result intent is required because the picked URI comes only from its data.
     */
    private void handleActivityResultForPicture(Intent intent) {
        if (intent == null) {
            return;
        }

        Bitmap bitmap = convertSelectedPictureToBitmap(intent);
        if (bitmap == null) {
            return;
        }

        this.bitmap = bitmap;
        pictureView.setImageBitmap(this.bitmap);

        // Writes the picked image into the temp file, so uploadPicture sends it from the same path
        // the camera flow uses.
        copySelectedPictureToExternalStorage(this.bitmap);
    }

    /**
     * Returns null on a missing URI, a read error, undecodable data or running out of memory while
     * rotating; otherwise returns an upright ARGB_8888 copy.
     */
    private Bitmap convertSelectedPictureToBitmap(Intent intent ) {
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }

        Bitmap bitmap;
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            LogHelper.debugLog("HiLearningDCBeamActivity", "Picture error", e);
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        bitmap = BitmapUtil.scaleImage(bitmap, 1366);

        // The copy has ARGB_8888 format and is immutable; only this copy is rotated and returned.
        Bitmap copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);

        // A path is found only for document URIs from the three known providers. Without one,
        // orientation stays UNDEFINED, which matches no rotation case, so the image is kept as
        // decoded.
        String pictureTempFilePath = getFileFromMediaUri(this, uri);
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        ExifInterface exifInterface;
        if (pictureTempFilePath != null && !"".equals(pictureTempFilePath)) {
            try {
                exifInterface = new ExifInterface(pictureTempFilePath);
                orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                LogHelper.debugLog("HiLearningDCBeamActivity", "Picture error", e);
            }
        }
        Matrix matrix = new Matrix();

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }

        try {
            copyBitmap = Bitmap.createBitmap(copyBitmap, 0, 0, copyBitmap.getWidth(), copyBitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            LogHelper.debugLog("HiLearningDCBeamActivity", "Picture error", e);
            return null;
        }

        return copyBitmap;
    }

    /**
     * On API 23 and above, returns without writing if WRITE_EXTERNAL_STORAGE is not granted, and
     * the temp file keeps its earlier contents.
     */
    private void copySelectedPictureToExternalStorage(Bitmap bitmap) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        try {
            OutputStream outputStream = getContentResolver().openOutputStream(getTempFileUri());
            // openOutputStream can return null, and then nothing is written.
            if (outputStream == null) {
                return;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
            outputStream.close();
        } catch (FileNotFoundException e) {
            LogHelper.debugLog("HiLearningDCBeamActivity", "copyBitmap", e);
        } catch (IOException e) {
            LogHelper.debugLog("HiLearningDCBeamActivity", "copyBitmap", e);
        }
    }

    private void unSelectAllArea() {
        cameraAreaButton1.setBackgroundResource(R.drawable.camera_area_button);
        cameraAreaButton1.setTextColor(white);
        cameraAreaButton2.setBackgroundResource(R.drawable.camera_area_button);
        cameraAreaButton2.setTextColor(white);
        cameraAreaButton3.setBackgroundResource(R.drawable.camera_area_button);
        cameraAreaButton3.setTextColor(white);
        cameraAreaButton4.setBackgroundResource(R.drawable.camera_area_button);
        cameraAreaButton4.setTextColor(white);
        cameraAreaButton5.setBackgroundResource(R.drawable.camera_area_button);
        cameraAreaButton5.setTextColor(white);
        cameraAreaButton6.setBackgroundResource(R.drawable.camera_area_button);
        cameraAreaButton6.setTextColor(white);
    }

    /**
     * Clears the preview and deletes the temp file before finishing, so nothing from this session
     * is left on disk.
     */
    protected View.OnClickListener returnToIrs = v -> {
        deleteBitmap();
        finish();
    };

    /**
     * Closes any common progress dialog, empties the preview and deletes the temp file at the
     * current path. The path string itself is kept.
     */
    private void deleteBitmap() {
        CommonDialogUtil.getInstance().closeCommonProgressDialog();
        bitmap = null;
        pictureView.setImageBitmap(bitmap);

        if (uploadFileNameString != null && !uploadFileNameString.isEmpty()) {
            File TempUploadFile = new File(uploadFileNameString);
            if (TempUploadFile.exists()) {
                TempUploadFile.delete();
            }
        }
    }

    /**
     * Confirm re-runs the same command runnable, reopens the loading dialog and arms a new 10000
     * ms timeout. A further timeout shows this dialog again, so the loop ends only on an Ack or
     * when the user presses close, which just dismisses the dialog.
     */
    private void showConfirmDialogForResendUploadSuccess(String actionFlag, Runnable runnableForSendCommand) {
        CommonDialogCallback callback = new CommonDialogCallback() {
            @Override
            public void onConfirm(String actionFlag) {
                ConfirmAlertDialogHelper.getInstance().closeDialog();
                runnableForSendCommand.run();

                LoadingDialogHelper.getInstance().createDialog(HiLearningDCBeamActivity.this, getResources().getString(R.string.upload_file_loading));
                isWaitingAck = true;
                restartAckTimer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!isWaitingAck) {
                            return;
                        }
                        isWaitingAck = false;
                        runOnUiThread(() -> {
                            LoadingDialogHelper.getInstance().closeDialog();
                            showConfirmDialogForResendUploadSuccess(actionFlag, runnableForSendCommand);
                        });
                    }
                }, 10000);
            }

            @Override
            public void onClose(String actionFlag) {
                ConfirmAlertDialogHelper.getInstance().closeDialog();
            }
        };

        ConfirmAlertDialogHelper.getInstance().createDialog(this, getResources().getString(R.string.dialog_file_command_retry_title), getResources().getString(R.string.dialog_file_command_retry_content), getResources().getString(R.string.dialog_file_command_retry_confirm_button), callback, actionFlag);
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so a fresh one is created each time;
     * cancelling the old one also drops any timeout still pending.
     */
    private Timer restartAckTimer() {
        if (ackTimer != null) {
            ackTimer.cancel();
        }
        ackTimer = new Timer();
        return ackTimer;
    }

    /**
     * 初始化临时文件路径。
     */
    private void initTempFilePath() {
        // The current path is saved before being replaced, which lets onActivityResult roll back
        // on cancel.
        previousTempFilePath = uploadFileNameString;
        uploadFileNameString = EBookUtilities.getUploadFileNameString();
    }

    /**
     * 获得临时文件路径。
     *
     * @return 临时文件路径。
     */
    private String getTempFilePath() {
        return uploadFileNameString;
    }

    private Uri getTempFileUri() {
        return Uri.parse("file://" + uploadFileNameString);
    }

    /**
     * Maps a picker URI to a file path, returning null for non-content or non-document URIs. An
     * external storage id "primary:DCIM/a.jpg" becomes the external storage directory plus
     * "/DCIM/a.jpg"; other volumes give null.
     */
    private String getFileFromMediaUri(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return null;
        }

        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return null;
        }

        String filePath;
        if (isExternalStorageDocument(uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];

            if ("primary".equalsIgnoreCase(type)) {
                filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                return filePath;
            }
            else {
                return null;
            }
        }
        else if (isDownloadsDocument(uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            // The document id is parsed as a number. A non-numeric id gives null.
            long downloadId;
            // A downloads id such as "37" is appended to the public downloads URI, and its _data
            // column is queried.
            try {
                downloadId = Long.parseLong(id);
            } catch (NumberFormatException e) {
                return null;
            }
            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), downloadId);
            filePath = getDataColumn(context, contentUri, null, null);
            return filePath;
        }
        else if (isMediaDocument(uri)) {
            // A media id such as "image:42" selects the Images table and queries the row whose _id
            // is 42; video and audio ids use their own tables.
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String type = split[0];
            String selectionArgs[] = new String[]{split[1]};
            String selection = "_id=?";
            Uri contentUri;

            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            else {
                contentUri = null;
            }

            filePath = getDataColumn(context, contentUri, selection, selectionArgs);
            return filePath;
        }
        else {
            return null;
        }
    }

    /**
     * Returns the _data column of the first matching row, or null when the query returns no cursor
     * or no rows; try-with-resources closes the cursor either way.
     */
    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};

        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        }

        return null;
    }

    /**
     * Each check compares the URI authority with a fixed Android document provider name; a null
     * authority matches none of them.
     */
    private boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

}
