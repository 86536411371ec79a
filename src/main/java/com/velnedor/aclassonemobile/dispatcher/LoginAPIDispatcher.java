/*
 * Drives account login as a chain of asynchronous steps, each started by a request and resumed
 * when its result message reaches loginHandler. Both login() and checkServerStatus() begin by
 * requesting the API version status. The status result triggers an API version query, which either
 * ends a status-only check or goes on to a token login (or reuse of a saved token). The chain then
 * loads the user info, decodes or downloads the head image, and finally saves the user and reports
 * success to the subject. The flags and the stored userInfo carry state between these steps, and
 * each failure branch shown ends in onDispatchError.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.Base64StrToImage;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.constant.AClassOneConstants;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.iesClient.metadata.UserInfo;
import com.velnedor.iesInterface.IESHTTPClient;

public class LoginAPIDispatcher extends AbstractAPIDispatcher<UserInfo>
{
	private PreferenceProvider preference = PreferenceProvider.getInstance();
	private NetworkProvider networkProvider;
	/**
	 * Credentials are kept here until the background thread in performLogin() reads them, which
	 * happens only after the status and version round trips.
	 */
	private String username;
	private String password;
	/**
	 * Set by the user-info step and read again by handleResultForUrlFileFinish, so that step must
	 * follow the user-info step.
	 */
	private UserInfo userInfo;
	/**
	 * Makes the API version result end the chain with a null success instead of logging in; every
	 * path out of that check clears it, the error paths included, so a later login() is not cut
	 * short.
	 */
	private boolean isCheckVersionOnly = false;
	/**
	 * When true, the user-info step parses the team-model variant and registers that account
	 * itself; the step resets the flag as soon as it reads it.
	 */
	private boolean isTeamModelLogin = false;	
	private EventRegisteredSubject<UserInfo> subject;
	
	/**
	 * loginHandler is a field initializer, so it is already built when initialize() receives it
	 * here; the clients and the auth-info synchronizer all come from the shared NetworkProvider.
	 */
	public LoginAPIDispatcher(EventRegisteredSubject<UserInfo> subject)
	{
		networkProvider = NetworkProvider.getInstance(true);
		initialize(networkProvider.getSynchronizerClient(), 
				   networkProvider.getFileClient(),
				   networkProvider.getUserAuthInfoSynchronizer(), 
				   loginHandler);
		this.subject = subject;
	}	
	
	/**
	 * Starts the full login; the credentials are only stored here and are not sent until the
	 * version check passes with no saved token.
	 */
	public void login(String username, String password)
	{
		LogHelper.debugLog("LoginAPIDispatcher", "IES 帳號入口 - login");
		getDataSynchronizer().requestAPIVersionStatus(preference.getApiVersion());
		this.username = username;
		this.password = password;
	}
	
	/**
	 * Runs only the status and version steps and reports success with null, without logging in.
	 */
	public void checkServerStatus()
	{
		LogHelper.debugLog("LoginAPIDispatcher", "TMID 入口 - checkServerStatus");
		isCheckVersionOnly = true;
		getDataSynchronizer().requestAPIVersionStatus(preference.getApiVersion());
	}

	/**
	 * Login results are handled in the loginHandler callbacks, so these base-class data hooks are
	 * left as no-ops here.
	 */
	@Override
	protected UserInfo parseOnlineData() 
	{
		return null;
	}

	@Override
	protected void updateDB(UserInfo dto) 
	{

	}

	@Override
	protected UserInfo getDataFromDB() 
	{
		return null;
	}
	
	/**
	 * Runs the login call on a new thread and posts its result back with what 85501 and the
	 * client's message ID in arg1, so handleResultForLoginTokenFinish continues on the handler's
	 * thread.
	 */
	private void performLogin()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				LogHelper.debugLog("LoginAPIDispatcher", "執行：IES 帳號 login API");
				getHttpClient().login(username, password);
				int messageID = getHttpClient().getMessageID();
				// 85501: login token finished
				Message message = loginHandler.obtainMessage(85501, messageID, 0);
				loginHandler.sendMessage(message);	
			}
		}.start();
	}
	
	/**
	 * Routes each result message to its step. arg1 is tested before what, so a message ID of 82907
	 * or 51002 ends the chain as an error whichever step sent it. Returning false lets the
	 * Handler's own handleMessage run too, which a Handler built from a callback leaves empty.
	 */
	private Handler loginHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			int messageID = msg.arg1;

			if(messageID == 82907 || messageID == 51002)
			{
				LogHelper.debugLog("LoginAPIDispatcher", "    - IES_CONNECT_STATUS_426 or CONNECTION_FAILURE");
				return handleResultForStatus426(msg);
			}
			else if (msg.what == 85491) 
			{
				LogHelper.debugLog("LoginAPIDispatcher", "    - MSG_REQUEST_API_STATUS_FINISH");
				return handleResultForApiStatusFinish(msg);
			} 
			else if (msg.what == 85492) 
			{
				LogHelper.debugLog("LoginAPIDispatcher", "    - MSG_QUERY_API_VERSION_FINISH");
				return handleResultForApiVersionFinish(msg);
			}
			else if (msg.what == 85501) 
			{
				LogHelper.debugLog("LoginAPIDispatcher", "    - MSG_GET_LOGIN_TOKEN_FINISH");
				return handleResultForLoginTokenFinish(msg);
			}
			else if (msg.what == 85503) 
			{
				LogHelper.debugLog("LoginAPIDispatcher", "    - MSG_GET_USER_INFO_FINISH");
				return handleResultForUserInfoFinish(msg);
			}
			else if (msg.what == 85520) 
			{
				LogHelper.debugLog("LoginAPIDispatcher", "    - MSG_GET_URL_FILE_FINISH");
				return handleResultForUrlFileFinish(msg);
			}
			return false;
		}

	});
	
	/**
	 * Clears the check-only flag so the next call starts fresh, and turns the message ID into a
	 * readable server status message for the error callback.
	 */
	private boolean handleResultForStatus426(Message msg)
	{
		LogHelper.debugLog("LoginAPIDispatcher", "handleResultForStatus426");
		isCheckVersionOnly = false;
		int messageID = msg.arg1;
		Exception e = new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, ""));
		subject.onDispatchError(e);
		return false;
		
	}
	
	private boolean handleResultForApiStatusFinish(Message msg)
	{	
		LogHelper.debugLog("LoginAPIDispatcher", "handleResultForApiStatusFinish");
		// Without status data, no further request is sent and the subject gets an error callback.
		if (getDataSynchronizer().parseVersionStatus() != null) 
		{
			if (getDataSynchronizer().parseVersionStatus().getData() != null) 
			{
				LogHelper.debugLog("LoginAPIDispatcher", "    - queryAPIVersion");
				// Page size and site ID from the status data are saved before the version query;
				// the site ID later forms part of the head image folder path.
				PreferenceProvider.getInstance().setPageDataCount(getDataSynchronizer().parseVersionStatus().getData().getPageDataCount());
				PreferenceProvider.getInstance().setLoginSideId(getDataSynchronizer().parseVersionStatus().getData().getSiteId());
			    getDataSynchronizer().queryAPIVersion();
			    return false;
			}
		}
		isCheckVersionOnly = false;
		subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(msg.arg1, "")));
		return false;
	}
	
	/**
	 * With no saved token a fresh login is made. With one, the saved login ID, password and member
	 * ID are registered (updated if the ID is already known, else added), persisted and made
	 * current, and the user info is loaded without calling login.
	 */
	private boolean handleResultForApiVersionFinish(Message msg)
	{
		LogHelper.debugLog("LoginAPIDispatcher", "handleResultForApiVersionFinish");
		if(isCheckVersionOnly)
		{
			subject.onDispatchSuccessful(null);
			isCheckVersionOnly = false;
			return true;
		}
		
		// An empty token counts as none, which is what a failed login leaves behind because
		// handleResultForLoginTokenFinish stores "".
		if (preference.getLoginToken() == null || preference.getLoginToken().isEmpty())
		{
			performLogin();
		} 
		else 
		{
			LogHelper.debugLog("LoginAPIDispatcher", "    - loadUserInfo");
			if (networkProvider.getUserAuthInfoSynchronizer().setCurrentUserAuthInfo(preference.getLoginID()))
				networkProvider.getUserAuthInfoSynchronizer().updateUserAuthInfo(preference.getLoginPassword(), preference.getMemberID());
			else
				networkProvider.getUserAuthInfoSynchronizer().addUserAuthInfo(preference.getLoginID(), preference.getLoginPassword(), preference.getMemberID());
			networkProvider.getUserAuthInfoSynchronizer().saveAllUserAuthInfo();
			networkProvider.getUserAuthInfoSynchronizer().setCurrentUserAuthInfo(preference.getLoginID());
			getDataSynchronizer().setCurrentUserAuthInfo(networkProvider.getUserAuthInfoSynchronizer().getCurrentUserAuthInfo());			
			getDataSynchronizer().loadUserInfo(false);
		}
		return false;
	}
	
	private boolean handleResultForLoginTokenFinish(Message msg)
	{
		LogHelper.debugLog("LoginAPIDispatcher", "handleResultForLoginTokenFinish");
		IESHTTPClient httpClient = networkProvider.getSynchronizerClient();
		int messageID = msg.arg1;
		// Any other ID clears the saved token, so the next login() makes a fresh login instead of
		// reusing the old token.
		if (messageID == 82301) // 登入成功
		{		
			LogHelper.debugLog("LoginAPIDispatcher", "    - loadUserInfo");
			// A different login ID, or the same ID with another member ID, adds a new auth entry;
			// only the exact same account gets its password and member ID updated.
			if(preference.getLoginID().equalsIgnoreCase(httpClient.getLoginID()) == false)
				networkProvider.getUserAuthInfoSynchronizer().addUserAuthInfo(httpClient.getLoginID(), httpClient.getLoginPasswd(), httpClient.getMemberID());
			else
			{
				if (httpClient.getMemberID() != preference.getMemberID())
					networkProvider.getUserAuthInfoSynchronizer().addUserAuthInfo(httpClient.getLoginID(), httpClient.getLoginPasswd(), httpClient.getMemberID());
				else
					networkProvider.getUserAuthInfoSynchronizer().updateUserAuthInfo(httpClient.getLoginPasswd(), httpClient.getMemberID());
			}
			networkProvider.getUserAuthInfoSynchronizer().saveAllUserAuthInfo();
			preference.setLoginId(httpClient.getLoginID());
			preference.setLoginToken(httpClient.getJwtTokenString());		
			preference.setMemberID(httpClient.getMemberID());
			// The file client is pointed at the protocol, address and port the login used, so both
			// clients talk to the same server.
			networkProvider.getFileClient().setConnectionConfig(httpClient.getProtocol(), httpClient.getServerAddress(), httpClient.getServerPort());
			networkProvider.getUserAuthInfoSynchronizer().setCurrentUserAuthInfo(httpClient.getLoginID());
			getDataSynchronizer().setCurrentUserAuthInfo(networkProvider.getUserAuthInfoSynchronizer().getCurrentUserAuthInfo());			
			getDataSynchronizer().loadUserInfo(false);
		} 
		else // 登入失敗
		{		
			LogHelper.debugLog("LoginAPIDispatcher", "    - callback to subject");
			preference.setLoginToken("");
			Exception e = new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, ""));
			subject.onDispatchError(e);
		}
		return false;
	}
	
	private boolean handleResultForUserInfoFinish(Message msg)
	{
		LogHelper.debugLog("LoginAPIDispatcher", "handleResultForUserInfoFinish");
		int messageID = msg.arg1;
		// The team-model variant has no password, so it is registered with an empty one and its
		// login and member IDs are written to preferences here.
		if(isTeamModelLogin)
		{
			isTeamModelLogin = false;
			userInfo = getDataSynchronizer().parseUserInfoForTeamModelIdLogin();
			
			networkProvider.getUserAuthInfoSynchronizer().addUserAuthInfo(userInfo.getLoginID(), "", userInfo.getMemberID());
			networkProvider.getUserAuthInfoSynchronizer().saveAllUserAuthInfo();
			networkProvider.getUserAuthInfoSynchronizer().setCurrentUserAuthInfo(userInfo.getLoginID());			
			preference.setLoginId(userInfo.getLoginID());			
			preference.setMemberID(userInfo.getMemberID());
		}
		else
		{
			userInfo = getDataSynchronizer().parseUserInfo();
		}	
		
		
		// The per-user working folders are created before the head image step, whichever login
		// variant was used.
		FileUtils.createFolder(preference.getOnlineQuizPath());
		FileUtils.createFolder(preference.getOnlineQuizAttachPath());
		FileUtils.createFolder(preference.getNotePath());
		FileUtils.createFolder(preference.getExerciseAttachPath());
		FileUtils.createFolder(preference.getReportPath());
		FileUtils.createFolder(preference.getOMRPath());
		FileUtils.createFolder(preference.getTestItemPath());
		FileUtils.createFolder(preference.getTestItemPath());
		FileUtils.createFolder(preference.getRemedyPath());
		
		// With a current team-model product token, the head image is decoded from a stored Base64
		// string and the final step is posted at once as 85520. Otherwise the image is downloaded
		// from the user's photo URL to the head image path.
		if(TeamModelPreference.getInstance().getTeammodelAccountProductTokenCurrent() != null)
		{
			if(TeamModelPreference.getInstance().getTeammodelAccountProductTokenCurrent().getToken() != null)
			{
				LogHelper.debugLog("LoginAPIDispatcher", "    - callback to subject");
				
				// The folder is DEFAULT_USER_PATH + site ID + "_" + member ID + "/", for example
				// site 3 and member 42 give DEFAULT_USER_PATH + "3_42/".
				String photoFolderPath = AClassOneConstants.DEFAULT_USER_PATH + PreferenceProvider.getInstance().getLoginSideId() + "_" + PreferenceProvider.getInstance().getMemberID() + "/";
				Base64StrToImage.getInstance().parse(TeamModelPreference.getInstance().getImageHeadBase64String(), photoFolderPath, "HeadImage.jpg");
				Message resultMsg = loginHandler.obtainMessage(85520, messageID, 0);
				loginHandler.sendMessage(resultMsg);
			}
			else
			{
				LogHelper.debugLog("LoginAPIDispatcher", "    - downloadResourceFile");
				getIesFileLoader().downloadResourceFile(userInfo.getPhotoURL(), preference.getHeadImagePath(), 95701);
			}
		}
		else
		{
			LogHelper.debugLog("LoginAPIDispatcher", "    - downloadResourceFile");
			getIesFileLoader().downloadResourceFile(userInfo.getPhotoURL(), preference.getHeadImagePath(), 95701);
		}
		return false;
	}
	
	/**
	 * Final step: the user is saved when no database row exists for the member ID or the stored
	 * row's member ID differs, and initialize() is run again with the same clients and handler
	 * before saving.
	 */
	private boolean handleResultForUrlFileFinish(Message msg)
	{
		LogHelper.debugLog("LoginAPIDispatcher", "handleResultForUrlFileFinish");
		if((DatabaseProvider.getInstance(true).getUserDAO().get(userInfo.getMemberID()) == null)
		|| (DatabaseProvider.getInstance().getUserDAO().get(userInfo.getMemberID()).getMemberID() != userInfo.getMemberID()))
		{			
			initialize(networkProvider.getSynchronizerClient(),
					   networkProvider.getFileClient(),
					   networkProvider.getUserAuthInfoSynchronizer(), 
					   loginHandler);
			getDataSynchronizer().saveUserInfo();
		}
		
		// The login type is recorded as "ies" before the success callback carries userInfo to the
		// subject.
		PreferenceProvider.getInstance().setLoginType("ies");
		
		LogHelper.debugLog("LoginAPIDispatcher", "    - callback to subject");
		subject.onDispatchSuccessful(userInfo);
		return false;
	}

}
