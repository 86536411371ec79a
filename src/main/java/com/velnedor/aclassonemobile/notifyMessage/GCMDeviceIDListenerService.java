/*
 * When the GCM instance token refreshes, has the shared handler fetch the new device ID and
 * register it again.
 */
package com.velnedor.aclassonemobile.notifyMessage;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMDeviceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        NotifyMessageServiceHandler.getInstance(getApplicationContext()).fetchGCMDeviceID(getApplicationContext());

        super.onTokenRefresh();
    }
}
