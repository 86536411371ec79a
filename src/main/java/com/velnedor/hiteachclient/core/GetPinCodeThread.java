/*
 * Fetches a dynamic pin code from the ebook server on its own thread and reports the result to the
 * main thread through a Handler. The constructor configures an HTTP client and stores the routing
 * data, and run() either queries the server or, in offline mode, skips the request. In both cases
 * exactly one message is posted, carrying a status code as arg1, the sender ID as arg2 and the pin
 * code as obj.
 */
package com.velnedor.hiteachclient.core;

import android.os.Handler;
import android.os.Message;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;

public class GetPinCodeThread extends Thread implements HiTeachInterface {
	/* General Properties */
	private EBookHTTPClient ebookClient = null;
	private String pinCode = "";
	/**
	 * Default status, kept when the server returns a non-empty pin code or null; run() overwrites
	 * it only for an empty pin code or offline mode.
	 */
	private int messageID = 65331;
	private boolean isDebugMode = false;
	private Handler mainThreadHandler = null;
	private int senderID;
	private boolean isOfflineMode;
	
	public GetPinCodeThread(String ebookServerIP
						 , int httpTimeout
						 , Handler targetHandler
						 , int activityOID
						 , boolean enableOfflineMode
						 , boolean debugMode) {
		ebookClient = new EBookHTTPClient();
		ebookClient.setServerIP(ebookServerIP);
		ebookClient.setConnectionTimeout(httpTimeout);
		// The read timeout gets 10000 ms more than the connect timeout, so an httpTimeout of 4000
		// gives 14000.
		ebookClient.setReadTimeout(httpTimeout + 10000);
		ebookClient.setDebugMode(debugMode);
		mainThreadHandler = targetHandler;
		senderID = activityOID;
		isOfflineMode = enableOfflineMode;
		isDebugMode = debugMode;
	}

	@Override
	public void run() {
		if(isOfflineMode == false) {
			if(isDebugMode) CommonLogger.log(this.getClass().getSimpleName(), "Start get dynamic pincode thread ...");
			pinCode = ebookClient.getDynamicPinCode();
			// The null check comes before equals() so a null result does not throw; a null pin
			// code keeps the default status and is sent as a null obj.
			if(pinCode != null) {
				if(pinCode.equals("")) {
					messageID = 65332;
				}
			}
		}
		else {
			messageID = 65333;
			if(isDebugMode) CommonLogger.log(this.getClass().getSimpleName(), "Offline no get dynamic pincode ...");
		}
		/* Passing data to Main Thread via its Message Handler. */
		Message message = mainThreadHandler.obtainMessage(53503
				, messageID, senderID, pinCode);
		// obtainMessage(what, arg1, arg2, obj) puts the status in arg1 and the originating
		// activity's ID in arg2, so the receiving handler can tell whose request finished.
		mainThreadHandler.sendMessage(message);		
	}
}
