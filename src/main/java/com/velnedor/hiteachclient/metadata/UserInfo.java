/*
 * Holds one login record: the host IP and device OID identify the connection, and a password, user
 * ID and last workbook number belong to the user. getPKString joins host and OID into a key.
 * clear() resets only the user fields, so the key of a cleared record is unchanged. A new record
 * starts with empty strings, OID 0 and workbook 1.
 */
package com.velnedor.hiteachclient.metadata;

import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;

public class UserInfo implements HiTeachClientInterface {
	// Host communication info.
	private String hostIP;
	private int deviceOID;
		
	// User information.
	private String userPasswd;
	private String userID;
	private int lastWorkbookNo;
	
	public UserInfo() {
		 hostIP = "";
		 deviceOID = 0;
		 userPasswd = "";
		 userID = "";
		 // Workbook numbering starts at 1, the value clear() also restores.
		 lastWorkbookNo = 1;
	}

	public String getHostIP() {
		return hostIP;
	}

	public void setHostIP(String hostIP) {
		this.hostIP = hostIP;
	}

	public int getDeviceOID() {
		return deviceOID;
	}

	public void setDeviceOID(int deviceOID) {
		this.deviceOID = deviceOID;
	}

	public String getUserPasswd() {
		return userPasswd;
	}

	public void setUserPasswd(String userPasswd) {
		this.userPasswd = userPasswd;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	public int getLastWorkbookNo() {
		return lastWorkbookNo;
	}

	public void setLastWorkbookNo(int lastWorkbookNo) {
		this.lastWorkbookNo = lastWorkbookNo;
	}

	public String getPKString() {
		// Joins host and OID with "+", e.g. host "hostA" and OID 7 give "hostA+7".
		return hostIP + PK_STRING_FIELD_CONNECTOR + deviceOID;
	}
	
	@Override
	public String toString() {
		return "HostIP/OID/Passwd/UserID/WorkbookNo = " + hostIP + "/" + deviceOID + "/" + userPasswd + "/" + userID 
				+ "/" + lastWorkbookNo;
	}
	
	/**
	 * hostIP and deviceOID are kept, so getPKString still returns the same key afterwards.
	 */
	public void clear() {
		userPasswd = "";
		userID = "";
		lastWorkbookNo = 1;
	}
}
