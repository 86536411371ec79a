/*
 * Gallery screen that hosts a page browser fragment once storage write permission is confirmed,
 * and reacts to MQTT events when connected through the core service. onCreate starts the
 * permission check. A grant, reported through either the helper's callback or the system result,
 * adds the fragment to the back stack under the tag "pagebrowserFragment". A denial records the
 * refusal and shows a dialog whose confirm button closes the screen. MQTT messages either refresh
 * that fragment after a download or open the IRS screen with a disconnect reason.
 */
package com.velnedor.aclassonemobile.hilearningMobile.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.CommonDialogCallback;
import com.velnedor.aclassonemobile.util.PermissionHelper;
import com.velnedor.aclassonemobile.util.StatusBarSettingUtil;
import com.velnedor.aclassonemobile.util.coreUtil.MqttDispatcher;
import com.velnedor.aclassonemobile.util.coreUtil.MqttEventSubject;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.AlertDialogHelper;

public class HiLearningGalleryActivity extends FragmentActivity implements View.OnClickListener, MqttEventSubject<String>, CommonDialogCallback
{
	private ImageView backImageView;
	private Fragment pagebrowserFragment;
	private MqttDispatcher mqttDispatcher = MqttDispatcher.getInstance();
	/**
	 * Request code matched in onRequestPermissionsResult; a result with any other code is handled
	 * as a denial.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 10;
	private PermissionHelper permissionHelperForStorage = new PermissionHelperForStorage();
	private String[] permissionsToCheckForStorage = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hilearning_gallery);
		StatusBarSettingUtil.setStatusBar(getWindow(), R.color.aclassone_statusbar_color);
		
		backImageView = (ImageView)findViewById(R.id.back_imageview);
		backImageView.setOnClickListener(this);
		
		// Created once here, but only added to the screen after permission is granted, in
		// transToPageBrowserFragment.
		pagebrowserFragment = new PageBrowserFragment();
		permissionHelperForStorage
		.checkPermssion(this, permissionsToCheckForStorage);
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		String connectProtocol = HiLearningPreferencesUtil.getInstance().getConnectProtocol();
		// The subject is registered only for the core service protocol; the stored protocol must
		// not be null, since equals is called on it.
		if (connectProtocol.equals("CORESERVICE")) 
		{
			mqttDispatcher.registSubject(this);
		}	
	}

	@Override
	protected void onDestroy() 
	{
		
		super.onDestroy();
	}




	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_imageview:
				// One entry means only the page browser is stacked, and popping it would leave the
				// container empty, so the activity finishes instead.
				if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
					finish();
				} else {
					onBackPressed();
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() 
	{
        // With no entries yet, for example before permission is granted, super.onBackPressed()
        // finishes the activity itself.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) 
        {
            finish();
        } 
        else 
        {
            super.onBackPressed();
        }
    }


	@Override
	public void onMqttDispatchSuccessful(String message) 
	{
		switch (message)
		{
		  	// "GroupClose" and a lost connection both open the IRS screen and pass the reason in
		  	// the MQTT_DISCONNECT_REASON extra.
		  	case "GroupClose":
		  		Intent intentHiLearningIRSActivity1 = new Intent(
		  				HiLearningGalleryActivity.this, HiLearningIRSActivity.class);
		  		intentHiLearningIRSActivity1.putExtra("MQTT_DISCONNECT_REASON", "GroupClose");
		  		startActivity(intentHiLearningIRSActivity1);
		  		break;
			case "DOWNLOAD_SUCCESS":
				
				// Clears the new-page flag, then refreshes the browser only if it has already been
				// added under its tag; before permission it is absent, and the refresh is skipped.
				HiLearningPreferencesUtil.getInstance().setNewPageState(false);
				PageBrowserFragment addedFragment = (PageBrowserFragment) getSupportFragmentManager().findFragmentByTag("pagebrowserFragment");
				if (addedFragment != null)
					 addedFragment.refreshList();
				
				break;
		  	default:
		  		break;
		}	
	}


	@Override
	public void onMqttDispatchError(Exception e) 
	{
		// Only the connection-lost error is handled, and other exceptions are ignored; calling
		// equals on the literal means a null message does not throw.
		if ("MQTT_ERROR_CONNECTION_LOST".equals(e.getMessage())) 
		{
  			Intent intentHiLearningIRSActivity1 = new Intent(
  					HiLearningGalleryActivity.this, HiLearningIRSActivity.class);
  			intentHiLearningIRSActivity1.putExtra("MQTT_DISCONNECT_REASON", "MQTT_ERROR_CONNECTION_LOST");
  			startActivity(intentHiLearningIRSActivity1);

		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) 
	{
		switch (requestCode)
		{
			// Any result with this request code counts as granted, whatever grantResults holds;
			// any other code records a denial and shows the dialog.
			case REQUEST_CODE_ASK_PERMISSIONS: 
				PreferenceProvider.getInstance().setStoragePermission(true);
				transToPageBrowserFragment();
				break;
			default:
				PreferenceProvider.getInstance().setStoragePermission(false);
				AlertDialogHelper.getInstance().
						createDialog(this, getResources().
										getString(R.string.coreservice_alter_dialog_title),
								getResources().getString(R.string.coreservice_alter_dialog_reason_storage_permission),
								this,
								"PERMISSION_STOREAGE_DENIED");
				break;
		}
	}

	/**
	 * Receives the outcome of the checkPermssion call started in onCreate, and adds the fragment
	 * at once when the check succeeds.
	 */
	private class PermissionHelperForStorage extends PermissionHelper
	{
		@Override
		public void checkComplete(boolean isChecked) {
			if (!isChecked) {
				PreferenceProvider.getInstance().setStoragePermission(false);
				AlertDialogHelper.getInstance().
						createDialog(HiLearningGalleryActivity.this, getResources().
										getString(R.string.coreservice_alter_dialog_title),
								getResources().getString(R.string.coreservice_alter_dialog_reason_storage_permission),
								HiLearningGalleryActivity.this,
								"PERMISSION_STOREAGE_DENIED");
			} else {
				transToPageBrowserFragment();
			}
		}
	}

	private void transToPageBrowserFragment()
	{
		// The fragment is added rather than replaced and is pushed onto the back stack. The same
		// instance must not already be added, because FragmentManager rejects adding an instance
		// twice.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.fragmentLayout, pagebrowserFragment, "pagebrowserFragment").addToBackStack(PageBrowserFragment.class.getSimpleName()).commit();
	}

	@Override
	public void onConfirm(String caller) {
		// Both dialogs this activity registers itself with are storage-denial dialogs, so
		// confirming one closes the screen.
		finish();
	}

	@Override
	public void onClose(String caller) {

	}
}
