/*
 * Holds one host service record: an IP and a port, plus optional class name, host name, login
 * user, a cloud flag and an expiry timestamp, all kept as text except the flag. getKey joins the
 * IP and port into the string that identifies the record, and every other member is a plain getter
 * or setter. Every string field starts as "", so an unset field reads as empty, never null.
 */
package com.velnedor.network.metadata;

import com.velnedor.network.interfacedef.UDPInterface;

/**
 * Host service information.
 */
public class HostServiceInfo implements UDPInterface {
	
	//Connection information.
	private String hostIP = "";
	/**
	 * Kept as text, not a number, and used as the second half of the key.
	 */
	private String listenPort = "";
	private String className = "";
	private String hostName = "";
	private String loginUser = "";
	/**
	 * Nothing in this class derives it; it is only ever set from outside, and it is compared as a
	 * string.
	 */
	private String expiryTimestamp = "";
	
	private boolean isCloudInfo = false;
	/**
	 * A scratch buffer that each getKey call rebuilds from scratch, so it carries nothing from one
	 * call to the next.
	 */
	private StringBuffer keyStringBuffer;
	
	public HostServiceInfo() {
		
	}
	
	/**
	 * Constructor
	 * @param hostIP
	 * @param listenPort
	 */
	public HostServiceInfo(String hostIP, String listenPort) {
		// The optional fields keep their "" defaults until their setters are called.
		this.hostIP = hostIP;
		this.listenPort = listenPort;
	}
	
	/**
	 * Get key of information
	 * @return
	 */
	public String getKey() {
		// Host "alpha" and port "81" give "alpha:81", so two records with the same IP and port
		// produce equal keys.
		keyStringBuffer = new StringBuffer();
		keyStringBuffer.append(hostIP);
		keyStringBuffer.append(":");
		keyStringBuffer.append(listenPort);
		
		return keyStringBuffer.toString();
	}

	public String getHostIP() {
		return hostIP;
	}

	public void setHostIP(String hostIP) {
		this.hostIP = hostIP;
	}

	public String getListenPort() {
		return listenPort;
	}

	public void setListenPort(String listenPort) {
		this.listenPort = listenPort;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	
	public String getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(String loginUser) {
		this.loginUser = loginUser;
	}

	public String getExpiryTimestamp() {
		return expiryTimestamp;
	}

	public void setExpiryTimestamp(String expiryTimestamp) {
		this.expiryTimestamp = expiryTimestamp;
	}

	public boolean isCloudInfo() {
		return isCloudInfo;
	}

	public void setCloudInfo(boolean isCloudInfo) {
		this.isCloudInfo = isCloudInfo;
	}
}
