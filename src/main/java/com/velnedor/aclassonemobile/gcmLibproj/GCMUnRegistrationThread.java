/*
 * Background thread that deletes the sender ID's token. It then posts
 * MSG_DELETE_REGISTRATION_TOKEN_FINISH to the handler, with a success or failure code in arg1 and
 * no object.
 */
package com.velnedor.aclassonemobile.gcmLibproj;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.iid.InstanceID;
import com.velnedor.aclassonemobile.gcmLibproj.interfaceDef.GCMInterface;
import com.velnedor.aclassonemobile.util.LogHelper;

import java.io.IOException;

public class GCMUnRegistrationThread extends Thread implements GCMInterface{

	private static InstanceID instanceID;
	private String senderID;
	private Handler mainThreadHandler;
	private int messageID;
	
	public GCMUnRegistrationThread(Context context, String senderID, Handler mainThreadHandler){
		instanceID = InstanceID.getInstance(context);
		this.senderID = senderID;
		this.mainThreadHandler = mainThreadHandler;
	}
	@Override
	public void run() {
		try {
			// Blocking call. An IOException is logged and reported as the failure code rather than
			// thrown, so an I/O error still produces a message.
			instanceID.deleteToken(senderID, "GCM");
			messageID = GCM_DELETE_REGISTRATION_TOKEN_SUCCESS;
		} catch (IOException e) {
			messageID = GCM_DELETE_REGISTRATION_TOKEN_FAIL;
			LogHelper.printStackTrace(e);
		}
		
		Message msg = mainThreadHandler.obtainMessage(MSG_DELETE_REGISTRATION_TOKEN_FINISH, messageID, 0, null);
		mainThreadHandler.sendMessage(msg);
	}
}
