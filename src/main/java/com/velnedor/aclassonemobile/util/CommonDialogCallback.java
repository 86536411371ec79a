package com.velnedor.aclassonemobile.util;

/**
 * Dialog owners implement this to receive the user's response value.
 */
public interface CommonDialogCallback {
    /**
     * Common Dialog event when dialog close
     *
     * @param value   The responded value
     */
    void onClose(String value);

    /**
     * Common Dialog event when action confirmed
     *
     * @param value   The responded value
     */
    void onConfirm(String value);
}
