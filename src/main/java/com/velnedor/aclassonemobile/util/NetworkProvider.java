/*
 * Holds one shared set of network helpers: the connectivity and Wi-Fi system services, two
 * preconfigured HTTP clients and the user auth info synchronizer. getInstance builds them on first
 * use or when forced, reading server address, timeouts and API version from PreferenceProvider.
 * setConnectionConfig later points both clients at a new server and saves it to the preferences.
 * The class also reports connection state and the device's current IPv4 address.
 */
package com.velnedor.aclassonemobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.metadata.UserAuthInfoSynchronizer;
import com.velnedor.iesInterface.IESHTTPClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkProvider {
	
	private ConnectivityManager connectivityManager;
	private WifiManager wifiManager;
	private IESHTTPClient synchronizerClient;
	private IESHTTPClient fileClient;
	private UserAuthInfoSynchronizer userAuthInfoSynchronizer;
	private PreferenceProvider preference;
	private static NetworkProvider instance = null;
	
	private NetworkProvider() {
		
	}
	
	/**
	* @return The instance of NetworkProvider
	*/
	public static NetworkProvider getInstance() {
		return NetworkProvider.getInstance(false);
	}
	
	/**
	* Get network provider instance
	* @param forceCreateNewInstance Force to create new instance or not
	* @return The instance of NetworkProvider
	*/
	public static NetworkProvider getInstance(boolean forceCreateNewInstance) {
		// Forcing a new instance replaces the shared one, so references taken from earlier calls
		// keep the old clients and synchronizer.
		if (instance == null || forceCreateNewInstance) {
			instance = new NetworkProvider();
			instance.connectivityManager = (ConnectivityManager)ApplicationContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			instance.wifiManager = (WifiManager)ApplicationContextProvider.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// The preference must be set before the clients are created, because
			// createIESHTTPClient reads all its settings from it.
			instance.preference = PreferenceProvider.getInstance();
			
			// Create client
			instance.synchronizerClient = instance.createIESHTTPClient(true);
			// The file client uses the download timeout as its read timeout, while the
			// synchronizer client uses the HTTP read timeout; both share the connection timeout
			// and API version.
			instance.fileClient = instance.createIESHTTPClient(false);
			
			// Create user auth info synchronizer
			instance.userAuthInfoSynchronizer = new UserAuthInfoSynchronizer(ApplicationContextProvider.getContext());
			// Auth info is loaded before the current user is selected by login ID, and the member
			// ID found for that user is then written back to the preferences.
			instance.userAuthInfoSynchronizer.loadAllUserAuthInfo();
			instance.userAuthInfoSynchronizer.setCurrentUserAuthInfo(instance.preference.getLoginID());
			instance.preference.setMemberID(instance.userAuthInfoSynchronizer.getMemberID());
		}
		
		return instance;
	}
	
	/**
	* Check network connected or not
	* @return method result
	*/
	public boolean isNetworkConnected() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network counts as not connected.
		return (networkInfo != null) ? networkInfo.isConnected() : false;
	}
	
	/**
	* Check WiFi enable or not
	* @return method result
	*/
	public boolean isWiFiEnable() {
		return wifiManager.isWifiEnabled();
	}
	
	/**
	* Set connect setting
	* @param serverProtocol The server protocol
	* @param serverAddress The server address
	* @param serverPort The server port
	*/
	public void setConnectionConfig(String serverProtocol, String serverAddress, String serverPort) {
		// Both clients are updated and the values saved, so clients made later with
		// createIESHTTPClient(boolean) use the same server.
		synchronizerClient.setConnectionConfig(serverProtocol, serverAddress, serverPort);
		fileClient.setConnectionConfig(serverProtocol, serverAddress, serverPort);
		
		preference.setServerProtocol(serverProtocol);
		preference.setServerAddress(serverAddress);
		preference.setServerPort(serverPort);
	}
	
	/**
	 * Takes server protocol, address and port from the saved preferences; canSynchronize only
	 * chooses which read timeout applies.
	 */
	public IESHTTPClient createIESHTTPClient(boolean canSynchronize) {
		return this.createIESHTTPClient(canSynchronize, preference.getServerProtocol(), preference.getServerAddress(), preference.getServerPort());
	}
	
	public IESHTTPClient createIESHTTPClient(boolean canSynchronize, String serverProtocol, String serverAddress, String serverPort) {
		IESHTTPClient iesHTTPClient = new IESHTTPClient();
		iesHTTPClient.setConnectionConfig(serverProtocol, serverAddress, serverPort);
		iesHTTPClient.setConnectionTimeout(preference.getHttpTimeout());
		iesHTTPClient.setAPIVersionString(preference.getApiVersion());
		
		if (canSynchronize) {
			iesHTTPClient.setReadTimeout(preference.getHttpReadTimeout());
			
			// Debug mode follows the preference setting
			iesHTTPClient.setDebugMode(preference.isDebugMode());
		}
		else {
			iesHTTPClient.setReadTimeout(preference.getHttpDownloadTimeout());
			
			// Debug mode follows the preference setting
			iesHTTPClient.setDebugMode(preference.isDebugMode());
		}
		
		return iesHTTPClient;
	}
	
	public IESHTTPClient getSynchronizerClient() {
		return synchronizerClient;
	}
	
	public IESHTTPClient getFileClient() {
		return fileClient;
	}
	
	public UserAuthInfoSynchronizer getUserAuthInfoSynchronizer() {
		return userAuthInfoSynchronizer;
	}

	public ConnectivityManager getConnectivityManager() {
		return connectivityManager;
	}

	/**
	 * @brief 取得網路 IP
	 * @return 目前網路所使用的 IP 位址
	 */
    public String getIpAddress() {
    	// Returns null when no network is connected, when the network is neither mobile nor Wi-Fi,
    	// when no interface has a non-loopback IPv4 address, or when listing interfaces throws.
    	ConnectivityManager conman = (ConnectivityManager)ApplicationContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netinfo = conman.getActiveNetworkInfo();
		if(netinfo != null && netinfo.isConnected()){
			if(netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				try {
					for (Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces(); enumNetworkInterfaces.hasMoreElements();) {
		                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
		                // The first non-loopback IPv4 address on any interface is returned, so
		                // IPv6 addresses are skipped.
		                for (Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses(); enumInetAddress.hasMoreElements();) {
		                    InetAddress inetAddress = enumInetAddress.nextElement();
		                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
		                        return inetAddress.getHostAddress();
		                    }
		                }
		            }
				}
				catch (SocketException e) {
					e.printStackTrace();
				}
	        }
			else if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifimanager = (WifiManager)ApplicationContextProvider.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				return intIP2StringIP(wifimanager.getConnectionInfo().getIpAddress());
			}
		}
		return null;
    }
    
    private String intIP2StringIP(int ip) {
		return (ip & 0xFF) + "." +
               ((ip >> 8) & 0xFF) + "." +
               ((ip >> 16) & 0xFF) + "." +
               (ip >> 24 & 0xFF);
	}
}
