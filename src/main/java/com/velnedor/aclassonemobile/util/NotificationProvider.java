/*
 * Shared UI notifier bound to one registered Context, through which it shows progress and message
 * dialogs, toasts and system notifications, and maps server return codes to localized strings.
 * Callers register a context before use and unregister it when done. While none is registered, the
 * display and notification methods do nothing, getResourceMessage returns null and
 * getServerStatusMessage returns an empty string. At most one dialog is tracked at a time, since
 * every dialog method first closes the current one through hideDialogMessage.
 */
package com.velnedor.aclassonemobile.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.loadingservice.LoadingService;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.CommonMessageDialogHandler;
import com.velnedor.aclassonemobile.util.hiLearning.CommonProgressDialogHandler;
import com.velnedor.commonutils.utils.UIHelper;

public class NotificationProvider {
	/**
	 * Valid data:
	 * 
	 * Context: Activity, Service, IntentService原始檔裡面的物件
	 */
	private Context registeredFragmentActivity;
	private CommonProgressDialogHandler commonProgressDialogHandler;
	private CommonMessageDialogHandler commonMessageDialogHandler;
	private static NotificationProvider instance = null;
	/**
	 * A single fixed ID, so each new notification replaces the one shown by a previous call.
	 */
	private int notificationID = 328557361;
	private NotificationManager notifyManager;
	
	private NotificationProvider() {
		
	}
	
	public static NotificationProvider getInstance() {
		if (instance == null) {
			instance = new NotificationProvider();
		}
		
		return instance;
	}
	
	/**
	* Register from activity
	* @param fragmentActivity The registered activity
	*/
	public void register(Context fragmentActivity) {
		// Replaces any context registered earlier; unregister clears it again, and strings,
		// dialogs and notifications all come from this context.
		this.registeredFragmentActivity = fragmentActivity;
		
	}
	
	/**
	* Unregister from activity to avoid memory leak
	* @param fragmentActivity The registered activity
	*/
	public void unregister(FragmentActivity fragmentActivity) {
		this.registeredFragmentActivity = null;
	}
	
	/**
	* Display common progress dialog
	* @param stringresourceId The string resource ID
	*/
	public void displayCommonProgressDialog(int stringresourceId) {
		if (this.registeredFragmentActivity == null) {
			return;
		}
		
		this.displayCommonProgressDialog(this.registeredFragmentActivity.getString(stringresourceId));
	}
	
	/** 
	* Display common progress dialog
	* @param message The message string
	*/
	public void displayCommonProgressDialog(String message) {
		if (this.registeredFragmentActivity == null) {
			return;
		}

		// Closing the current dialog first keeps only one dialog open and tracked.
		this.hideDialogMessage();

		// A new progress handler is made for each call; the old one was already closed and dropped
		// by hideDialogMessage.
		this.commonProgressDialogHandler = new CommonProgressDialogHandler(null, 989101);
		this.commonProgressDialogHandler.createDialog(this.registeredFragmentActivity, message);
	}
	
	public void displayUpgradeHintDialog() {
		if (this.registeredFragmentActivity == null) {
			return;
		}
		
		this.hideDialogMessage();
		
		// The callback consumes every message by returning true; a Handler built without a Looper
		// binds to the calling thread's looper, so this must run on a thread that has one, such as
		// the main thread.
		Handler handler = new Handler(new Handler.Callback() {
	        public boolean handleMessage(Message msg) {
	                return true;
	        }
		});
		
		this.commonMessageDialogHandler = new CommonMessageDialogHandler(198801, handler, 676893, 676894);
		// Only the title text is given here; the last two text arguments are empty, unlike the GCM
		// dialog below, which passes two more strings.
		this.commonMessageDialogHandler.createDialog(this.registeredFragmentActivity, this.registeredFragmentActivity.getString(R.string.need_upgrade_dueto_api_version_inconsistent_title), "", "");
	}
	
