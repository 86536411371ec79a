package com.velnedor.commonutils.commoninterface;

import android.os.Build;

/**
 * Definitions shared by the common libraries.
 */
public interface CommonDefineInterface {

    /** SDK level of the running device, compared with Build.VERSION_CODES values. */
    int SDK_LEVEL = Build.VERSION.SDK_INT;

}
