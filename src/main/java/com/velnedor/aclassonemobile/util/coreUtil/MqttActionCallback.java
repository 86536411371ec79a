/*
 * Singleton MQTT callback that reports connection changes and arrived messages to one registered
 * MqttDispatcher. Each report is a Message whose bundle key "result" names the event. Arrived
 * payloads are queued and then drained, and each one is parsed before the dispatcher is notified.
 * Direct-method topics also put their request id on TaskQueue. registerDispatcher must run before
 * any callback fires, because mqttDispatcher is used without a null check.
 */
package com.velnedor.aclassonemobile.util.coreUtil;

import android.os.Bundle;
import android.os.Message;

import com.google.gson.JsonParseException;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.coreservicelib.mqtt.MqttReceiveCallback;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttActionCallback extends MqttReceiveCallback {
	private static MqttActionCallback instance = null;

	private static String TAG = "MqttActionCallback";
	private MqttDispatcher mqttDispatcher;

	/**
	 * Holds payloads until runQueue drains them, so messages arriving on another thread during a
	 * drain are still handled.
	 */
	private final Queue<String> queue = new ConcurrentLinkedQueue<String>();
	private Boolean runQueue = false;

	private MqttActionCallback(){

	}

	public static MqttActionCallback getInstance() {
		if (instance == null) {
			instance = new MqttActionCallback();
		}
		return instance;
	}

	public void registerDispatcher(MqttDispatcher mqttDispatcher) {
		this.mqttDispatcher = mqttDispatcher;
	}

	/**
	 * 連線成功回傳
	 */
	@Override
	public void connectComplete(boolean reconnect, String serverURI) {
		super.connectComplete(reconnect, serverURI);
		Message msg = new Message();
		Bundle bdl = new Bundle();
		bdl.putString("result", "MQTT_STATE_CONNECTION_CONNECTED");
		msg.setData(bdl);
		mqttDispatcher.messageHandler(msg);
	}

	/**
	 * 連線中斷回傳
	 */
	@Override
	public void connectionLost(Throwable cause) {
		super.connectionLost(cause);
		Message msg = new Message();
		Bundle bdl = new Bundle();
		bdl.putString("result", "MQTT_STATE_CONNECTION_LOST");
		msg.setData(bdl);
		mqttDispatcher.messageHandler(msg);
	}

	/**
	 * 有訊息進來
	 */
	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		Boolean method = (topic != null) && (!topic.isEmpty()) && (topic.startsWith("$iothub/methods/POST/directMethod/?$rid="));
		if(method){
			// For example, topic "$iothub/methods/POST/directMethod/?$rid=7" yields rid "7".
			String rid = topic.substring(topic.indexOf("$iothub/methods/POST/directMethod/?$rid=")+"$iothub/methods/POST/directMethod/?$rid=".length());
			TaskQueue.getInstance().enQueue(3,rid);
		}
		// Decodes the payload bytes with the platform default charset.
		String data = new String(message.getPayload());
		queue.add(data);
		this.runQueue();
	}

	private void runQueue() {
		Message msg = new Message();
		Bundle bdl = new Bundle();
		bdl.putString("result", "MESSAGE_ARRIVED");
		msg.setData(bdl);

		synchronized (queue) {
			// Draining inside the lock lets only one thread process payloads at a time. Payloads
			// are taken in arrival order.
			String data = queue.poll();
			while(data != null) {
				LogHelper.debugLog("MQTT handle", TAG, "runQueue MESSAGE_ARRIVED: " + data);
				try {
					CoreMessageFormatUtil.getInstance().analyzeArrivedMSG(data);
					// The same Message object is sent for every payload in one drain. A payload
					// that throws JsonParseException is dropped without notifying the dispatcher.
					mqttDispatcher.messageHandler(msg);
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
				data =queue.poll();
			}
		}
	}

	/**
	 * Delivery confirmations for published messages are ignored.
	 */
	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {

	}
}
