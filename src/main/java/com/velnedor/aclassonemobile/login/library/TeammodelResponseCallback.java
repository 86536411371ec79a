/*
 * Base response callback that saves each refreshed device token to TeamModelPreference and
 * supplies the handler run on an unauthorised response. That handler wipes stored preferences,
 * then inspects the top activity of the most recent task: if it is LoginActivity only the loading
 * dialog is closed, otherwise LoginActivity is started.
 */
package com.velnedor.aclassonemobile.login.library;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.velnedor.aclassonemobile.login.LoginActivity;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.callback.CommonCallback;

public abstract class TeammodelResponseCallback<ResponseGsonT> extends CommonCallback<ResponseGsonT> {

    private Context context;


    public TeammodelResponseCallback(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onCompleteRefreshDeviceToken(String deviceToken) {
        TeamModelPreference.getInstance().setTeammodelDeviceToken(deviceToken);
    }


    @Override
    public Runnable getOnUnAuthedHandler() {
        return new Runnable() {
            @Override
            public void run() {
                // Clearing comes first, so stored data is removed on both branches.
                TeamModelPreference.getInstance().clear();


                    ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Only the most recent task is requested, and its top activity decides the
                    // branch below.
                    ActivityManager.RunningTaskInfo runningTaskInfo = mActivityManager.getRunningTasks(1).get(0);


                    ComponentName topActivity = runningTaskInfo.topActivity;
                    if (LoginActivity.class.getName().equals(topActivity.getClassName()) && !"com.velnedor.aclassonemobile.setting.SettingActivity".equals(topActivity.getClassName())) {
                        LoadingDialogHelper.getInstance().closeDialog();

                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        // CLEAR_TOP drops activities stacked above an existing LoginActivity;
                        // NEW_TASK is needed because context may not be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

            }
        };
    }
}
