/*
 * IntentService that, for each intent, fetches a registration token for the configured sender ID
 * from InstanceID and posts the outcome to the handler given at construction. The message has
 * MSG_GET_REGISTRATION_TOKEN_FINISH as what, a success or failure code as arg1, and the token,
 * empty on failure, as obj.
 */
package com.velnedor.aclassonemobile.gcmLibproj;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.iid.InstanceID;
import com.velnedor.aclassonemobile.gcmLibproj.interfaceDef.GCMInterface;
import com.velnedor.aclassonemobile.util.LogHelper;

import java.io.IOException;

public class GCMRegistrationService extends IntentService implements GCMInterface{
	
	/**
	 * Static, so every instance of this class shares it, and it is reassigned on each handled
	 * intent.
	 */
	private static InstanceID instanceID;
	private String senderID;
	private String token;
	private Handler mainThreadHandler;
	private int messageID;
	
	public GCMRegistrationService(String name, String senderID, Handler mainThreadHandler) {
		super(name);
		this.senderID = senderID;
		this.mainThreadHandler = mainThreadHandler;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// The context is attached only after the constructor, so it is asked for here.
		this.instanceID = InstanceID.getInstance(this.getApplicationContext());
		try {
			// Blocking call made on the service's worker thread, with scope "GCM" and no extras.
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
