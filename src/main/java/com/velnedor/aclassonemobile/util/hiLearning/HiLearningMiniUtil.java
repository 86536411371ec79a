/*
 * A lazily created singleton implementing HiLearningMini, which HiLearningCoreUtil hands to
 * TextMessageSynchronizer. Members that read or write settings delegate to the
 * HiLearningPreferencesUtil singleton. The rest are empty or return fixed values (null, false, 0),
 * so callers get no adapters, clients, network objects or handlers from it and must handle null
 * returns.
 */
package com.velnedor.aclassonemobile.util.hiLearning;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.commonclient.adapter.ServiceListAdapter;
import com.velnedor.hiteach.EBookFTPClient;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.metadata.GroupInfo;
import com.velnedor.hiteach.metadata.QRCodeInfo.QRCodeServiceInfo;
import com.velnedor.hiteach.metadata.StudentInfo;
import com.velnedor.hiteachclient.adapter.ConfigGroupListAdapter;
import com.velnedor.hiteachclient.adapter.ConfigStudentListAdapter;
import com.velnedor.hiteachclient.adapter.TextMessageListAdapter;
import com.velnedor.hiteachclient.interfacedef.HiLearningMini;
import com.velnedor.hiteachclient.metadata.TextMessage;
import com.velnedor.hiteachclient.widget.RosterSettingWidget;
import com.velnedor.network.UDPAccess;

import java.util.List;

public class HiLearningMiniUtil implements HiLearningMini {

	private static HiLearningMiniUtil instance = null;

	public static HiLearningMiniUtil getInstance() {

		if (instance == null) {
			instance = new HiLearningMiniUtil();
		}

		return instance;
	}

	/**
	 * Status updates are dropped; nothing is displayed.
	 */
	@Override
	public void displayEbookServerStatus(int code, String postfix) {
	}

	/**
	 * Returns null instead of an adapter, as do the student, service and text message adapter
	 * getters.
	 */
	@Override
	public ConfigGroupListAdapter getGroupListAdapter(List<GroupInfo> groupList) {
		return null;
	}

	@Override
	public ConfigStudentListAdapter getStudentListAdapter(List<StudentInfo> currentGroupList) {
		return null;
	}

	@Override
	public ServiceListAdapter getServiceListAdapter() {
		return null;
	}

	@Override
	public void fillQRScanInputForPincodeFragment(QRCodeServiceInfo qrCodeServiceInfo) {
	}

	@Override
	public void fillQRScanInputForClassroomFragment(QRCodeServiceInfo qrCodeServiceInfo) {
	}

	@Override
	public void backToPrevFragment() {
	}

	@Override
	public void backToPrevFragment(String tag) {
	}

	/**
	 * Both hint-message overloads ignore their input. CommonDialogUtil has a Context-taking
	 * version that shows a toast.
	 */
	@Override
	public void displayHintMessage(String msg, int gravity) {
	}

	@Override
	public void displayHintMessage(int msgResId, int gravity) {
	}

	/**
	 * The login and common progress dialog methods here are empty. Working versions that take a
	 * Context are in CommonDialogUtil.
	 */
	@Override
	public void displayLoginProgressDialog() {
	}

	@Override
	public void closeLoginProgressDialog() {
	}

	@Override
	public void displayCommonProgressDialog(int msgResId) {
	}

	@Override
	public void displayCommonProgressDialog(String msg) {
	}

	@Override
	public void closeCommonProgressDialog() {
	}

	/**
	 * The address is discarded, so getServerIP still returns null afterwards.
	 */
	@Override
	public void setServerIP(String serverIP) {
	}

	@Override
	public void setCheckServerThreadNewNetwork() {
	}

	/**
	 * Reports Wi-Fi as disabled whatever the device state, and getWifiManager returns null.
	 */
	@Override
	public boolean isWiFiEnable() {
		return false;
	}

	@Override
	public UDPAccess getUDPListener() {
		return null;
	}

	@Override
	public Handler getMainThreadHandler() {
		return null;
	}

	/**
	 * Both the photo and upload paths come straight from preferences on each call.
	 */
	@Override
	public String getPhotoPath() {

		return HiLearningPreferencesUtil.getInstance().getPhotoPath();
	}

	@Override
	public String getUploadPath() {

		return HiLearningPreferencesUtil.getInstance().getUploadPath();
	}

	/**
	 * Always reports being online.
	 */
	@Override
	public boolean isOffline() {

		return false;
	}

	/**
	 * Each show...Fragment method is empty, so no navigation happens.
	 */
	@Override
	public void showBeamPictureFragment() {

	}

	@Override
	public void showDCPictureFragment() {

    }

