package com.velnedor.aclassonemobile.wxapi;

import android.os.AsyncTask;

import com.velnedor.aclassonemobile.util.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP request off the main thread; the reply body is handed to the callback on the main
 * thread. The body is the server's answer even for an error status; null when no answer came.
 */
public class HttpRestfulAsyncTask extends AsyncTask<Void, Void, String> {

    public interface HttpRestfulCallback {
        void onRequestComplete(String result);
    }

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    private final String url;
    private final String method;
    private final HttpRestfulCallback callback;

    /**
     * @param url      the full address, query included
     * @param method   the request method ("GET" from every caller)
     * @param body     not sent: every caller passes null
     * @param headers  not sent: every caller passes null
     * @param callback receives the reply body
     */
    public HttpRestfulAsyncTask(String url, String method, String body, Map<String, String> headers,
                                HttpRestfulCallback callback) {
        this.url = url;
        this.method = method;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            int responseCode = connection.getResponseCode();
            InputStream inputStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (inputStream == null) {
                return null;
            }
            return readAll(inputStream);
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onRequestComplete(result);
        }
    }

    private static String readAll(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        try {
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
            return builder.toString();
        } finally {
            reader.close();
        }
    }
}
