/*
 * Receives GCM push messages and shows the "message" entry of each payload as a notification.
 */
package com.velnedor.aclassonemobile.notifyMessage;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.velnedor.aclassonemobile.util.NotificationProvider;

public class GCMDataListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // A payload without this key gives null, which is passed on as it is.
        String message = data.getString("message");

        NotificationProvider.getInstance().showNotifyMessage(message);
    }


}
