/*
 * Sends requests through an HTTPAccess to the cloud service and turns its replies into result
 * codes. The class holds the server settings, the login credentials and a map of extra headers
 * (JWT, product token, API version), and the API and upload methods send that map with each
 * request. Each request method stores its outcome in messageID, and on a transport failure also in
 * exceptionMessage; callers read these afterwards with the getters. 51001 is taken as transport
 * success, and a JSON reply is then mapped through checkSubmitResult. login puts the JWT it
 * receives into the header map, so later API calls carry it. No state is synchronized, so requests
 * should not overlap.
 */
package com.velnedor.iesInterface;

import android.util.Base64;

import com.velnedor.commonutils.commoninterface.JSONInterface;
import com.velnedor.commonutils.commoninterface.MessageInterface;
import com.velnedor.iesInterface.interfaceDef.IESAPIKeyInterface;
import com.velnedor.iesInterface.interfaceDef.IESInterface;
import com.velnedor.network.HTTPAccess;
import com.velnedor.network.interfacedef.CommonNetworkInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//----
//處理 HTTP 網路連線事宜
public class IESHTTPClient implements IESInterface,
		IESAPIKeyInterface, JSONInterface, CommonNetworkInterface,
		MessageInterface {
	//----
	private String loginID = "",		//登入者的 ID
			loginPasswd = "";				//登入者的密碼
	/**
	 * Set by login from data.id; 0 when that value is missing or not an integer.
	 */
	private int memberID = 0;
	private String jwtTokenString = "";	//JWT 權杖
	private String apiVersionString = "";	//Api 的版本
	private String protocol = "",
			serverAddress = "",		//雲端伺服器的網址
			serverPort = "";
	private String productTokenString = "";
	//----
	private int messageID;
	/**
	 * Action codes for setupDevice; any other value sends DELETE but still includes the
	 * registration fields.
	 */
	private static final int TYPE_REGISTER_DEVICE = 23501,
				TYPE_UNREGISTER_DEVICE = 23502;
	private String exceptionMessage;
    private HTTPAccess httpClient = null;
	/**
	 * Headers sent with API and upload calls; a second put with the same key replaces the earlier
	 * value.
	 */
	private HashMap<String, String> additionalHeaderMap = new HashMap<String, String>();
	// ----
    //是否處於 HTTP 426 連線狀態
    public boolean isConnectState426() { return this.httpClient.isConnectState426(); }
    public void setConnectState426(boolean enabled) { this.httpClient.setConnectState426(enabled); }
	// ----
	public int getMessageID() { return this.messageID; }
	public String getExceptionMessage() { return this.exceptionMessage; }
	public String getProtocol() { return this.protocol; }
	public String getServerAddress() { return this.serverAddress; }
	public String getServerPort() { return this.serverPort; }
	public String getLoginID() { return this.loginID; }
	public String getLoginPasswd() { return this.loginPasswd; }
	public String getJwtTokenString() { return this.jwtTokenString; }
	public String getApiVersionString() { return this.apiVersionString; }
	public int getMemberID() { return this.memberID; }
	// ----
	//建構子
	public IESHTTPClient() {
		super();
		// Starts with empty protocol, address and port, which setConnectionConfig fills in later.
		this.httpClient = new HTTPAccess(this.protocol, this.serverAddress,
				this.serverPort, true);
	}
	// ----
	//更新網路連線設定
	public void setConnectionConfig(String inProtocol, String inServerAddress,
			String inServerPort) {
		this.protocol = inProtocol;
		this.serverAddress = inServerAddress;
		this.serverPort = inServerPort;

		// Keeps the local copies, which the getters return, in step with the HTTPAccess settings.
		this.httpClient.setProtocol(inProtocol, true);
		this.httpClient.setServerAddress(inServerAddress);
		this.httpClient.setServerPort(inServerPort);
	}

	//更新主機埠號
	public void setServerPort(String inServerPort)
	{
		this.serverPort = inServerPort;
		this.httpClient.setServerPort(inServerPort);
	}
	// ----
	//設定最大允許連線時間
	public void setConnectionTimeout(int millisecond) {
		this.httpClient.setConnectionTimeout(millisecond);
	}

	// ----
	//設定最大允許閒置時間
	public void setReadTimeout(int millisecond) {
		this.httpClient.setReadTimeout(millisecond);
	}
	// ----
	//設定網路存取的除錯模式
	public void setDebugMode(boolean enabled) {
		this.httpClient.setDebugMode(enabled);
		this.httpClient.setHeaderDebugMode(enabled);
	}
	// ----
	//新增登入者 ID(無須登入)
	public void setLoginID(String inLoginID) {
		this.loginID = inLoginID;
	}
	// ----
	//新增 JWT 權杖文字(不需透過登入取得)
	public void setJwtTokenString(String inJwtTokenString) {
		this.jwtTokenString = inJwtTokenString;

		// Uses the same key that login sets, so whichever of the two writes last supplies the
		// token.
		this.additionalHeaderMap.put("Ies-jwt", inJwtTokenString);
	}
	// ----
	//新增 Team Model Account 產品的識別碼
	public void setTeamModelAccountProductTokenString(String inProductTokenString)
	{
		this.productTokenString = inProductTokenString;

		this.additionalHeaderMap.put("Authorization", inProductTokenString);
	}
	// ----
	//新增 Api 版本字串(不需透過登入取得)
	public void setAPIVersionString(String inApiVersionString)
	{
		this.apiVersionString = inApiVersionString;

		this.additionalHeaderMap.put("Api-version", inApiVersionString);
	}
	// ----
	//登入
	public void login(String inLoginID, String inLoginPasswd) {
		// Builds the path /Sso/sso_auth/validate/{id}/{password}, where each part is trimmed,
		// Base64-encoded, stripped of whitespace and URL-encoded.
		StringBuffer detailURLBuffer = new StringBuffer("/Sso/sso_auth/validate");
		List<String> outTextList = new ArrayList<String>();
		// The stored fields keep the untrimmed input; only the encoded copies are trimmed.
		this.loginID = inLoginID;
		this.loginPasswd = inLoginPasswd;
		byte[] encodeLoginIDBytes = Base64.encode(inLoginID.trim()
				.getBytes(), Base64.DEFAULT);
		byte[] encodeLoginPasswdBytes = Base64.encode(inLoginPasswd.trim().getBytes(), Base64.DEFAULT);
		// Base64.DEFAULT adds a line break at the end, which must be removed or it would end up
		// inside the URL path.
		String encodeESIDString = new String(encodeLoginIDBytes).replaceAll("[\\s*\t\n\r]", "");	//移除換行等空白字元
		String encodePasswordString = new String(encodeLoginPasswdBytes).replaceAll("[\\s*\t\n\r]", "");

		//----
		String urlEncodeESIDString = "";
		String urlEncodePasswdString = "";
		try {
			// Escapes '+', '/' and '=' so each value stays one path segment, e.g. "a" becomes
			// "YQ==" and then "YQ%3D%3D".
			urlEncodeESIDString = URLEncoder.encode(encodeESIDString, "UTF-8");
			urlEncodePasswdString = URLEncoder.encode(encodePasswordString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		//----
		//建構詳細網址
		detailURLBuffer.append("/").append(urlEncodeESIDString).append("/")
				.append(urlEncodePasswdString);

		// ----
		this.messageID = IES_LOGIN_FAIL;

		this.httpClient.open(detailURLBuffer.toString());
		// On a transport failure the HTTPAccess code and message are copied and the body is not
		// read.
		if (this.httpClient.getMessageID() != 51001) {
			this.messageID = this.httpClient.getMessageID();
			this.exceptionMessage = this.httpClient.getExceptionMessage();
		} else {
			this.httpClient.receive(outTextList);
			// Stays 51001 when the body is empty or the result is "success" with no data object.
			this.messageID = 51001;
			//----
			if (outTextList.size() > 0
					&& outTextList.get(0).toUpperCase().contains("<HTML>")) {
				//----
				//伺服器回傳 HTML 而非 JSON
				this.messageID = 51005;
			} else if (outTextList.size() > 0) {
				//----
				//解析雲端服務回傳的 JSON 格式字串
				String jsonString = outTextList.get(0);
				try {
					JSONObject parser = new JSONObject(jsonString);
					String resultString = parser.optString("result");
					//----
					if (resultString.equals("success")) {
						JSONObject jsonData = parser.optJSONObject("data");
						if (jsonData != null) {
							try {
								// optString returns an empty string for a missing "id", which
								// fails to parse and so gives 0.
								this.memberID = Integer.parseInt(jsonData.optString("id"));
							} catch (NumberFormatException e) {
								this.memberID = 0;
							}
							this.jwtTokenString = jsonData.optString("jwt");
							// Later API calls send the new token in this header.
							this.additionalHeaderMap.put("Ies-jwt", this.jwtTokenString);
							this.messageID = IES_LOGIN_SUCCESS;
						}
					} else if (resultString.equals("fail")) {
						//----
						//登入失敗
						this.messageID = IES_LOGIN_ID_PWD_ERROR;
					} else {
						this.messageID = IES_LOGIN_FAIL;
					}

				} catch (JSONException e) {
					//----
					//解析 JSON 物件錯誤
					this.messageID = 63802;
				}
			}
		}

		//----
		outTextList.clear();
	}

	//----
	//註冊裝置
	public JSONObject registerDevice(String deviceType, String deviceID) {
		return this.setupDevice(TYPE_REGISTER_DEVICE, deviceType, deviceID);
	}
	//----
	//註銷裝置
	public JSONObject unRegisterDevice(String deviceType, String deviceID) {
		return this.setupDevice(TYPE_UNREGISTER_DEVICE, deviceType, deviceID);
	}
	//----
	//註冊或註銷裝置
	public JSONObject setupDevice(int action, String deviceType, String deviceID) {
		JSONObject output;
		// Register sends POST with body "device_id=x&device_type=t&device_os=android"; unregister
		// sends DELETE with only "device_id=x".
		String method = (action == TYPE_REGISTER_DEVICE) ? "POST" : "DELETE";
		StringBuffer bodyBuffer = new StringBuffer("device_id");
		//----
		bodyBuffer.append("=");
		bodyBuffer.append(deviceID);
		if (action != TYPE_UNREGISTER_DEVICE) { //不是註銷動作
			bodyBuffer.append("&");
			bodyBuffer.append("device_type");
			bodyBuffer.append("=");
			bodyBuffer.append(deviceType);
			//----
			bodyBuffer.append("&");
			bodyBuffer.append("device_os");
			bodyBuffer.append("=");
			bodyBuffer.append("android");
		}
		//----
		output = getAPIResultJSONObject(method, "/api_notify/device", bodyBuffer.toString());
		//----
		return output;
	}
	//----
	//送出命令至 API 伺服器並取得結果
	public JSONObject getAPIResultJSONObject(String method, String location, String dataValue)
	{
		// The location is put after "/cms/aclass_one", e.g. "/api_notify/device" becomes
		// "/cms/aclass_one/api_notify/device".
		StringBuffer fullLocationBuffer;
		JSONObject output = null;
		List<String> outTextList = new ArrayList<String>();
		//----
		fullLocationBuffer = new StringBuffer("/cms/aclass_one").append(location);
		this.httpClient.submitAndReceive(method, fullLocationBuffer.toString(),
				dataValue, this.additionalHeaderMap, outTextList);
		//----
		this.messageID = this.httpClient.getMessageID();
		// 51001 and 51011 both count as transport success; any other code copies the HTTPAccess
		// message and returns null.
		if (this.messageID != 51001 &&
				this.messageID != 51011) {
			this.exceptionMessage = this.httpClient.getExceptionMessage();
		} else {
			String jsonString = null;

			if (outTextList.size() > 0
					&& outTextList.get(0).toUpperCase().contains("<HTML>")) {
				//----
				//伺服器回傳 HTML 而非 JSON
				this.messageID = 51005;
			} else if (outTextList.size() == 1) {
				jsonString = outTextList.get(0);
			} else if (outTextList.size() > 1) {
				// Several body lines are joined with no separator before being parsed.
				StringBuffer allOfOutputStringBuffer = new StringBuffer("");
				for (String singleLineOfOutputString : outTextList)
					allOfOutputStringBuffer.append(singleLineOfOutputString);
				jsonString = allOfOutputStringBuffer.toString();
			}
			//----
			//解析 JSON 回應值
			if (jsonString != null) {
				try {
					// A parsed object is returned even when its result is not "success", so
					// callers must check getMessageID; null comes back for HTML, an empty body or
					// bad JSON.
					output = new JSONObject(jsonString);
					//----
					//解析雲端服務回傳的 JSON 格式字串
					this.checkSubmitResult(output);
				} catch (JSONException e) {
					//----
					//解析 JSON 物件錯誤
					this.messageID = 63802;
				}
			}
		}
		//----
		outTextList.clear();

		return output;
	}
	//----
	//由網路取得二元資料之單一檔案
	public boolean getBinaryFile(String location, String dataValue, String storePathString, boolean overwrite) {
		// This overload sends no extra headers.
		return this.getBinaryFile(location, dataValue, storePathString, overwrite, false);
	}
	//由網路取得二元資料之單一檔案
	public boolean getBinaryFile(String location, String dataValue, String storePathString, boolean overwrite,
								 boolean addHeader) {
		StringBuffer fullLocationBuffer;
		boolean ok = false;
		//----
		fullLocationBuffer = new StringBuffer("/cms/aclass_one").append(location);
		this.httpClient.submitAndSaveFile("GET", fullLocationBuffer.toString(),
				dataValue, (addHeader) ? this.additionalHeaderMap : null, storePathString, overwrite);
		try {
			// If reading the code throws NullPointerException, the code becomes 0, which counts as
			// failure below.
			this.messageID = this.httpClient.getMessageID();
		} catch (NullPointerException messageIDNPE) {
			this.messageID = 0;
		}
		//----
		if(this.messageID == 51001)
			ok = true;
		else {
			ok = false;
			this.exceptionMessage = this.httpClient.getExceptionMessage();
		}
		//----
		return ok;
	}
	// ----
	//由網路取得指定網址的素材檔案
	public boolean getURLResourceFile(String absoluteURLString, String storePathString) {
		// An empty URL returns false without making a request or changing messageID.
		if(!absoluteURLString.equals("") )
		{
			this.httpClient.saveURLToFile(absoluteURLString, storePathString);
			this.messageID = this.httpClient.getMessageID();
			//----
			if(this.messageID == 51001)
				return true;
			else
				this.exceptionMessage = this.httpClient.getExceptionMessage();
		}

		return false;
	}
	// ----
	//傳送並接收多個資料區塊(MultiPart)的內容
	public JSONObject uploadMultiPartFile(String method, String dirLocation, String dataValue,
										  String udidValue, String titlePrefix, String sourcePathString)
	{
		StringBuffer fullLocationBuffer;
		JSONObject output = null;
		List<String> outTextList = new ArrayList<String>();
		//----
		fullLocationBuffer = new StringBuffer("/cms/aclass_one").append(dirLocation);
		//----
		this.httpClient.uploadMultiPart(method, fullLocationBuffer.toString(),
				dataValue, this.additionalHeaderMap, udidValue,
				titlePrefix, sourcePathString, outTextList);
		//----
		this.messageID = this.httpClient.getMessageID();
		// Accepts 51001 and 51010, where getAPIResultJSONObject accepts 51011; the parsing after
		// this is the same.
		if (this.messageID != 51001 &&
				this.messageID != 51010) {
			this.exceptionMessage = this.httpClient.getExceptionMessage();
		} else {
			String jsonString = null;

			if (outTextList.size() > 0
					&& outTextList.get(0).toUpperCase().contains("<HTML>")) {
				//----
				//伺服器回傳 HTML 而非 JSON
				this.messageID = 51005;
			} else if (outTextList.size() == 1) {
				jsonString = outTextList.get(0);
			} else if (outTextList.size() > 1) {
				StringBuffer allOfOutputStringBuffer = new StringBuffer("");
				for (String singleLineOfOutputString : outTextList)
					allOfOutputStringBuffer.append(singleLineOfOutputString);
				jsonString = allOfOutputStringBuffer.toString();
			}
			//----
			//解析 JSON 回應值
			if (jsonString != null) {
				try {
					output = new JSONObject(jsonString);
					//----
					//解析雲端服務回傳的 JSON 格式字串
					this.checkSubmitResult(output);
				} catch (JSONException e) {
					//----
					//解析 JSON 物件錯誤
					this.messageID = 63802;
				}
			}
		}
		//----
		outTextList.clear();

		return output;
	}
	//----
	//取得全部網址字串
	public String getURLString(String dirValue, String jsonLocationLabel)
	{
		return this.httpClient.getURLString(dirValue, jsonLocationLabel);
	}
	//----
	//依回應的 result 欄位設定訊息代碼
	public boolean checkSubmitResult(JSONObject dataJSONObject) {
		// Returns true only for "success"; a result string that matches none of the known values,
		// including a missing one, leaves messageID as it was, e.g. 51001.
		boolean result = false;
		String resultString;
		//----
		if (dataJSONObject != null) {
			resultString = dataJSONObject.optString("result");
			if (resultString.equals("success")) {
				result = true;
				this.messageID = IES_RESULT_SUCCESS;
			} else {
				if(resultString.equals("fail"))
					this.messageID = IES_RESULT_FAIL;

				if(resultString.equals("error_param"))
					this.messageID = IES_RESULT_ERROR_PARAM;

				if(resultString.equals("not_authorized"))
					this.messageID = IES_RESULT_NOT_AUTHORIZED;

				if(resultString.equals("not_valid_api"))
					this.messageID = IES_RESULT_NOT_VALID_API;

				if(resultString.equals("need_upgrade"))
					this.messageID = IES_RESULT_NEED_UPGRADE;
			}
		}
		else
		{
			// A null object counts as a failed result.
			this.messageID = IES_RESULT_FAIL;
		}

		return result;
	}
	//----
	//完全清除相關資訊, 準備完全釋放記憶體
	public void destroy() {
		// After this, httpClient is null, so any method that uses it throws NullPointerException.
		if(this.httpClient != null) {
			this.httpClient.destroy();
			this.httpClient = null;
		}
	}
}
