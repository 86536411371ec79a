/*
 * Keeps a per-host, per-device record of login credentials and last workbook number, persisted as
 * comma-separated lines in an app-private file. loadAllUserInfo fills the in-memory map from the
 * file. setCurrentUserInfo or addUserInfo then selects an entry, and the update, clear and getter
 * methods act only on that selected entry. Mutators raise a dirty flag that saveAllUserInfo
 * checks, so the whole file is rewritten only after a change since the last load.
 */
package com.velnedor.hiteachclient.metadata;

import android.content.Context;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserInfoSynchronizer implements HiTeachClientInterface {
	private boolean isDebugMode = false;
	/**
	 * Set by the mutators, reset by loadAllUserInfo, and read by saveAllUserInfo to skip writing
	 * an unchanged map.
	 */
	private boolean isModified  = false;
	private int deviceOID;
	/**
	 * Scratch value shared by parsing and getLastWorkbookNo; it holds no lasting state.
	 */
	private int lastWorkbookNo;
	/**
	 * The selected entry for updates and getters, also reused as a loop variable by load and save,
	 * so after either call it points at the last line or entry processed.
	 */
	private UserInfo currentUserInfo;
	private Context context;
	private HashMap<String, UserInfo> userInfoMap;
	private Iterator<Map.Entry<String, UserInfo>> userInfoIterator;
	
	public UserInfoSynchronizer(Context context_) {
		context     = context_;
		userInfoMap = new HashMap<String, UserInfo>();
	}
	
	public void setDebugMode(boolean isDebugMode_) {
		isDebugMode = isDebugMode_;
	}
	
	public void loadAllUserInfo() {
		BufferedReader reader = null;
		String line;
		String[] elements;
		
		try {
			reader = new BufferedReader(new InputStreamReader(
					context.openFileInput("userInfo.meta")));
			// Each line: hostIP,deviceOID,userPasswd,userID,lastWorkbookNo
			while ((line = reader.readLine()) != null) {
				// Fields are positional. Missing trailing fields keep the UserInfo defaults, and a
				// non-numeric device or workbook number becomes 0. For example, "h,3,p,u,7" gives
				// host h, device 3, password p, user u and workbook 7, while "h,x" gives host h
				// and device 0.
				elements = line.split(",");
				if (elements.length > 0) {
					currentUserInfo = new UserInfo();
					currentUserInfo.setHostIP(elements[0]);
				}
				if (elements.length > 1) {
					try { deviceOID = Integer.parseInt(elements[1]); }
					catch (Exception exception) { deviceOID = 0; }
					currentUserInfo.setDeviceOID(deviceOID);
				}
				if (elements.length > 2) {
					currentUserInfo.setUserPasswd(elements[2]);
				}
				if (elements.length > 3) {
					currentUserInfo.setUserID(elements[3]);
				}
				if (elements.length > 4) {
					try { lastWorkbookNo = Integer.parseInt(elements[4]); }
					catch (Exception exception) { lastWorkbookNo = 0; }
					currentUserInfo.setLastWorkbookNo(lastWorkbookNo);
				}
				// A later line with an equal key replaces the earlier entry, so the last duplicate
				// in the file wins.
				userInfoMap.put(currentUserInfo.getPKString(), currentUserInfo);
				if (isDebugMode)
					CommonLogger.log(getClass().getSimpleName(), "Load user info = " + currentUserInfo);
			}
			if (isDebugMode)
				CommonLogger.log(getClass().getSimpleName(), "Load " + userInfoMap.size() + " user info!");
		} catch (FileNotFoundException exception) {
			CommonLogger.log(
					getClass().getSimpleName(), "loadUserInfo : user info meta file not existed!");
		} catch (Exception exception) {
			CommonLogger.log(getClass().getSimpleName(), "loadUserInfo : " + exception.getMessage());
			exception.printStackTrace();
		} finally {
			if (reader != null) {
				try { reader.close(); }
				catch (IOException exception) { exception.printStackTrace(); }
			}
		}
		// Runs even when loading failed, so freshly loaded data is not treated as changed.
		isModified = false;
	}
	
	public void saveAllUserInfo() {
		PrintWriter writer = null;
		
		if (!isModified) {
			CommonLogger.log(getClass().getSimpleName(), "No save user info meta file!");
			return;
		}
		
		try {
			// Mode 0 is MODE_PRIVATE, which truncates the file, so the map's content fully
			// replaces it. The field order matches what loadAllUserInfo parses.
			writer = new PrintWriter(context.openFileOutput("userInfo.meta", 0));
			userInfoIterator = userInfoMap.entrySet().iterator();
			while (userInfoIterator.hasNext()) {
				currentUserInfo = userInfoIterator.next().getValue();
				writer.println(
						currentUserInfo.getHostIP() + "," + 
						currentUserInfo.getDeviceOID() + "," + 
						currentUserInfo.getUserPasswd() + "," + 
						currentUserInfo.getUserID() + "," + 
						currentUserInfo.getLastWorkbookNo());
			}
			writer.flush();
			if (isDebugMode)
				CommonLogger.log(getClass().getSimpleName(), "Save " + userInfoMap.size() + " user info!");
		} catch (FileNotFoundException exception) {
			CommonLogger.log(
					getClass().getSimpleName(), "saveUserInfo : user info meta file not existed!");
		} catch (Exception exception) {
			CommonLogger.log(getClass().getSimpleName(), "saveUserInfo : " + exception.getMessage());
			exception.printStackTrace();
		} finally {
			if (writer != null) writer.close();
		}
	}
	
	public boolean setCurrentUserInfo(String hostIP_, int deviceOID_) {
		// This key must equal getPKString of the stored entry. On a miss the selection becomes
		// null, and later updates and getters fall back to their no-entry behaviour.
		currentUserInfo = userInfoMap.get(hostIP_ + "+" + deviceOID_);
		if (currentUserInfo == null) {
			CommonLogger.log(getClass().getSimpleName(), "User info not found!");
			return false;
		} else {
			return true;
		}
	}
	
	public void updateUserInfo(String userID_, String userPasswd_) {
		if (currentUserInfo != null) {
			currentUserInfo.setUserID(userID_);
			currentUserInfo.setUserPasswd(userPasswd_);
			if (isDebugMode)
				CommonLogger.log(
						getClass().getSimpleName(), 
						"Update user info = " + currentUserInfo.getUserID() + 
								" with " + currentUserInfo.getPKString());
		} else {
			CommonLogger.log(getClass().getSimpleName(), "No user info update!");
		}
		isModified = true;
	}
	
	public void updateUserLastWorkbook(int lastWorkbookNo_) {
		if (currentUserInfo != null) {
			currentUserInfo.setLastWorkbookNo(lastWorkbookNo_);
			if (isDebugMode)
				CommonLogger.log(
						getClass().getSimpleName(), 
						"Update user last workbook with no = " + lastWorkbookNo_);
			isModified = true;
		} else {
			CommonLogger.log(getClass().getSimpleName(), "No last workbook number update!");
		}
	}
	
	/**
	 * Replaces any entry with the same key and selects the new one. The last workbook number is
	 * left at the UserInfo default.
	 */
	public void addUserInfo(String userID_, String userPasswd_, String hostIP_, int deviceOID_) {
		currentUserInfo = new UserInfo();
		currentUserInfo.setUserID(userID_);
		currentUserInfo.setUserPasswd(userPasswd_);
		currentUserInfo.setHostIP(hostIP_);
		currentUserInfo.setDeviceOID(deviceOID_);
		userInfoMap.put(currentUserInfo.getPKString(), currentUserInfo);
		isModified = true;
		if (isDebugMode)
			CommonLogger.log(getClass().getSimpleName(), "Add user info = " + currentUserInfo);
	}
	
	public void clearUserInfo() {
		if (currentUserInfo != null) {
			if (isDebugMode)
				CommonLogger.log(
						getClass().getSimpleName(), "Clear user info which userID = " + currentUserInfo.getUserID());
			// The entry stays in the map, so the next save still writes it in whatever state clear
			// leaves it.
			currentUserInfo.clear();
			isModified = true;
		} else {
			CommonLogger.log(getClass().getSimpleName(), "No user info clear!");
		}
	}
	
	public String getHostIP() {
		return (currentUserInfo == null) ? "" : currentUserInfo.getHostIP();
	}
	
	public String getUserID() {
		return (currentUserInfo == null) ? "" : currentUserInfo.getUserID();
	}
	
	public String getUserPasswd() {
		return (currentUserInfo == null) ? "" : currentUserInfo.getUserPasswd();
	}
	
	/**
	 * Never returns less than 1. With no selection, or with a stored value of 0 or below, it
	 * returns 1: a stored -2 gives 1, and a stored 7 gives 7.
	 */
	public int getLastWorkbookNo() {
		if (currentUserInfo == null) {
			lastWorkbookNo = 1;
		} else {
			lastWorkbookNo = currentUserInfo.getLastWorkbookNo();
			if (lastWorkbookNo <= 0) lastWorkbookNo = 1;
		}
		return lastWorkbookNo;
	}
	
	/**
	 * After this the map is null, so this must be the last call; any later load, save, add or
	 * lookup would throw NullPointerException.
	 */
	public void cleanResources() {
		userInfoMap.clear();
		userInfoMap = null;
	}
	
	public void deleteMataData() {
		// Deletes only the file; the in-memory map, the selection and the dirty flag are
		// untouched, so a later save can recreate it.
		context.deleteFile("userInfo.meta");
	}
}
