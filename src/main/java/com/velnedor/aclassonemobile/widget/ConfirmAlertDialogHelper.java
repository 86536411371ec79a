/*
 * Shows one full-screen alert with a title, a hint and two areas, a cancel area and one whose
 * label the caller sets, and reports the press to a CommonDialogCallback as onClose or onConfirm
 * with the caller's action flag. One shared instance holds the open dialog; while it is set
 * createDialog does nothing, and closeDialog or a cancel clears it.
 */
package com.velnedor.aclassonemobile.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.CommonDialogCallback;

public class ConfirmAlertDialogHelper {

    private static ConfirmAlertDialogHelper instance = null;
    private Dialog dialog;
    private CommonDialogCallback onConfirmAlertDialogCallBack;

    public static ConfirmAlertDialogHelper getInstance() {
        if (instance == null) {
            instance = new ConfirmAlertDialogHelper();
        }
        return instance;
    }

    public void createDialog(Context context, String title, String hintText, String confirmString, final CommonDialogCallback onConfirmAlertDialogCallBack, final String ActionFlag) {
        // A call made while an alert is open is ignored, so its texts and callback are lost.
        if (dialog != null) {
            return;
        }

        this.onConfirmAlertDialogCallBack = onConfirmAlertDialogCallBack;

        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_ui_util_hilearning_reconnect_alert);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                // d is the dialog being cancelled; comparing it with the field keeps a late cancel
                // of an old alert from clearing a newer one.
                if (dialog == d) {
                    dialog = null;
                }
            }
        });

        TextView txtTitle = (TextView) dialog.findViewById(R.id.alert_dialog_title);
        txtTitle.setText(title);
        TextView dialogText = (TextView) dialog.findViewById(R.id.alert_dialog_hint_text);
        dialogText.setText(hintText);
        TextView Text = (TextView) dialog.findViewById(R.id.confirm_text);
        Text.setText(confirmString);


        LinearLayout linearLayoutC = (LinearLayout) dialog.findViewById(R.id.alert_cancel_view);
        linearLayoutC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Closing before calling back frees the guard, so the callback may open another
                // alert at once.
                ConfirmAlertDialogHelper.getInstance().closeDialog();
                // The callback is read from the shared field without a null check, so createDialog
                // must be given a non-null callback.
                ConfirmAlertDialogHelper.getInstance().onConfirmAlertDialogCallBack.onClose(ActionFlag);
            }
        });

        LinearLayout linearLayoutR = (LinearLayout) dialog.findViewById(R.id.alert_reconnect_view);
        linearLayoutR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ConfirmAlertDialogHelper.getInstance().closeDialog();

                ConfirmAlertDialogHelper.getInstance().onConfirmAlertDialogCallBack.onConfirm(ActionFlag);
            }
        });


        dialog.show();
    }

    public void closeDialog() {
        if (dialog == null) return;

        if (dialog.isShowing()) {
            // The dialog's context wraps the one given to createDialog; if that is an Activity
            // that is finishing or destroyed, dismiss is skipped.
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    dialog.dismiss();
                }
            } else {
                dialog.dismiss();
            }
        }

        // Cleared whether or not dismiss ran, so the next createDialog is not blocked.
        dialog = null;
    }
}
