/*
 * Shows a full-screen dialog with a class number label and a QR code, keeping at most one dialog
 * through a lazily created singleton. createDialog fills the layout and shows the dialog. The
 * dialog field is cleared either by closeDialog, which the cancel button calls, or by the dismiss
 * listener, so the next createDialog builds a fresh one. prepareShareQRcode builds the code from a
 * URL whose query parameter carries a JSON object, Base64-encoded and then URL-encoded.
 */
package com.velnedor.aclassonemobile.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.commonutils.utils.Base64Utils;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QRcodeShareDialogHelper {

    private static QRcodeShareDialogHelper instance = null;
    /**
     * The dialog currently shown, or null; createDialog checks it to refuse a second one.
     */
    private Dialog dialog = null;

    public static QRcodeShareDialogHelper getInstance(){

        if(instance==null){

            instance = new QRcodeShareDialogHelper();
        }
        return instance;
    }

    public void createDialog(Context context,String hilearningGroupNum){

        // A second call while a dialog exists is ignored, even with a different group number,
        // until closeDialog or a dismissal clears the field.
        if(dialog!=null){

            return;
        }

        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_ui_util_hilearning_qrcode_share);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT));
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        // Clears the field only when the dismissed dialog is still the current one, so a late
        // dismissal of an earlier dialog cannot drop a newer one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface d) {

                if (dialog == d) {

                    dialog = null;
                }
            }
        });

        TextView groupNum = dialog.findViewById(R.id.qrcode_dialog_group_num);
        // The label text is the string resource followed directly by the group number argument.
        String groupNumStr = context.getResources().getString(R.string.qrcode_class_number)+ hilearningGroupNum;
        groupNum.setText(groupNumStr);

        ImageView btnCancel = dialog.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                QRcodeShareDialogHelper.getInstance().closeDialog();
            }
        });

        ImageView imageView = dialog.findViewById(R.id.qrcode_image);
        // A null bitmap from a failed encode leaves the image view with whatever the layout gives
        // it.
        Bitmap bitmap = prepareShareQRcode();
        if(bitmap != null){
            imageView.setImageBitmap(bitmap);
        }

        dialog.show();
    }

    public void closeDialog(){

        if(dialog==null){

            return;
        }

        if(dialog.isShowing()) {

            // The dialog's context wraps the context passed to createDialog, and unwrapping it
            // gives that context back; an Activity is checked so that dismiss is not called on a
            // finishing or destroyed window.
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();

            if (context instanceof Activity) {

                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {

                    dialog.dismiss();
                }

            } else {

                dialog.dismiss();
            }
        }

        // Cleared whether or not dismiss ran, so after this call the helper holds no dialog and
        // the next createDialog starts over.
        dialog = null;
    }

    private Bitmap prepareShareQRcode() {
        // Every field but GN and Chnl is an empty string; GN comes from the group number stored in
        // preferences, not from the argument shown in the label.
        JSONObject obj = new JSONObject();
        String PC = "";
        String SC = "";
        String HN = "";
        String GN = HiLearningPreferencesUtil.getInstance().getHiteachGroupNum();
        String PIN = "";
        String IP = "";
        String POT = "";
        String DID = "";
        String Chnl = "CS";
        try {
            obj.put("PC",PC);
            obj.put("SC",SC);
            obj.put("HN",HN);
            obj.put("GN",GN);
            obj.put("PIN",PIN);
            obj.put("IP",IP);
            obj.put("POT",POT);
            obj.put("DID",DID);
            obj.put("Chnl",Chnl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String b64Content = "";
        try {
            // The JSON text is Base64-encoded and then URL-encoded so it can travel as a query
            // parameter; if the URL encoding throws, the payload stays empty.
            b64Content = URLEncoder.encode(Base64Utils.encode(obj.toString()),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://api.qrshare.example/q?s="+b64Content;
        BarcodeEncoder enc = new BarcodeEncoder();
        Bitmap bitmap = null;
        try {
            // The code is rendered at 250 by 250 pixels; a WriterException leaves the result null.
            bitmap = enc.encodeBitmap(url, BarcodeFormat.QR_CODE, 250, 250);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Draws the logo drawable centred over a copy of the given bitmap, halving the logo's scale
     * until it fits within a fifth of the bitmap's size on both axes.
     */
    private Bitmap addLogo(Bitmap bitmap) {
        Bitmap logo = BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.head_01);
        // 获取原始图片与水印图片的宽与高
        int mBitmapWidth = bitmap.getWidth();
        int mBitmapHeight = bitmap.getHeight();
        int mLogoWidth = logo.getWidth();
        int mLogoHeight = logo.getHeight();
        // 定义一个空的Bitmap，将画布上的内容画在上面
        Bitmap mNewBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        // 把mNewBitmap作为画布
        Canvas mCanvas = new Canvas(mNewBitmap);
        // 向位图中开始画入bitmap原始图片
        mCanvas.drawBitmap(bitmap, 0, 0, null);
        mCanvas.save();
        // 将logo逐次缩小一半，直到不超过原图的五分之一
        double widthRatio = 1.0f;
        double heightRatio = 1.0f;
        // The fifth is computed in integer math: for a 250 px code the limit is 50, so a 200 px
        // logo goes to ratio 2 (100 px), then to ratio 4 (50 px), where the loop stops.
        while (mLogoWidth/widthRatio > mBitmapWidth/5 || mLogoHeight/heightRatio > mBitmapHeight/5) {
            widthRatio = widthRatio*2;
            heightRatio = heightRatio*2;
        }
        // Scaling about the bitmap's centre keeps the logo, drawn at its unscaled centred
        // position, centred after the shrink; save and restore limit the scale to this one draw.
        mCanvas.scale((float) (1 / widthRatio), (float) (1 / heightRatio), mBitmapWidth/2, mBitmapHeight/2);
        // logo图片画入cavas画布上
        mCanvas.drawBitmap(logo, (mBitmapWidth - mLogoWidth) / 2, (mBitmapHeight - mLogoHeight) / 2, null);
        // 恢复画布
        mCanvas.restore();
        return mNewBitmap;
    }
}
