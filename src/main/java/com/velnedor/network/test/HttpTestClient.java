/*
 * Wraps an HTTPAccess client to send one request and read its response as JSON.
 * setConnectionConfig must run first, because it creates the client that every other setter and
 * submitAndGetResultJSON delegate to. A submit joins the received lines, parses them, and leaves
 * the outcome in messageID and, on a transport failure, in exceptionMessage. parseHttpBinFormData
 * then logs the "form" and "headers" objects from a response with that shape.
 */
package com.velnedor.network.test;

import com.velnedor.commonutils.commoninterface.JSONInterface;
import com.velnedor.commonutils.commoninterface.MessageInterface;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.network.HTTPAccess;
import com.velnedor.network.interfacedef.CommonNetworkInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTestClient implements JSONInterface, CommonNetworkInterface, MessageInterface {
	
	/**
	 * Copied from HTTPAccess after each submit, then possibly replaced with 51005 or 63802 by this
	 * class.
	 */
	private int messageID;
	/**
	 * Only updated when the client's ID is not 51001, so it can hold a message from an earlier
	 * call.
	 */
	private String exceptionMessage;
	private HTTPAccess httpClient;
	private String serverIP;
	private String serverPort;
	
	/**
	 * Passed to every submit; nothing in this class adds entries, so it stays empty.
	 */
	private HashMap<String, String> additionalHeaderMap = new HashMap<String, String>();
	private boolean isDebugMode = false;
	
	//t1, t2
	private JSONObject formJSONObject;
	private JSONObject headerJSONObject;
	/**
	 * Separate from isDebugMode and never passed to the client; it only controls logging of the
	 * raw response body.
	 */
	private boolean recordDebugMode = false;
	
	/**
	 * The delegating setters and submit throw NullPointerException after this until
	 * setConnectionConfig runs again; serverPort is left as it was.
	 */
	public void destroy() {
		if(httpClient != null) {
			httpClient.destroy();
			httpClient = null;
		}
		serverIP = null;
		exceptionMessage = null;
	}
	
	@Override
	public int getMessageID() {
		return messageID;
	}
	
	@Override
	public String getExceptionMessage() {
		return exceptionMessage;
	}
	
	public void setConnectionConfig(String serverIP, String serverPort) {
		this.serverIP = serverIP;
		this.serverPort = serverPort;
		// Each call builds a new client, replacing any previous one, so settings made through the
		// earlier client are not carried over.
		httpClient = new HTTPAccess(this.serverIP, this.serverPort);
	}
	
	public void setServerPort(String serverPort) {
		// Changes only the client's port; the serverPort field keeps its old value.
		httpClient.setServerPort(serverPort);
	}
	
	public void setConnectionTimeout(int milliseconds) {
		httpClient.setConnectionTimeout(milliseconds);
	}
	
	public void setReadTimeout(int milliseconds) {
		httpClient.setReadTimeout(milliseconds);
	}
	
	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
		httpClient.setDebugMode(this.isDebugMode);
	}
	
	public void setHeaderDebugMode(boolean isHeaderDebugMode) {
		httpClient.setHeaderDebugMode(isHeaderDebugMode);
	}
	
	public void setRecordDebugMode(boolean isRecordDebugMode) {
		recordDebugMode = isRecordDebugMode;
	}
	
	public JSONObject submitAndGetResultJSON(String method, String path, String postStringData) {
		JSONObject responseObject = null;
		//Send message
		String receiveMessage = null;
		List<String> receiveMessageList = new ArrayList<String>();
		// The client fills receiveMessageList with the response lines.
		httpClient.submitAndReceive(method, path, postStringData, additionalHeaderMap, receiveMessageList);

		messageID = httpClient.getMessageID();
		// Only ID 51001 leads to parsing. Any other ID copies the client's exception message and
		// returns null.
		if (messageID == 51001) {
			//Parse receive message and get result.
			if (receiveMessageList.size() > 0 && receiveMessageList.get(0).toUpperCase().contains("<HTML>")) {
				messageID = 51005;
				CommonLogger.log(this.getClass().getSimpleName(), "submitAndGetResultJSON : Unknown host IP!");
			}
			else {
				// A single line is used as it is. Several lines are joined with no separator, so
				// "{\"a\":" and "1}" become "{\"a\":1}". An empty list leaves receiveMessage null
				// and returns null with the ID still 51001.
				if (receiveMessageList.size() == 1) {
					receiveMessage = receiveMessageList.get(0);
				} 
				else if (receiveMessageList.size() > 1) {
					StringBuffer receiveStringBuffer = new StringBuffer("");
					for (String lineString : receiveMessageList) {
						receiveStringBuffer.append(lineString);
					}
					receiveMessage = receiveStringBuffer.toString();
					receiveStringBuffer = null;
				}
			}
			if (receiveMessage != null) {
				if (recordDebugMode) {
					CommonLogger.log(this.getClass().getSimpleName(), "submitAndGetResultJSON : receive line = " + receiveMessage);
				}
				try {
					responseObject = new JSONObject(receiveMessage);
				} catch (JSONException jsonException) {
					// A body that is not a valid JSON object sets this ID and returns null.
					messageID = 63802;
					CommonLogger.log(this.getClass().getSimpleName(), "submitAndGetResultJSON : JSON object parse error!");
				}
			}
		}
		else {
			exceptionMessage = httpClient.getExceptionMessage();
		}
		//Clean resources
		receiveMessageList.clear();
		
		// Null whenever the request or the parse fails, so callers check getMessageID to tell the
		// cases apart.
		return responseObject;
	}
	
	public void parseHttpBinFormData(JSONObject responseObject) {
		if (responseObject != null) {
			// optJSONObject yields null when the key is absent or is not an object, so that block
			// is skipped; optString yields "" for a missing key.
			formJSONObject = responseObject.optJSONObject("form");
			if (formJSONObject != null) {
				CommonLogger.log(this.getClass().getSimpleName(), "t1 = " + formJSONObject.optString("t1"));
				CommonLogger.log(this.getClass().getSimpleName(), "t2 = " + formJSONObject.optString("t2"));
			}
			headerJSONObject = responseObject.optJSONObject("headers");
			if (headerJSONObject != null) {
				CommonLogger.log(this.getClass().getSimpleName(), "Content-Type=" + headerJSONObject.optString("Content-Type"));
				CommonLogger.log(this.getClass().getSimpleName(), "Content-Length=" + headerJSONObject.optString("Content-Length"));
			}
		}
	}
}
