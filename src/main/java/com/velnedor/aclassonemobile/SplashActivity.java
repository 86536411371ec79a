/*
 * Splash screen that runs app startup in stages. onCreate initialises the shared singletons and,
 * after a 1.5 second delay, checks the runtime permissions. checkVersion then migrates stored
 * login settings, and startLoginActivity lets LoginInitData register the device and route to the
 * login or notify screen while updating the loading text. The UserInfo callbacks lead either to a
 * semester lookup that stores the current semester before opening the notify screen, or back to
 * the login screen on failure. onResume creates the app's storage folders on every resume.
 */
package com.velnedor.aclassonemobile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.dispatcher.LoginAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.SemesterAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.eventsubject.SemesterEventSubject;
import com.velnedor.aclassonemobile.login.LoginActivity;
import com.velnedor.aclassonemobile.login.initdata.InitdataListener;
import com.velnedor.aclassonemobile.login.initdata.LoginInitData;
import com.velnedor.aclassonemobile.notify.NotifyActivity;
import com.velnedor.aclassonemobile.util.CheckVersionUtil;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.StatusBarSettingUtil;
import com.velnedor.aclassonemobile.util.hiLearning.HiLearningCoreUtil;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.iesClient.metadata.Semester;
import com.velnedor.iesClient.metadata.UserInfo;

import java.util.List;

public class SplashActivity extends Activity implements EventRegisteredSubject<UserInfo> {

    /**
     * Delay in milliseconds before the permission check and the rest of startup begin.
     */
    private static final int SPLASH_DISPLAY_LENGHT  = 1500;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 10;

    private TextView loadingText;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        loadingText = (TextView)findViewById(R.id.loading_text);

        // Modify status bar color.
        StatusBarSettingUtil.setStatusBar(this.getWindow(), R.color.aclassone_statusbar_color);

        HiLearningCoreUtil.getInstance().initalize(this);
        NotificationProvider.getInstance().register(this);
        PreferenceProvider.getInstance();

