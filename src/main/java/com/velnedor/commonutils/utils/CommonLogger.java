/*
 * Writes debug-level messages to the Android log under a caller tag or a default tag.
 */
package com.velnedor.commonutils.utils;

import android.util.Log;

/**
 * Debug log output of the common libraries.
 */
public class CommonLogger {

    private static final String DEFAULT_TAG = "CommonLogger";

    public static void log(String tag, String message) {
        // A null tag falls back to DEFAULT_TAG, and String.valueOf turns a null message into the
        // text "null".
        Log.d(tag == null ? DEFAULT_TAG : tag, String.valueOf(message));
    }

    public static void log(String message) {
        log(DEFAULT_TAG, message);
    }

}
