/*
 * An Android screen where a student answers live class questions with ten number buttons and two
 * extra action buttons, sending each answer through MqttDispatcher. onResume registers with the
 * dispatcher, rebuilds the views and replays any disconnect reason passed in the intent. MQTT
 * events then update the message and page badges and reload question settings from
 * HiLearningPreferencesUtil on "State". While the connection is lost they also drive a reconnect
 * chain: connected, subscribe, announce, member bind. Every answer goes through startSendAns,
 * which allows one send per 500 ms timer cycle and holds the latest later request; the timer
 * thread and the UI thread share timer and pendingAnsList under the activity's monitor. Dialog
 * callbacks route failures to logoutHiLearning, which returns to NotifyActivity.
 */
package com.velnedor.aclassonemobile.hilearningMobile.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.eventsubject.CoreServiceEventSubject;
import com.velnedor.aclassonemobile.login.dispatcher.CoreServiceDispatcher;
import com.velnedor.aclassonemobile.notify.NotifyActivity;
import com.velnedor.aclassonemobile.util.CommonDialogCallback;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.StatusBarSettingUtil;
import com.velnedor.aclassonemobile.util.coreUtil.MqttDispatcher;
import com.velnedor.aclassonemobile.util.coreUtil.MqttEventSubject;
import com.velnedor.aclassonemobile.util.hiLearning.HiLearningCoreUtil;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.aclassonemobile.util.preference.MqttPreferenceUtil;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.AlertDialogHelper;
import com.velnedor.aclassonemobile.widget.HiLearningDialogHelper;
import com.velnedor.aclassonemobile.widget.HiLearningDialogHelperInterface;
import com.velnedor.aclassonemobile.widget.QRcodeShareDialogHelper;
import com.velnedor.aclassonemobile.widget.WaveCircleView;
import com.velnedor.commonutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HiLearningIRSActivity extends Activity implements MqttEventSubject<String>,
        CoreServiceEventSubject<String>, View.OnClickListener, View.OnTouchListener,
        CommonDialogCallback, HiLearningDialogHelperInterface {
    /**
     * Answer-type values compared against HiLearningPreferencesUtil.getAnsType(); a type matching
     * neither is handled as a free answer with the generic hint.
     */
    private static final String IRS_TYPE_SINGLE = "single";
    private static final String IRS_TYPE_MULTI = "multi";
    /**
     * Display strings checked after a cancel tap; if the answer box shows exactly one of them, it
     * is cleared.
     */
    private static final String IRS_ANS_STAR = "★";
    private static final String IRS_ANS_EXCLAMATION = "!";
    private MqttDispatcher mqttDispatcher = MqttDispatcher.getInstance();
    private TextView className;
    private Vibrator myVibrator;
    private TextView irsNumber1;
    private TextView irsNumber2;
    private TextView irsNumber3;
    private TextView irsNumber4;
    private TextView irsNumber5;
    private TextView irsNumber6;
    private TextView irsNumber7;
    private TextView irsNumber8;
    private TextView irsNumber9;
    private TextView irsNumber0;
    private TextView notUnderstandBtn;
    private TextView understandBtn;
    /**
     * Holds only the ten number buttons, used to attach or detach their click listeners together;
     * it must be built before controlIRSButtonState runs.
     */
    private TextView[] irsButtons;
    private TextView sendIRSButton;
    private ImageView irsBack;
    private ImageView irsQuit;
    private ImageView irsUpload;
    private ImageView irsPagePush;
    private ImageView irsCamera;
    private ImageView irsMessage;
    private ImageView irsShare;
    private ImageView irsCancel;
    private ImageView irsConfirm;
    private TextView irsAnsShow;
    private TextView userinfoName;
    private TextView userinfoID;
    private TextView userinfoGroup;

    private String command;
    /**
     * Non-null while a send cycle is running; read and replaced by both the UI thread and the
     * timer thread, always under the activity's monitor.
     */
    private Timer timer = null;
    /**
     * Latest answer requested while a cycle was running; each further request overwrites it, so
     * only the newest one waits.
     */
    private ArrayList<Integer> pendingAnsList = null;
    /**
     * Number of sends left in the current timer cycle; reset to 1 when a cycle starts.
     */
    private int timeCount = 1;
    /**
     * Current selection in tap order. Multi-answer mode keeps it free of duplicates, and
     * single-answer mode keeps at most one entry.
     */
    private ArrayList<Integer> irsAnsList = new ArrayList<>();
    /**
     * Highest button number accepted. It is 10 when no question is active, otherwise the size of
     * the question's option list. The "0" button parses to 0, so it always passes the check.
     */
    private int irsAnsOptionQuantity = 0;
    /**
     * Set when the connection drops while logged in and cleared on "BindingSuccess"; the reconnect
     * steps in onMqttDispatchSuccessful act only while it is true.
     */
    private boolean isUnderConnectionLost = false;
    /**
     * Wall-clock milliseconds of the last "State" event and of the last state request; both start
     * at 0, so the first check after launch never throttles.
     */
    private long lastReceiveStateTimestamp = 0;
    private long lastGetStateTimestamp = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is shown, so the answer pad stays usable
        // during a question.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_hilearning_irs);
        StatusBarSettingUtil.setStatusBar(getWindow(), R.color.aclassone_statusbar_color);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration and the view rebuild happen on every resume, so listeners and the
        // answer-box hint are reset each time the screen returns.
        mqttDispatcher.registSubject(this);
        initializeUI();

        if(getIntent() != null){
            try {
                // If the intent carries no extras bundle, getString is called on null and throws;
                // the catch below absorbs that.
                if("GroupClose".equals(getIntent().getExtras().getString("MQTT_DISCONNECT_REASON"))){
                    onMqttDispatchSuccessful("GroupClose");
                }else if("MQTT_ERROR_CONNECTION_LOST".equals(getIntent().getExtras().getString("MQTT_DISCONNECT_REASON"))){
                    onMqttDispatchError(new Exception("MQTT_ERROR_CONNECTION_LOST"));
                }
                // Removing the extra means a later resume with the same intent does not replay the
                // same disconnect.
                getIntent().removeExtra("MQTT_DISCONNECT_REASON");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMqttDispatchSuccessful(String event) {
        // Events arrive as plain strings; any event not listed here is ignored.
        switch (event) {
            case "Message":
                setMessageButtonState(true);
                break;
            case "GroupClose":
                // The dialog appears only when the closed group matches this device's group or no
                // closed group is named. Its tag "GroupClose" comes back through onConfirm, which
                // logs out.
                if (HiLearningPreferencesUtil.getInstance()
                        .getHiteachGroupNum().equals(HiLearningPreferencesUtil.getInstance().getGroupCloseNumber())
                        || HiLearningPreferencesUtil.getInstance().getGroupCloseNumber() == null) {
                    AlertDialogHelper.getInstance().createDialog(this,
                            getResources().getString(R.string.coreservice_alter_dialog_title),
                            getResources().getString(R.string.group_close), this, "GroupClose");
                }
                break;
            case "DOWNLOAD_SUCCESS":
                setPagePushButtonState(true);
                break;
            case "State":
                // Recording the receive time lets checkSendStateGet skip requesting state for 20
                // seconds after fresh state arrives.
                this.lastReceiveStateTimestamp = System.currentTimeMillis();
                setIRSState();
                break;
            case "MQTT_STATE_CONNECTION_CONNECTED":
                // Each reconnect step triggers the next only after a lost connection: connected
                // leads to subscribe, subscribe to announce, announce to member bind. The bind
                // result ends the chain.
                if (isUnderConnectionLost) {
                    mqttDispatcher.mqttSubscribe();
                }
                break;
            case "MQTT_SUBSCRIBE_SUCCESS":
                if (isUnderConnectionLost) {
                    mqttDispatcher.getAnnounce();
                }
                break;
            case "Announce":
                if (isUnderConnectionLost) {
                    mqttDispatcher.mqttMemberbind();
                }
                break;
            case "BindingSuccess":
                // The chain is complete, so the flag clears and the reconnect dialog opened in
                // onMqttDispatchError is dismissed.
                isUnderConnectionLost = false;
                HiLearningDialogHelper.getInstance().closeDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMqttDispatchError(Exception e) {
        // Only a lost connection is handled, and only while logged in; other errors and logged-out
        // states are ignored.
        if ("MQTT_ERROR_CONNECTION_LOST".equals(e.getMessage())) {
            if (HiLearningPreferencesUtil.getInstance().isLoginHiLearning()) {
                String message = getResources().getString(R.string.hilearning_reconnect_title);
                HiLearningDialogHelperInterface dialogCallBack = new HiLearningDialogHelperInterface() {
                    @Override
                    public void onDialogCancel() {
                        // Cancelling the reconnect dialog hides the floating button flag and goes
                        // back to NotifyActivity. CLEAR_TOP removes activities above it if it is
                        // already in the task.
                        HiLearningPreferencesUtil.getInstance().setFABShow(false);
                        Intent intent = new Intent(HiLearningIRSActivity.this, NotifyActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                };
                HiLearningDialogHelper.getInstance().createDialog(this,
                        message,
                        dialogCallBack);
                // Set after the dialog is shown, so later connected, subscribe and announce events
                // rebuild the session step by step.
                isUnderConnectionLost = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.irs_quit:
                onBackPressed();
                break;
            case R.id.irs_msg:
                setMessageButtonState(false);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(getApplicationContext(), HiLearningMessengerActivity.class);
                startActivity(intent);
                break;
            case R.id.irs_page_push:
                setPagePushButtonState(false);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(getApplicationContext(), HiLearningGalleryActivity.class);
                startActivity(intent);
                break;
            case R.id.irs_camera:
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(getApplicationContext(), HiLearningDCPictureActivity.class);
                startActivity(intent);
                break;
            case R.id.irs_upload:
                if (HiLearningPreferencesUtil.getInstance().isCmpareNotice()) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(getApplicationContext(), HiLearningBeamPictureActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.irs_share:
                QRcodeShareDialogHelper.getInstance()
                        .createDialog(HiLearningIRSActivity.this,
                                HiLearningPreferencesUtil.getInstance().getHiteachGroupNum());
                break;
            case R.id.irs_ans_cancel:
                // Single mode wipes the whole answer and dims the confirm and cancel icons. Their
                // touch feedback is detached, but their click listeners stay attached.
                if (IRS_TYPE_SINGLE.equals(HiLearningPreferencesUtil.getInstance().getAnsType())) {
                    irsAnsList.clear();
                    irsAnsShow.setText("");
                    irsAnsShow.setHint(getResources().getString(R.string.hilearning_irs_ans_type_single));
                    irsAnsShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                    irsConfirm.setAlpha((float) 0.5);
                    irsCancel.setAlpha((float) 0.5);
                    irsConfirm.setOnTouchListener(null);
                    irsCancel.setOnTouchListener(null);
                } else if (IRS_TYPE_MULTI.equals(HiLearningPreferencesUtil.getInstance().getAnsType())) {
                    // Multi mode removes only the most recent pick. Example: [2, 5, 3] becomes [2,
                    // 5] and the box shows "2 5 ". When the last pick is removed, the box falls
                    // back to the hint and the icons dim.
                    if (!irsAnsList.isEmpty()) {
                        irsAnsList.remove(irsAnsList.size() - 1);
                        if (irsAnsList.isEmpty()) {
                            irsAnsShow.setText("");
                            irsAnsShow.setHint(getResources().getString(R.string.hilearning_irs_ans_type_multi));
                            irsAnsShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                            irsConfirm.setAlpha((float) 0.5);
                            irsCancel.setAlpha((float) 0.5);
                            irsConfirm.setOnTouchListener(null);
                            irsCancel.setOnTouchListener(null);
                        } else {
                            irsAnsShow.setTextColor(getResources().getColor(R.color.black));
                            irsAnsShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                            StringBuilder builder = new StringBuilder();
                            for (Integer i : irsAnsList) {
                                builder.append(i);
                                builder.append(" ");
                            }
                            irsAnsShow.setText(builder.toString());
                        }
                    }
                } else {
                    irsAnsList.clear();
                    irsAnsShow.setText("");
                    irsAnsShow.setHint(getResources().getString(R.string.hilearning_irs_ans_type_other));
                    irsAnsShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
                // Runs after the type branches, so a lone star or exclamation text left in the box
                // is cleared in every mode.
                if (IRS_ANS_STAR.equals(irsAnsShow.getText().toString())) {
                    irsAnsList.clear();
                    irsAnsShow.setText("");
                } else if (IRS_ANS_EXCLAMATION.equals(irsAnsShow.getText().toString())) {
                    irsAnsList.clear();
                    irsAnsShow.setText("");
                }
                break;
            case R.id.irs_ans_confirm:
                // Confirm sends only when the box holds text; a cleared box contains "", so an
                // empty answer is never sent from here.
                if (!"".equals(irsAnsShow.getText().toString())) {
                    myVibrator.vibrate(30);
                    startSendAns(irsAnsList);
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Converts 18 dp to pixels, rounding to nearest. Example: density 2.0 gives 36.5, which
        // truncates to 36. The padding is reapplied because a new background can replace the
        // view's padding.
        int pixel = (int) (getResources().getDisplayMetrics().density * 18 + 0.5f);
        switch (event.getAction()) {
            case (MotionEvent.ACTION_DOWN):
                if (R.id.irs_ans_confirm == v.getId()) {
                    irsConfirm.setBackground(getResources().getDrawable(R.drawable.hilearning_irs_ans_touch_shape));
                    irsConfirm.setPadding(pixel, pixel, pixel, pixel);
                } else if (R.id.irs_ans_cancel == v.getId()) {
                    irsCancel.setBackground(getResources().getDrawable(R.drawable.hilearning_irs_ans_touch_shape));
                    irsCancel.setPadding(pixel, pixel, pixel, pixel);
                } else if (R.id.irs_ans_star == v.getId() || R.id.irs_ans_exclamation == v.getId()) {
                    v.setBackground(getResources().getDrawable(R.drawable.hilearning_irs_button_ontouch_shape));
                }
                break;
            case (MotionEvent.ACTION_UP):
                if (R.id.irs_ans_confirm == v.getId()) {
                    irsConfirm.setBackground(getResources().getDrawable(R.drawable.hilearning_irs_ans_shape));
                    irsConfirm.setPadding(pixel, pixel, pixel, pixel);
                } else if (R.id.irs_ans_cancel == v.getId()) {
                    irsCancel.setBackground(getResources().getDrawable(R.drawable.hilearning_irs_ans_shape));
                    irsCancel.setPadding(pixel, pixel, pixel, pixel);
                } else if (R.id.irs_ans_star == v.getId() || R.id.irs_ans_exclamation == v.getId()) {
                    v.setBackground(getResources().getDrawable(R.drawable.hilearning_irs_button_shape));
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener on the same view
        // still fires.
        return false;
    }

    @Override
    public void onClose(String event) {
        // Closing the reconnect-offer dialog logs out; closing other alerts does nothing here.
        if ("MQTT_ACTION_RECONNECT".equals(event)) {
            logoutHiLearning();
        }
    }

    @Override
    public void onConfirm(String event) {
        // The event is the tag passed when the dialog was created. "MQTT_ACTION_RECONNECT" either
        // confirms an existing connection or starts a group join whose result arrives in
        // onCoreServiceDispatchSuccessful or onCoreServiceDispatchError. The other listed tags all
        // log out, and unlisted tags do nothing.
        switch (event) {
            case "MQTT_ACTION_RECONNECT":
                if (MqttDispatcher.getInstance().mqttIsConnected()) {
                    Toast.makeText(HiLearningIRSActivity.this,
                            this.getResources().getString(R.string.mqtt_connect_success),
                            Toast.LENGTH_SHORT).show();
                } else {
                    HiLearningDialogHelper.getInstance().createDialog(
                            this,
                            getResources().getString(R.string.coreservice_join_group), this);
                    // This activity must be registered before joinGroup, so the join result is
                    // delivered back here.
                    CoreServiceDispatcher.getInstance().registSubject(this);
                    CoreServiceDispatcher.getInstance().joinGroup(this);
                }
                break;
            case "MQTT_ACTION_DISCONNECT":
                logoutHiLearning();
                break;
            case "MemberBinding":
            case "BindingFail":
                logoutHiLearning();
                break;
            case "MQTT_CONNECT_FAILED":
                logoutHiLearning();
                break;
            case "MQTT_SUBSCRIBE_FAILED":
                logoutHiLearning();
                break;
            case "Announce":
                logoutHiLearning();
                break;
            case "5":
                logoutHiLearning();
                break;
            case "2":
                logoutHiLearning();
                break;
            case "GroupClose":
                logoutHiLearning();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initializeUI() {
        // Order matters: the views must be looked up and irsButtons built before
        // controlIRSButtonState, and irsUpload must be assigned before setBeamState.
        className = findViewById(R.id.irs_class_name);
        irsAnsShow = findViewById(R.id.irs_ans_show);
        userinfoID = findViewById(R.id.userinfo_id);
        userinfoGroup = findViewById(R.id.userinfo_group);
        userinfoName = findViewById(R.id.userinfo_name);

        // Header labels come from stored session data; the member ID is converted to text with
        // String.valueOf.
        className.setText(MqttPreferenceUtil.getInstance().getGroupName());
        userinfoGroup.setText(MqttPreferenceUtil.getInstance().getSubGroup());
        userinfoName.setText(TeamModelPreference.getInstance().getTeammodelAccountName());
        userinfoID.setText(String.valueOf(MqttPreferenceUtil.getInstance().getMemberID()));
        // The vibrator provides the 30 ms tap feedback used by the button handlers.
        myVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        irsNumber1 = findViewById(R.id.irs_ans_1);
        irsNumber2 = findViewById(R.id.irs_ans_2);
        irsNumber3 = findViewById(R.id.irs_ans_3);
        irsNumber4 = findViewById(R.id.irs_ans_4);
        irsNumber5 = findViewById(R.id.irs_ans_5);
        irsNumber6 = findViewById(R.id.irs_ans_6);
        irsNumber7 = findViewById(R.id.irs_ans_7);
        irsNumber8 = findViewById(R.id.irs_ans_8);
        irsNumber9 = findViewById(R.id.irs_ans_9);
        irsNumber0 = findViewById(R.id.irs_ans_0);
        irsNumber1.setOnClickListener(basicIRSBtnOnClickListener);
        irsNumber2.setOnClickListener(basicIRSBtnOnClickListener);
        irsNumber3.setOnClickListener(basicIRSBtnOnClickListener);
        irsNumber4.setOnClickListener(basicIRSBtnOnClickListener);
        irsNumber5.setOnClickListener(basicIRSBtnOnClickListener);
        irsNumber6.setOnClickListener(basicIRSBtnOnClickListener);
        irsNumber7.setOnClickListener(basicIRSBtnOnClickListener);
        irsNumber8.setOnClickListener(basicIRSBtnOnClickListener);
        irsNumber9.setOnClickListener(basicIRSBtnOnClickListener);
        irsNumber0.setOnClickListener(basicIRSBtnOnClickListener);
        irsNumber1.setOnTouchListener(basicIRSBtnOnTouchListener);
        irsNumber2.setOnTouchListener(basicIRSBtnOnTouchListener);
        irsNumber3.setOnTouchListener(basicIRSBtnOnTouchListener);
        irsNumber4.setOnTouchListener(basicIRSBtnOnTouchListener);
        irsNumber5.setOnTouchListener(basicIRSBtnOnTouchListener);
        irsNumber6.setOnTouchListener(basicIRSBtnOnTouchListener);
        irsNumber7.setOnTouchListener(basicIRSBtnOnTouchListener);
        irsNumber8.setOnTouchListener(basicIRSBtnOnTouchListener);
        irsNumber9.setOnTouchListener(basicIRSBtnOnTouchListener);
        irsNumber0.setOnTouchListener(basicIRSBtnOnTouchListener);

        // The star and exclamation buttons share one click listener and use this activity's
        // onTouch for pressed backgrounds, unlike the number buttons.
        understandBtn = findViewById(R.id.irs_ans_star);
        notUnderstandBtn = findViewById(R.id.irs_ans_exclamation);
        understandBtn.setOnClickListener(understandBtnOnClickListener);
        notUnderstandBtn.setOnClickListener(understandBtnOnClickListener);
        understandBtn.setOnTouchListener(this);
        notUnderstandBtn.setOnTouchListener(this);

        irsButtons = new TextView[]{irsNumber1, irsNumber2, irsNumber3, irsNumber4, irsNumber5, irsNumber6, irsNumber7, irsNumber8, irsNumber9, irsNumber0};

        irsMessage = findViewById(R.id.irs_msg);
        irsPagePush = findViewById(R.id.irs_page_push);
        irsCamera = findViewById(R.id.irs_camera);
        irsUpload = findViewById(R.id.irs_upload);
        irsQuit = findViewById(R.id.irs_quit);
        irsShare = findViewById(R.id.irs_share);
        irsConfirm = findViewById(R.id.irs_ans_confirm);
        irsCancel = findViewById(R.id.irs_ans_cancel);
        irsQuit.setOnClickListener(this);
        irsMessage.setOnClickListener(this);
        irsPagePush.setOnClickListener(this);
        irsCamera.setOnClickListener(this);
        irsUpload.setOnClickListener(this);
        irsShare.setOnClickListener(this);
        irsConfirm.setOnClickListener(this);
        irsCancel.setOnClickListener(this);
        irsConfirm.setOnTouchListener(this);
        irsCancel.setOnTouchListener(this);

        // Starts in no-question mode: every number up to 10 is accepted and the generic hint is
        // shown until a "State" event says otherwise.
        controlIRSButtonState(true);
        irsAnsOptionQuantity = 10;
        irsAnsShow.setText("");
        irsAnsShow.setHint(getResources().getString(R.string.hilearning_irs_ans_type_other));
        irsAnsShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Also replaces the click listener set on irsUpload a few lines above; see setBeamState.
        setBeamState(false);
        // The badges are restored from stored flags, so notices received while this screen was
        // away still show.
        setPagePushButtonState(HiLearningPreferencesUtil.getInstance().isNewPageState());
        setMessageButtonState(HiLearningPreferencesUtil.getInstance().isHasNewMessage());
    }

    private void sendIRSCommand(String command, ArrayList irsAnsList) {
        // Answers go out only after a CoreService binding has set the protocol to "CORESERVICE";
        // otherwise they are dropped without notice.
        if (HiLearningPreferencesUtil.getInstance().getConnectProtocol().equals("CORESERVICE")) {
            mqttDispatcher.sendIRS(command, irsAnsList);
        }
    }

    private View.OnClickListener basicIRSBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleIrsNumberBtnOnClick(v);
        }
    };

    private View.OnTouchListener basicIRSBtnOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return handleIrsNumberBtnOnTouch(v, event);

        }
    };

    private View.OnClickListener understandBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleIrsActionBtnOnClick(v);
        }
    };

    /**
     * The button's label is parsed as the answer number. A number above irsAnsOptionQuantity still
     * vibrates but is otherwise ignored.
     */
    private void handleIrsNumberBtnOnClick(View v) {
        sendIRSButton = (TextView) v;
        myVibrator.vibrate(30);
        if (Integer.parseInt(sendIRSButton.getText().toString()) > irsAnsOptionQuantity) {
            return;
        }

        // May ask the server for the current state before the answer is processed, within the
        // limits in checkSendStateGet.
        checkSendStateGet();
        // Multi mode only collects picks; sending waits for the confirm icon. Example: tapping 3,
        // 1, 3 gives [3, 1] and the box shows "3 1 ".
        if (IRS_TYPE_MULTI.equals(HiLearningPreferencesUtil.getInstance().getAnsType())) {
            if (irsAnsList.contains(Integer.parseInt(sendIRSButton.getText().toString()))) {
                return;
            }
            irsAnsList.add(Integer.parseInt(sendIRSButton.getText().toString()));
            irsAnsShow.setTextColor(getResources().getColor(R.color.black));
            irsAnsShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            StringBuilder builder = new StringBuilder();
            for (Integer i : irsAnsList) {
                builder.append(i);
                builder.append(" ");
            }
            irsAnsShow.setText(builder.toString());
            irsConfirm.setAlpha((float) 1);
            irsCancel.setAlpha((float) 1);
            irsCancel.setOnTouchListener(this);
            irsConfirm.setOnTouchListener(this);
        } else {
            // Single mode replaces the selection and sends at once, so each tap is a complete
            // answer.
            irsAnsList.clear();
            irsAnsList.add(Integer.parseInt(sendIRSButton.getText().toString()));
            irsAnsShow.setTextColor(getResources().getColor(R.color.black));
            irsAnsShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            irsAnsShow.setText(sendIRSButton.getText().toString());
            irsConfirm.setAlpha((float) 1);
            irsCancel.setAlpha((float) 1);
            irsCancel.setOnTouchListener(this);
            irsConfirm.setOnTouchListener(this);
            startSendAns(irsAnsList);
        }
    }

    /**
     * Pressing a number outside the allowed range shows the invalid pressed shape instead of the
     * normal pressed shape. Release restores the normal shape, and returning false lets the click
     * through.
     */
    private boolean handleIrsNumberBtnOnTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case (MotionEvent.ACTION_DOWN):
                if (Integer.parseInt(((TextView)v).getText().toString()) <= irsAnsOptionQuantity) {
                    v.setBackground(getResources().getDrawable(R.drawable.hilearning_irs_button_ontouch_shape));
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.hilearning_irs_button_ontouch_invalid_shape));
                }
                break;
            case (MotionEvent.ACTION_UP):
                v.setBackground(getResources().getDrawable(R.drawable.hilearning_irs_button_shape));
            default:
                break;
        }
        return false;
    }

    /**
     * Star sends the list [10] and exclamation sends [12], through the same timed path as answers.
     * irsAnsList is left untouched.
     */
    private void handleIrsActionBtnOnClick(View v) {
        int id = v.getId();
        myVibrator.vibrate(30);
        ArrayList<Integer> actionListSending = new ArrayList<>();
        if (id == R.id.irs_ans_star) {
            actionListSending.add(10);
        } else if (id == R.id.irs_ans_exclamation) {
            actionListSending.add(12);
        }
        startSendAns(actionListSending);
    }


    /**
     * Finds the wave view paired with the tapped button; a button with no pair returns without
     * animating.
     */
    private void showWaveForIrsButton(TextView button) {
        int btnId;
        if (button.getId() == irsNumber1.getId()) {
            btnId = R.id.irs_ans_wave_1;
        } else if (button.getId() == irsNumber2.getId()) {
            btnId = R.id.irs_ans_wave_2;
        } else if (button.getId() == irsNumber3.getId()) {
            btnId = R.id.irs_ans_wave_3;
        } else if (button.getId() == irsNumber4.getId()) {
            btnId = R.id.irs_ans_wave_4;
        } else if (button.getId() == irsNumber5.getId()) {
            btnId = R.id.irs_ans_wave_5;
        } else if (button.getId() == irsNumber6.getId()) {
            btnId = R.id.irs_ans_wave_6;
        } else if (button.getId() == irsNumber7.getId()) {
            btnId = R.id.irs_ans_wave_7;
        } else if (button.getId() == irsNumber8.getId()) {
            btnId = R.id.irs_ans_wave_8;
        } else if (button.getId() == irsNumber9.getId()) {
            btnId = R.id.irs_ans_wave_9;
        } else if (button.getId() == irsNumber0.getId()) {
            btnId = R.id.irs_ans_wave_0;
        } else if (button.getId() == understandBtn.getId()) {
            btnId = R.id.irs_ans_wave_star;
        } else if (button.getId() == notUnderstandBtn.getId()) {
            btnId = R.id.irs_ans_wave_exclamation;
        } else {
            return;
        }
        WaveCircleView waveCircleView = (WaveCircleView) findViewById(btnId);

        // The wave lasts 3000 ms. It grows from a quarter of the button width to width divided by
        // 1.5. Example: a 120 px button gives radius 30 to 80.
        waveCircleView.setDuration(3000);
        waveCircleView.setStyle(Paint.Style.FILL);
        waveCircleView.setColor(getResources().getColor(R.color.hilearning_irs_wave_circle));
        waveCircleView.setInterpolator(new LinearOutSlowInInterpolator());
        waveCircleView.setInitialRadius(button.getWidth() / 4);
        waveCircleView.setMaxRadius(button.getWidth() / 1.5f);
        // When the wave stops, each number button gets its click listener and normal background
        // back, undoing the detach done right after start.
        waveCircleView.setOnStopCallback(new Runnable() {
            @Override
            public void run() {
                for (TextView b : irsButtons) {
                    if (b.getId() == understandBtn.getId()) {
                        b.setOnClickListener(understandBtnOnClickListener);
                    } else if (b.getId() == notUnderstandBtn.getId()) {
                        b.setOnClickListener(understandBtnOnClickListener);
                    } else {
                        b.setOnClickListener(basicIRSBtnOnClickListener);
                    }
                    b.setBackground(getResources().getDrawable(R.drawable.hilearning_irs_button_shape));
                }
            }
        });
        // The wave view is sized from the button's layout width and height so the circle is drawn
        // over a same-sized area.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) waveCircleView.getLayoutParams();
        layoutParams.width = button.getLayoutParams().width;
        layoutParams.height = button.getLayoutParams().height;
        waveCircleView.setLayoutParams(layoutParams);
        waveCircleView.start();
        // Number taps are blocked until the wave finishes, preventing a second answer during the
        // animation.
        for (TextView b : irsButtons) {
            b.setOnClickListener(null);
        }
    }

    public StateListDrawable convertColorIntoBitmap(String pressed) {
        return convertColorIntoBitmap(pressed, pressed);
    }

    /**
     * Builds a drawable whose pressed state is a 1x1 bitmap of the pressed color when the two
     * strings differ, and otherwise the rounded bitmap. Every other state uses the rounded bitmap.
     * The bitmap side is twice irsNumber1's width, so this must run after layout; with width 0,
     * Bitmap.createBitmap throws.
     */
    public StateListDrawable convertColorIntoBitmap(String pressed, String normal) {
        Rect r = new Rect(0, 0, 1, 1);
        Bitmap pressedBitmap = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas pressedCanvas = new Canvas(pressedBitmap);
        int colorPressed = Color.parseColor(pressed);
        Paint paintPressed = new Paint();
        paintPressed.setColor(colorPressed);
        pressedCanvas.drawRect(r, paintPressed);
        RectF rectF = new RectF();
        rectF.round(r);

        Bitmap normalBitmap = Bitmap.createBitmap(getIRSRadius() * 2, getIRSRadius() * 2, Bitmap.Config.ARGB_8888);
        normalBitmap = getRoundedCornerBitmap(normalBitmap);
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (!pressed.equals(normal)) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(pressedBitmap));
        } else {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(normalBitmap));
        }
        stateListDrawable.addState(StateSet.WILD_CARD, new BitmapDrawable(normalBitmap));
        return stateListDrawable;
    }

    /**
     * Uses the first number button's current width in pixels as the circle radius; it is 0 until
     * that view has been laid out.
     */
    private int getIRSRadius() {
        return irsNumber1.getWidth();
    }

    /**
     * Copies the bitmap, then paints a filled anti-aliased circle of radius getIRSRadius at its
     * center. Example: width 60 gives a 120x120 bitmap from convertColorIntoBitmap with a circle
     * that touches all four edges, leaving the corners as they were.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint();
        final Canvas canvas = new Canvas(output);

        canvas.drawBitmap(bitmap, 0, 0, paint);

        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        paint.setColor(Color.parseColor("#f3f5f7"));
        canvas.drawCircle(width / 2, height / 2, getIRSRadius(), paint);

        paint.setXfermode(null);
        return output;
    }

    /**
     * Stores the flag and swaps the icon. It also installs a click listener that opens
     * HiLearningBeamPictureActivity whatever the flag is, replacing the onClick route on this
     * view.
     */
    private void setBeamState(boolean beamState) {
        HiLearningPreferencesUtil.getInstance().setCmpareNotice(beamState);
        int BEAM_ICON;
        if (beamState) {
            BEAM_ICON = R.drawable.btn_compare_notice;
        } else {
            BEAM_ICON = R.drawable.btn_compare;
        }
        irsUpload.setImageResource(BEAM_ICON);
        irsUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSendStateGet();
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), HiLearningBeamPictureActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setPagePushButtonState(boolean pagePushState) {
        // The flag is persisted so initializeUI can restore the badge after the screen is rebuilt.
        HiLearningPreferencesUtil.getInstance().setNewPageState(pagePushState);
        int PAGE_ICON;
        if (pagePushState) {
            PAGE_ICON = R.drawable.pagereceive_new;
        } else {
            PAGE_ICON = R.drawable.pagereceive;
        }
        irsPagePush.setImageResource(PAGE_ICON);
    }

    private void setMessageButtonState(boolean messageState) {
        // Persisted for the same reason as the page badge; onCoreServiceDispatchSuccessful also
        // clears this flag after a new binding.
        HiLearningPreferencesUtil.getInstance().setHasNewMessage(messageState);
        int MESSAGE_IOCN;
        if (messageState) {
            MESSAGE_IOCN = R.drawable.btn_message_notice;
        } else {
            MESSAGE_IOCN = R.drawable.btn_message;
        }
        irsMessage.setImageResource(MESSAGE_IOCN);
    }

    private long getCurrentTimestamp() {
        // Whole seconds since the epoch, with the remainder dropped. Example: 12,345 ms gives 12.
        return System.currentTimeMillis() / 1000L;
    }

    private void logoutHiLearning() {
        // The login flag is cleared before the logout message is sent, then NotifyActivity is
        // brought forward with CLEAR_TOP.
        HiLearningPreferencesUtil.getInstance().setLoginHiLearning(false);
        MqttDispatcher.getInstance().sendClientLogout();
        Intent intent = new Intent(this, NotifyActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onCoreServiceDispatchSuccessful(String event) {
        // Any join result closes the "joining" dialog opened in onConfirm.
        HiLearningDialogHelper.getInstance().closeDialog();
        switch (event) {
            case "BindingSuccess":
                // A fresh binding clears the old text messages and the message badge flag, then
                // fetches the kept messages from the server.
                HiLearningCoreUtil.getInstance().clearTextMessage();
                HiLearningPreferencesUtil.getInstance().setHasNewMessage(false);
                mqttDispatcher.getKeepMsg();
                HiLearningPreferencesUtil.getInstance().setLoginHiLearning(true);
                long lastConnectTimestamp = getCurrentTimestamp();
                HiLearningPreferencesUtil.getInstance().setConnectLastTimestamp(lastConnectTimestamp);
                Toast.makeText(HiLearningIRSActivity.this,
                        getResources().getString(R.string.mqtt_connect_success),
                        Toast.LENGTH_SHORT).show();
                // Setting the protocol here is what lets sendIRSCommand start sending answers.
                HiLearningPreferencesUtil.getInstance().setConnectProtocol("CORESERVICE");
                break;
        }
    }

    @Override
    public void onCoreServiceDispatchError(String event) {
        HiLearningDialogHelper.getInstance().closeDialog();
        // Login is marked false before any alert. Each alert's tag is the event, so confirming it
        // goes through onConfirm, where each of these tags logs out.
        HiLearningPreferencesUtil.getInstance().setLoginHiLearning(false);
        String message;
        switch (event) {
            case "MemberBinding":
            case "BindingFail":
                // A binding failure also drops the MQTT connection before telling the user.
                MqttDispatcher.getInstance().mqttDisconnect();
                AlertDialogHelper.getInstance().createDialog(this,
                        getResources().getString(R.string.coreservice_alter_dialog_title),
                        getResources().getString(R.string.coreservice_alter_dialog_memberbind_fail), this, event);
                break;
            case "5":
                AlertDialogHelper.getInstance().createDialog(this,
                        getResources().getString(R.string.coreservice_alter_dialog_title),
                        getResources().getString(R.string.coreservice_alter_dialog_joingroup_fail), this, event);
                break;
            case "2":
                message = getResources().getString(R.string.coreservice_alter_dialog_default);
                // Fills the "reason" placeholder of the shared template with text matching the
                // failure; the cases below differ only in that reason.
                message = StringUtils.replaceLocalize(message, new String[][]{{"reason", getResources().getString(R.string.coreservice_alter_dialog_reason_join)}});
                AlertDialogHelper.getInstance().createDialog(this,
                        getResources().getString(R.string.coreservice_alter_dialog_title),
                        message,
                        this, event);
                break;
            case "MQTT_CONNECT_FAILED":
            case "MQTT_SUBSCRIBE_FAILED":
                message = getResources().getString(R.string.coreservice_alter_dialog_default);
                message = StringUtils.replaceLocalize(message, new String[][]{{"reason", getResources().getString(R.string.coreservice_alter_dialog_reason_cloud)}});
                AlertDialogHelper.getInstance().createDialog(this,
                        getResources().getString(R.string.coreservice_alter_dialog_title),
                        message,
                        this, event);
                break;
            case "Announce":
                message = getResources().getString(R.string.coreservice_alter_dialog_default);
                message = StringUtils.replaceLocalize(message, new String[][]{{"reason", getResources().getString(R.string.coreservice_alter_dialog_reason_info)}});
                AlertDialogHelper.getInstance().createDialog(this,
                        getResources().getString(R.string.coreservice_alter_dialog_title),
                        message,
                        this, event);
                break;
        }
    }

    @Override
    public void onDialogCancel() {
        // Reached when the user cancels a HiLearningDialogHelper dialog created with this activity
        // as callback; the cancel is reported to CoreServiceDispatcher.
        CoreServiceDispatcher.getInstance().setUIDialogCancel(true);
    }

    // Sends the answer on a timer tick; while a timer is running, the latest further call is held
    // and sent when the timer ends.
    private synchronized void startSendAns(final ArrayList<Integer> list) {
        // Copies the list so later changes by the caller, such as clearing irsAnsList, do not
        // alter what gets sent.
        final ArrayList ansList = new ArrayList<>(list);
        if (timer == null) {
            timer = new Timer();
            timeCount = 1;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The first tick runs at once and sends; timeCount drops to 0, so the tick 500
                    // ms later only cancels and releases the timer. Example: a send at t=0 holds
                    // the timer until about t=500 ms, and the latest startSendAns call in between
                    // is held until then.
                    if (timeCount > 0) {
                        sendIRSCommand("IRS.Answer", ansList);
                        // Star and exclamation sends leave the answer box color unchanged; only
                        // number answers are recolored to show they were sent. runOnUiThread is
                        // needed because TimerTask runs on the timer's own thread.
                        if (!ansList.contains(10) && !ansList.contains(12)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    irsAnsShow.setTextColor(getResources().getColor(R.color.hilearning_irs_ans_after_send));
                                }
                            });
                        }
                        // Emptying the list after sending leaves it empty at the release tick, so
                        // the held request in pendingAnsList is what gets sent next.
                        ansList.clear();
                        timeCount--;
                    } else {
                        // Shares the activity monitor with the synchronized startSendAns, so timer
                        // and pendingAnsList never change on both threads at once.
                        synchronized (HiLearningIRSActivity.this) {
                            timer.cancel();
                            timer = null;
                            if (!ansList.isEmpty()) {
                                startSendAns(ansList);
                            } else if (pendingAnsList != null) {
                                ArrayList<Integer> next = pendingAnsList;
                                pendingAnsList = null;
                                // Starts a new cycle for the held answer; timer is already null
                                // here, so this call does not end up in pendingAnsList again.
                                startSendAns(next);
                            }
                        }
                    }
                }
            };
            timer.schedule(task, 0, 500);
        } else {
            // Example: taps of 2, 3 and 4 within 500 ms send 2 at once; 3 is then replaced by 4,
            // and 4 is sent when the first cycle ends.
            pendingAnsList = new ArrayList<>(list);
        }
    }

    /**
     * Switches click handling for the cancel icon and the ten number buttons together. The confirm
     * icon and the number buttons' touch feedback are not affected.
     */
    private void controlIRSButtonState(boolean isEnable) {
        if (isEnable) {
            irsCancel.setOnClickListener(this);
            irsCancel.setOnTouchListener(this);
            for (TextView btn : irsButtons) {
                btn.setOnClickListener(basicIRSBtnOnClickListener);
            }
        } else {
            irsCancel.setOnClickListener(null);
            irsCancel.setOnTouchListener(null);
            for (TextView btn : irsButtons) {
                btn.setOnClickListener(null);
            }
        }
    }

    private void setIRSState() {
        // Beam state is refreshed on every "State" event; the remaining setup runs only when the
        // stored question state has changed.
        setBeamState(HiLearningPreferencesUtil.getInstance().isCmpareNotice());
        if (!HiLearningPreferencesUtil.getInstance().isIrsStateChange())
            return;
        // A new question starts a new answer.
        irsAnsList.clear();

        if (HiLearningPreferencesUtil.getInstance().isIrsState()) {
            controlIRSButtonState(true);
            if (HiLearningPreferencesUtil.getInstance().getOptionList() != null && !HiLearningPreferencesUtil.getInstance().getOptionList().isEmpty()) {
                // With an active question, the option count limits which numbers are accepted.
                // Example: 4 options accept 1 to 4 and 0. An empty or missing list keeps the
                // previous limit.
                irsAnsOptionQuantity = HiLearningPreferencesUtil.getInstance().getOptionList().size();
            }
            if (IRS_TYPE_SINGLE.equals(HiLearningPreferencesUtil.getInstance().getAnsType())) {
                irsAnsShow.setText("");
                irsAnsShow.setHint(getResources().getString(R.string.hilearning_irs_ans_type_single));
                irsAnsShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else if (IRS_TYPE_MULTI.equals(HiLearningPreferencesUtil.getInstance().getAnsType())) {
                irsAnsShow.setText("");
                irsAnsShow.setHint(getResources().getString(R.string.hilearning_irs_ans_type_multi));
                irsAnsShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        } else {
            // No active question: every number up to 10 is accepted again, with the generic hint.
            controlIRSButtonState(true);
            irsAnsOptionQuantity = 10;
            irsAnsShow.setText("");
            irsAnsShow.setHint(getResources().getString(R.string.hilearning_irs_ans_type_other));
            irsAnsShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        // An empty box dims confirm and cancel; their touch listeners are left as they are.
        if ("".equals(irsAnsShow.getText().toString())) {
            irsConfirm.setAlpha((float) 0.5);
            irsCancel.setAlpha((float) 0.5);
        }
    }

    private void checkSendStateGet(){
        // State requests are sent only to groups whose API version is 3.0 or higher.
        if(MqttPreferenceUtil.getInstance().getGroupApiVersion() < 3.0)
            return;

        long now = System.currentTimeMillis();
        long intervalFromLastReceive = now - this.lastReceiveStateTimestamp;
        long intervalFromLastGet = now - this.lastGetStateTimestamp;

        // Skips if state arrived within the last 20 seconds or a request went out within the last
        // 10 seconds. Example: last receive 0, last request 25,000, now 30,000 ms. The receive gap
        // of 30,000 passes, but the request gap of 5,000 is under 10,000, so it skips.
        if(intervalFromLastReceive < 1000 * 20){
            LogHelper.debugLog("HiLearingIRSActivity","ignore get state for 3mins" );
            return;
        }

        if(intervalFromLastGet < 1000 * 10){
            LogHelper.debugLog("HiLearingIRSActivity","ignore get state for 10seconds" );
            return;
        }
        LogHelper.debugLog("HiLearingIRSActivity","get state" );
        // The request time is stored before sending, so repeated taps within 10 seconds send only
        // one request.
        this.lastGetStateTimestamp = now;
        this.mqttDispatcher.sendStateGet();
    }
}
