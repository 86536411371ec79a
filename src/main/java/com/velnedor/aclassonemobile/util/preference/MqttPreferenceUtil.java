/*
 * Keeps app settings in one lazily created object whose fields mirror entries in the default
 * SharedPreferences of the application context. getInstance() builds the object and loads the
 * persisted values once through initial(); after that, getters read only the fields, and most
 * setters update a field and then queue the matching preference write. Key strings are written out
 * again in initial() and in each setter, so a renamed key must change in both places or the value
 * will be saved under one name and loaded from another.
 */
package com.velnedor.aclassonemobile.util.preference;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnedor.aclassonemobile.context.ApplicationContextProvider;

public class MqttPreferenceUtil {
	
	// basic attribute
	private static String TAG = "MqttPreferenceUtil";
	
	/**
	 * Created on the first getInstance() call and reused for the life of the process; initial()
	 * writes straight into it, so it must exist before initial() runs.
	 */
	private static MqttPreferenceUtil instance = null;
	/**
	 * Shared by the setters; assigned in initial() before any value is read, so it is non-null
	 * from the first getInstance() call on, including inside its catch block.
	 */
	private static SharedPreferences pref;
	
	// attribute - common
	private String action;
	private String sender;
	private long timestamp;
	
	/**
	 * Assigning these public fields directly changes only memory; only the matching setters write
	 * to the preferences, so a direct assignment is lost when the values are next loaded.
	 */
	public int memberID;
	public String mqttPassword;
	public float groupApiVersion;
	public String host;
	public String hostTag;
	public String hostSSID;
	public String hostIP;
	public String hostName;
	public String groupName;
	public int groupMemberNum;
	public String groupTag;
	public String verifyMode;
	public int pincode;
	public String textMessage;
	public String memberName;
	public String memberTag;
	public String subGroupTag;
	public String subGroup;
	public String pagesID;
	public String pagesTitle;
	public int memberListSize = 0;
	public String errorCode;
	
	private MqttPreferenceUtil() {
		
	}
	
	/**
	 * Synchronized so two threads cannot both see a null instance and create and load it twice.
	 */
	public static synchronized MqttPreferenceUtil getInstance() {
		if (instance == null) {
			instance = new MqttPreferenceUtil();
			try {
				MqttPreferenceUtil.initial();
			}
			catch (java.lang.ClassCastException cce) {
				// a stored value has an unexpected type: clear the preferences and load the defaults
				pref.edit().clear().apply();
				// After the clear no key exists, so each get call returns its default and this
				// second pass does not reach the same type mismatch.
				MqttPreferenceUtil.initial();
			}
		}
		return instance;
	}
	
	/**
	 * Reads each key with the getter that matches its field type; a key stored under another type,
	 * such as MEMBERID saved as a string, makes that getter throw ClassCastException, which
	 * getInstance() handles.
	 */
	private static void initial() {
		final String ACTION = "ACTION";
		final String SENDER = "SENDER";
		final String TIMESTAMP = "TIMESTAMP";
		final String MEMBERID = "MEMBERID";
		final String MQTTPASSWORD = "MQTT_PWD";
		final String GROUPAPIVER = "GROUPAPI_VER";
		final String HOST = "HOST";
		final String HOSTTAG = "HOST_TAG";
		final String HOSTSSID = "HOST_SSID";
		final String HOSTIP = "HOST_IP";
		final String HOSTNAME = "HOST_NAME";
		final String GROUPNAME = "GROUP_NAME";
		final String GROUPMEMBERNUM = "GROUPMEMBER_NUM";
		final String GROUPTAG = "GROUP_TAG";
		final String VERIFYMODE = "VERIFYMODE";
		final String PINCODE = "PINCODE";
		final String TEXTMESSAGE = "TEXT_MESSAGE";
		final String MEMBERNAME = "MEMBER_NAME";
		final String MEMBERTAG = "MEMBER_TAG";
		final String SUBGROUPTAG = "SUBGROUP_TAG";
		final String SUBGROUP = "SUBGROUP";
		final String PAGESID = "PAGESID";
		final String PAGESTITLE = "PAGESTITLE";
		final String ERRORCODE = "ERRORCODE";
		
		// Must be assigned before the reads below, both because they use it and because the catch
		// in getInstance() calls pref.edit() after a failed read.
		pref = PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext());
		
