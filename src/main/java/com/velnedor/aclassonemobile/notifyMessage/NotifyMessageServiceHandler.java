/*
 * Sets up push notifications for the app. startReceiveMessage fetches the server's notify setting
 * and stores it in preferences, then registers a device ID: the Android ID for "amqp", or a GCM
 * token fetched first for "gcm". After registration succeeds, startNotifyMessageService rebuilds
 * the setting from preferences and starts AmqpService or marks GCM as active. Each step reports
 * through a NotifyMessageApiEventRegisteredSubject callback. On success and on every error path
 * those callbacks end by closing the loading dialog and calling onDispatchSuccessful(null) on the
 * caller's completion subject. The static started flags block a second start and tell
 * stopReceiveMessage which setup to undo.
 */
package com.velnedor.aclassonemobile.notifyMessage;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.NotifyMessageAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.NotifyMessageSetting;
import com.velnedor.iesClient.notifyMessage.NotifyMessageAmqpHandler;

public class NotifyMessageServiceHandler {

    private static NotifyMessageServiceHandler instance;

    private Context context;
    private String gcmDeviceID;

    /**
     * The flags are static, so every instance shares them. They are set only after registration
     * succeeds and cleared by stopReceiveMessage.
     */
    private static boolean amqpServiceStarted = false;
    private static boolean gcmServiceStarted = false;

    private PreferenceProvider preferenceProvider = PreferenceProvider.getInstance();

    private NotifyMessageAPIDispatcher notifyMessageAPIDispatcher = new NotifyMessageAPIDispatcher();

    /**
     * The source type is saved first because getNotifyMessageSetting later reads it back from
     * preferences. A type other than "amqp" or "gcm" is still saved, but then no device is
     * registered and the completion subject is not called.
     */
    private NotifyMessageApiEventRegisteredSubject<NotifyMessageSetting> subjectForSetting =
            new NotifyMessageApiEventRegisteredSubject<NotifyMessageSetting>() {
                @Override
                public void onDispatchSuccessful(NotifyMessageSetting notifyMessageSetting) {

                    preferenceProvider.setNotifyMessageSourceType(notifyMessageSetting.getMessageSourceType());

                    if ("amqp".equals(notifyMessageSetting.getMessageSourceType())) {

                        // 用 android id 作為註冊裝置用的 device id
                        String amqpDeviceID = getAmqpDeviceID(context);

                        // These values are persisted because startNotifyMessageService builds its
                        // setting from preferences, not from this callback's object.
                        preferenceProvider.setNotifyMessageAmqpServerUri(notifyMessageSetting.getAmqpServerUri());
                        preferenceProvider.setNotifyMessageAmqpRoutingPrefix(notifyMessageSetting.getAmqpRoutingPrefix());
                        preferenceProvider.setNotifyMessageAmqpDeviceID(amqpDeviceID);

                        // Registration runs on the success callback of subjectForRegisterDevice,
                        // which starts the service.
                        notifyMessageAPIDispatcher.registerDevice("phone", amqpDeviceID, subjectForRegisterDevice);

                    } else if ("gcm".equals(notifyMessageSetting.getMessageSourceType())) {

                        fetchGCMDeviceID(context);
                    }

                }

            };


    private NotifyMessageApiEventRegisteredSubject<String> subjectForGcmDeviceID =
            new NotifyMessageApiEventRegisteredSubject<String>() {
                @Override
                public void onDispatchSuccessful(String s) {
                    // The token is kept so stopReceiveMessage can unregister the same ID after the
                    // GCM token is deleted.
                    gcmDeviceID = s;

                    notifyMessageAPIDispatcher.registerDevice("phone", s, subjectForRegisterDevice);
                }

                @Override
                public void onDispatchError(Exception e) {
                    // super closes the loading dialog and notifies the completion subject; the
                    // toast is shown in addition.
                    super.onDispatchError(e);

                    Toast.makeText(context, context.getString(R.string.gcm_server_fail), Toast.LENGTH_LONG).show();
                }
            };


    /**
     * Success and error both close the dialog and notify completion, but only success starts the
     * receiver and sets a started flag.
     */
    private NotifyMessageApiEventRegisteredSubject<Object> subjectForRegisterDevice =
            new NotifyMessageApiEventRegisteredSubject<Object>() {
                @Override
                public void onDispatchSuccessful(Object o) {
                    LoadingDialogHelper.getInstance().closeDialog();
                    startNotifyMessageService();

                    if (subjectForComplete != null) {
                        subjectForComplete.onDispatchSuccessful(null);
                    }
                }

                @Override
                public void onDispatchError(Exception e) {
                    LoadingDialogHelper.getInstance().closeDialog();
                    if (subjectForComplete != null) {
                        subjectForComplete.onDispatchSuccessful(null);
                    }
                }
            };

    private EventRegisteredSubject<Object> subjectForComplete = null;

    /**
     * Lazy singleton: the context given on the first call is kept, and contexts passed on later
     * calls are ignored.
     */
    public static NotifyMessageServiceHandler getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new NotifyMessageServiceHandler(context);

