package com.velnedor.aclassonemobile.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads the installed app's version, which SplashActivity stores to decide whether its one-time
 * migration of old preferences has already run.
 */
public class CheckVersionUtil {

    private static CheckVersionUtil instance = null;

    private CheckVersionUtil() {
    }

    public static CheckVersionUtil getInstance() {
        if (instance == null) {
            instance = new CheckVersionUtil();
        }
        return instance;
    }

    /**
     * The versionCode of the installed package (android:versionCode in the manifest), or 0 when
     * the package cannot be read.
     */
    @SuppressWarnings("deprecation")
    public int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.printStackTrace(e);
            return 0;
        }
    }
}
