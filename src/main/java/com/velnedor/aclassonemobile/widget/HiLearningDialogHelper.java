package com.velnedor.aclassonemobile.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velnedor.aclassonemobile.R;

/**
 * One process-wide progress dialog for joining a HiLearning remote class: a spinner, a title that
 * follows the steps of the join (updateTitle) and a cancel button. Cancel closes the dialog and
 * calls the creator's onDialogCancel().
 */
public class HiLearningDialogHelper {

    private static HiLearningDialogHelper instance = null;
    private Dialog dialog = null;
    private TextView titleText = null;

    public static HiLearningDialogHelper getInstance() {
        if (instance == null) {
            instance = new HiLearningDialogHelper();
        }
        return instance;
    }

    private HiLearningDialogHelper() {
    }

    /**
     * Replaces any open dialog, so the new title and cancel callback are the ones in force.
     */
    public void createDialog(Context context, String title, final HiLearningDialogHelperInterface cancelCallback) {
        closeDialog();

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ui_util_hilearning_connect);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the cancel button or closeDialog ends it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        titleText = (TextView) dialog.findViewById(R.id.hilearning_dialog_title);
        titleText.setText(title);

        Button cancelButton = (Button) dialog.findViewById(R.id.hilearning_dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HiLearningDialogHelper.getInstance().closeDialog();
                if (cancelCallback != null) {
                    cancelCallback.onDialogCancel();
                }
            }
        });

        dialog.show();
    }

    /**
     * Changes the title of the open dialog; does nothing when none is open. May be called from
     * any thread: the change is posted to the dialog's view.
     */
    public void updateTitle(final String title) {
        final TextView textView = titleText;
        if (textView == null) {
            return;
        }
        textView.post(new Runnable() {
            @Override
            public void run() {
                textView.setText(title);
            }
        });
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
        titleText = null;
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
