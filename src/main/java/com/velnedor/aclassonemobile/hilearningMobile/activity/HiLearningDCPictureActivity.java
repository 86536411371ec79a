/*
 * Variant of HiLearningDCBeamActivity that shows the camera area and the selection area on every
 * resume. When send is tapped, it uploads the chosen bitmap with mode 1.
 */
package com.velnedor.aclassonemobile.hilearningMobile.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

public class HiLearningDCPictureActivity extends HiLearningDCBeamActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		photoSend.setOnClickListener(sendimage);
		cameraAreaLayout.setVisibility(View.VISIBLE);
		cameraAreaLayoutText.setVisibility(View.VISIBLE);
		showSelectArea();
	}
	
	protected View.OnClickListener sendimage = new View.OnClickListener()
    {    
        @Override
        public void onClick(View v) 
        {
             // With no bitmap, the tap is silently ignored; no warning is shown.
             if ( bitmap != null)
             {
            	 uploadPicture(1);            	 
             }
            
        }
    };

}
