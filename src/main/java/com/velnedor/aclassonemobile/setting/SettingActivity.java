/*
 * Settings screen that hosts interchangeable pages in setting_frame by handing a
 * SettingPageStrategy to fragmentChange, which keeps the current strategy for later reuse. On API
 * 23 and above it checks the camera and storage permissions at startup. If all three are granted
 * it records storage permission; otherwise it requests them and re-applies the current page once a
 * result arrives. A returned image (request code 66) is decoded, resized, written as JPEG to the
 * stored head image path, and sent through SettingAPIDispatcher behind a loading dialog. The
 * dispatcher's success or error callback closes that dialog, and on success the main settings page
 * is rebuilt.
 */
package com.velnedor.aclassonemobile.setting;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velnedor.aclassonemobile.BaseActivity;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.dispatcher.SettingAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.setting.fragment_strategy.SettingPageStrategy;
import com.velnedor.aclassonemobile.setting.fragment_strategy.SettingStrategy;
import com.velnedor.aclassonemobile.util.ImageResizer;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SettingActivity extends BaseActivity implements FragmentChangeListener, EventRegisteredSubject<UserInfo> {
	private int titleTextHeight;
	private TextView settingTitleView;
	private FrameLayout settingFrame;
	private SettingPageStrategy settingPageStrategy;

	public Uri imageUri;
	public File imageFile;
	public String mAuthority;
	private Bitmap headBmp = null;

	private SettingAPIDispatcher settingAPIDispatcher = new SettingAPIDispatcher(this);

	/**
	 * Request code for the permission request, matched in onRequestPermissionsResult.
	 */
	private final int REQUEST_CODE_CAMERA = 10;
	/**
	 * Read once when the activity is constructed, before onCreate, and used as the output file for
	 * the resized image.
	 */
	private String headImagePath = PreferenceProvider.getInstance().getHeadImagePath();

	private String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_home);
		super.onCreate(savedInstanceState);
		settingTitleView = (TextView) findViewById(R.id.setting_title_view);
		if (Build.VERSION.SDK_INT >= 23) {
			// Stays 1 only if every permission in the array is already granted; a single denial
			// sets it to 0 and triggers a request for all three.
			int permissionCheck = 1;
			for (String permission : permissions)
				if (ActivityCompat.checkSelfPermission(ApplicationContextProvider.getContext(), permission) != PackageManager.PERMISSION_GRANTED)
					permissionCheck = 0;

			if (permissionCheck == 1)
				PreferenceProvider.getInstance().setStoragePermission(true);
			else
				requestPermissions(permissions, REQUEST_CODE_CAMERA);
		}
		mAuthority = getApplicationContext().getPackageName() + ".fileprovider";
		settingFrame  = (FrameLayout) findViewById(R.id.setting_frame);
		// The frame is emptied before the first strategy runs so no stale child views sit under
		// the new page.
		settingFrame.removeAllViews();

		// Called after any permission request, so settingPageStrategy is set before
		// onRequestPermissionsResult can re-apply it.
		fragmentChange(new SettingStrategy());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 66:
				if (resultCode != Activity.RESULT_OK)
					return;

				try {
					headBmp = null;
					ContentResolver cr = ApplicationContextProvider.getContext().getContentResolver();
					// Below API 24, an image carried in the "data" extra is used directly.
					// Otherwise the full image is read from imageUri through the content resolver,
					// with the stream closed even if decoding throws.
					if (Build.VERSION.SDK_INT <24 && data != null && data.hasExtra("data"))
						headBmp = (Bitmap) data.getExtras().get("data");
					else {
						InputStream in = cr.openInputStream(imageUri);
						try {
							headBmp = BitmapFactory.decodeStream(in);
						} finally {
							if (in != null)
								in.close();
						}
					}

					// A failed decode gives null, so nothing is written and no dialog is shown.
					if (headBmp == null)
						return;

					headBmp = new ImageResizer(headBmp, 120, 160).setNewImage();

					File headImageFile = new File(headImagePath);
					FileOutputStream out;
					// Any failure from here, such as an unwritable path, is caught below and only
					// logged, so no dialog is opened and no upload is made.
					out = new FileOutputStream(headImageFile);
					try {
						headBmp.compress(Bitmap.CompressFormat.JPEG,100, out);
					} finally {
						out.close();
					}
					// The dialog stays open until onDispatchSuccessful or onDispatchError closes
					// it.
					LoadingDialogHelper.getInstance().createDialog(this, getResources().getString(R.string.data_update));
					settingAPIDispatcher.UpdateHeaderImage(headImagePath, "");
				} catch (Exception e) {
					LogHelper.debugLog(getClass().getSimpleName(), e.getMessage());
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Measuring with 0 for both specs lets the title take its unconstrained size. That height
		// becomes the full size for the open and close animations.
		settingTitleView.measure(0, 0);
		titleTextHeight = settingTitleView.getMeasuredHeight();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void fragmentChange(SettingPageStrategy  strategy) {
		// The strategy is kept so the permission callback can run the same page again.
		settingPageStrategy = strategy;
		settingPageStrategy.changeFragment(this);

	}

	@Override
	protected void animateOpen(final View view) {
		view.setVisibility(View.VISIBLE);

		// The title animates from its measured height to 0 and is hidden at the end, while the
		// menu view animates from 0 to the inherited menuHeight. Both start together.
		ValueAnimator a = createDropAnimator(settingTitleView, titleTextHeight, 0);
		a.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				settingTitleView.setVisibility(View.GONE);
			}

		});
		a.start();

		a = createDropAnimator(view, 0, menuHeight);
		a.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});
		a.start();
	}

	@Override
	public void animateClose(final View view) {
		// The title is made visible before it grows back from 0, so it shows during the animation.
		// The menu view shrinks to 0 and is hidden only when its animation ends.
		settingTitleView.setVisibility(View.VISIBLE);

		ValueAnimator a = createDropAnimator(settingTitleView, 0, titleTextHeight);
		a.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				settingTitleView.setVisibility(View.VISIBLE);
			}
		});
		a.start();

		a = createDropAnimator(view, menuHeight, 0);
		a.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
			}
		});
		a.start();
	}

	public void setMenuClose() {
		topbarLayout.setVisibility(View.GONE);
		settingTitleView.setVisibility(View.GONE);
		menuLayout.setVisibility(View.GONE);
	}

	public void setMenuOpen() {
		topbarLayout.setVisibility(View.VISIBLE);
		settingTitleView.setVisibility(View.VISIBLE);
		// The menu itself stays hidden; only the top bar and title come back, and the inherited
		// menu button icon and mFlag are reset.
		menuLayout.setVisibility(View.GONE);
		menuBtn.setImageResource(R.drawable.ctrlbar_btn_menu_01);
		mFlag = false;
	}

	@Override
	public void onBackPressed() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.setting_frame);
		// Only the main settings fragment lets back leave the activity. Any other page returns to
		// the main settings page instead.
		if(f instanceof SettingFragment) {
			super.onBackPressed();
		} else {
			settingFrame.removeAllViews();
			fragmentChange(new SettingStrategy());
		}
	}

	@Override
	public void onDispatchSuccessful(UserInfo userInfo) {
		LoadingDialogHelper.getInstance().closeDialog();
		fragmentChange(new SettingStrategy());
	}

	@Override
	public void onDispatchError(Exception ex) {
		LoadingDialogHelper.getInstance().closeDialog();
	}

	@Override
	public void onAlert() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				// Any non-empty result re-runs the current page, whatever the individual grants
				// are. An empty result array, as for a cancelled request, shows a notice dialog
				// instead.
				if (grantResults.length > 0)
					fragmentChange(settingPageStrategy);
				else
					new AlertDialog.Builder(this)
						.setTitle(R.string.pageset_area_system_notice)
						.setMessage(R.string.pageset_area_camera_not_available_notice)
						.setPositiveButton(R.string.confirm_option, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
				break;
			}
	}
}
