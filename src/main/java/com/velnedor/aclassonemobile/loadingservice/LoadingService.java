package com.velnedor.aclassonemobile.loadingservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.velnedor.aclassonemobile.dispatcher.NotifyListAPIDispatcher;
import com.velnedor.aclassonemobile.dto.NotifyListDTO;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.metadata.Notify;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Background sync of the IES data, driven by the server's notifications. Each start is one run:
 * it fetches the new notifications (NotifyListAPIDispatcher.loadNotifyList, which stores them),
 * groups the ones not yet synchronized by notify type and lets a TaskQueue load or delete the data
 * each type names.
 *
 * Progress goes out as the "LOADING" broadcast with the extra "ServiceStatus":
 * LOADING_STATUS_START when a run begins, then one of LOADING_STATUS_SUCCESSFUL (sent by the
 * TaskQueue, with "DisplayNotify" = whether there were notifications to sync),
 * LOADING_STATUS_TIMEOUT (the notification request failed or timed out) or LOADING_NO_LICENSE (the
 * server says the school has no licence: nothing is synchronized then). The TaskQueue also sends
 * NEW / MODIFY / DELETE with the extra "type" for every kind of data it changed.
 *
 * Started with startService and no extras. The service stops itself when no run is left.
 */
public class LoadingService extends Service {

    public static final String ACTION_LOADING = "LOADING";
    public static final String EXTRA_SERVICE_STATUS = "ServiceStatus";
    public static final String LOADING_STATUS_START = "LOADING_STATUS_START";
    public static final String LOADING_STATUS_SUCCESSFUL = "LOADING_STATUS_SUCCESSFUL";
    public static final String LOADING_STATUS_TIMEOUT = "LOADING_STATUS_TIMEOUT";
    public static final String LOADING_NO_LICENSE = "LOADING_NO_LICENSE";

    /** Runs started and not yet ended. */
    private int activeRuns = 0;
    /** Runs whose TaskQueue is working; each ends with the queue's LOADING_STATUS_SUCCESSFUL. */
    private int runsInTaskQueue = 0;

    private BroadcastReceiver completionReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        completionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (LOADING_STATUS_SUCCESSFUL.equals(intent.getStringExtra(EXTRA_SERVICE_STATUS))
                        && runsInTaskQueue > 0) {
                    runsInTaskQueue--;
                    endRun();
                }
            }
        };
        ContextCompat.registerReceiver(this, completionReceiver, new IntentFilter(ACTION_LOADING),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        activeRuns++;
        new Run().start();
        return START_NOT_STICKY;
    }

    /**
     * One sync: the notification request, then the TaskQueue. NotifyListAPIDispatcher answers on
     * the main thread, where the dispatcher is built.
     */
    private class Run implements EventRegisteredSubject<NotifyListDTO> {

        private boolean ended = false;

        void start() {
            PreferenceProvider.getInstance().setLoading(true);
            sendLoadingBroadcast(LOADING_STATUS_START);

            try {
                new NotifyListAPIDispatcher(this).loadNotifyList();
            } catch (Exception e) {
                // No login or no cache database yet: nothing can be fetched.
                LogHelper.printStackTrace(e);
                onDispatchError(e);
            }
        }

        /**
         * null or a list of unsynchronized notifications, or a DTO whose connect tag is NO_LICENSE
         * or 51007 (timeout). NO_LICENSE comes right before the list and ends the run, so that
         * list is dropped.
         */
        @Override
        public void onDispatchSuccessful(NotifyListDTO result) {
            if (ended) {
                return;
            }

            if (result != null && result.getConnectTag() == NotifyListAPIDispatcher.NO_LICENSE) {
                LogHelper.debugLog(LoadingService.class.getSimpleName(), "no license");
                PreferenceProvider.getInstance().setLoading(false);
                sendLoadingBroadcast(LOADING_NO_LICENSE);
                end();
                return;
            }

            if (result != null && result.getConnectTag() == 51007) {
                onDispatchError(new Exception("timeout"));
                return;
            }

            List<Notify> notifications = result == null ? null : result.getNotificationsWithoutSynchronized();

            // Grouped by type in the order the types first appear; the TaskQueue decides which
            // types go first.
            Map<String, List<Notify>> notifyMap = new LinkedHashMap<>();
            if (notifications != null) {
                for (Notify notify : notifications) {
                    String type = notify.getNotifyType() == null ? "" : notify.getNotifyType();
                    List<Notify> list = notifyMap.get(type);
                    if (list == null) {
                        list = new ArrayList<>();
                        notifyMap.put(type, list);
                    }
                    list.add(notify);
                }
            }

            TaskQueue taskQueue = new TaskQueue();
            for (Map.Entry<String, List<Notify>> entry : notifyMap.entrySet()) {
                taskQueue.enqueue(entry.getKey(), entry.getValue());
            }

            // From here the TaskQueue's LOADING_STATUS_SUCCESSFUL ends the run; with nothing
            // queued it is sent at once.
            ended = true;
            runsInTaskQueue++;
            taskQueue.start(!notifyMap.isEmpty());
        }

        @Override
        public void onDispatchError(Exception e) {
            if (ended) {
                return;
            }
            LogHelper.debugLog(LoadingService.class.getSimpleName(), "loading failed: " + e.getMessage());
            PreferenceProvider.getInstance().setLoading(false);
            sendLoadingBroadcast(LOADING_STATUS_TIMEOUT);
            end();
        }

        private void end() {
            ended = true;
            endRun();
        }
    }

    private void endRun() {
        activeRuns--;
        if (activeRuns <= 0) {
            activeRuns = 0;
            stopSelf();
        }
    }

    private void sendLoadingBroadcast(String status) {
        Intent intent = new Intent(ACTION_LOADING);
        intent.putExtra(EXTRA_SERVICE_STATUS, status);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        if (completionReceiver != null) {
            unregisterReceiver(completionReceiver);
            completionReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
