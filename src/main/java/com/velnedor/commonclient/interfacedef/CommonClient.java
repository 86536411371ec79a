/*
 * Contract a client host implements so shared code can reach its main-thread handler, network
 * access and service list, and read or change the server address and settings.
 */
package com.velnedor.commonclient.interfacedef;

import android.net.wifi.WifiManager;
import android.os.Handler;

import com.velnedor.commonclient.adapter.ServiceListAdapter;
import com.velnedor.network.UDPAccess;

public interface CommonClient {
	
	public Handler getMainThreadHandler();
	public UDPAccess getUDPListener();
	public WifiManager getWifiManager();
	public String getServerIP();
	public void setServerIP(final String serverIPAddress);
	public boolean isDebugMode();
	public void updateServiceList();
	public int getHttpTimeout();
	public ServiceListAdapter getServiceListAdapter();
	public int getMessageID();

}
