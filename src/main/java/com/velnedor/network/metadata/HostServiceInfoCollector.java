/*
 * Collects host service records and keeps each IP:port pair only once. It holds a list that
 * callers read in insertion order, alongside a map keyed by HostServiceInfo.getKey. Records come
 * in either as comma-separated text or as separate fields. Adding a key that is already present
 * only refreshes the stored expiry stamp. removeExpiredServiceInfo drops every record whose stamp
 * sorts before the current time stamp. Working values such as infoFields and existedInfo are
 * instance fields shared between calls. After cleanResources the list and map are null, so the
 * collector cannot be used again.
 */
package com.velnedor.network.metadata;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.DateUtils;
import com.velnedor.network.interfacedef.UDPInterface;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Data structure for information listed.
 */
public class HostServiceInfoCollector implements UDPInterface {
	
	/**
	 * Holds the first object added for each key; the map is what detects repeats.
	 */
	private CopyOnWriteArrayList<HostServiceInfo> serviceInfoList = null;
	private HostServiceInfo existedInfo = null;
	private HostServiceInfo existedInfoFromMap = null;
	private boolean isDebugMode = false;
	/**
	 * Maps an "IP:port" key to a record; after a repeat add it points at the newer object.
	 */
	private HashMap<String, HostServiceInfo> serviceInfoMap = new HashMap<String, HostServiceInfo>();
	private String[] infoFields;
	private String infoExpiryTimeStamp;
	
	public HostServiceInfoCollector(boolean isDebugMode) {
		serviceInfoList = new CopyOnWriteArrayList<HostServiceInfo>();
		this.isDebugMode = isDebugMode;
	}
	
	/**
	 * Initialize service information list.
	 */
	public void initializeServiceInfoList() {
		// Both collections are cleared together so they stay in step.
		serviceInfoMap.clear();
		serviceInfoList.clear();
	}
	
	/**
	 * Add information to service information list.
	 * @param hostIP
	 * @param listenPort
	 */
	public void addServiceInfo(String hostIP, String listenPort) {
		// Records added through this overload are marked as not cloud info.
		addServiceInfo(hostIP, listenPort, "", "", "", false);
	}
	
	/**
	 * Add information to service information list.
	 * @param serviceInfoText
	 */
	public void addServiceInfo(String serviceInfoText) {
		// Fields are read by position as IP, port, class name, host name and login user, so
		// "h,81,C,H,U" fills all five. Text with more than five fields adds nothing.
		infoFields = serviceInfoText.split(",");
		if (infoFields != null && infoFields.length > 0) {
			if (infoFields.length == 1) {
				// With one field the port is "", so the six-argument method discards the record.
				addServiceInfo(infoFields[0], "", "", "", "", true);
			} 
			else if (infoFields.length == 2) {
				addServiceInfo(infoFields[0], infoFields[1], "", "", "", true);
			} 
			else if (infoFields.length == 3) {
				addServiceInfo(infoFields[0], infoFields[1], infoFields[2], "", "", true);
			} 
			else if (infoFields.length == 4) {
				addServiceInfo(infoFields[0], infoFields[1], infoFields[2], infoFields[3], "", true);
			} 
			else if (infoFields.length == 5) {
				addServiceInfo(infoFields[0], infoFields[1], infoFields[2], infoFields[3], infoFields[4], true);
			}
		}
	}
	
	/**
	 * Add information to service information list for HiTA.
	 * @param serviceInfoText
	 */
	public void addServiceInfoForHiTA(String serviceInfoText) {
		// This layout has no class name: "h,81,H,U" becomes host name H and login user U, and the
		// class name stays empty. Text with more than four fields adds nothing.
		infoFields = serviceInfoText.split(",");
		if (infoFields != null && infoFields.length > 0) {
			if (infoFields.length == 1) {
				addServiceInfo(infoFields[0], "", "", "", "", true);
			} 
			else if (infoFields.length == 2) {
				addServiceInfo(infoFields[0], infoFields[1], "", "", "", true);
			} 
			else if (infoFields.length == 3) {
				addServiceInfo(infoFields[0], infoFields[1], "", infoFields[2], "", true);
			} 
			else if (infoFields.length == 4) {
				addServiceInfo(infoFields[0], infoFields[1], "", infoFields[2], infoFields[3], true);
			} 
		}
	}
	