		// Missing keys fall back to the second argument: empty strings, zero for the numbers, and
		// the two exceptions below.
		instance.action = pref.getString(ACTION, "");
		instance.sender = pref.getString(SENDER, "");
		instance.timestamp = pref.getLong(TIMESTAMP, 0);
		instance.memberID = pref.getInt(MEMBERID, 0);
		instance.mqttPassword = pref.getString(MQTTPASSWORD, "");
		// A missing version loads as 1.0 rather than zero.
		instance.groupApiVersion = pref.getFloat(GROUPAPIVER, 1.0f);
		instance.host = pref.getString(HOST, "");
		instance.hostTag = pref.getString(HOSTTAG, "");
		instance.hostSSID = pref.getString(HOSTSSID, "");
		instance.hostIP = pref.getString(HOSTIP, "");
		instance.hostName = pref.getString(HOSTNAME, "");
		instance.groupName = pref.getString(GROUPNAME, "");
		instance.groupMemberNum = pref.getInt(GROUPMEMBERNUM, 0);
		instance.groupTag = pref.getString(GROUPTAG, "");
		instance.verifyMode = pref.getString(VERIFYMODE, "");
		// With no stored PINCODE the field takes this fixed value instead of zero.
		instance.pincode = pref.getInt(PINCODE, 80650390);
		instance.textMessage = pref.getString(TEXTMESSAGE, "");
		instance.memberName = pref.getString(MEMBERNAME, "");
		instance.memberTag = pref.getString(MEMBERTAG, "");
		instance.subGroupTag = pref.getString(SUBGROUPTAG, "");
		instance.subGroup = pref.getString(SUBGROUP, "");
		instance.pagesID = pref.getString(PAGESID, "");
		instance.pagesTitle = pref.getString(PAGESTITLE, "");
		instance.errorCode = pref.getString(ERRORCODE, "");
	}

	public int getMemberID() {
		return memberID;
	}

	/**
	 * Updates the field first, then queues the write with apply(), which returns before the value
	 * reaches disk; getMemberID() therefore sees the new value at once. The other persisting
	 * setters follow the same two steps.
	 */
	public void setMemberID(int memberID) {
		this.memberID = memberID;
		SharedPreferences.Editor editor = pref.edit();
		final String MEMBERID = "MEMBERID";
		editor.putInt(MEMBERID, memberID);
		editor.apply();
	}
	
	public String getPassword() {
		return mqttPassword;
	}
	
	public void setPassword(String mqttPassword) {
		this.mqttPassword = mqttPassword;
		SharedPreferences.Editor editor = pref.edit();
		final String MQTTPASSWORD = "MQTT_PWD";
		editor.putString(MQTTPASSWORD, mqttPassword);
		editor.apply();
	}
	
	/**
	 * Widens the stored float to double, so the value is not exact: a version set as 1.1f is
	 * returned as 1.100000023841858.
	 */
	public double getGroupApiVersion() {
		return groupApiVersion;
	}

	/**
	 * Stores a float under GROUPAPI_VER, matching the getFloat read in initial(); saving it with
	 * another type would make the next load throw ClassCastException.
	 */
	public void setGroupApiVersion(float groupApiVersion) {
		this.groupApiVersion = groupApiVersion;
		SharedPreferences.Editor editor = pref.edit();
		final String GROUPAPIVER = "GROUPAPI_VER";
		editor.putFloat(GROUPAPIVER, groupApiVersion);
		editor.apply();
	}
	
	public String getHost() {
		return host;
	}
	
	/**
	 * Passing null puts null under HOST, which SharedPreferences treats as removing the key, so
	 * the field holds null now but the next load returns the empty default.
	 */
	public void setHost(String host) {
		this.host = host;
		SharedPreferences.Editor editor = pref.edit();
		final String HOST = "HOST";
		editor.putString(HOST, host);
		editor.apply();
	}
	
	public String getHostTag() {
		return hostTag;
	}
	
	public void setHostTag(String hostTag) {
		this.hostTag = hostTag;
		SharedPreferences.Editor editor = pref.edit();
		final String HOSTTAG = "HOST_TAG";
		editor.putString(HOSTTAG, hostTag);
		editor.apply();
	}
	
	public String getHostSSID() {
		return hostSSID;
	}
	
	public void setHostSSID(String hostSSID) {
		this.hostSSID = hostSSID;
		SharedPreferences.Editor editor = pref.edit();
		final String HOSTSSID = "HOST_SSID";
		editor.putString(HOSTSSID, hostSSID);
		editor.apply();
	}
	
	public String getHostIP() {
		return hostIP;
	}
	
	public void setHostIP(String hostIP) {
		this.hostIP = hostIP;
		SharedPreferences.Editor editor = pref.edit();
		final String HOSTIP = "HOST_IP";
		editor.putString(HOSTIP, hostIP);
		editor.apply();
	}
	
	public String getHostName() {
		return hostName;
	}
	
	public void setHostName(String hostName) {
		this.hostName = hostName;
		SharedPreferences.Editor editor = pref.edit();
		final String HOSTNAME = "HOST_NAME";
		editor.putString(HOSTNAME, hostName);
		editor.apply();
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
		SharedPreferences.Editor editor = pref.edit();
		final String GROUPNAME = "GROUP_NAME";
		editor.putString(GROUPNAME, groupName);
		editor.apply();
	}
	
	public int getGroupMemberNum() {
		return groupMemberNum;
	}
	
	public void setGroupMemberNum(int groupMemberNum) {
		this.groupMemberNum = groupMemberNum;
		SharedPreferences.Editor editor = pref.edit();
		final String GROUPMEMBERNUM = "GROUPMEMBER_NUM";
		editor.putInt(GROUPMEMBERNUM, groupMemberNum);
		editor.apply();
	}
	
	public String getGroupTag() {
		return groupTag;
	}
	
	public void setGroupTag(String groupTag) {
		this.groupTag = groupTag;
		SharedPreferences.Editor editor = pref.edit();
		final String GROUPTAG = "GROUP_TAG";
		editor.putString(GROUPTAG, groupTag);
		editor.apply();
	}
	
	public String getVerifyMode() {
		return verifyMode;
	}
	
	public void setVerifyMode(String verifyMode) {
		this.verifyMode = verifyMode;
		SharedPreferences.Editor editor = pref.edit();
		final String VERIFYMODE = "VERIFYMODE";
		editor.putString(VERIFYMODE, verifyMode);
		editor.apply();
	}

	public int getPincode() {
		return pincode;
	}

	/**
	 * Any stored value, including 0, replaces the fixed default on the next load; only a missing
	 * key brings that default back.
	 */
	public void setPincode(int pincode) {
		this.pincode = pincode;
		SharedPreferences.Editor editor = pref.edit();
		final String PINCODE = "PINCODE";
		editor.putInt(PINCODE, pincode);
		editor.apply();
	}

	public String getTextMessage() {
		return textMessage;
	}

	public void setTextMessage(String textMessage) {
		this.textMessage = textMessage;
		SharedPreferences.Editor editor = pref.edit();
		final String TEXTMESSAGE = "TEXT_MESSAGE";
		editor.putString(TEXTMESSAGE, textMessage);
		editor.apply();		
	}
	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
		SharedPreferences.Editor editor = pref.edit();
		final String ACTION = "ACTION";
		editor.putString(ACTION, action);
		editor.apply();
	}
	
	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
		SharedPreferences.Editor editor = pref.edit();
		final String SENDER = "SENDER";
		editor.putString(SENDER, sender);
		editor.apply();
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Written with putLong to match the getLong read; the field is a long, so values above the int
	 * range are kept whole.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		SharedPreferences.Editor editor = pref.edit();
		final String TIMESTAMP = "TIMESTAMP";
		editor.putLong(TIMESTAMP, timestamp);
		editor.apply();
	}
	
	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
		SharedPreferences.Editor editor = pref.edit();
		final String MEMBERNAME = "MEMBER_NAME";
		editor.putString(MEMBERNAME, memberName);
		editor.apply();
	}

	public String getMemberTag() {
		return memberTag;
	}

	public void setMemberTag(String memberTag) {
		this.memberTag = memberTag;
		SharedPreferences.Editor editor = pref.edit();
		final String MEMBERTAG = "MEMBER_TAG";
		editor.putString(MEMBERTAG, memberTag);
		editor.apply();
	}
	
	public String getSubGroupTag() {
		return subGroupTag;
	}

	public void setSubGroupTag(String subGroupTag) {
		this.subGroupTag = subGroupTag;
		SharedPreferences.Editor editor = pref.edit();
		final String SUBGROUPTAG = "SUBGROUP_TAG";
		editor.putString(SUBGROUPTAG, subGroupTag);
		editor.apply();
	}
	
	public String getSubGroup() {
		return subGroup;
	}

	public void setSubGroup(String subGroup) {
		this.subGroup = subGroup;
		SharedPreferences.Editor editor = pref.edit();
		final String SUBGROUP = "SUBGROUP";
		editor.putString(SUBGROUP, subGroup);
		editor.apply();
	}

	public String getPagesID() {
		return pagesID;
	}

	public void setPagesID(String pagesID) {
		this.pagesID = pagesID;
		SharedPreferences.Editor editor = pref.edit();
		final String PAGESID = "PAGESID";
		editor.putString(PAGESID, pagesID);
		editor.apply();
	}

	public String getPagesTitle() {
		return pagesTitle;
	}

	public void setPagesTitle(String pagesTitle) {
		this.pagesTitle = pagesTitle;
		SharedPreferences.Editor editor = pref.edit();
		final String PAGESTITLE = "PAGESTITLE";
		editor.putString(PAGESTITLE, pagesTitle);
		editor.apply();
	}
	
	public int getMemberListSize() {
		return memberListSize;
	}

	/**
	 * Kept only in memory: the field starts at 0 in each new instance, and neither initial() nor
	 * this setter touches the preferences.
	 */
	public void setMemberListSize(int memberListSize) {
		this.memberListSize = memberListSize;
	}
	
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Changes only the field; initial() still loads ERRORCODE from the preferences, so a later
	 * load returns the stored entry, not this value.
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
}