	public void displayGCMHintDialog() {
		if (this.registeredFragmentActivity == null) {
			return;
		}
		
		this.hideDialogMessage();
		
		Handler handler = new Handler(new Handler.Callback() {
	        public boolean handleMessage(Message msg) {
	                return true;
	        }
		});
		
		this.commonMessageDialogHandler = new CommonMessageDialogHandler(198802, handler, 676891, 676892);
		this.commonMessageDialogHandler.createDialog(this.registeredFragmentActivity, this.registeredFragmentActivity.getString(R.string.google_play_service_needed_hint), this.registeredFragmentActivity.getString(R.string.install_google_play_title), this.registeredFragmentActivity.getString(R.string.disable_gcm_title));
	}
	
	/**
	* Display hint message dialog
	* @param resID The string resource ID
	* @param layoutGravity The hint message layout gravity
	*/
	public void displayHintMessageDialog(int resID, int layoutGravity) {
		if (this.registeredFragmentActivity == null) {
			return;
		}
		
		this.displayHintMessage(this.registeredFragmentActivity.getString(resID), layoutGravity);
	}
	
	/** 
	* Display hint message
	* @param message The message string
	*/
	public void displayHintMessage(String message, int layoutGravity) {
		if (this.registeredFragmentActivity == null) {
			return;
		}
		
		// The toast is created without text, its text size set to 28 through UIHelper, and only
		// then given the message; layoutGravity with zero offsets sets its final position.
		Toast toast = Toast.makeText(this.registeredFragmentActivity, null, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		UIHelper.adjustToastTextSize(toast, 28f);
		toast.setText(message);
		toast.setGravity(layoutGravity, 0, 0);
		toast.show();
	}

	public void displayServerStatusMessage (int returnCode, String exceptionMessage) {	
		String message;
		// With no registered context the message is empty and displayHintMessage returns early, so
		// nothing is shown.
		message = this.getServerStatusMessage(returnCode, exceptionMessage);

		// Connection errors are always shown; other codes only in debug mode.
		if (returnCode == 51003
			|| returnCode == 51005
			|| returnCode == 51006
			|| returnCode == 51007
			|| returnCode == 52201
			|| returnCode == 63802) {
			NotificationProvider.getInstance().displayHintMessage(message, Gravity.CENTER);
		}
		else {
			// Any other code, such as 51002 with its connect failure string, appears only in debug
			// mode, while 51007 from the list above always shows the connection timeout string.
			if (PreferenceProvider.getInstance().isDebugMode()) {
				NotificationProvider.getInstance().displayHintMessage(message, Gravity.CENTER);
			}
		}
	}
	
	/** 
	* Display notify message dialog
	* @param message The message string
	*/
	public void showNotifyMessage(String message){
		
		if (this.registeredFragmentActivity == null) {
			return;
		}
		
		// The NotificationManager is fetched once, from the context registered at the first call,
		// and reused after that.
		if(notifyManager == null)
		{
			notifyManager = (NotificationManager)this.registeredFragmentActivity.getSystemService(
					Context.NOTIFICATION_SERVICE);
		}
		
		// Tapping the notification opens the registered context's own class as a launcher entry
		// point.
		Intent importIntent = new Intent(registeredFragmentActivity, registeredFragmentActivity.getClass());
		importIntent.setAction(Intent.ACTION_MAIN);
		importIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pi = PendingIntent.getActivity(registeredFragmentActivity, 0, importIntent, 0);
		
		// Sound is the only default enabled, and the notification is removed when tapped.
		Notification notification = new NotificationCompat.Builder(this.registeredFragmentActivity.getApplicationContext())
		        					.setContentTitle("訊息通知")
		        					.setContentText(message)
		        					.setDefaults(Notification.DEFAULT_SOUND)
		        					.setSmallIcon(R.drawable.app_icon)
		        					.setLargeIcon(BitmapFactory.decodeResource(this.registeredFragmentActivity.getResources(), R.drawable.app_icon))
		        					.setTicker(message)
		        					.setContentIntent(pi)
		        					.setAutoCancel(true)
		        					.build(); 
		
		notifyManager.notify(notificationID,notification);
		
		//call loadingService
		Intent loadingService = new Intent(ApplicationContextProvider.getContext(), LoadingService.class);
		// LoadingService is started after every notification, through the application context
		// rather than the registered one.
		ApplicationContextProvider.getContext().startService(loadingService);
	}
	
	/**
	* Get status message form resource, exist for spend less time on codes
	* @param resID The string resource ID
	*/
	public String getResourceMessage(int resID){
		// Returns null when no context is registered, so callers must handle a missing string.
		if (this.registeredFragmentActivity == null) {
			return null;
		}
		
		return this.registeredFragmentActivity.getString(resID);
	}
	
	/**
	* Get server status message to show
	* @param returnCode The server return code
	*/
	public String getServerStatusMessage (int returnCode, String exceptionMessage) {	
		String message = null;
		
		if (this.registeredFragmentActivity == null) {
			return "";
		}

		// Several codes share a string: 51003, 51006, 51008, 63802 and 63803 give the connect
		// exception text, 82302 and 3300 give password error, and 2000, 51601, 199901 and any
		// unlisted code give the system error.
		if (returnCode == 51002) {
			message = this.registeredFragmentActivity.getString(R.string.connect_failure);
		}
		else if (returnCode == 42001) {
			message = this.registeredFragmentActivity.getString(R.string.url_format_error);
		}
		else if (returnCode == 52001) {
			message = this.registeredFragmentActivity.getString(R.string.server_ip_empty);
		}
		else if (returnCode == 51003) {
			message = this.registeredFragmentActivity.getString(R.string.connect_exception);
		}
		else if (returnCode == 51005) {
			message = this.registeredFragmentActivity.getString(R.string.unknown_host_exception);
		}
		else if (returnCode == 51006) {
			message = this.registeredFragmentActivity.getString(R.string.connect_exception);
		}
		else if (returnCode == 51007) {
			message = this.registeredFragmentActivity.getString(R.string.connection_timeout);
		}
	    else if (returnCode == 51008) {
			message = this.registeredFragmentActivity.getString(R.string.connect_exception);
		}
		else if (returnCode == 52201) {
			message = this.registeredFragmentActivity.getString(R.string.unavailable_network_service);
		}
		else if (returnCode == 51101) {
			message = this.registeredFragmentActivity.getString(R.string.no_wifi_service_warning);
		}
		else if (returnCode == 51404) {
			message = this.registeredFragmentActivity.getString(R.string.student_info_not_found);
		}
		else if(returnCode == 82906){
			message = this.registeredFragmentActivity.getString(R.string.need_upgrade_dueto_api_version_inconsistent_title);
		}
		else if (returnCode == 82302 ||
		         returnCode == 3300) {
			message = this.registeredFragmentActivity.getString(R.string.password_error);
		}
		else if (returnCode == 82303) {
			message = this.registeredFragmentActivity.getString(R.string.login_fail);
		}
		else if (returnCode == 51502) {
			message = this.registeredFragmentActivity.getString(R.string.password_blank);
		}
		else if (returnCode == 4000) {
			message = this.registeredFragmentActivity.getString(R.string.relogin_for_invalid_token);
		}
		else if (returnCode == 2000 ||
				 returnCode == 51601) {
			message = this.registeredFragmentActivity.getString(R.string.system_error);
		}
		else if (returnCode == 63802
				|| returnCode == 63803) {
			message = this.registeredFragmentActivity.getString(R.string.connect_exception);
		}
		else if (returnCode == 41003) {
			// This is the only code whose text comes from the caller; a null exceptionMessage
			// yields "Error : null".
			message = "Error : " + exceptionMessage;
		}
		else if (returnCode == 199903) {
			message = this.registeredFragmentActivity.getString(R.string.update_fail);
		}
		else if (returnCode == 199901) {
			message = this.registeredFragmentActivity.getString(R.string.system_error);
		}
		else if (returnCode == 83604) {
			message = this.registeredFragmentActivity.getString(R.string.cancel_download);
		}
		else {
			message = this.registeredFragmentActivity.getString(R.string.system_error);
		}
		
		return message;
	}

	/**
	* Hide dialog message
	*/
	public void hideDialogMessage() {
		// Each handler closes its dialog if present and both fields are cleared afterwards, so a
		// second call does nothing.
		if (this.commonProgressDialogHandler != null) {
			this.commonProgressDialogHandler.closeDialog();
		}
		
		if (this.commonMessageDialogHandler != null) {
			this.commonMessageDialogHandler.closeDialog();
		}

		this.commonProgressDialogHandler = null;
		this.commonMessageDialogHandler = null;
	}
}
