package com.velnedor.commonutils.device;

import com.velnedor.commonutils.utils.CommonLogger;

/**
 * Memory information of the application.
 */
public class SystemInfoUtils {

    private static final long MB = 1024L * 1024L;

    /**
     * The heap size limit of the application in MB (the VM's maximum heap).
     */
    public static int getAppHeapMemorySize() {
        return (int) (Runtime.getRuntime().maxMemory() / MB);
    }

    /**
     * Logs the heap use of the application, with prefix before the figures.
     */
    public static void reportMemoryUsage(String tag, String prefix) {
        Runtime runtime = Runtime.getRuntime();
        long usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / MB;
        CommonLogger.log(tag, prefix + "used/total/max heap = " + usedMemory + "/"
                + (runtime.totalMemory() / MB) + "/" + (runtime.maxMemory() / MB) + " MB");
    }

}
