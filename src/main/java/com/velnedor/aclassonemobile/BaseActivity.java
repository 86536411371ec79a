/*
 * Provides the shared screen shell that feature activities extend: it binds a top bar, a drop-down
 * navigation menu, a QR button and a movable floating button, and reacts to app-wide broadcasts
 * and remote-class (HiLearning) events. onCreate looks up the views and registers the timer
 * receiver; onResume registers the loading receiver, measures and hides the menu, makes this
 * activity the click listener and decides which buttons show; onPause and onDestroy undo those
 * registrations. A QR scan runs from the permission check through the scanner to onActivityResult,
 * which either adds a course through addCourse or joins a group through the core-service
 * dispatcher, whose answers come back to onCoreServiceDispatchSuccessful or
 * onCoreServiceDispatchError. Most state lives in preference singletons shared with the rest of
 * the app, so logout and reconnect both work by resetting those values.
 */
package com.velnedor.aclassonemobile;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.velnedor.aclassonemobile.cloudas.CloudasHomeActivity;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.course.CourseActivity;
import com.velnedor.aclassonemobile.dispatcher.CourseAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.SemesterAPIDispatcher;
import com.velnedor.aclassonemobile.dto.CourseDTO;
import com.velnedor.aclassonemobile.enote.ENoteHomeActivity;
import com.velnedor.aclassonemobile.eventsubject.CoreServiceEventSubject;
import com.velnedor.aclassonemobile.eventsubject.CourseEventSubject;
import com.velnedor.aclassonemobile.eventsubject.SemesterEventSubject;
import com.velnedor.aclassonemobile.flippedclass.FlippedClassListActivity;
import com.velnedor.aclassonemobile.hilearningMobile.activity.HiLearningIRSActivity;
import com.velnedor.aclassonemobile.learningFilm.LearningFilmHomeActivity;
import com.velnedor.aclassonemobile.loadingservice.LoadingService;
import com.velnedor.aclassonemobile.login.LoginActivity;
import com.velnedor.aclassonemobile.login.dispatcher.CoreServiceDispatcher;
import com.velnedor.aclassonemobile.notify.NotifyActivity;
import com.velnedor.aclassonemobile.notifyMessage.NotifyMessageServiceHandler;
import com.velnedor.aclassonemobile.onlinequiz.OnlineQuizListActivity;
import com.velnedor.aclassonemobile.scoreRecord.ScoreRecordListActivity;
import com.velnedor.aclassonemobile.setting.SettingActivity;
import com.velnedor.aclassonemobile.util.AlertListener;
import com.velnedor.aclassonemobile.util.CommonDialogCallback;
import com.velnedor.aclassonemobile.util.DataProvider;
import com.velnedor.aclassonemobile.util.DeleteDataListener;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.ModifyDataListener;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NewDataListener;
import com.velnedor.aclassonemobile.util.PermissionHelper;
import com.velnedor.aclassonemobile.util.QRCodeScanResultHelper;
import com.velnedor.aclassonemobile.util.StatusBarSettingUtil;
import com.velnedor.aclassonemobile.util.coreUtil.MqttDispatcher;
import com.velnedor.aclassonemobile.util.coreUtil.MqttEventSubject;
import com.velnedor.aclassonemobile.util.hiLearning.HiLearningCoreUtil;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.aclassonemobile.util.preference.MqttPreferenceUtil;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.AlertDialogHelper;
import com.velnedor.aclassonemobile.widget.ConfirmAlertDialogHelper;
import com.velnedor.aclassonemobile.widget.HiLearningDialogHelper;
import com.velnedor.aclassonemobile.widget.HiLearningDialogHelperInterface;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.aclassonemobile.widget.MovableFloatingActionButton;
import com.velnedor.commonutils.utils.Base64Utils;
import com.velnedor.commonutils.utils.StringUtils;
import com.velnedor.iesClient.metadata.Semester;
import com.velnedor.qrcodescan.QRCodeScanActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for view clicks, alert dialog buttons, core-service results,
 * loading-dialog cancellation and MQTT messages, so every dialog and dispatcher it starts reports
 * back into the methods below with an action flag string.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, AlertListener,
        CoreServiceEventSubject<String>, CommonDialogCallback, MqttEventSubject<String>,
        HiLearningDialogHelperInterface {
    /**
     * Reused for every navigation and for the logout target; each branch overwrites it before use,
     * so it never carries extras from an earlier click.
     */
    private Intent mIntent;
    private Context mContext;
    /**
     * True while the drop-down menu is open. onClick toggles it, and onResume sets it back to
     * false because caculateMenu hides the menu on every resume.
     */
    protected boolean mFlag = false;
    /**
     * Natural height of the menu layout in pixels, 0 until caculateMenu runs; it is the end value
     * of the open animation and the start value of the close animation.
     */
    protected int menuHeight = 0;
    private int menuWidth = 0;
    /**
     * Measured top bar size, used only to scale the background bitmap for the bar.
     */
    private int topbarHeight = 0;
    private int topbarWidth = 0;
    /**
     * Holds the most recently decoded or scaled background bitmap; caculateMenu reuses it first
     * for the menu and then for the top bar.
     */
    private Bitmap bg;
    /**
     * Debounce window in milliseconds for the menu toggle. Example: clicks at 1000 ms and 1400 ms
     * differ by 400, which is not above 600, so the second click does not toggle the menu; the
     * navigation switch in onClick is not covered by this check.
     */
    public final static int MIN_CLICK_DELAY_TIME = 600;
    protected long lastClickTime = 0;
    /**
     * Guards the call to unregister in onPause so it only runs after onResume has registered the
     * loading receiver.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Receiver for the "LOADING" broadcast; register creates a new instance on each resume and
     * unregister removes it on pause.
     */
    protected BroadcastReceiver refreshedReceiver = null;
    protected RelativeLayout menuLayout;
    protected LinearLayout  topbarLayout;
    protected LinearLayout flippedClassContainer;
    protected LinearLayout filmContainer;
    protected LinearLayout eNoteContainer;
    protected LinearLayout cloudDasContainer;
    protected LinearLayout scoreRecordContainer;
    protected LinearLayout logoutContainer;
    protected LinearLayout settingContainer;
    protected LinearLayout courseContainer;
    protected ImageView menuBtn;
    protected ImageView homeBtn;
    protected ImageView qrcodeBtn;
    protected ImageView logoBtn;
    protected LinearLayout onlineQuizContainer;
    /**
     * Request code passed to the scanner and matched in onActivityResult to recognise its result.
     */
    public static int REQUEST_CODE_FOR_QRCODE_SCAN = 999;
    /**
     * Its checkComplete opens the scanner only when every permission in the list below is granted.
     */
    protected PermissionHelper permissionHelperForQRCodeScan = new PermissionHelperForQRCodeScan();
    protected String[] permissionsToCheckForQRCodeScan = new String[]{Manifest.permission.CAMERA,Manifest.permission.INTERNET};
    private MovableFloatingActionButton movableFloatingActionButton;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private TimerReceiver timerReceiver;
    /**
     * Data types this activity wants change notices for; a subclass supplies it through
     * setRegistrantParameter, and the NEW, MODIFY and DELETE receivers iterate it, so it has to be
     * set before any of those broadcasts can arrive.
     */
    private List<Registrant> registrantList;
    /**
     * The add methods skip a listener already in its list, so each listener is notified at most
     * once per matching registrant.
     */
    private List<DeleteDataListener> deleteDataListenerList = new ArrayList<DeleteDataListener>();
    private List<NewDataListener> newDataListenerList = new ArrayList<NewDataListener>();
    private List<ModifyDataListener> modifyDataListenerList = new ArrayList<ModifyDataListener>();
    /**
     * Created lazily by the matching add method and set back to null when the last listener is
     * removed; null means nothing is registered.
     */
    private BroadcastReceiver newBroadcastReceiver = null;
    private BroadcastReceiver modifyBroadcastReceiver = null;
    private BroadcastReceiver deletedBroadcastReceiver = null;
    /**
     * Set when a GroupClose message matches the current group; the floating button then passes the
     * close reason to the remote-class screen.
     */
    private boolean isHiLearningGroupClose = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarSettingUtil.setStatusBar(getWindow(),R.color.aclassone_statusbar_color);
        // findViewById only finds these views if the subclass has set its content view before
        // calling super.onCreate; onResume dereferences them without null checks.
        this.menuLayout = (RelativeLayout) this.findViewById(R.id.menuLayout);
        this.topbarLayout = (LinearLayout)this.findViewById(R.id.topbar);
        this.flippedClassContainer = (LinearLayout)this.findViewById(R.id.flipped_container);
        this.filmContainer = (LinearLayout)this.findViewById(R.id.film_container);
        this.eNoteContainer = (LinearLayout)this.findViewById(R.id.enote_container);
        this.cloudDasContainer = (LinearLayout)this.findViewById(R.id.clouddas_container);
        this.scoreRecordContainer = (LinearLayout)this.findViewById(R.id.score_record_container);
        this.logoutContainer = (LinearLayout)this.findViewById(R.id.logout_container);
        this.settingContainer = (LinearLayout)this.findViewById(R.id.setting_container);
        this.onlineQuizContainer = (LinearLayout)this.findViewById(R.id.online_quiz_container);
        this.courseContainer = (LinearLayout)this.findViewById(R.id.course_container);
        this.homeBtn = (ImageView)this.findViewById(R.id.menu_home);
        this.logoBtn = (ImageView)this.findViewById(R.id.logo_btn);
        this.menuBtn = (ImageView)this.findViewById(R.id.menu_btn);
        this.qrcodeBtn = (ImageView)this.findViewById(R.id.menu_qrcode);
        movableFloatingActionButton = (MovableFloatingActionButton)this.findViewById(R.id.fabButton);
        // Kept so the logout dialog's callback, where this refers to the listener object, can
        // still reach the activity.
        this.mContext = this;

        // Timer results arrive as two app-local broadcasts; RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering them.
        IntentFilter timerFilter = new IntentFilter();
        timerFilter.addAction("ACTION_TIMER_TIMEOUT");
        timerFilter.addAction("ACTION_TIMER_CANCEL");
        timerReceiver = new TimerReceiver();
        ContextCompat.registerReceiver(this, timerReceiver, timerFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Turns a timer timeout into a core-service error: the flag stored in the TIMER_ACTION_FLAG
     * extra goes to onCoreServiceDispatchError, which closes the dialogs, clears the remote-class
     * login and picks a message by that flag. Example: a flag of "5" shows the join-group failure
     * dialog. A cancel broadcast is received and ignored.
     */
    class TimerReceiver extends BroadcastReceiver {
        /**
         * Holds the flag of the last timeout received by this receiver.
         */
        String timerActionFlag;

        @Override
        public void onReceive(Context context, Intent intent) {
            if("ACTION_TIMER_CANCEL".equals(intent.getAction())){
                return;
            }else if("ACTION_TIMER_TIMEOUT".equals(intent.getAction()) && intent.getExtras() != null){
                timerActionFlag = intent.getExtras().getString("TIMER_ACTION_FLAG");
                onCoreServiceDispatchError(timerActionFlag);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.register();
        this.isReceiverRegistered = true;
        // 得到 menu 的高度与宽度
        this.caculateMenu();
            
        // The icon is reset to the closed state to match the menu being hidden by caculateMenu
        // above.
        this.menuBtn.setImageResource(R.drawable.ctrlbar_btn_menu_01);
        // Every menu entry routes to onClick, which tells them apart by view id.
        this.menuBtn.setOnClickListener(this);
        this.eNoteContainer.setOnClickListener(this);
        this.cloudDasContainer.setOnClickListener(this);
        this.filmContainer.setOnClickListener(this);
        this.scoreRecordContainer.setOnClickListener(this);
        this.logoutContainer.setOnClickListener(this);
        this.homeBtn.setOnClickListener(this);
        this.flippedClassContainer.setOnClickListener(this);
        this.settingContainer.setOnClickListener(this);
        this.onlineQuizContainer.setOnClickListener(this);
        this.qrcodeBtn.setOnClickListener(this);
        this.courseContainer.setOnClickListener(this);

        // The QR button is hidden for the "ies" login type and shown for every other type,
        // including an empty one.
        if("ies".equals(PreferenceProvider.getInstance().getLoginType())){
            qrcodeBtn.setVisibility(View.GONE);
        }else{
            qrcodeBtn.setVisibility(View.VISIBLE);
        }

        // The floating button shows only when both the show flag and the remote-class login flag
        // are set; INVISIBLE keeps its space in the layout while hiding it.
        if(HiLearningPreferencesUtil.getInstance().isFABShow() && HiLearningPreferencesUtil.getInstance().isLoginHiLearning()){
            movableFloatingActionButton.setVisibility(View.VISIBLE);
            movableFloatingActionButton.setOnClickListener(onFABClick);
        }else{
            movableFloatingActionButton.setVisibility(View.INVISIBLE);
        }

        this.mFlag = false;

        // The logo is picked by the default locale's country code: "CN" gets one drawable, every
        // other country, including none, gets the other.
        String strLanguageCountry = Locale.getDefault().getCountry();
        if (strLanguageCountry.equals("CN")) {
            logoBtn.setImageResource(R.drawable.ctrlbar_logo);
        }else{
            logoBtn.setImageResource(R.drawable.ctrlbar_logo_zhtw);
        }


        // Only the first resume after the persisted flag is set registers a network callback; its
        // first available network runs the reconnect check. The flag is then cleared, so later
        // resumes take the else branch instead.
        if(PreferenceProvider.getInstance().isFirstLoadBaseActivity()){
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // A builder with no added criteria yields the platform's default request, so any
                // usable network triggers onAvailable.
                NetworkRequest networkRequest = new NetworkRequest.Builder()
                        .build();
                NetworkCallback networkCallback = new NetworkCallback();
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
            }
            PreferenceProvider.getInstance().setFirstLoadBaseActivity(false);
        }else{
            // On later resumes the activity subscribes to MQTT events only while logged into the
            // remote class, then recomputes the floating button hint from the stored notice,
            // new-page and new-message flags.
            if(HiLearningPreferencesUtil.getInstance().isLoginHiLearning()){
                MqttDispatcher.getInstance().registSubject(this);
            }
            movableFloatingActionButton.setShowHint(false);
            //顯示fab提示
            if(HiLearningPreferencesUtil.getInstance().isCmpareNotice() || HiLearningPreferencesUtil.getInstance().isNewPageState() || HiLearningPreferencesUtil.getInstance().isHasNewMessage()){
                movableFloatingActionButton.setShowHint(true);
            }
        }
    }
    
    @Override
    protected void onPause() {
        // The loading receiver is only needed while the activity is visible; it is registered
        // again in onResume.
        if(this.isReceiverRegistered){
            this.unregister();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The data-change receivers exist only when listeners were added, so each is unregistered
        // only when non-null.
        if(newBroadcastReceiver != null){
            unregisterReceiver(newBroadcastReceiver);
        }
        if(modifyBroadcastReceiver != null){
            unregisterReceiver(modifyBroadcastReceiver);
        }
        if(deletedBroadcastReceiver != null){
            unregisterReceiver(deletedBroadcastReceiver);
        }
        if(timerReceiver != null){
            unregisterReceiver(timerReceiver);
        }
        // The MQTT connection is dropped here only when the remote-class login is off, so an
        // active session survives this activity being destroyed.
        if(!HiLearningPreferencesUtil.getInstance().isLoginHiLearning()){
            MqttDispatcher.getInstance().mqttDisconnect();
        }
        super.onDestroy();
    }

    /*
     * button press listener
     */
    public void onClick(View view) {
        // Time in milliseconds used with lastClickTime to debounce the menu toggle.
        long currentClickTime = Calendar.getInstance().getTimeInMillis();
        if(currentClickTime - lastClickTime > MIN_CLICK_DELAY_TIME){
            lastClickTime = currentClickTime;
            // Only the menu button toggles the drop-down; the open or closed state is tracked in
            // mFlag and mirrored in the icon.
            if (view.getId() == R.id.menu_btn) {
                if (this.mFlag == false) {
                    this.animateOpen(this.menuLayout);
                    this.menuBtn.setImageResource(R.drawable.ctrlbar_btn_menu_selected_01);
                    this.mFlag = true;
                } else {
                    this.animateClose(this.menuLayout);
                    this.menuBtn.setImageResource(R.drawable.ctrlbar_btn_menu_01);
                    this.mFlag = false;
                }
            }
        }

        // This switch runs on every click, debounced or not. Most entries close the menu, start
        // their screen with CLEAR_TOP and then finish this activity when it is a CategoryActivity
        // whose simple class name is not NotifyActivity.
        switch (view.getId()) {
            // Example: tapping the e-note entry from a CategoryActivity subclass starts
            // ENoteHomeActivity and finishes the current screen, while the same tap from
            // NotifyActivity leaves it on the back stack.
            case R.id.enote_container:
                animateClose(this.menuLayout);
                mIntent = new Intent(this, ENoteHomeActivity.class);
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(mIntent, 0);
                if (this instanceof CategoryActivity) {
                    if (!this.getClass().getSimpleName().equals("NotifyActivity")) {
                        finish();
                    }
                }
                break;
            case R.id.clouddas_container:
                animateClose(this.menuLayout);
                mIntent = new Intent(this, CloudasHomeActivity.class);
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(mIntent, 0);
                if (this instanceof CategoryActivity) {
                    if (!this.getClass().getSimpleName().equals("NotifyActivity")) {
                        finish();
                    }
                }
                break;
            case R.id.film_container:
                animateClose(this.menuLayout);
                mIntent = new Intent(this, LearningFilmHomeActivity.class);
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(mIntent, 0);
                if (this instanceof CategoryActivity) {
                    if (!this.getClass().getSimpleName().equals("NotifyActivity")) {
                        finish();
                    }
                }
                break;
            case R.id.flipped_container:
                animateClose(this.menuLayout);
                mIntent = new Intent(this, FlippedClassListActivity.class);
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(mIntent, 0);
                if (this instanceof CategoryActivity) {
                    if (!this.getClass().getSimpleName().equals("NotifyActivity")) {
                        finish();
                    }
                }
                break;
            case R.id.score_record_container:
                animateClose(this.menuLayout);
                mIntent = new Intent(this, ScoreRecordListActivity.class);
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(mIntent, 0);
                if (this instanceof CategoryActivity) {
                    if (!this.getClass().getSimpleName().equals("NotifyActivity")) {
                        finish();
                    }
                }
                break;
            case R.id.setting_container:
                animateClose(this.menuLayout);
                mIntent = new Intent(this, SettingActivity.class);
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(mIntent, 0);
                if (this instanceof CategoryActivity) {
                    if (!this.getClass().getSimpleName().equals("NotifyActivity")) {
                        finish();
                    }
                }
                break;
            // Logout asks for confirmation first; Cancel passes a null listener, so it only
            // dismisses the dialog.
            case R.id.logout_container:
                new AlertDialog.Builder(BaseActivity.this)
                        .setTitle(getString(R.string.confirm_to_logout))
                        .setPositiveButton(getString(R.string.confirm_option), new DialogInterface.OnClickListener() {
                            // Clears the network client's login id and token, saves an empty auth
                            // record, resets every stored login, semester, station and server
                            // preference, stops message polling and the loading service, drops
                            // MQTT, and finally opens the login screen.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Reset each provider's data
                                NetworkProvider.getInstance().getSynchronizerClient().setLoginID("");
                                NetworkProvider.getInstance().getSynchronizerClient().setJwtTokenString("");
                                NetworkProvider.getInstance().getUserAuthInfoSynchronizer().updateUserAuthInfo("", 0);
                                NetworkProvider.getInstance().getUserAuthInfoSynchronizer().saveAllUserAuthInfo();
                                PreferenceProvider.getInstance().setLoginToken("");
                                PreferenceProvider.getInstance().setCurrentAcademicYear(0);
                                PreferenceProvider.getInstance().setCurrentSemesterOrder(0);
                                PreferenceProvider.getInstance().setLoginType("");
                                PreferenceProvider.getInstance().setLoginPassword("");
                                PreferenceProvider.getInstance().setLoginId("");
                                // Station set becomes empty and member id becomes -1, the values
                                // the rest of the app sees after logout.
                                PreferenceProvider.getInstance().setStationSet(new HashSet<String>());
                                PreferenceProvider.getInstance().setMemberID(-1);
                                PreferenceProvider.getInstance().setLoginSideId("");
                                PreferenceProvider.getInstance().setCurrentStation("");

                                PreferenceProvider.getInstance().setServerProtocol("");
                                PreferenceProvider.getInstance().setServerAddress("");
                                PreferenceProvider.getInstance().setServerPort("");

                                TeamModelPreference.getInstance().clear();

                                // mContext is used because this inside the dialog listener is the
                                // listener, not the activity.
                                NotifyMessageServiceHandler.getInstance(mContext).stopReceiveMessage();
                                // LoadingService is stopped only if it appears in the
                                // running-service list; the loop stops at the first match.
                                ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                                for(ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)){
                                    if(service.service != null && LoadingService.class.getName().equals(service.service.getClassName())){
                                        stopService(new Intent(BaseActivity.this, LoadingService.class));
                                        break;
                                    }
                                }

                                //遠距 Mqtt離線&將遠距登入狀態設為false
                                MqttDispatcher.getInstance().mqttDisconnect();
                                // The remote-class login flag is cleared after the MQTT disconnect
                                // so onDestroy and onResume treat the user as logged out of the
                                // remote class.
                                HiLearningPreferencesUtil.getInstance().setLoginHiLearning(false);

                                // Open LoginActivity
                                mIntent = new Intent(mContext, LoginActivity.class);
                                // CLEAR_TOP lets an existing LoginActivity in the task come to the
                                // front with the activities above it removed.
                                mIntent.setAction(Intent.ACTION_VIEW);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // The notify list is flagged for reload before leaving; any
                                // exception while starting the login screen or finishing is caught
                                // and ignored.
                                try {
                                    DataProvider.getInstance().setNotifyListNeedUpdate(true);
                                    startActivity(mIntent);
                                    finish();
                                }
                                catch (Exception exception) {

                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel_option), null).create().show();
                break;
            // Home always finishes this activity after starting NotifyActivity, unlike the other
            // entries, which finish only for CategoryActivity subclasses.
            case R.id.menu_home:
                animateClose(this.menuLayout);
                mIntent = new Intent(this, NotifyActivity.class);
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(mIntent, 0);
                finish();
                break;
            case R.id.online_quiz_container:
                animateClose(this.menuLayout);
                mIntent = new Intent(this, OnlineQuizListActivity.class);
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(mIntent, 0);

                if (this instanceof CategoryActivity) {
                    if (!this.getClass().getSimpleName().equals("NotifyActivity")) {
                        finish();
                    }
                }
                break;
            // The scanner opens only after the permission helper reports that camera and internet
            // permissions are granted; see PermissionHelperForQRCodeScan.
            case R.id.menu_qrcode:
                permissionHelperForQRCodeScan.checkPermssion(BaseActivity.this,permissionsToCheckForQRCodeScan);
                break;
            case R.id.course_container:
                animateClose(this.menuLayout);
                mIntent = new Intent(this, CourseActivity.class);
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(mIntent, 0);
                if (this instanceof CategoryActivity) {
                    if (!this.getClass().getSimpleName().equals("NotifyActivity")) {
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Scan results are read only for the scanner's request code with RESULT_OK, and the
     * scan_result extra decides the path: a 7-character string is taken as a major code, a link to
     * the aclass_one home page is decoded for its major_code, and anything else goes to
     * QRCodeScanResultHelper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOR_QRCODE_SCAN) {
            if (RESULT_OK == resultCode) {
                String result = data.getStringExtra("scan_result");
                // Example: a scanned "T123456" has length 7 and is passed straight to addCourse.
                if(result.length() == 7){
                    addCourse(result);
                }else if(result.contains("/cms/aclass_one/home/index?s=")){
                    // The s query parameter is URL-decoded, Base64-decoded and parsed as JSON.
                    // Plus signs are escaped to %2B first because URLDecoder turns a bare plus
                    // into a space, which would change the Base64 text; for example "ab+c" becomes
                    // "ab%2Bc" and decodes back to "ab+c".
                    try {
                        Uri uri = Uri.parse(result);
                        String state = uri.getQueryParameter("s");
                        JSONObject qrCodeResultJSONObject = new JSONObject(Base64Utils.decode(URLDecoder.decode(state.replace("+", "%2B"), StandardCharsets.UTF_8.name())));
                        String majorCode = qrCodeResultJSONObject.optString("major_code");
                        // optString returns an empty string when major_code is absent, which is
                        // treated as an invalid code.
                        if (majorCode.isEmpty()) {
                            handleQRCodeForInvalid();
                        } else {
                            addCourse(majorCode);
                        }
                    } catch (UnsupportedEncodingException e) {
                        handleQRCodeForInvalid();
                    } catch (JSONException e) {
                        // A JSON parse failure is only printed; no toast is shown for it.
                        e.printStackTrace();
                    }
                }else{
                    // A null check result, a result code of 0 or an empty group number all end in
                    // the invalid-code toast inside scanQRCodeComplete.
                    QRCodeScanResultHelper.CheckResult checkResult = QRCodeScanResultHelper.getInstance().check(result, this);
                    scanQRCodeComplete(checkResult);
                }
            }
        }
    }

    /**
     * Only the BindingSuccess flag is handled; every other success flag is ignored here.
     */
    @Override
    public void onCoreServiceDispatchSuccessful(String actionFlag) {
        switch (actionFlag) {
            case "BindingSuccess":
                // Marks the remote-class session as active: the floating button may show, both
                // dialogs close, the login flag is set and the new-message flag cleared before the
                // session screen opens.
                HiLearningPreferencesUtil.getInstance().setFABShow(true);
                HiLearningDialogHelper.getInstance().closeDialog();
                LoadingDialogHelper.getInstance().closeDialog();
                HiLearningPreferencesUtil.getInstance().setLoginHiLearning(true);
                HiLearningPreferencesUtil.getInstance().setHasNewMessage(false);
                // Stored in seconds; checkReconnectWhenRestart compares it against a four-hour
                // window.
                HiLearningPreferencesUtil.getInstance().setConnectLastTimestamp(getCurrentTimestamp());
                Toast.makeText(this, getResources().getString(R.string.mqtt_connect_success), Toast.LENGTH_SHORT).show();

                //Core進入遠距
                HiLearningPreferencesUtil.getInstance().setConnectProtocol("CORESERVICE");
                //發送GetKeepMessage訂閱CLOSE訊息判定
                MqttDispatcher.getInstance().getKeepMsg();
                // After subscribing for the keep message, the remote-class screen is opened with
                // CLEAR_TOP.
                mIntent = new Intent(this, HiLearningIRSActivity.class);
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                break;
        }
    }

    /**
     * Every error first closes both dialogs and clears the remote-class login, then picks a
     * message by flag; "Announce" and unknown flags show nothing further. Passing this and the
     * flag to the dialog helper routes its buttons back to onClose and onConfirm.
     */
    @Override
    public void onCoreServiceDispatchError(String actionFlag) {
        LoadingDialogHelper.getInstance().closeDialog();
        HiLearningDialogHelper.getInstance().closeDialog();
        HiLearningPreferencesUtil.getInstance().setLoginHiLearning(false);

        switch (actionFlag) {
            case "BindingFail": case "MemberBinding":
                AlertDialogHelper.getInstance().createDialog(this,
                        getResources().getString(R.string.coreservice_alter_dialog_title),
                        getResources().getString(R.string.coreservice_alter_dialog_memberbind_fail),
                        this, actionFlag);
                break;
            case "2":
                // replaceLocalize fills the reason placeholder of the default message, here with
                // the join-group reason; the MQTT case below uses the cloud reason instead.
                String content = StringUtils.replaceLocalize(getResources().getString(R.string.coreservice_alter_dialog_default),
                        new String[][]{{"reason", getResources().getString(R.string.coreservice_alter_dialog_reason_join)}});
                AlertDialogHelper.getInstance().createDialog(this,
                        getResources().getString(R.string.coreservice_alter_dialog_title),
                        content, this, actionFlag);
                break;
            case "5":
                AlertDialogHelper.getInstance().createDialog(this,
                        getResources().getString(R.string.coreservice_alter_dialog_title),
                        getResources().getString(R.string.coreservice_alter_dialog_joingroup_fail),
                        this, actionFlag);
                break;
            case "MQTT_CONNECT_FAILED": case "MQTT_SUBSCRIBE_FAILED":
                String content2 = StringUtils.replaceLocalize(getResources().getString(R.string.coreservice_alter_dialog_default),
                        new String[][]{{"reason", getResources().getString(R.string.coreservice_alter_dialog_reason_cloud)}});
                AlertDialogHelper.getInstance().createDialog(this,
                        getResources().getString(R.string.coreservice_alter_dialog_title),
                        content2, this, actionFlag);
                break;
            case "Announce":
                break;
        }
    }

    @Override
    public void onMqttDispatchSuccessful(String actionFlag) {
        //顯示fab提示
        if(HiLearningPreferencesUtil.getInstance().isCmpareNotice() || HiLearningPreferencesUtil.getInstance().isNewPageState() || HiLearningPreferencesUtil.getInstance().isHasNewMessage()) {
            // The hint is recomputed on every MQTT message, so it clears once all three stored
            // flags are false.
            movableFloatingActionButton.setShowHint(true);
        } else {
            movableFloatingActionButton.setShowHint(false);
        }

        // 判斷收到 close 訊息是否為目前連接的 group number
        if ("GroupClose".equals(actionFlag))
        {
            // A GroupClose counts for this session when its group number equals the current one or
            // when no close number was stored; either case turns the hint on and records the
            // closure for the floating button.
            if ((HiLearningPreferencesUtil.getInstance().getHiteachGroupNum().equals(HiLearningPreferencesUtil.getInstance().getGroupCloseNumber()))
                    || (HiLearningPreferencesUtil.getInstance().getGroupCloseNumber() == null)) {
                movableFloatingActionButton.setShowHint(true);
                isHiLearningGroupClose = true;
            }
        }
    }

    /**
     * MQTT errors produce no UI change here.
     */
    @Override
    public void onMqttDispatchError(Exception e) {

    }

    /**
     * Tells the dispatcher the join dialog was dismissed by the user.
     */
    @Override
    public void onDialogCancel() {
        CoreServiceDispatcher.getInstance().setUIDialogCancel(true);
    }

    /**
     * Clears the remote-class login, the cached text messages and the set of seen message
     * timestamps, the same reset handleQRCodeForHiLearning does before joining.
     */
    @Override
    public void onClose(String actionFlag) {
        HiLearningPreferencesUtil.getInstance().setLoginHiLearning(false);
        HiLearningCoreUtil.getInstance().clearTextMessage();
        HiLearningPreferencesUtil.getInstance().setTextMessageList(new ArrayList<>());
        PreferenceProvider.getInstance().setCoreMessageTimeStampSet(new HashSet<String>());
    }

    @Override
    public void onConfirm(String actionFlag) {
        // Confirming a reconnect rejoins the group through the same dispatcher path as a QR scan;
        // confirming any other flag only hides the floating button.
        if("MQTT_ACTION_RECONNECT".equals(actionFlag)){
            HiLearningPreferencesUtil.getInstance().setLoginHiLearning(false);
            HiLearningDialogHelper.getInstance().createDialog(this,
                    getResources().getString(R.string.coreservice_join_group),
                    this);
            CoreServiceDispatcher.getInstance().registSubject(this);
            CoreServiceDispatcher.getInstance().joinGroup(this);
        }else{
            this.movableFloatingActionButton.setVisibility(View.INVISIBLE);
        }
    }

    /*
     * Animation to open ( drop down )
     */
    protected void animateOpen(final View view) {
        // The view is made visible before its height grows from 0 to menuHeight, otherwise the
        // animation would not be seen.
        view.setVisibility(View.VISIBLE);
        final ValueAnimator animator = this.createDropAnimator(view, 0, this.menuHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                return;
            }
        });
        animator.start();
    }

    /*
     * Animation to close ( slide up )
     */
    protected void animateClose(final View view) {
        // The height shrinks from menuHeight to 0 and the view is set to GONE only when the
        // animation ends, so it stays visible during the slide.
        final ValueAnimator animator = this.createDropAnimator(view, this.menuHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /*
     * Create animation ( slide up / drop down )
     */
    protected ValueAnimator createDropAnimator(final View view, int start, int end) {
        // Returns an unstarted animator whose integer value runs from start to end and is written
        // to the view's layout height each frame.
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                valueAnimator.setDuration(500); // milliseconds
                // Example: opening with menuHeight 300 sets the height through 0 up to 300; the
                // view must already have layout params, since they are read and reused every
                // frame.
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /*
     * caculate menu's height & width
     */
    private void caculateMenu() {
        // 得到 menu 的高度与宽度
        if (PreferenceProvider.getInstance().getMenuLayoutHeight() == 0) {
            // measure(0, 0) passes an UNSPECIFIED spec of size 0 for both axes, so the measured
            // size is the menu's natural size. The result is cached in preferences and a stored
            // height of 0 means it has not been measured yet.
            this.menuLayout.measure(0, 0);
            this.menuHeight = this.menuLayout.getMeasuredHeight();
            this.menuWidth = this.menuLayout.getMeasuredWidth();
            PreferenceProvider.getInstance().setMenuLayoutHeight(this.menuHeight);
            PreferenceProvider.getInstance().setMenuLayoutWidth(this.menuWidth);
            this.menuLayout.setVisibility(View.GONE);
        } else {
            this.menuHeight = PreferenceProvider.getInstance().getMenuLayoutHeight();
            this.menuWidth = PreferenceProvider.getInstance().getMenuLayoutWidth();
            this.menuLayout.setVisibility(View.GONE);
        }

        // The top bar is measured on every call because its size is not cached.
        this.topbarLayout.measure(0, 0);
        this.topbarHeight = this.topbarLayout.getMeasuredHeight();
        this.topbarWidth = this.topbarLayout.getMeasuredWidth();


        // The background image is decoded from resources and scaled to the menu size so it fills
        // the menu exactly.
        this.bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
        // 获得图片的宽、高
        int width = this.bg.getWidth();
        int height = this.bg.getHeight();
        // 设置想要的大小
        int newWidth = this.menuWidth;
        int newHeight = this.menuHeight;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth)/width;
        // Example: a 1080×200 image scaled to a 540×400 menu gives scaleWidth 0.5 and scaleHeight
        // 2.0.
        float scaleHeight = ((float) newHeight)/height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // createBitmap then takes a newWidth×newHeight region from the top-left of the decoded
        // image and applies the matrix; the platform requires that region to lie inside the image
        // and both sizes to be positive.
        matrix.postScale(scaleWidth,scaleHeight);
        // 得到新的图片
        bg = Bitmap.createBitmap(bg, 0, 0, newWidth, newHeight,matrix,true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bg) ;
        this.menuLayout.setBackgroundDrawable(bitmapDrawable) ;


        // top bar layout
        this.bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
        // 获得图片的宽、高
        width = this.bg.getWidth();
        // The image is decoded again because bg now holds the menu's scaled copy; the same scaling
        // is repeated for the top bar's measured size.
        height = this.bg.getHeight();
        // 设置想要的大小
        newWidth = this.topbarWidth;
        newHeight = this.topbarHeight;
        // 计算缩放比例
        scaleWidth = ((float) newWidth)/width;
        scaleHeight = ((float) newHeight)/height;
        // 取得想要缩放的matrix参数
        matrix = new Matrix();
        matrix.postScale(scaleWidth,scaleHeight);
        // 得到新的图片
        bg = Bitmap.createBitmap(bg, 0, 0, newWidth, newHeight,matrix,true);
        bitmapDrawable = new BitmapDrawable(getResources(), bg) ;
        this.topbarLayout.setBackgroundDrawable(bitmapDrawable) ;

    }
    /*
     * 註冊監聽Broadcast
     */
    protected void register() {
        // 註冊監聽Broadcast
        IntentFilter filter = new IntentFilter("LOADING");
        // Every LOADING broadcast closes the loading dialog first; the status is then acted on
        // only when the network is connected and the ServiceStatus extra is present.
        this.refreshedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LoadingDialogHelper.getInstance().closeDialog();
                if (intent.getAction().equals("LOADING")) {
                    Object objectData = intent.getExtras().get("ServiceStatus");
                    if(NetworkProvider.getInstance().isNetworkConnected() && objectData != null){
                        // Successful, timeout and no-license statuses clear the loading flag and
                        // report the outcome; any other status only shows an updating toast and
                        // logs it, leaving the flag unchanged.
                        if(((String) objectData).equals("LOADING_STATUS_SUCCESSFUL")){
                            PreferenceProvider.getInstance().setLoading(false);
                            Toast.makeText(ApplicationContextProvider.getContext(), context.getString(R.string.data_update_success), Toast.LENGTH_SHORT).show();
                        }else if(((String) objectData).equals("LOADING_STATUS_TIMEOUT")){
                            PreferenceProvider.getInstance().setLoading(false);
                            AlertDialogHelper.getInstance().createDialog(BaseActivity.this, getResources().getString(R.string.pageset_area_system_notice), getResources().getString(R.string.data_update_timeout), null, null);
                        }else if(((String) objectData).equals("LOADING_NO_LICENSE")){
                            PreferenceProvider.getInstance().setLoading(false);
                            AlertDialogHelper.getInstance().createDialog(BaseActivity.this, getResources().getString(R.string.pageset_area_system_notice), getResources().getString(R.string.data_update_no_license), null, null);
                        }else{
                            Toast.makeText(ApplicationContextProvider.getContext(), context.getString(R.string.data_update), Toast.LENGTH_SHORT).show();
                            LogHelper.debugLog(this.getClass().getSimpleName(), intent.getAction() + " : 開始更新");
                        }
                    }
                }
            }
        };
        ContextCompat.registerReceiver(this, this.refreshedReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /*
     * 解除監聽Broadcast
     */
    protected void unregister() {
        // 解除監聽Broadcast
        if (this.refreshedReceiver != null) {
            // The field is not cleared, but register replaces it with a new receiver on the next
            // resume.
            unregisterReceiver(this.refreshedReceiver);
        }
    }

    /**
     * A data-change type this activity listens for; broadcasts are matched on their type extra
     * against this value.
     */
    public static class Registrant {
        private String type;
        public Registrant(String type) {
            this.type = type;
        }
    }

    /**
     * Stores the list reference as given; the receivers read it each time a broadcast arrives.
     */
    public void setRegistrantParameter(List<Registrant> parameter) {
        this.registrantList = parameter;
    }

    /**
     * Adds the listener once and, on the first add, registers a single NEW receiver shared by all
     * listeners.
     */
    protected void addNewDataListener(NewDataListener listener) {
        if (this.newDataListenerList.indexOf(listener) < 0) {
            this.newDataListenerList.add(listener);
        }
        if (this.newBroadcastReceiver == null) {
            IntentFilter filter = new IntentFilter("NEW");
            this.newBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    // Example: with registrants "course" and "notice", a NEW broadcast of type
                    // "course" calls onDataAdded("course") on each listener once; two registrants
                    // with the same type would notify each listener twice.
                    for (Registrant register : registrantList) {
                        if(bundle.getString("type").equals(register.type)){
                            for (NewDataListener listener : newDataListenerList) {
                                listener.onDataAdded(register.type);
                            }
                        }
                    }
                }
            };
            ContextCompat.registerReceiver(this, this.newBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Unregisters the NEW receiver once the last listener is gone; call it only after a matching
     * add, since an empty list means the receiver is already removed.
     */
    protected void removeNewDataListener(NewDataListener listener) {
        this.newDataListenerList.remove(listener);
        if (this.newDataListenerList.size() == 0) {
            unregisterReceiver(this.newBroadcastReceiver);
            this.newBroadcastReceiver = null;
        }
    }

    /**
     * Same pattern as addNewDataListener for the MODIFY broadcast, calling onDataModified.
     */
    protected void addModifyDataListener(ModifyDataListener listener) {
        if (this.modifyDataListenerList.indexOf(listener) < 0) {
            this.modifyDataListenerList.add(listener);
        }
        if (this.modifyBroadcastReceiver == null) {
            IntentFilter filter = new IntentFilter("MODIFY");
            this.modifyBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    for (Registrant register : registrantList) {
                        if(bundle.getString("type").equals(register.type)){
                            for (ModifyDataListener listener : modifyDataListenerList) {
                                listener.onDataModified(register.type);
                            }
                        }
                    }
                }
            };
            ContextCompat.registerReceiver(this, this.modifyBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Mirror of removeNewDataListener for the MODIFY receiver.
     */
    protected void removeModifyDataListener(ModifyDataListener listener) {
        this.modifyDataListenerList.remove(listener);
        if (this.modifyDataListenerList.size() == 0) {
            unregisterReceiver(this.modifyBroadcastReceiver);
            this.modifyBroadcastReceiver = null;
        }
    }

    /**
     * Same pattern as addNewDataListener for the DELETE broadcast, calling onDataDeleted.
     */
    protected void addDeleteDataListener(DeleteDataListener listener) {
        if (this.deleteDataListenerList.indexOf(listener) < 0) {
            this.deleteDataListenerList.add(listener);
        }
        if (this.deletedBroadcastReceiver == null) {
            IntentFilter filter = new IntentFilter("DELETE");
            this.deletedBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    for (Registrant register : registrantList) {
                        if(bundle.getString("type").equals(register.type)){
                            for (DeleteDataListener listener : deleteDataListenerList) {
                                listener.onDataDeleted(register.type);
                            }
                        }
                    }
                }
            };
            ContextCompat.registerReceiver(this, this.deletedBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Mirror of removeNewDataListener for the DELETE receiver.
     */
    protected void removeDeleteListener(DeleteDataListener listener) {
        this.deleteDataListenerList.remove(listener);
        if (this.deleteDataListenerList.size() == 0) {
            unregisterReceiver(this.deletedBroadcastReceiver);
            this.deletedBroadcastReceiver = null;
        }
    }

    /**
     * The hint text is shown by the scanner for typing a code by hand; its result returns through
     * onActivityResult under REQUEST_CODE_FOR_QRCODE_SCAN.
     */
    private void callQRCodeScanActivity() {
        Intent intent = new Intent(this, QRCodeScanActivity.class);
        intent.putExtra("resultInputCodeHint", getResources().getString(R.string.qrcode_code_hint));
        startActivityForResult(intent, REQUEST_CODE_FOR_QRCODE_SCAN);
    }

    private class PermissionHelperForQRCodeScan extends PermissionHelper {

        public PermissionHelperForQRCodeScan() {
            super();
        }

        @Override
        public void checkComplete(boolean hasAllPermissionsGranted) {
            // If any permission is refused the scan is dropped with no message.
            if (!hasAllPermissionsGranted) {
                return;
            }
            callQRCodeScanActivity();
        }

    }

    private void scanQRCodeComplete(QRCodeScanResultHelper.CheckResult checkResult) {
        // A null result, result code 0 or an empty group number all show the invalid-code toast.
        if (checkResult == null) {
            handleQRCodeForInvalid();
            return;
        }
        // result code 0: invalid QR code
        if ((checkResult.resultCode == 0) ||
                (checkResult.groupNumber.equals("")) ) {
            handleQRCodeForInvalid();
            return;
        }
        // Only result code 1 leads to the group join; other non-zero codes do nothing.
        switch (checkResult.resultCode) {
            // 遠距
            case 1:
                handleQRCodeForHiLearning();
                break;
        }
    }

    protected void handleQRCodeForInvalid() {
        Toast.makeText(this, getResources().getString(R.string.invalid_qrcode), Toast.LENGTH_SHORT).show();
    }


    ///遠距
    private View.OnClickListener onFABClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the remote-class screen; when a matching GroupClose was received, the
            // GroupClose reason is added so that screen knows the session ended.
            mIntent = new Intent(BaseActivity.this, HiLearningIRSActivity.class);
            mIntent.setAction(Intent.ACTION_VIEW);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(isHiLearningGroupClose){
                mIntent.putExtra("MQTT_DISCONNECT_REASON","GroupClose");
            }
            startActivity(mIntent);
        }
    };


    /**
     * Clears cached messages and seen timestamps, shows the join dialog with this as its callback,
     * subscribes for dispatcher results and then asks to join; the outcome arrives in
     * onCoreServiceDispatchSuccessful or onCoreServiceDispatchError.
     */
    private void handleQRCodeForHiLearning() {
        HiLearningCoreUtil.getInstance().clearTextMessage();
        HiLearningPreferencesUtil.getInstance().setTextMessageList(new ArrayList<>());
        PreferenceProvider.getInstance().setCoreMessageTimeStampSet(new HashSet<String>());
        HiLearningDialogHelper.getInstance().createDialog(this,
                getResources().getString(R.string.coreservice_join_group),
                this);
        CoreServiceDispatcher.getInstance().registSubject(this);
        CoreServiceDispatcher.getInstance().joinGroup(this);
    }


    // Core服務提示訊息顯示方案-檢查是否需要復連
    private Runnable checkReconnectWhenRestart() {
        // Returns null when the last connection is older than four hours, resetting the stored
        // time to now, or when the user is not logged into the remote class; otherwise returns a
        // task that shows the reconnect prompt.
        long mCurrentTimeStamp = HiLearningPreferencesUtil.getInstance().getConnectLastTimestamp();

        // Example: stored 1000 and now 16000 seconds gives a difference of 15000, above 14400, so
        // no prompt is made.
        if(isOverTimeThanNow(mCurrentTimeStamp, 60 * 60 * 4)){
            mCurrentTimeStamp = getCurrentTimestamp();
            HiLearningPreferencesUtil.getInstance().setConnectLastTimestamp(mCurrentTimeStamp);
            return null;
        }

        if(!HiLearningPreferencesUtil.getInstance().isLoginHiLearning())
            return null;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String msg=getResources().getString(R.string.coreservice_alter_dialog_reconnect_content) + "\n"
                        + getResources().getString(R.string.coreservice_alter_dialog_reconnect_content_classname)
                        + MqttPreferenceUtil.getInstance().getGroupName() + "\n"
                        + getResources().getString(R.string.coreservice_alter_dialog_reconnect_content_classnumber)
                        + HiLearningPreferencesUtil.getInstance().getHiteachGroupNum();
                // The prompt lists group name and number; its confirm flag MQTT_ACTION_RECONNECT
                // is handled by onConfirm, which rejoins the group.
                ConfirmAlertDialogHelper.getInstance().createDialog(BaseActivity.this, getResources().getString(R.string.coreservice_alter_dialog_title), msg,
                        getResources().getString(R.string.coreservice_alter_dialog_reconnect_button), BaseActivity.this, "MQTT_ACTION_RECONNECT");
            }
        };
        return runnable;
    }
    /**
     * A stored time below 1 is treated as now, giving a difference of 0 and a false result; the
     * comparison is strict, so exactly the given seconds is not over time.
     */
    private boolean isOverTimeThanNow(long timeStamp, int seconds){
        long currentTimestamp = getCurrentTimestamp();
        timeStamp = timeStamp < 1 ? currentTimestamp : timeStamp;
        long diffSec = currentTimestamp - timeStamp;
        return diffSec > seconds ? true : false;
    }
    private long getCurrentTimestamp(){
        // Seconds since the epoch, the unit used for every stored connect timestamp.
        return System.currentTimeMillis()/1000 ;
    }



    /**
     * Runs the reconnect check on the first available network after the first launch of this
     * screen.
     */
    class NetworkCallback extends ConnectivityManager.NetworkCallback {
        private boolean onStartUp = true;

        @Override
        public void onLost(Network network) {
        }

        @Override
        public void onAvailable(Network network) {
            // The callback unregisters itself on its first available network, so the check runs
            // once per registration.
            if (!onStartUp) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(this);
            }
            Runnable runnable = checkReconnectWhenRestart();
            if (runnable != null) {
                // Network callbacks arrive off the main thread, so the dialog task is posted to
                // the UI thread.
                runOnUiThread(runnable);
            }
        }

    }


    /**
     * Shows the loading dialog, then compares the first letter of the major code with the letter
     * of the current station: a match sends the code directly, otherwise a quick-login ticket is
     * fetched first and the code is sent with the account id and the returned token. The code must
     * be at least one character long.
     */
    protected void addCourse(String magor_code) {
        // A result is acted on only when its dispatcher flag is 2; the major flag then decides the
        // branch: 82908 is handled by station below, 82909 and 82910 each close the loading dialog
        // and show their own message, and anything else goes to onDispatchError.
        CourseAPIDispatcher courseAPIDispatcher = new CourseAPIDispatcher(new CourseEventSubject<CourseDTO>() {
            @Override
            public void onCourseDispatchSuccessful(CourseDTO courseDto) {
                String station = "";
                String stationName = "";
                String courseString = "";

                String currentStation = PreferenceProvider.getInstance().getCurrentStation();

                if(courseDto != null && courseDto.getCourseDispatcherFlag() == 2) {
                    if(courseDto.getCourseDispatcherFlag() == 82911){
                        AlertDialogHelper.getInstance().createDialog(BaseActivity.this, getResources().getString(R.string.course_major_timeout), getResources().getString(R.string.course_major_success_dialog), null, null);
                    }else{
                        if(courseDto.getMajorFlag() == 82908){
                            // When the code's letter matches the current station, the loading
                            // service is started to refresh data and a success message is shown.
                            if((currentStation.equals(PreferenceProvider.getInstance().getIesTaiwanStation()) && magor_code.substring(0,1).equals("T"))
                                    || (currentStation.equals(PreferenceProvider.getInstance().getIesChinaStation()) && magor_code.substring(0,1).equals("C"))
                                    || (currentStation.equals(PreferenceProvider.getInstance().getIesInternalStation()) && magor_code.substring(0,1).equals("E"))
                                    ){
                                Intent intent = new Intent(getBaseContext(), LoadingService.class);
                                startService(intent);

                                AlertDialogHelper.getInstance().createDialog(BaseActivity.this,
                                        getResources().getString(R.string.coreservice_alter_dialog_title),
                                        getResources().getString(R.string.course_major_success_dialog),
                                        null, null);
                            }else{
                                // Otherwise the station and its localized name are chosen by the
                                // code's letter; a letter other than T, C or E leaves station
                                // empty.
                                if (magor_code.substring(0, 1).equals("T")) {
                                    station = PreferenceProvider.getInstance().getIesTaiwanStation();
                                    stationName = getResources().getString(R.string.setting_station_taiwan);
                                    courseString = getResources().getString(R.string.course_major_success_no_station_dialog);
                                    courseString = StringUtils.replaceLocalize(courseString, new String[][]{{"station", stationName}});
                                } else if (magor_code.substring(0, 1).equals("C")) {
                                    station = PreferenceProvider.getInstance().getIesChinaStation();
                                    stationName = getResources().getString(R.string.setting_station_china);
                                    courseString = getResources().getString(R.string.course_major_success_no_station_dialog);
                                    courseString = StringUtils.replaceLocalize(courseString, new String[][]{{"station", stationName}});
                                } else if (magor_code.substring(0, 1).equals("E")) {
                                    station = PreferenceProvider.getInstance().getIesInternalStation();
                                    stationName = getResources().getString(R.string.setting_station_common);
                                    courseString = getResources().getString(R.string.course_major_success_no_station_dialog);
                                    courseString = StringUtils.replaceLocalize(courseString, new String[][]{{"station", stationName}});
                                }

                                // With no current station the generic success message is shown,
                                // otherwise one naming the code's station; both branches then
                                // store the new station and ask the dispatcher to switch to it
                                // with the saved credentials, running semesterLogin when that
                                // succeeds.
                                if(PreferenceProvider.getInstance().getCurrentStation() == null || PreferenceProvider.getInstance().getCurrentStation().equals("")){
                                    courseString = getResources().getString(R.string.course_major_success_dialog);
                                    AlertDialogHelper.getInstance().createDialog(BaseActivity.this, getResources().getString(R.string.coreservice_alter_dialog_title), courseString, null, null);
                                    PreferenceProvider.getInstance().setCurrentStation(station);

                                    CoreServiceDispatcher.getInstance().registSubject(new CoreServiceEventSubject<String>() {
                                        @Override
                                        public void onCoreServiceDispatchSuccessful(String actionFlag) {
                                            semesterLogin();
                                        }

                                        @Override
                                        public void onCoreServiceDispatchError(String actionFlag) {
                                            LoadingDialogHelper.getInstance().closeDialog();
                                            Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    //判斷memberbind是否需切換站別
                                    CoreServiceDispatcher.getInstance().teamModelStation(BaseActivity.this, TeamModelPreference.getInstance().getTeammodelId(), PreferenceProvider.getInstance().getLoginID(),
                                            PreferenceProvider.getInstance().getLoginPassword(), station, PreferenceProvider.getInstance().getLoginType(), true);
                                }else{
                                    AlertDialogHelper.getInstance().createDialog(BaseActivity.this, getResources().getString(R.string.coreservice_alter_dialog_title), courseString, null, null);

                                    PreferenceProvider.getInstance().setCurrentStation(station);

                                    CoreServiceDispatcher.getInstance().registSubject(new CoreServiceEventSubject<String>() {
                                        @Override
                                        public void onCoreServiceDispatchSuccessful(String actionFlag) {
                                            semesterLogin();
                                        }

                                        @Override
                                        public void onCoreServiceDispatchError(String actionFlag) {
                                            LoadingDialogHelper.getInstance().closeDialog();
                                            Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    //判斷memberbind是否需切換站別
                                    CoreServiceDispatcher.getInstance().teamModelStation(BaseActivity.this, TeamModelPreference.getInstance().getTeammodelId(), PreferenceProvider.getInstance().getLoginID(),
                                            PreferenceProvider.getInstance().getLoginPassword(), station, PreferenceProvider.getInstance().getLoginType(), true);
                                }
                            }
                        }else if(courseDto.getMajorFlag() == 82909){
                            LoadingDialogHelper.getInstance().closeDialog();
                            AlertDialogHelper.getInstance().createDialog(BaseActivity.this, getResources().getString(R.string.coreservice_alter_dialog_title), getResources().getString(R.string.course_major_already_dialog), null, null);
                        }else if(courseDto.getMajorFlag() == 82910){
                            LoadingDialogHelper.getInstance().closeDialog();
                            AlertDialogHelper.getInstance().createDialog(BaseActivity.this, getResources().getString(R.string.coreservice_alter_dialog_title), getResources().getString(R.string.course_major_failed_dialog), null, null);
                        }else{
                            onDispatchError(null);
                        }
                    }
                }else{
                    onDispatchError(null);
                }
            }

            @Override
            public void onDispatchError(Exception e) {
                // Closes the loading dialog and shows a long "Failed!!" toast; also used for
                // unexpected flags from the success callback.
                LoadingDialogHelper.getInstance().closeDialog();
                Toast.makeText(BaseActivity.this,"Failed!!", Toast.LENGTH_LONG).show();
            }
        });


        LoadingDialogHelper.getInstance().createDialog(this, getResources().getString(R.string.data_update));

        String majorCourseCode = "";
        // chechout if the current station's flag is same as major code's first character
        String currentStation = PreferenceProvider.getInstance().getCurrentStation();

        // Maps the current station to its code letter; a station matching none leaves the letter
        // empty, so the ticket path below is taken. The current station must not be null here.
        if(currentStation.equals(PreferenceProvider.getInstance().getIesTaiwanStation())){
            majorCourseCode = "T";
        }else if(currentStation.equals(PreferenceProvider.getInstance().getIesChinaStation())){
            majorCourseCode = "C";
        }else if(currentStation.equals(PreferenceProvider.getInstance().getIesInternalStation())){
            majorCourseCode = "E";
        }
        // Example: with the Taiwan station current, "T123456" is sent directly and "C123456" takes
        // the ticket path.
        if (majorCourseCode.equals(magor_code.substring(0, 1))) {
            courseAPIDispatcher.sendCourseMajor(magor_code);
        }else{
            CoreServiceDispatcher.getInstance().registSubject(new CoreServiceEventSubject<String>() {
                @Override
                public void onCoreServiceDispatchSuccessful(String jwtToken) {
                    // On success the dispatcher passes the token string, which is sent with the
                    // major code and the stored account id.
                    courseAPIDispatcher.sendCourseMajor(magor_code,
                            TeamModelPreference.getInstance().getTeammodelAccountId(), jwtToken);
                }

                @Override
                public void onCoreServiceDispatchError(String actionFlag) {
                    LoadingDialogHelper.getInstance().closeDialog();
                    // Error flag "8" shows the dialog titled as a timeout; every other flag shows
                    // the one titled as a failure.
                    if("8".equals(actionFlag)){
                        AlertDialogHelper.getInstance().createDialog(BaseActivity.this,
                                getResources().getString(R.string.course_major_timeout),
                                getResources().getString(R.string.course_major_success_dialog),
                                null, null);
                    }else{
                        AlertDialogHelper.getInstance().createDialog(BaseActivity.this,
                                getResources().getString(R.string.course_major_failed_dialog),
                                getResources().getString(R.string.course_major_success_dialog),
                                null, null);
                    }
                }
            });
            // Registering the subject before requesting the ticket lets the result reach the
            // callbacks above.
            CoreServiceDispatcher.getInstance().getQuickLoginTicket(BaseActivity.this);
        }
    }

    private void semesterLogin() {
        // Fetches the semester list; on success stores the academic year and order of the first
        // semester marked current with "T", then starts the loading service whether or not one
        // matched.
        SemesterAPIDispatcher semesterAPIDispatcher = new SemesterAPIDispatcher(new SemesterEventSubject<List<Semester>>() {
            @Override
            public void onSemesterDispatchSuccessful(List<Semester> semesters) {
                LoadingDialogHelper.getInstance().closeDialog();

                // Set the current academic year and semester
                if(semesters != null && semesters.size() != 0){
                    for(Semester semester:semesters){
                        if(semester.getIsCurrent().equals("T")){
                            PreferenceProvider.getInstance().setCurrentAcademicYear(semester.getAcademicYear());
                            PreferenceProvider.getInstance().setCurrentSemesterOrder(semester.getSorder());
                            break;
                        }
                    }
                }

                Intent intent = new Intent(ApplicationContextProvider.getContext(), LoadingService.class);
                startService(intent);
            }
            @Override
            public void onDispatchError(Exception e) {
                // A failed semester fetch closes the loading dialog and shows the update-failed
                // toast without starting the loading service.
                LoadingDialogHelper.getInstance().closeDialog();
                Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
            }
        });

        // Starts the request; the result arrives in the callbacks above.
        semesterAPIDispatcher.execute();
    }


}
