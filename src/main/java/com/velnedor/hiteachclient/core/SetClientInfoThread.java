/*
 * Uploads a HiTeachClientInfo record to the ebook server on a background thread and posts the
 * outcome to a Handler. The constructor builds and configures an HTTP client, and run() performs
 * the upload. It then reads the client's resulting message ID and sends it as arg1 with the sender
 * ID as arg2 and no payload.
 */
package com.velnedor.hiteachclient.core;

import android.os.Handler;
import android.os.Message;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.HiTeachClientInfo;

public class SetClientInfoThread extends Thread implements HiTeachInterface {
	/* General Properties */
	private EBookHTTPClient ebookClient = null;
	private HiTeachClientInfo clientInfo = null;
	private int messageID = 51802;
	private boolean isDebugMode = false;
	private Handler mainThreadHandler = null;
	private int senderID;
	
	public SetClientInfoThread(String ebookServerIP
						   	, int httpTimeout
						   	, HiTeachClientInfo clientInfo
					   		, Handler targetHandler
							, int activityOID
							, boolean debugMode) {
		ebookClient = new EBookHTTPClient();
		ebookClient.setServerIP(ebookServerIP);
		ebookClient.setConnectionTimeout(httpTimeout);
		// As in the pin code thread, the read timeout is the connect timeout plus 10000 ms.
		ebookClient.setReadTimeout(httpTimeout + 10000);
		ebookClient.setDebugMode(debugMode);
		this.clientInfo = clientInfo;
		mainThreadHandler = targetHandler;
		senderID = activityOID;
		isDebugMode = debugMode;
	}

	@Override
	public void run() {
		CommonLogger.log(this.getClass().getSimpleName(), "Start set client info thread ...");
		ebookClient.setClientInfo(clientInfo);
		// Must follow setClientInfo, because the status is read from the client after the request;
		// the initial field value is always overwritten here.
		messageID = ebookClient.getMessageID();
		/* Passing data to Main Thread via its Message Handler. */
		Message message = mainThreadHandler.obtainMessage(53504
				, messageID, senderID, null);
		// The message's obj is null, so the receiver learns only the status and who asked.
		mainThreadHandler.sendMessage(message);		
	}
}
