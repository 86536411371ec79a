package com.velnedor.aclassonemobile.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.velnedor.aclassonemobile.R;

/**
 * One process-wide "please wait" dialog: a spinner and a message that the user cannot dismiss.
 * Screens open it before a request and close it from the request's callbacks. Call it from the
 * main thread.
 */
public class LoadingDialogHelper {

    private static LoadingDialogHelper instance = null;
    private Dialog dialog = null;
    private TextView messageText = null;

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
        if (dialog != null && dialog.isShowing() && isOwnerAlive(dialog)) {
            messageText.setText(msg);
            return;
        }
        closeDialog();

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only closeDialog ends the wait.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        messageText = (TextView) dialog.findViewById(R.id.loading_dialog_text);
        messageText.setText(msg);

        dialog.show();
    }

    /**
     * Closes the dialog if one is open; safe to call at any time.
     */
    public void closeDialog() {
        if (dialog == null) {
            return;
        }

        if (dialog.isShowing() && isOwnerAlive(dialog)) {
            dialog.dismiss();
        }

        dialog = null;
        messageText = null;
    }

    /**
     * False when the dialog belongs to an Activity that is finishing or destroyed: its window is
     * gone, and dismissing would throw.
     */
    private boolean isOwnerAlive(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
        }
        return true;
    }
}