	public void addServiceInfo(String hostIP, String listenPort, String className, String hostName, String loginUser, boolean isCloudInfo) {
		// When the IP or port is null or empty, the method does nothing and reports nothing.
		if(hostIP != null && !hostIP.equals("") && listenPort != null && !listenPort.equals("")) {
			HostServiceInfo serviceInfo = new HostServiceInfo(hostIP, listenPort);
			// An optional value is only copied in when it is non-empty, so the record's ""
			// defaults never become null.
			if(className != null && !className.equals("")) {
				serviceInfo.setClassName(className);
			}
			if(hostName != null && !hostName.equals("")) {
				serviceInfo.setHostName(hostName);
			}
			if(loginUser != null && !loginUser.equals("")) {
				serviceInfo.setLoginUser(loginUser);
			}
			serviceInfo.setCloudInfo(isCloudInfo);
			// Each add stamps a fresh expiry using DateUtils.getTimeStampString(4).
			serviceInfo.setExpiryTimestamp(DateUtils.getTimeStampString(4));
			// HashMap.put replaces the entry and returns the previous one. On a repeat key the map
			// now holds the new object, while the list keeps the old one.
			existedInfo = serviceInfoMap.put(serviceInfo.getKey(), serviceInfo);
			if(existedInfo == null) {
				serviceInfoList.add(serviceInfo);
				if (isDebugMode) {
					CommonLogger.log(this.getClass().getSimpleName(), "Add service info = " + hostIP + "/" + listenPort +"/" + className + "/" + hostName + "/" + loginUser);
				}
			}
			else {
				// Only the old object's expiry is refreshed; its class name, host name and user
				// keep their first values.
				existedInfo.setExpiryTimestamp(serviceInfo.getExpiryTimestamp());
				if (isDebugMode) {
					CommonLogger.log(this.getClass().getSimpleName(), "Update existed service info className/expiry = " + existedInfo.getClassName() + "/" + existedInfo.getExpiryTimestamp());
				}
			}
		}
	}

	/**
	 * Adds three five-field text entries, each marked as cloud info.
	 */
	public void addTestData() {
		addServiceInfo("192.168.10.103,81,Class5-1,Host5-1,TestUserA");
		addServiceInfo("192.168.0.209,81,Class6-1,WinXP,TestUserB");
		addServiceInfo("192.168.10.252,81,Class6-9,Host6-9,TestUserC");
	}
	
	/**
	 * Remove expired service information.
	 */
	public void removeExpiredServiceInfo() {
		if(serviceInfoList != null) {
			for(int i=0; i<serviceInfoList.size(); i++) {
				existedInfo = serviceInfoList.get(i);
				// After a repeat add, both the list object and the map object carry the same
				// stamp, so reading it through the map is consistent.
				existedInfoFromMap = serviceInfoMap.get(existedInfo.getKey());
				if(existedInfoFromMap != null) {
					infoExpiryTimeStamp = existedInfoFromMap.getExpiryTimestamp();
				}
				else {
					infoExpiryTimeStamp = "";
				}
				// String.compareTo orders the stamps lexicographically, so expiry only works if
				// the stamp format sorts text in time order.
				if(infoExpiryTimeStamp.compareTo(DateUtils.getTimeStampString()) < 0) {
					// The list entry is removed by identity, and CopyOnWriteArrayList copies its
					// array on each removal.
					serviceInfoList.remove(existedInfo);
					serviceInfoMap.remove(existedInfo.getKey());
					//The next entry has shifted into this index.
					i--;
					if (isDebugMode) {
						CommonLogger.log(this.getClass().getSimpleName(), "Remove existedInfo className/expiry = " + existedInfo.getClassName() + "/" + infoExpiryTimeStamp);
					}
					if (isDebugMode) {
						CommonLogger.log(this.getClass().getSimpleName(), "After remove serviceInfoList size = " + serviceInfoList.size() + "/" + serviceInfoMap.size());
					}
				}
			}
		}
	}
	
	/**
	 * Get collected service information list.
	 * @return
	 */
	public List<HostServiceInfo> getServiceInfoList() {
		// Returns the live list rather than a copy, and iterating it sees a snapshot taken when
		// the iteration starts.
		return serviceInfoList;
	}
	
	public int getServiceInfoListSize() {
		return serviceInfoList.size();
	}
	
	public HostServiceInfo getServiceInfo(int position) {
		// Throws IndexOutOfBoundsException when position is outside 0 to size minus 1.
		return serviceInfoList.get(position);
	}
	
	public void cleanResources() {
		// After this call every method except removeExpiredServiceInfo throws
		// NullPointerException, and a second cleanResources call fails on this line.
		serviceInfoMap.clear();
		serviceInfoMap = null;
		if(serviceInfoList != null) {
			serviceInfoList.clear();
		}
		serviceInfoList = null;
		existedInfo = null;
	}
}