        new LoginAPIDispatcher(this);
        // Created on the main thread, so the delayed runnable also runs there and may touch views
        // and start activities.
        Handler handler = new Handler();
        Runnable start = () -> {
            // Below API 23 permissions are granted at install time, so the stored flag is set to
            // true and the runtime check is skipped.
            if(Build.VERSION.SDK_INT < 23){
                PreferenceProvider.getInstance().setStoragePermission(true);
                checkVersion();
                return;
            }
            String[] StoragePermisson = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            };
            boolean isHasPermission = true;
            // The check does not stop at the first missing permission; one missing permission
            // makes the whole set be requested again.
            for(String permission : StoragePermisson){
                if(ActivityCompat.checkSelfPermission(ApplicationContextProvider.getContext(), permission)
                        != PackageManager.PERMISSION_GRANTED){
                    isHasPermission = false;
                }
            }
            if(isHasPermission){
                PreferenceProvider.getInstance().setStoragePermission(true);
                checkVersion();
                return;
            }
            // When permissions are missing, startup continues in onRequestPermissionsResult
            // instead of here.
            requestPermissions(StoragePermisson, REQUEST_CODE_ASK_PERMISSIONS);
        };
        handler.postDelayed(start,SPLASH_DISPLAY_LENGHT);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, not only at first launch; createFolder is called for the four
        // folders each time.
        initSetting();
    }

    @Override
    public void onDispatchSuccessful(UserInfo data) {
        // A successful login result is followed by loading the semester list.
        semesterLogin();
    }

    @Override
    public void onDispatchError(Exception ex)
    {
        NotificationProvider.getInstance().hideDialogMessage();
        startActivity(new Intent().setClass(SplashActivity.this, LoginActivity.class));
        SplashActivity.this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The stored flag is set only when every requested permission was granted. Either way
        // startup continues to checkVersion.
        if(requestCode == REQUEST_CODE_ASK_PERMISSIONS){
            boolean isGranted = grantResults.length > 0;
            for(int result : grantResults){
                if(result != PackageManager.PERMISSION_GRANTED){
                    isGranted = false;
                }
            }
            PreferenceProvider.getInstance().setStoragePermission(isGranted);
        }
        else{
            PreferenceProvider.getInstance().setStoragePermission(false);
        }
        checkVersion();
    }

    private void checkVersion(){
        int versionCode = PreferenceProvider.getInstance().getVersionCode();
        String token = PreferenceProvider.getInstance().getLoginToken();
        String type = PreferenceProvider.getInstance().getLoginType();

        // Migration for stored version codes up to 11: a saved token with an empty login type gets
        // type "ies". The stored code is then replaced by the installed version code, so on later
        // starts this block is skipped once that code is above 11.
        if(versionCode <= 11){
            if(token!=null && type.equals(""))
                PreferenceProvider.getInstance().setLoginType("ies");
            PreferenceProvider.getInstance().setVersionCode(CheckVersionUtil.getInstance().getVersionCode(this));
        }

        startLoginActivity();
    }

    private void startLoginActivity(){

        // Callbacks from LoginInitData that decide which screen follows and keep the loading text
        // in step with its progress.
        InitdataListener listener = new InitdataListener() {
            @Override
            public void showLoginPage() {
                Intent mainIntent = new Intent();
                mainIntent.setClass(SplashActivity.this, LoginActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();
            }

            @Override
            public void showNotifyPage() {
                Intent mainIntent = new Intent();
                mainIntent.setClass(SplashActivity.this, NotifyActivity.class);
                // Unlike showLoginPage, the splash is not finished here.
                SplashActivity.this.startActivity(mainIntent);
            }

            @Override
            public void changeMessage(int code) {

                // A code that matches none of the known message ids clears the loading text.
                String message = "";
                if(InitdataListener.MESSAGE_ID_REGIST_DEVICE == code) {
                    message = getResources().getString(R.string.launcher_regist);
                } else if(InitdataListener.MESSAGE_ID_LOGIN_IES == code) {
                    message = getResources().getString(R.string.launcher_login_ies);
                } else if(InitdataListener.MESSAGE_ID_LOGIN_TMID == code) {
                    message = getResources().getString(R.string.launcher_login_tmid);
                } else if(InitdataListener.MESSAGE_ID_CHECK_IES == code) {
                    message = getResources().getString(R.string.launcher_check_ies);
                }
                loadingText.setText(message);
            }
        };

        LoginInitData initData = new LoginInitData();
        initData.setListener(listener);
        // Starts the device registration; the next screen is chosen through the listener above.
        initData.executeRegistDevice(this);

    }

    private void initSetting(){
        FileUtils.createFolder("/sdcard/AclassOneMobile/log/");
        FileUtils.createFolder("/sdcard/AclassOneMobile/photo/");
        FileUtils.createFolder("/sdcard/AclassOneMobile/upload/");
        FileUtils.createFolder("/sdcard/AclassOneMobile/pagepush/");
    }

    private void semesterLogin(){
        SemesterEventSubject semesterEventSubject = new SemesterEventSubject<List<Semester>>(){
            @Override
            public void onSemesterDispatchSuccessful(List<Semester> data)
            {
                // With no semesters the stored year and order stay as they were, and startup
                // continues.
                if(data == null || data.size() < 1)
                {
                    NotificationProvider.getInstance().hideDialogMessage();
                    SplashActivity.this.startActivity(new Intent().setClass(ApplicationContextProvider.getContext(), NotifyActivity.class));
                    SplashActivity.this.finish();
                    return;
                }

                // Only the first semester marked "T" is stored. If none is marked, nothing is
                // stored and the notify screen still opens.
                for(Semester semester : data)
                {
                    if(semester.getIsCurrent().equals("T"))
                    {
                        PreferenceProvider.getInstance().setCurrentAcademicYear(semester.getAcademicYear());
                        PreferenceProvider.getInstance().setCurrentSemesterOrder(semester.getSorder());
                        break;
                    }
                }
                NotificationProvider.getInstance().hideDialogMessage();
                NotificationProvider.getInstance().hideDialogMessage();

                SplashActivity.this.startActivity(new Intent().setClass(ApplicationContextProvider.getContext(), NotifyActivity.class));
                SplashActivity.this.finish();
            }
            @Override
            public void onDispatchError(Exception ex){
                NotificationProvider.getInstance().hideDialogMessage();
                // A failed semester lookup sends the user back to the login screen.
                SplashActivity.this.startActivity(new Intent().setClass(SplashActivity.this, LoginActivity.class));
                SplashActivity.this.finish();
            }
        };

        new SemesterAPIDispatcher(semesterEventSubject).execute();
    }
}
