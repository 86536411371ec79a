package com.velnedor.aclassonemobile.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.velnedor.aclassonemobile.util.hiLearning.CommonProgressDialogHandler;

/**
 * One process-wide "please wait" dialog, shown by CommonProgressDialogHandler. Screens open it
 * before a request and close it from the request's callbacks. Call it from the main thread.
 */
public class LoadingDialogHelper {

    private static LoadingDialogHelper instance = null;
    private CommonProgressDialogHandler handler = null;
    private Context owner = null;

    public static LoadingDialogHelper getInstance() {
        if (instance == null) {
            instance = new LoadingDialogHelper();
        }
        return instance;
    }

    private LoadingDialogHelper() {
    }

    /**
     * Shows the dialog with msg. While a dialog of a live screen is already up, only its message
     * changes, so a second call for the same wait does not stack a second dialog.
     */
    public void createDialog(Context context, String msg) {
        if (handler != null && isAlive(owner)) {
            handler.changeTitleText(msg);
            return;
        }
        closeDialog();
        handler = new CommonProgressDialogHandler(null, -1);
        handler.createDialog(context, msg);
        owner = context;
    }

    /**
     * Closes the dialog if one is open; safe to call at any time.
     */
    public void closeDialog() {
        if (handler != null && isAlive(owner)) {
            handler.closeDialog();
        }
        handler = null;
        owner = null;
    }

    /**
     * False when the dialog belongs to an Activity that is finishing or destroyed: its window is
     * gone, and closing would throw.
     */
    private static boolean isAlive(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
        }
        return true;
    }
}