        return instance;
    }


    public NotifyMessageServiceHandler(Context context) {

        this.context = context;
    }

    public void startReceiveMessage(EventRegisteredSubject<Object> subjectForComplete) {

        // While either receiver is active the call returns at once and the new completion subject
        // is neither stored nor called.
        if (amqpServiceStarted || gcmServiceStarted) {
            return;
        }

        this.subjectForComplete = subjectForComplete;

        notifyMessageAPIDispatcher.getNotifyMessageSetting(subjectForSetting);
    }

    /**
     * AMQP is checked first and returns, so only one kind is torn down per call. Each flag is
     * cleared before teardown, so a repeated call does nothing.
     */
    public void stopReceiveMessage() {


        if (amqpServiceStarted) {

            amqpServiceStarted = false;

            NotifyMessageAmqpHandler.getInstance().stopReceiveMessage();

            context.stopService(new Intent(context, AmqpService.class));

            // A null subject means the outcome of unregistering is not reported.
            notifyMessageAPIDispatcher.unregisterDevice("phone", getAmqpDeviceID(context), null);

            return;
        }

        if (gcmServiceStarted) {
            gcmServiceStarted = false;

            // The ID is copied into a final local for the later callback. Unregistering runs only
            // if token deletion succeeds; on failure the inherited error handling closes the
            // dialog and notifies completion.
            final String gcmDeviceID = getGCMDeviceID();

            notifyMessageAPIDispatcher.deleteNotifyMessageGcmDeviceID(context, getGCMSenderID(),
                    new NotifyMessageApiEventRegisteredSubject<Object>() {
                        @Override
                        public void onDispatchSuccessful(Object o) {

                            notifyMessageAPIDispatcher.unregisterDevice("phone", gcmDeviceID, null);

                        }
                    });
        }

    }

    public String getAmqpDeviceID(Context context) {
        // The AMQP device ID is the Android ID from Settings.Secure, so it is the same on every
        // call for a given device and user.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id;
    }

    public void fetchGCMDeviceID(Context context) {
        // The token arrives through subjectForGcmDeviceID, which stores it and registers the
        // device.
        notifyMessageAPIDispatcher.getNotifyMessageGcmDeviceID(context, getGCMSenderID(), subjectForGcmDeviceID);
    }

    public String getGCMDeviceID() {
        return gcmDeviceID;
    }

    public String getGCMSenderID() {


        // The GCM sender ID comes from a string resource, not from the server setting.
        String senderID = context.getResources().getString(R.string.gcmSenderID);

        return senderID;
    }

    private void startNotifyMessageService() {

        NotifyMessageSetting notifyMessageSetting = getNotifyMessageSetting();

        // For "gcm" only the flag is set, since GCM messages reach GCMDataListenerService without
        // any service being started here.
        if ("amqp".equals(notifyMessageSetting.getMessageSourceType())) {

            amqpServiceStarted = true;

            Intent intent = new Intent(context, AmqpService.class);
            intent.putExtra(AmqpService.INTENT_KEY_NOTIFY_MESSAGE_SETTING, notifyMessageSetting);

            context.startService(intent);

        } else if ("gcm".equals(notifyMessageSetting.getMessageSourceType())) {

            gcmServiceStarted = true;

        }


    }

    /**
     * Builds a setting with a fixed activity name, icon and title, plus the login ID and source
     * type from preferences. For "amqp" it also copies the server URI, routing prefix and device
     * ID saved by subjectForSetting; "gcm" adds nothing.
     */
    private NotifyMessageSetting getNotifyMessageSetting() {

        NotifyMessageSetting notifyMessageSetting = new NotifyMessageSetting();
        notifyMessageSetting.setMessageActivityName("com.velnedor.aclassOne.SlashActivity");
        notifyMessageSetting.setMessageIcon(R.drawable.app_icon);
        notifyMessageSetting.setMessageLoginID(preferenceProvider.getLoginID());
        notifyMessageSetting.setMessageSourceType(preferenceProvider.getNotifyMessageSourceType());
        notifyMessageSetting.setMessageTitle("AClassONE");

        if ("amqp".equals(notifyMessageSetting.getMessageSourceType())) {
            notifyMessageSetting.setAmqpServerUri(preferenceProvider.getNotifyMessageAmqpServerUri());
            notifyMessageSetting.setAmqpRoutingPrefix(preferenceProvider.getNotifyMessageAmqpRoutingPrefix());
            notifyMessageSetting.setMessageDeviceID(preferenceProvider.getNotifyMessageAmqpDeviceID());

        } else if ("gcm".equals(notifyMessageSetting.getMessageSourceType())) {

        }

        return notifyMessageSetting;
    }

    /**
     * Shared error handling for the API callbacks: close the loading dialog and report completion
     * with null. Subclasses supply onDispatchSuccessful.
     */
    private abstract class NotifyMessageApiEventRegisteredSubject<T> implements EventRegisteredSubject<T> {

        @Override
        public void onDispatchError(Exception e) {
            LoadingDialogHelper.getInstance().closeDialog();
            if (subjectForComplete != null) {
                subjectForComplete.onDispatchSuccessful(null);
            }
        }
    }


}
