/*
 * Same token and unauthorised handling as TeammodelResponseCallback, but as a base for callbacks
 * that receive raw JSON objects through CommonJsonObjectCallback. On an unauthorised response it
 * clears TeamModelPreference, then either starts LoginActivity or, when that screen is already on
 * top, only closes the loading dialog.
 */
package com.velnedor.aclassonemobile.login.library;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.velnedor.aclassonemobile.login.LoginActivity;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.callback.CommonJsonObjectCallback;

public abstract class TeammodelResponseJsonObjectCallback extends CommonJsonObjectCallback {

    private Context context;


    public TeammodelResponseJsonObjectCallback(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onCompleteRefreshDeviceToken(String deviceToken) {
        // Each refreshed device token replaces the one kept in TeamModelPreference.
        TeamModelPreference.getInstance().setTeammodelDeviceToken(deviceToken);
    }


    @Override
    public Runnable getOnUnAuthedHandler() {
        return new Runnable() {
            @Override
            public void run() {
                TeamModelPreference.getInstance().clear();

                ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the most recent task is queried; its top activity is compared by class
                // name.
                ActivityManager.RunningTaskInfo runningTaskInfo = mActivityManager.getRunningTasks(1).get(0);


                ComponentName topActivity = runningTaskInfo.topActivity;
                if (!LoginActivity.class.getName().equals(topActivity.getClassName())) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    // CLEAR_TOP reuses an existing LoginActivity by removing screens above it, and
                    // NEW_TASK allows starting from a non-Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    LoadingDialogHelper.getInstance().closeDialog();
                }

            }
        };
    }
}
