/*
 * Single-method callback for reporting that a dialog was cancelled.
 */
package com.velnedor.aclassonemobile.widget;

/**
 *  HiLearning用Dialog類別相關Callback
 */
public interface HiLearningDialogHelperInterface {

    void onDialogCancel();
}
