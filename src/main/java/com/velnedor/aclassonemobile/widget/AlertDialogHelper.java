/*
 * Shows one full-screen alert with a title, a hint and a single confirm area, and reports the
 * confirm to a CommonDialogCallback along with the caller's action flag. One shared instance holds
 * the open dialog, which acts as a lock: createDialog does nothing while it is set, and
 * closeDialog or a cancel clears it so the next alert can open.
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

public class AlertDialogHelper {

    private static AlertDialogHelper instance = null;
    private Dialog dialog;
    private CommonDialogCallback onAlertDialogCallBack;

    public static AlertDialogHelper getInstance() {
        if (instance == null) {
            instance = new AlertDialogHelper();
        }
        return instance;
    }

    public void createDialog(Context context, String title, String hintText, final CommonDialogCallback onAlertDialogCallBack, final String ActionFlag) {
        // A call made while an alert is open is dropped whole, including its title and callback.
        if (dialog != null) {
            return;
        }

        this.onAlertDialogCallBack = onAlertDialogCallBack;

        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_ui_util_hilearning_alert);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        final Dialog shownDialog = dialog;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                // The field is cleared only if it still holds this dialog, so a late cancel of an
                // old alert cannot unlock a newer one.
                if (dialog == shownDialog) dialog = null;
            }
        });

        TextView txtTitle = (TextView) dialog.findViewById(R.id.alert_dialog_title);
        txtTitle.setText(title);
        TextView dialogText = (TextView) dialog.findViewById(R.id.alert_dialog_hint_text);
        dialogText.setText(hintText);

        LinearLayout linearLayoutC = (LinearLayout) dialog.findViewById(R.id.dialog_confirm_view);
        linearLayoutC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Closing first clears the field, so a callback that opens another alert is not
                // blocked by the guard in createDialog.
                AlertDialogHelper.getInstance().closeDialog();

                if(onAlertDialogCallBack != null) AlertDialogHelper.getInstance().onAlertDialogCallBack.onConfirm(ActionFlag);
            }
        });

        dialog.show();
    }

    public void closeDialog() {
        if (dialog == null) return;

        if (dialog.isShowing()) {
            // The dialog's context wraps the one passed to createDialog; unwrapping it finds the
            // Activity, and dismiss is skipped when that Activity is finishing or destroyed.
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    dialog.dismiss();
                }
            } else {
                dialog.dismiss();
            }
        }

        // Cleared even when dismiss was skipped, so the helper does not stay locked.
        dialog = null;
    }
}
