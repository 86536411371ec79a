/*
 * Builds and shows a progress dialog from the hilearning_common_progress_dialog layout with a
 * transparent window, no title bar, and no user dismissal. The message appears in the layout's
 * commonProgressBarText view and can be changed later. createDialog must run before
 * changeTitleText, because titleText is only assigned there. The constructor arguments are stored
 * for the lifetime of the handler.
 */
package com.velnedor.aclassonemobile.util.hiLearning;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.commonclient.interfacedef.CommonClientInterface;

public class CommonProgressDialogHandler implements CommonClientInterface {

	private Dialog dialog;
	private Handler threadHandler;
	private TextView titleText;
	private int notifyMessageCode = -1;
	private int notifyArg1 = -1;
	
	private OnClickListener buttonOnClickListener = new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		
		switch (v.getId()) {
		}
	    }
	};
	
	public CommonProgressDialogHandler(Handler handler, int notifyMessageCode) {
		this(handler, notifyMessageCode, -1);
	}	
	
	public CommonProgressDialogHandler(Handler handler, int notifyMessageCode, int notifyArg1) {
		
		this.threadHandler = handler;
		this.notifyMessageCode = notifyMessageCode;
		this.notifyArg1 = notifyArg1;
	}
	
	/**
	 * Each call replaces the dialog reference, so a dialog left open by an earlier call can no
	 * longer be closed through this handler.
	 */
	public void createDialog(Context context, String msg) {
	    
	    dialog = new Dialog(context);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Color value 0 is fully transparent, so only the layout's own drawing is visible.
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	    // Neither the back key nor a touch outside the dialog dismisses it; only closeDialog does.
	    dialog.setCancelable(false);
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setContentView(R.layout.hilearning_common_progress_dialog);
	    titleText = (TextView) dialog.findViewById(R.id.commonProgressBarText);
	    
	    titleText.setText(msg);
	    
	    dialog.show();
	}

	/**
	 * Throws NullPointerException if called before createDialog, since titleText is still null
	 * then.
	 */
	public void changeTitleText(String titleString){
		
		titleText.setText(titleString);
	}
	
	/**
	 * Does nothing when createDialog never ran. The dialog reference is kept after cancelling.
	 */
	public void closeDialog(){
		
		if(dialog != null)
			dialog.cancel();
	}
}
