/*
 * Handles push-notification work: it loads the notify-message setting, gets or deletes a GCM
 * device ID, and registers or unregisters the device with the server. Each outcome goes to an
 * EventRegisteredSubject that the caller passes in. Each public method stores its subject in a
 * field, then starts work that ends in a Message on notifMessageAPIHandler. The handler picks the
 * subject by msg.what and reads msg.arg1 as the status code. Because the handler reads whatever
 * subject was stored last, a second call of the same kind before the first finishes sends the
 * first result to the newer subject. The synchronized methods guard only the field writes, not the
 * later callbacks.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.gcmLibproj.GCMRegistrationThread;
import com.velnedor.aclassonemobile.gcmLibproj.GCMUnRegistrationThread;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.metadata.NotifyMessageSetting;

public class NotifyMessageAPIDispatcher extends AbstractAPIDispatcher<Object> {
    /**
     * These five subject fields each hold the latest callback target for one kind of request. Each
     * must be set by its public method before the matching message reaches the handler.
     */
    private EventRegisteredSubject<NotifyMessageSetting> subjectForSetting;
    private EventRegisteredSubject<String> subjectForGetGcmDeviceID;
    private EventRegisteredSubject<Object> subjectForDeleteGcmDeviceID;
    private EventRegisteredSubject<Object> subjectForRegisterDevice;
    private EventRegisteredSubject<Object> subjectForUnregisterDevice;
    /**
     * Captured once per dispatcher. It supplies the login token for each setting request.
     */
    private PreferenceProvider preference = PreferenceProvider.getInstance();

    public NotifyMessageAPIDispatcher(){
        // Java runs field initializers before the constructor body, including
        // notifMessageAPIHandler declared further down. So the handler passed here is already
        // built.
        initialize(
                NetworkProvider.getInstance().createIESHTTPClient(true),
                NetworkProvider.getInstance().getFileClient(),
                NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
                notifMessageAPIHandler);
    }

    public synchronized void getNotifyMessageSetting(EventRegisteredSubject<NotifyMessageSetting> subjectForSetting){
        this.subjectForSetting = subjectForSetting;
        // The token is read from preferences and applied before every load, so each request
        // carries the current login token. The result comes back as what 85521.
        getDataSynchronizer().setIesHTTPClientToken(preference.getLoginToken());
        getDataSynchronizer().loadNotifyMessageSetting();
    }

    public synchronized void getNotifyMessageGcmDeviceID(
            Context context,
            String senderID,
            EventRegisteredSubject<String> subjectForGetGcmDeviceID){
        this.subjectForGetGcmDeviceID = subjectForGetGcmDeviceID;

        // When the Play services check fails, the error callback gets null instead of an
        // Exception, and no registration thread is started.
        if (!checkPlayServices(context)){
            this.subjectForGetGcmDeviceID.onDispatchError(null);
            return;
        }

            /*Start GCM Registration*/
        new GCMRegistrationThread(context, senderID, notifMessageAPIHandler).start();
    }

    /**
     * Returns true only when GoogleApiAvailability reports SUCCESS. Any other code is logged,
     * split into user-resolvable or not, and gives false. No resolution dialog is shown.
     */
    private boolean checkPlayServices(Context context) {
        int error = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if ( error != ConnectionResult.SUCCESS ) {
            if ( GoogleApiAvailability.getInstance().isUserResolvableError(error) ) {
                LogHelper.debugLog(NotifyMessageAPIDispatcher.class.getSimpleName(), "error registering play service");
            }
            else {
                LogHelper.debugLog(NotifyMessageAPIDispatcher.class.getSimpleName(), "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public synchronized void deleteNotifyMessageGcmDeviceID(
            Context context,
            String senderID,
            EventRegisteredSubject<Object> subjectForDeleteGcmDeviceID){
        this.subjectForDeleteGcmDeviceID = subjectForDeleteGcmDeviceID;

        if (!checkPlayServices(context)){
            this.subjectForDeleteGcmDeviceID.onDispatchError(null);
            return;
        }

            /*Start GCM UnRegistration*/
        new GCMUnRegistrationThread(context, senderID, notifMessageAPIHandler).start();
    }

    public synchronized void registerDevice(String deviceID, String token, EventRegisteredSubject<Object> subjectForRegisterDevice){
        this.subjectForRegisterDevice = subjectForRegisterDevice;

        // When offline, success is reported at once with a null payload. The caller receives the
        // same callback it gets after a completed server registration.
        if(NetworkProvider.getInstance().isNetworkConnected()) {
            getDeviceRegistrator().registerDeviceForGCM(deviceID, token);
        } else {
            this.subjectForRegisterDevice.onDispatchSuccessful(null);
        }
    }

    public synchronized void unregisterDevice(String deviceID, String token, EventRegisteredSubject<Object> subjectForUnregisterDevice){
        this.subjectForUnregisterDevice = subjectForUnregisterDevice;

        if(NetworkProvider.getInstance().isNetworkConnected()) {
            getDeviceRegistrator().unregisterDeviceForGCM(deviceID, token);
        } else {
            // This path, and the what 84916 branch of the handler, check the subject for null. A
            // null subject makes both the offline reply and the server reply do nothing.
            if(this.subjectForUnregisterDevice != null)
                this.subjectForUnregisterDevice.onDispatchSuccessful(null);
        }
    }

    /**
     * The Handler(Callback) constructor binds to the Looper of the thread that builds the
     * dispatcher, and callbacks run there. For the server calls, arg1 82901 means success. Any
     * other code becomes an Exception whose text comes from NotificationProvider, with "messageID
     * = " plus the code as the second argument (for example "messageID = 404").
     */
    private Handler notifMessageAPIHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            int messageID = msg.arg1;

            if(msg.what == 85521) {
                if(messageID == 82901){
                    // On success the setting is parsed from the data synchronizer, not taken from
                    // msg.obj.
                    NotifyMessageSetting nMSettings = getDataSynchronizer().parseNotifyMessageSetting();
                    subjectForSetting.onDispatchSuccessful(nMSettings);
                } else {
                    subjectForSetting.onDispatchError(
                            new Exception(
                                    NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
                }
            } else if(msg.what == 84915) {
                if(messageID == 82901){
                    subjectForRegisterDevice.onDispatchSuccessful(null);
                } else {
                    subjectForRegisterDevice.onDispatchError(
                            new Exception(
                                    NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
                }
            } else if (msg.what == 84916) {
                if(subjectForUnregisterDevice != null) {
                    if(messageID == 82901) {
                        subjectForUnregisterDevice.onDispatchSuccessful(null);
                    } else {
                        subjectForUnregisterDevice.onDispatchError(
                                new Exception(
                                        NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
                    }
                }
            } else if (msg.what == 87551) {
                if(messageID == 87951){
                    // The device ID arrives in msg.obj and is passed on as its toString value.
                    subjectForGetGcmDeviceID.onDispatchSuccessful(msg.obj.toString());
                } else {
                    subjectForGetGcmDeviceID.onDispatchError(
                            new Exception(
                                    NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
                }
            } else if(msg.what == 87552) {
                if(messageID == 87953){
                    subjectForDeleteGcmDeviceID.onDispatchSuccessful(null);
                } else {
                    subjectForDeleteGcmDeviceID.onDispatchError(
                            new Exception(
                                    NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
                }
            }

            // Returning false leaves the message unconsumed, so Handler.handleMessage also runs.
            return false;
        }
    });

    /**
     * No local storage is involved: these hooks return null, and updateDB does nothing.
     */
    @Override
    protected Object getDataFromDB() {
        return null;
    }

    @Override
    protected Object parseOnlineData() {
        return null;
    }

    @Override
    protected void updateDB(Object obj) {

    }
}
