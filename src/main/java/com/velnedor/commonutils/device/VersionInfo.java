/*
 * Reads the running app's version name from the package manager, giving empty text instead of null
 * or an exception.
 */
package com.velnedor.commonutils.device;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version of the running application.
 */
public class VersionInfo {

    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for the basic package info only.
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

}
