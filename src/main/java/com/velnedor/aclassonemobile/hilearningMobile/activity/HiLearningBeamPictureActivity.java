/*
 * Picture-beaming screen built on HiLearningDCBeamActivity that hides the camera area and attaches
 * its own send listener on every resume. Sending needs a selected bitmap; without one, a toast
 * asks the user to pick a photo. Unless a stored preference flag is set, a confirmation dialog
 * appears first, and the upload with mode 2 runs only when the user confirms.
 */
package com.velnedor.aclassonemobile.hilearningMobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.CommonDialogCallback;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.aclassonemobile.widget.ConfirmAlertDialogHelper;

public class HiLearningBeamPictureActivity extends HiLearningDCBeamActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// Reassigned on every resume, after super.onResume() has run.
		photoSend.setOnClickListener(sendimage);
		cameraAreaLayout.setVisibility(View.GONE);
		cameraAreaLayoutText.setVisibility(View.GONE);
	}
	
	protected View.OnClickListener sendimage = new View.OnClickListener() 
    {    
        @Override
        public void onClick(View v) 
        {
            if ( bitmap == null)
            {
                Toast.makeText(v.getContext(), R.string.select_photo_warning, Toast.LENGTH_LONG).show();           	
            }
            else
            {
				// The dialog's close callback does nothing, so dismissing the dialog cancels the
				// upload, and confirming it uploads with mode 2.
				if (!HiLearningPreferencesUtil.getInstance().isCmpareNotice())
	    		{
	    			CommonDialogCallback confirmAlertDialogCallback = new CommonDialogCallback() {
	    				@Override
	    				public void onConfirm(String caller) {
	    					uploadPicture(2);
	    				}

						@Override
						public void onClose(String caller) {

						}
	    			};

	    			ConfirmAlertDialogHelper
							.getInstance()
							.createDialog(
									HiLearningBeamPictureActivity.this,
									getResources()
											.getString(
													R.string.dialog_beam_picture_state_title),
									getResources()
											.getString(
													R.string.dialog_beam_picture_state_content),
									getResources()
											.getString(
													R.string.dialog_beam_picture_state_confirm_button),
									confirmAlertDialogCallback, "CONFIRM");
	    		}
	    		else
	    		{
	    			uploadPicture(2);

	    		}
            }
            
        }
    };

}
