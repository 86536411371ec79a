/*
 * Contract that a client activity implements on top of CommonClient. It covers configuration
 * updates, factories that build list adapters and a roster setting widget from data lists or
 * existing views, and status, hint and progress dialogs. It also exposes login and offline state,
 * remembered-password and fixed-mode flags, and identity values such as the roster ID, device OID
 * and default pin code. TextMessageSynchronizer uses getRosterID to decide which messages are
 * outgoing and getTextMessageListAdapter to build its adapter. Progress and login dialogs come as
 * display and close pairs, and most display methods accept either a message code or literal text.
 */
package com.velnedor.hiteachclient.interfacedef;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnedor.commonclient.interfacedef.CommonClient;
import com.velnedor.hiteach.metadata.GroupInfo;
import com.velnedor.hiteach.metadata.StudentInfo;
import com.velnedor.hiteachclient.adapter.ConfigGroupListAdapter;
import com.velnedor.hiteachclient.adapter.ConfigStudentListAdapter;
import com.velnedor.hiteachclient.adapter.TextMessageListAdapter;
import com.velnedor.hiteachclient.metadata.TextMessage;
import com.velnedor.hiteachclient.widget.RosterSettingWidget;

import java.util.List;

public interface HiTeachClient extends CommonClient {
	public void updateConfiguration(String content, int index, int display);
	public void updateConfiguration(String content, int index, int display, boolean updateOnlyContent);
	public ConfigStudentListAdapter getStudentListAdapter(List<StudentInfo> studentInfoList);
	public ConfigGroupListAdapter getGroupListAdapter(List<GroupInfo> groupInfoList);
	/**
	 * TextMessageSynchronizer passes its own message list here rather than a new one.
	 */
	public TextMessageListAdapter getTextMessageListAdapter(List<TextMessage> textMessageList);
	/**
	 * Wraps existing label, option and text views rather than creating them.
	 */
	public RosterSettingWidget getRosterSettingWidget(TextView labelWidget, Spinner optionWidget, EditText textWidget);
	
	public void displayEbookServerStatus(int level, String message);
	
	/* Login and Authentication Flow */
	public void displayLoginProgressDialog();
	public void closeLoginProgressDialog();
	public void displayLoginDialog(String ebookServerIP);
	public void closeLoginDialog();
	/**
	 * One overload takes a message code, the other literal text; both are dismissed with
	 * closeCommonProgressDialog.
	 */
	public void displayCommonProgressDialog(int messageCode);
	public void displayCommonProgressDialog(String message);
	public void closeCommonProgressDialog();
		
	public void setCheckServerThreadNewNetwork();
	public String getPinCode();
	public int getHiTeachCompatibility();
	public int getHiTeachMode();
	
	public boolean isLogin();
	public void logout();
	public boolean isOffline();
	public boolean isHiTeachModeChange();
	public void setFixedModeAutoLogin(boolean isAutoLogin);
	public void setFixedModeLoginFlowDone(boolean isFlowDone);

	public void setRememberPWD(boolean isRememberPWD);
	public boolean isRememberPWD();
	
	/**
	 * Like the progress dialog, hints accept a message code or literal text, plus a display mode.
	 */
	public void displayHintMessage(int messageCode, int messageMode);
	public void displayHintMessage(String message, int messageMode);
	
	/**
	 * A message whose sender ID equals this value is treated as outgoing by
	 * TextMessageSynchronizer.
	 */
	public int getRosterID();
	public boolean isWiFiEnable();
	
	/* OID Assignment */
	public int getDeviceOID();
	
	/* Default PinCode */
	public String getDefaultPinCode();
}
