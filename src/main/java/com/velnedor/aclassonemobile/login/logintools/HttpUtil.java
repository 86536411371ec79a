/*
 * Fetches a URL with one blocking GET and returns the whole body as a UTF-8 string, or null for
 * any failure. Callers therefore cannot tell a network error from a non-2xx status. Each call
 * opens and disconnects its own connection, and the singleton holds no other state.
 */
package com.velnedor.aclassonemobile.login.logintools;

import com.velnedor.aclassonemobile.util.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain blocking HTTP GET; call it off the main thread.
 */
public class HttpUtil {

    /**
     * Both are in milliseconds. The read timeout applies to each read that stalls, so a slow body
     * can take longer than 15 s in total.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    private static HttpUtil instance;

    private HttpUtil() {
    }

    public static HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /**
     * Returns the body of a 2xx reply, or null when the request fails or the status is another.
     *
     * @param headers request headers to add; may be null
     */
    public String execute(String url, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("GET");
            // Caching is turned off so that every call reaches the server.
            connection.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int status = connection.getResponseCode();
            // A 404 or an unfollowed 3xx ends here with null. HttpURLConnection follows ordinary
            // redirects by default.
            if (status < 200 || status >= 300) {
                LogHelper.debugLog("HttpUtil", "execute: " + url + " -> " + status);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // The body is read in 4096-byte chunks and decoded only once at the end. A
                // multi-byte UTF-8 character split between two chunks therefore stays intact.
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught as well, for example the ClassCastException raised when
            // the URL is not http(s).
            LogHelper.debugLog("HttpUtil", "execute: " + url, e);
            return null;
        } finally {
            // This runs on every path, including the early returns above.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
