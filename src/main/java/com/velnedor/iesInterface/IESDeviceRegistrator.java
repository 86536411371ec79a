/*
 * Runs device registration or unregistration through a shared IESHTTPClient on a new background
 * thread for each call. When the call ends, it sends a message to the main-thread Handler whose
 * what is the matching finish constant and whose arg1 is the client's result code. The worker
 * thread writes messageID with no synchronization, so read getMessageID only after that message
 * arrives.
 */
package com.velnedor.iesInterface;

import android.os.Handler;
import android.os.Message;

import com.velnedor.iesInterface.interfaceDef.IESInterface;

//----
//在背景執行緒註冊或註銷裝置, 完成後傳送訊息通知主執行緒
public class IESDeviceRegistrator implements IESInterface {
    /**
     * Shared with the caller; two calls running at once use the same client and its single result
     * code.
     */
    private IESHTTPClient iesHTTPClient = null;
    private Handler mainThreadHandler;
	//----
    private int messageID;
    public int getMessageID() {
        return this.messageID;
    }
    //----
    public IESDeviceRegistrator(IESHTTPClient iesClient,
                                Handler inMainThreadHandler) {
        super();

        this.iesHTTPClient = iesClient;
        this.mainThreadHandler = inMainThreadHandler;
    }
    //----
    public void registerDeviceForGCM(final String deviceType, final String deviceID) {
        Thread connectThread = new Thread() {
            public void run() {
                IESDeviceRegistrator.this.iesHTTPClient.registerDevice(deviceType, deviceID);
                IESDeviceRegistrator.this.messageID = IESDeviceRegistrator.this.iesHTTPClient.getMessageID();

                // arg1 carries the result code and arg2 is always 0; the same code is also stored
                // in messageID.
                Message msg = IESDeviceRegistrator.this.mainThreadHandler.obtainMessage(MSG_POST_DEVICE_STATUS_FINISH, messageID, 0);
                IESDeviceRegistrator.this.mainThreadHandler.sendMessage(msg);
            };
        };
        connectThread.start();
    }
    //----
    public void unregisterDeviceForGCM(final String deviceType, final String deviceID) {
        Thread connectThread = new Thread() {
            public void run() {
                IESDeviceRegistrator.this.iesHTTPClient.unRegisterDevice(deviceType, deviceID);
                IESDeviceRegistrator.this.messageID = IESDeviceRegistrator.this.iesHTTPClient.getMessageID();

                Message msg = IESDeviceRegistrator.this.mainThreadHandler.obtainMessage(MSG_DELETE_DEVICE_STATUS_FINISH, messageID, 0);
                IESDeviceRegistrator.this.mainThreadHandler.sendMessage(msg);
            };
        };
        connectThread.start();
    }
    //----
}
