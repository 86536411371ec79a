/*
 * Runs one shared countdown that ticks once a second on a java.util.Timer thread and announces its
 * end by broadcast. initTimerUtil sets the count and a flag, and startTimer runs the countdown.
 * cancelTimer stops it, clears the timer and broadcasts ACTION_TIMER_CANCEL.
 */
package com.velnedor.aclassonemobile.util;

import android.content.Context;
import android.content.Intent;

import com.velnedor.aclassonemobile.context.ApplicationContextProvider;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownTimerUtil {

    private static final String TAG = "CountDownTimerUtil";

    public static final String TIMER_ACTION_FLAG = "TIMER_ACTION_FLAG";

    private static CountDownTimerUtil instance;

    private int timeCount;
    private String actionFlag;
    private Context context;
    private Timer timer;
    public boolean isTimeout;

    private CountDownTimerUtil() {
    }

    public static CountDownTimerUtil getInstance() {
        if (instance == null) {
            instance = new CountDownTimerUtil();
        }

        return instance;
    }

    public void initTimerUtil(int timeCount, String actionFlag) {
        this.timeCount = timeCount;
        this.actionFlag = actionFlag;

    }

    public void startTimer() {

        // The field is not cleared on timeout, so cancelTimer must run before startTimer can start
        // again.
        if (timer != null)
            return;

        isTimeout = false;

        // The task cancels the timer it runs on through this local, independent of later changes
        // to the field.
        final Timer currentTimer = new Timer();
        timer = currentTimer;

        TimerTask task = new TimerTask() {
            public void run() {

                // The first tick runs at once, so a count of 3 reaches -1 on the fourth tick,
                // about 3 seconds after start, when the timeout broadcast carries actionFlag.
                timeCount--;
                if (timeCount < 0) {
                    isTimeout = true;
                    currentTimer.cancel();

                    Intent intent = new Intent("ACTION_TIMER_TIMEOUT");
                    intent.putExtra(TIMER_ACTION_FLAG, actionFlag);
                    ApplicationContextProvider.getContext().sendBroadcast(intent);
                }
            }
        };

        timer.schedule(task, 0, 1000);
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();

            Intent intent = new Intent("ACTION_TIMER_CANCEL");
            ApplicationContextProvider.getContext().sendBroadcast(intent);

            timer = null;
        }
    }

    public boolean isTimeout() {
        return isTimeout;
    }

}
