/*
 * Runs AMQP message receiving as a started Android service: onStartCommand takes the
 * NotifyMessageSetting passed in the start intent, starts the shared NotifyMessageAmqpHandler on a
 * new thread, and turns each received message into a notification through NotificationProvider.
 * onDestroy stops that same shared handler, so the receive lasts as long as the service does.
 */
package com.velnedor.aclassonemobile.notifyMessage;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.iesClient.metadata.NotifyMessageSetting;
import com.velnedor.iesClient.notifyMessage.AbstractNotifyMessageEventObserver;
import com.velnedor.iesClient.notifyMessage.NotifyMessageAmqpHandler;

public class AmqpService extends Service {
    /**
     * Extra key under which NotifyMessageServiceHandler puts the Serializable setting before it
     * starts this service.
     */
    public static final String INTENT_KEY_NOTIFY_MESSAGE_SETTING = "notify_message_setting";

    public AmqpService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The cast relies on the starter having put a NotifyMessageSetting under this key.
        final NotifyMessageSetting meta = (NotifyMessageSetting) intent.getSerializableExtra(INTENT_KEY_NOTIFY_MESSAGE_SETTING);

        // The receive call runs off the main thread that delivers onStartCommand; every start
        // command creates one more thread and one more startReceiveMessage call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotifyMessageAmqpHandler.getInstance().startReceiveMessage(meta, new AbstractNotifyMessageEventObserver() {

                    @Override
                    public void onReceiveMessage(String message) {
                        NotificationProvider.getInstance().showNotifyMessage(message);

                    }
                });
            }
        }).start();

        /*
            return values:
            START_NOT_STICKY：service被殺死，不會自動創建
            START_STICKY：service被殺死，自動創建該service，不會再接收intent
            START_REDELIVER_INTENT：service被殺死，自動創建該service，再次調用intent
        */
        return START_REDELIVER_INTENT;


    }

    @Override
    public void onDestroy() {

        // Stops receiving on the same singleton handler that the start thread used.
        NotifyMessageAmqpHandler.getInstance().stopReceiveMessage();

        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        super.onTaskRemoved(rootIntent);

    }
}
