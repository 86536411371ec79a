package com.velnedor.commonutils.device;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage space of the device.
 */
public class StorageInfoUtils {

    /**
     * Free space of the primary external storage in MB; 0 when it is not mounted.
     */
    public static long getPrimaryExternalStorageFreeSpace() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return statFs.getAvailableBytes() / (1024L * 1024L);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

}
