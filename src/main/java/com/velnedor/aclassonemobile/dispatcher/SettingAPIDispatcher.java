/*
 * Loads and edits the user's profile. loadUserInfo, UpdateUserInfo, UpdateHeaderImage and
 * UpdatePassword start requests through the data synchronizer, and settingHandler sorts the
 * replies by their what code. A profile reply is parsed and saved locally. When it has a photo
 * URL, the head image is downloaded to the path from preferences, tagged 95701. The userInfo field
 * is shared state: parses and getDataFromDB fill it, and later replies read it. Offline, loading
 * and name or email changes fall back to the stored user, while image and password changes report
 * an error.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.metadata.UserInfo;

public class SettingAPIDispatcher extends AbstractAPIDispatcher<UserInfo>{
	private EventRegisteredSubject<UserInfo> subject;
	private UserInfo userInfo;
	
	public SettingAPIDispatcher(EventRegisteredSubject<UserInfo> subject) {
		// Unlike the other dispatchers, this one also passes a file client, used through
		// getIesFileLoader for the head image download.
		initialize(NetworkProvider.getInstance().getSynchronizerClient(), NetworkProvider.getInstance().getFileClient(), NetworkProvider.getInstance().getUserAuthInfoSynchronizer(), settingHandler);
		this.subject=subject;
	}
	
	//Handler for doing the message from IESClient
	private Handler settingHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg){
			int statusId = msg.arg1;
			
			if (msg.what == 85503) {
				if (statusId == 82901) {
					userInfo=getDataSynchronizer().parseUserInfo();
					
					updateDB(userInfo);
					// Update head image.
					if(userInfo != null && userInfo.getPhotoURL() != null && !userInfo.getPhotoURL().isEmpty()) {
						getIesFileLoader().downloadResourceFile(userInfo.getPhotoURL(), PreferenceProvider.getInstance().getHeadImagePath(), 95701);
					} else {
						subject.onDispatchSuccessful(userInfo);
					}
				} else {
					subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(statusId, "messageID = " + statusId)));
				}
			} else if (msg.what == 85520) {
				// Any status other than 83601 is answered. With 83601, only a reply tagged 95701
				// in arg2 gets a callback; any other arg2 gets none.
				if(statusId != 83601) {
					userInfo=getDataSynchronizer().parseUserInfo();					
					subject.onDispatchSuccessful(userInfo);
				} else if(msg.arg2 == 95701) {
					userInfo=getDataSynchronizer().parseUserInfo();
					subject.onDispatchSuccessful(userInfo);
				} 
			} else if (msg.what == 85701) {
				if (statusId == 82901) {
					// Update head image.
					if(userInfo != null && userInfo.getPhotoURL() != null && !userInfo.getPhotoURL().isEmpty()) {
						getIesFileLoader().downloadResourceFile(userInfo.getPhotoURL(), PreferenceProvider.getInstance().getHeadImagePath(), 95701);
					}
					
					getDataSynchronizer().saveUserInfo();
					// Success here carries null, not the profile.
					subject.onDispatchSuccessful(null);					
				} else {
					subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(statusId, "messageID = " + statusId)));
				}
			} else if (msg.what == 85702) {
				// The listener hears back through the 85520 branch after the photo download.
				if (statusId == 82901) {
					userInfo=getDataSynchronizer().parseUserInfo();
					getDataSynchronizer().saveUserInfo();
					// Update head image.
					if(userInfo != null && userInfo.getPhotoURL() != null && !userInfo.getPhotoURL().isEmpty()) {
						getIesFileLoader().downloadResourceFile(userInfo.getPhotoURL(), PreferenceProvider.getInstance().getHeadImagePath(), 95701);
					}
					
				} else {
					subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(statusId, "messageID = " + statusId)));
				}
			} else if (msg.what == 85703) {
				if (statusId == 82901) {
					subject.onDispatchSuccessful(null);
				} else {
					subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(statusId, "messageID = " + statusId)));
				}
			}
			return false;
		}
	});

	public synchronized void loadUserInfo() {
		if(NetworkProvider.getInstance().isNetworkConnected()) {
			getDataSynchronizer().loadUserInfo(false);
		} else {
			subject.onDispatchSuccessful(getDataFromDB());
		}
	}
	public synchronized void UpdateUserInfo(String userName, String userEmail) {
		// Offline, a name or email change is not sent; the listener gets the stored profile as a
		// success.
		if(NetworkProvider.getInstance().isNetworkConnected()) 
			getDataSynchronizer().updateUserInfo(userName, userEmail);
		else
			subject.onDispatchSuccessful(getDataFromDB());
	}

	public synchronized void UpdateHeaderImage(String fileOldPath , String fileName) {
		if(NetworkProvider.getInstance().isNetworkConnected()) 
			getDataSynchronizer().uploadUserHeadImage(fileOldPath, fileName);
		else
			subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(52201, "")));
	}
	
	public synchronized void UpdatePassword(String oldPassword, String newPassword) {
		if(NetworkProvider.getInstance().isNetworkConnected()) 
			getDataSynchronizer().updatePassword(oldPassword, newPassword);
		else
			subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(52201, "")));
	}
	
	@Override
	protected void updateDB(UserInfo onlineData) {
		// The argument is ignored, because saveUserInfo takes no data here.
		getDataSynchronizer().saveUserInfo();
	}
	
	@Override
	protected UserInfo getDataFromDB() {
		// Also refreshes the shared userInfo field that the 85701 branch checks.
		userInfo=DatabaseProvider.getInstance().getUserDAO().get(PreferenceProvider.getInstance().getMemberID());
		return userInfo;
	}
	@Override
	protected UserInfo parseOnlineData() {
		// Returns null; the handler calls parseUserInfo on the synchronizer itself.
		return null;
	}
}