	@Override
	public void showMessageFragment() {

    }

	@Override
	public void showAboutFragment() {

    }

	@Override
	public void showLegalFragment() {

    }

	@Override
	public void showIRSFragment() {

    }

	@Override
	public void showSettingFragment() {

    }

	/**
	 * The trace is never stored: the setter discards its argument and this getter returns null.
	 */
	@Override
	public String getCurrentFragmentTrace() {

		return null;
	}

	@Override
	public void setCurrentFragmentTrace(String currentFragment) {

    }

	/**
	 * The mode is read from preferences, while the compatibility below is fixed at 0.
	 */
	@Override
	public int getHiTeachMode() {

		return HiLearningPreferencesUtil.getInstance().getHiTeachMode();
	}

	@Override
	public int getHiTeachCompatibility() {
		return 0;
	}

	@Override
	public EBookHTTPClient getEbookClient() {
		return null;
	}

	/**
	 * Always 0, so every caller gets the same message ID.
	 */
	@Override
	public int getMessageID() {
		return 0;
	}

	/**
	 * Stored in preferences as the login-flow-done flag.
	 */
	@Override
	public void setFixedModeLoginFlowDone(boolean done) {

		HiLearningPreferencesUtil.getInstance().setLoginFlowDone(done);
	}

	/**
	 * The roster ID and device OID both come from preferences. The same device OID is put into the
	 * client info by HiLearningCoreUtil.initalize.
	 */
	@Override
	public int getRosterID() {

		return HiLearningPreferencesUtil.getInstance().getRosterID();
	}

	/**
	 * Both updateConfiguration overloads ignore all their arguments.
	 */
	@Override
	public void updateConfiguration(String tag, int mode, int rosterID, boolean updateServer) {
	}

	@Override
	public void updateConfiguration(String tag, int mode, int rosterID) {
	}

	@Override
	public String getServerIP() {
		return null;
	}

	@Override
	public int getDeviceOID() {

		return HiLearningPreferencesUtil.getInstance().getDeviceOID();
	}

	/**
	 * The default PIN and the current PIN are separate preference values.
	 */
	@Override
	public String getDefaultPinCode() {

		return HiLearningPreferencesUtil.getInstance().getDefaultPinCode();
	}

	@Override
	public String getPinCode() {

		return HiLearningPreferencesUtil.getInstance().getPinCode();
	}

	@Override
	public WifiManager getWifiManager() {
		return null;
	}

	@Override
	public void setFixedModeAutoLogin(boolean enable) {
	}

	/**
	 * Together with setRememberPWD, this round-trips the remember-password flag through
	 * preferences.
	 */
	@Override
	public boolean isRememberPWD() {

		return HiLearningPreferencesUtil.getInstance().getRememberPWD();
	}

	@Override
	public void setRememberPWD(boolean save) {

		HiLearningPreferencesUtil.getInstance().setRememberPWD(save);
	}

	/**
	 * Does nothing, so isLogin keeps returning whatever preferences hold.
	 */
	@Override
	public void logout() {
	}

	@Override
	public boolean isLogin() {

		return HiLearningPreferencesUtil.getInstance().isLoginHiLearning();
	}

	/**
	 * Compares the previous and current modes stored in preferences. For example, a previous mode
	 * of 1 and a current mode of 2 give true, while equal values give false.
	 */
	@Override
	public boolean isHiTeachModeChange() {

		return HiLearningPreferencesUtil.getInstance().getPreHiTeachMode() != HiLearningPreferencesUtil.getInstance().getHiTeachMode();
	}

	@Override
	public void updateServiceList() {
	}

	/**
	 * The HTTP timeout is read from preferences on each call.
	 */
	@Override
	public int getHttpTimeout() {

		return HiLearningPreferencesUtil.getInstance().getHTTPTimeout();
	}

	@Override
	public EBookFTPClient getUploadFTPClient() {
		return null;
	}

	/**
	 * The debug flag comes from preferences.
	 */
	@Override
	public boolean isDebugMode() {

		return HiLearningPreferencesUtil.getInstance().getDebugMode();
	}

	@Override
	public TextMessageListAdapter getTextMessageListAdapter(List<TextMessage> messageList) {
		return null;
	}

	/**
	 * Returns null; no roster widget is built from the given views.
	 */
	@Override
    public RosterSettingWidget getRosterSettingWidget(TextView currentFixedRosterName, Spinner miniRosterSpinner, EditText miniPincodeInputEditText) {
        return null;
    }

	/**
	 * The login dialog open and close methods are empty.
	 */
	@Override
	public void closeLoginDialog() {

    }

	@Override
	public void displayLoginDialog(String serverHostName) {

    }
}
