/*
 * Shows a chat screen that lists text messages and, when the connect protocol is CORESERVICE,
 * sends typed text through the shared MqttDispatcher. onResume registers the activity as a
 * dispatch subject and asks for the text messages. Replies come back through
 * onMqttDispatchSuccessful, keyed by a subject string. A Message or USER_SEND_MESSAGE reply
 * rebuilds the list from HiLearningCoreUtil's text message synchronizer, ordered by sortText.
 * GroupClose, IRS.Answer and a lost connection open HiLearningIRSActivity instead.
 */
package com.velnedor.aclassonemobile.hilearningMobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.StatusBarSettingUtil;
import com.velnedor.aclassonemobile.util.coreUtil.MqttDispatcher;
import com.velnedor.aclassonemobile.util.coreUtil.MqttEventSubject;
import com.velnedor.aclassonemobile.util.hiLearning.CommonDialogUtil;
import com.velnedor.aclassonemobile.util.hiLearning.HiLearningCoreUtil;
import com.velnedor.aclassonemobile.util.hiLearning.HiLearningMessage;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.aclassonemobile.util.preference.MqttPreferenceUtil;
import com.velnedor.hiteachclient.metadata.TextMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class HiLearningMessengerActivity extends FragmentActivity implements View.OnClickListener,
                                                                             MqttEventSubject<String>
{
    private ImageView msgBack;
    private ImageView msgSend;
    private ListView msgListView;
    private EditText msgEdit;

    private HiLearningPreferencesUtil hiLearningPreferencesUtil = HiLearningPreferencesUtil.getInstance();
    /**
     * Assigned only in onResume under the CORESERVICE check, so it stays null under any other
     * protocol.
     */
    private MqttDispatcher mqttDispatcher;

    private HiLearningMessageListAdapter messageListAdapter;

    public MqttPreferenceUtil mqttPreferenceUtil = MqttPreferenceUtil.getInstance();
    /**
     * Replaced with a fresh object for each message sent, so a message already added to the stored
     * list is not changed later.
     */
    public HiLearningMessage hiLearningMessage = new HiLearningMessage();
    public ArrayList<HiLearningMessage> hiLearningMessageList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hilearning_message);

        StatusBarSettingUtil.setStatusBar(getWindow(), R.color.aclassone_statusbar_color);

        msgBack = (ImageView) findViewById(R.id.msg_back);
        msgSend = (ImageView) findViewById(R.id.msg_send);
        msgEdit = (EditText) findViewById(R.id.msg_edit);
        msgListView = (ListView) findViewById(R.id.msg_list);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        msgBack.setOnClickListener(this);
        msgSend.setOnClickListener(this);

        // The dispatcher is used only for CORESERVICE; under any other protocol the screen
        // registers nothing and loads no messages.
        if (hiLearningPreferencesUtil.getConnectProtocol().equals("CORESERVICE")) {
            mqttDispatcher = MqttDispatcher.getInstance();
            // Registering on every resume means the dispatcher calls back here while the screen is
            // in front.
            mqttDispatcher.registSubject(HiLearningMessengerActivity.this);
            // Its answer arrives as the "Message" subject in onMqttDispatchSuccessful.
            mqttDispatcher.getTextMessage();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId()) {
            case R.id.msg_back:
                finish();
                break;
            case R.id.msg_send:
                // Empty text does nothing, so no progress dialog is left open with no send behind
                // it.
                if (!msgEdit.getText().toString().equals("")) {
                    // The dialog is closed in either dispatch callback, whichever the send
                    // triggers.
                    CommonDialogUtil.getInstance().displayCommonProgressDialog(this, getString(R.string.sending));
                    if (hiLearningPreferencesUtil.getConnectProtocol().equals("CORESERVICE")) {
                        // The text is not cleared or stored here; that waits for the
                        // USER_SEND_MESSAGE reply, which still reads it from msgEdit.
                        mqttDispatcher.sendTextMessage("USER_SEND_MESSAGE", msgEdit.getText().toString());
                    }
                }
                break;
        }
    }

    @Override
    public void onMqttDispatchSuccessful(String subject)
    {
        // Any reply, whatever its subject, first closes a progress dialog that onClick may have
        // opened.
        CommonDialogUtil.getInstance().closeCommonProgressDialog();
        switch(subject) {
            case "GroupClose":
                Intent intent_closeDetail = new Intent(this, HiLearningIRSActivity.class);
                // The extra tells HiLearningIRSActivity why the screen was left; it has the same
                // key as the lost-connection case in onMqttDispatchError.
                intent_closeDetail.putExtra("MQTT_DISCONNECT_REASON", "GroupClose");
                startActivity(intent_closeDetail);
                break;
            case "IRS.Answer":
                Intent intent_IRS = new Intent(this, HiLearningIRSActivity.class);
                startActivity(intent_IRS);
                break;
            case "Message":
                // A new adapter is built on each update, so the list shows the synchronizer's
                // current messages in send-time order.
                messageListAdapter = new HiLearningMessageListAdapter(this, sortText(HiLearningCoreUtil.getInstance().getTextMessageSynchronizer().getTextMessageList()));
                msgListView.setAdapter(messageListAdapter);
                // Scrolls to the last row so the newest message shows.
                msgListView.setSelection(HiLearningCoreUtil.getInstance().getTextMessageSynchronizer().getTextMessageList().size() - 1);
                // Clears the new-message flag because the user has now seen the list.
                hiLearningPreferencesUtil.setHasNewMessage(false);
                break;
            case "USER_SEND_MESSAGE":
                if (!msgEdit.getText().toString().equals("")) {
                    // Milliseconds since the epoch, like the teacher's message timestamps, so
                    // sortText orders both kinds together.
                    Long htcTime = new Date().getTime();
                    // Adds the trimmed text under the local roster ID to the synchronizer that the
                    // list is built from, so the new message shows after the rebuild below.
                    HiLearningCoreUtil.getInstance().getTextMessageSynchronizer().addTextMessage(htcTime, msgEdit.getText().toString().trim(), HiLearningPreferencesUtil.getInstance().getRosterID());
                    // The stored copy is read, appended to and written back as a whole, so the
                    // preferences keep the sent message too.
                    hiLearningMessageList = HiLearningPreferencesUtil.getInstance().getTextMessageList();
                    hiLearningMessage = new HiLearningMessage();
                    hiLearningMessage.setTimeStamp(htcTime);
                    hiLearningMessage.setMessage(msgEdit.getText().toString().trim());
                    hiLearningMessage.setRosterID(HiLearningPreferencesUtil.getInstance().getRosterID());
                    hiLearningMessageList.add(hiLearningMessage);
                    HiLearningPreferencesUtil.getInstance().setTextMessageList(hiLearningMessageList);
                }
                messageListAdapter = new HiLearningMessageListAdapter(this, sortText(HiLearningCoreUtil.getInstance().getTextMessageSynchronizer().getTextMessageList()));
                msgListView.setAdapter(messageListAdapter);
                msgListView.setSelection(HiLearningCoreUtil.getInstance().getTextMessageSynchronizer().getTextMessageList().size() - 1);
                // Cleared only after the message is stored, because both steps above read the text
                // from msgEdit.
                msgEdit.setText("");
                hiLearningPreferencesUtil.setHasNewMessage(false);
                break;
        }
    }

    private List<TextMessage> sortText(List<TextMessage> messageList) {
        // Orders by send time ascending: messages stamped 300, 100 and 200 come out as 100, 200,
        // 300. Because send time is the key, a later message with the same time replaces the
        // earlier one.
        TreeMap<Long, TextMessage> textTreeMap = new TreeMap<Long, TextMessage>(new Comparator<Long>()
        {
            @Override
            public int compare(Long lhs, Long rhs)
            {
                return lhs.compareTo(rhs);
            }
        });
        for (TextMessage m : messageList) {
            textTreeMap.put(m.getSendTime(), m);
        }
        // Returns a new list, so the list passed in keeps its own order.
        messageList = new ArrayList<>();
        for (TextMessage m : textTreeMap.values()) {
            messageList.add(m);
        }
        return messageList;
    }

    @Override
    public void onMqttDispatchError(Exception e)
    {
        CommonDialogUtil.getInstance().closeCommonProgressDialog();
        // Only a lost connection leaves the screen; any other error just closes the dialog.
        if ("MQTT_ERROR_CONNECTION_LOST".equals(e.getMessage())) {
            Intent intent_closeDetail = new Intent(this, HiLearningIRSActivity.class);
            intent_closeDetail.putExtra("MQTT_DISCONNECT_REASON", "MQTT_ERROR_CONNECTION_LOST");
            startActivity(intent_closeDetail);
        }
    }
}
