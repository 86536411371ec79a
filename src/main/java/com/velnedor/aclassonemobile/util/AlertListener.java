package com.velnedor.aclassonemobile.util;

/**
 * Implementers put their response to the dialog click here.
 */
public interface AlertListener {
    /**
     * AlertDialog onClick event
     */
    void onAlert();
}
