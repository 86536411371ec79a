/*
 * Shows a one- or two-button message dialog and turns each button press into a Message posted to
 * the caller's Handler, carrying the what code given for that button. The constructor fixes the
 * dialog type, handler and both codes; createDialog builds and shows a new dialog on each call,
 * and closeDialog or a button press cancels it. changeTitleText works only after createDialog has
 * run.
 */
package com.velnedor.aclassonemobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.commonclient.interfacedef.CommonClientInterface;

/**
 * 單次確認視窗
 */
public class CommonMessageDialogHandler implements CommonClientInterface{

    /**
     * Dialog
     */
    private Dialog dialog = null;
    /**
     * Dialog類別
     */
    private int dialogType;
    /**
     * 確認按鈕ID
     */
    private int confirmMessageID;
    /**
     * 取消按鈕ID
     */
    private int cancelMessageID;
    /**
     * Thread Handler
     */
    private Handler threadHandler;

    private TextView titleText;
    private TextView confirmText;
    private TextView cancelText;
    private TextView middlePadding;

    private Button confirmDialogBtn;
    private Button cancelDialogBtn;

    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            int buttonID = v.getId();

            /*Close Dialog*/
            closeDialog();

            if(threadHandler != null){
                // Stays 0 if the clicked view is neither button, so the handler then gets a
                // message with what 0.
                int messageID = 0;

                if(buttonID == R.id.confirmCommonDialogBtn){
                    messageID = confirmMessageID;
                }

                if(buttonID == R.id.cancelCommonDialogBtn){
                    messageID = cancelMessageID;
                }

                // obtainMessage sets the what code and targets this handler, and sendMessage
                // queues it for delivery on the Looper thread the handler is bound to.
                Message msg = threadHandler.obtainMessage(messageID);
                threadHandler.sendMessage(msg);
            }
        }
    };

    /**
     * 初始化
     * @param dialogType Dialog類別
     * @param threadHandler thread handler
     * @param confirmMessageID 確認按鈕ID
     * @param cancelMessageID 取消按鈕ID
     */
    public CommonMessageDialogHandler(int dialogType, Handler threadHandler, int confirmMessageID, int cancelMessageID){
        this.dialogType = dialogType;
        this.threadHandler = threadHandler;
        this.confirmMessageID = confirmMessageID;
        this.cancelMessageID = cancelMessageID;
    }

    /**
     * 顯示Dialog
     * @param context Context
     * @param titleText Dialog的title文字
     */
    public void createDialog(Context context, String titleText, String confirmText, String cancelText){
        // Nothing guards this: a second call replaces the stored dialog, and closeDialog then
        // reaches only the newest one.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps are both disabled, so the only way out is a button or closeDialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.common_message_dialog);

        /*Set title text*/
        this.titleText = (TextView) dialog.findViewById(R.id.commonMessageDialogTitleText);
        this.titleText.setText(titleText);

        // The confirm and cancel labels are set only in two-button mode; any other type keeps the
        // layout's own text.
        if(dialogType == COMMON_DIALOG_TYPE_TWO_BUTTON){
            /*Set confirm text*/
            this.confirmText = (TextView) dialog.findViewById(R.id.commonMessageDialogConfirmText);
            this.confirmText.setText(confirmText);

            /*Set cancel text*/
            this.cancelText = (TextView) dialog.findViewById(R.id.commonMessageDialogCancelText);
            this.cancelText.setText(cancelText);

        }

        this.confirmDialogBtn = (Button) dialog.findViewById(R.id.confirmCommonDialogBtn);
        this.cancelDialogBtn = (Button) dialog.findViewById(R.id.cancelCommonDialogBtn);
        this.middlePadding = (TextView) dialog.findViewById(R.id.middlePadding);

        this.confirmDialogBtn.setOnClickListener(buttonOnClickListener);
        this.cancelDialogBtn.setOnClickListener(buttonOnClickListener);

        // In one-button mode the cancel button and its spacer are removed with GONE, leaving
        // confirm as the only reply; any other type shows both buttons.
        if(dialogType == COMMON_DIALOG_TYPE_ONE_BUTTON){
            /*One Button*/
            this.middlePadding.setVisibility(View.GONE);
            this.cancelDialogBtn.setVisibility(View.GONE);
        }

        dialog.show();
    }

    public void changeTitleText(String titleText){
        // titleText is null until createDialog runs, so calling this earlier throws a
        // NullPointerException.
        this.titleText.setText(titleText);
    }


    /**
     * 關閉Dialog
     */
    public void closeDialog(){
        // The stored dialog is kept after cancel, so repeat calls act on the same dialog again.
        if(this.dialog != null) this.dialog.cancel();
    }
}
