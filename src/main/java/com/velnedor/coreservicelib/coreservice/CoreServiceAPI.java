/*
 * Sends one HTTP POST on a background thread and hands the JSON reply to a Handler. run picks the
 * request form from method: "Regist" posts without a token, while "CreateGroup" and "JoinGroup"
 * add it as an Authorization header. It then cuts the JSON object out of the raw reply and checks
 * its "result" key. Finally it posts one Message whose "result" string is either the JSON text or
 * "FAIL".
 */
package com.velnedor.coreservicelib.coreservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreServiceAPI extends Thread {
    private String httpParameters;

    private Handler handler;
    private String method;
    private String targetURL;

    private String headerToken;

    public CoreServiceAPI(Handler handler, String httpParameters, String method, String targetURL, String headerToken) {
        this.httpParameters = httpParameters;
        this.handler = handler;
        this.method = method;
        this.targetURL = targetURL;
        this.headerToken = headerToken;
    }

    public void run() {
        Bundle bundle = new Bundle();
        Message message = new Message();

        // Any other method leaves this empty. That passes the null check below but yields an empty
        // resultValue, so JSONObject throws and the Handler gets "FAIL".
        String returnValue = "";
        if (method.equals("Regist")) {
            returnValue = coreServiceExcute(targetURL, httpParameters);
        } else if (method.equals("CreateGroup") || method.equals("JoinGroup")) {
            returnValue = coreServiceExcute(targetURL, httpParameters, headerToken);
        }
        if (returnValue != null) {
            // 取得 返回值 json 的部分
            String startChar = "{";
            String endChar = "}";
            // Keeps the text from the first "{" through the last "}". For a reply ok{"result":"1"}
            // followed by '\r', that gives {"result":"1"}. A reply with no such brace pair gives
            // "".
            String resultValue = (returnValue.indexOf(startChar) >= 0 && returnValue.lastIndexOf(endChar) > returnValue.indexOf(startChar)) ? returnValue.substring(returnValue.indexOf(startChar), returnValue.lastIndexOf(endChar) + 1) : "";

            try {
                JSONObject jsonObject = new JSONObject(resultValue);
                // A missing "result" key or invalid JSON throws JSONException, which is reported
                // to the handler as FAIL.
                String result = jsonObject.getString("result");

                // getString returns the text "null" both for a JSON null and for the string
                // "null", and either counts as failure.
                if (result.equals("null")) {
                    bundle.putString("result", "FAIL");
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    // Parsing succeeded, so resultValue is non-empty here, and the whole JSON
                    // object is sent, not only its result field.
                    if (!resultValue.equals("")) {
                        bundle.putString("result", resultValue);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                bundle.putString("result", "FAIL");
                message.setData(bundle);
                handler.sendMessage(message);
            }
        } else {
            bundle.putString("result", "FAIL");
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * 連接 CoreService HTTP API 取得資料 並返回 Server 傳回內容 (json 格式的字串)
     */
    public String coreServiceExcute(String targetURL, String httpParameters) {
        return coreServiceExcute(targetURL, httpParameters, "");
    }

    /**
     * A null or empty token sends no Authorization header. The request body is httpParameters
     * encoded with the platform default charset.
     */
    public String coreServiceExcute(String targetURL, String httpParameters, String token) {
        HttpURLConnection connection = null;

        try {
            //Create connection
            URL mURL = new URL(targetURL);
            connection = (HttpURLConnection) mURL.openConnection();
            connection.setRequestMethod("POST");

            if (token != null && !token.equals("")) {
                connection.setRequestProperty("Authorization", token);
            }

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            //Send request
            OutputStream wr = connection.getOutputStream();
            wr.write(httpParameters.getBytes());
            wr.close();

            // Get Response
            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream));
            String line;
            StringBuffer response = new StringBuffer();
            // readLine drops line breaks, so each line is re-terminated with '\r'. The returned
            // text therefore ends with '\r' whenever the body has any line.
            while ((line = reader.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            reader.close();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the success and the failure path, so the connection is released before
            // the method returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
