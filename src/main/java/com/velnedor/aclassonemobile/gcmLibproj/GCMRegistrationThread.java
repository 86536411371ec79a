/*
 * Background thread that requests a registration token for the sender ID. It reports to the given
 * handler with MSG_GET_REGISTRATION_TOKEN_FINISH, a success or failure code in arg1 and the token
 * in obj, which is empty on failure.
 */
package com.velnedor.aclassonemobile.gcmLibproj;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.iid.InstanceID;
import com.velnedor.aclassonemobile.gcmLibproj.interfaceDef.GCMInterface;
import com.velnedor.aclassonemobile.util.LogHelper;

import java.io.IOException;

public class GCMRegistrationThread extends Thread implements GCMInterface{
	
	private static InstanceID instanceID;
	private String senderID;
	private String token;
	private Handler mainThreadHandler;
	private int messageID;
	
	public GCMRegistrationThread(Context context, String senderID, Handler mainThreadHandler){
		// InstanceID is resolved in the constructor from the caller's context and stored in a
		// static field that all instances share.
		instanceID = InstanceID.getInstance(context);
		this.senderID = senderID;
		this.mainThreadHandler = mainThreadHandler;
	}

	@Override
	public void run() {
		try {
			token = instanceID.getToken(senderID, "GCM", null);
			messageID = GCM_GET_REGISTRATION_TOKEN_SUCCESS;
		} catch (IOException e) {
			token = "";
			messageID = GCM_GET_REGISTRATION_TOKEN_FAIL;
			LogHelper.printStackTrace(e);
		}
		
		Message msg = mainThreadHandler.obtainMessage(MSG_GET_REGISTRATION_TOKEN_FINISH, messageID, 0, token);
		mainThreadHandler.sendMessage(msg);
	}
}
