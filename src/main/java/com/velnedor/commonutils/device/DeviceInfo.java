/*
 * Writes one set of log lines about the running app, device, display, storage and memory, taking
 * the storage and memory figures from StorageInfoUtils and SystemInfoUtils. It also fills the
 * caller's DisplayMetrics before logging its density, so the caller gets those metrics back as a
 * side effect.
 */
package com.velnedor.commonutils.device;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;

/**
 * Device description for the log.
 */
public class DeviceInfo {

    /**
     * Fills displayMetrics with the display's metrics and logs the application, device, display
     * and memory facts.
     */
    public static void reportFullDeviceInfo(String appName, String versionName, Point displayDimension,
                                            DisplayMetrics displayMetrics, Context context) {
        String tag = DeviceInfo.class.getSimpleName();
        // Metrics are filled only when both a target and a context exist; with a null context, a
        // non-null displayMetrics is logged with whatever values it already holds.
        if (displayMetrics != null && context != null) {
            UIHelper.getDisplayMetrics(context, displayMetrics);
        }
        CommonLogger.log(tag, "Application = " + appName + " " + versionName);
        CommonLogger.log(tag, "Device = " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
        if (displayDimension != null) {
            CommonLogger.log(tag, "Display dimension = " + displayDimension.x + "x" + displayDimension.y);
        }
        if (displayMetrics != null) {
            CommonLogger.log(tag, "Display density = " + displayMetrics.density
                    + " (" + displayMetrics.densityDpi + " dpi)");
        }
        // Whole MB; 0 covers both unmounted and unreadable storage.
        CommonLogger.log(tag, "Storage free = " + StorageInfoUtils.getPrimaryExternalStorageFreeSpace() + " MB");
        SystemInfoUtils.reportMemoryUsage(tag, "Memory : ");
    }

}
