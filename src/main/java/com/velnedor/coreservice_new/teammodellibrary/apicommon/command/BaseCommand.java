/*
 * Sends one command as a JSON POST and turns the reply into calls on the subclass's hooks. execute
 * builds the body and reads the RequestConfig values on the calling thread. It then runs post on a
 * shared cached thread pool and posts handleResponse back to the main looper. handleResponse first
 * passes on any new device token, then chooses among the unauthorized handler, deliverFailed and
 * deliverResult. Subclasses supply the path, the body and an optional account token, and their
 * four delivery hooks decide where each outcome goes.
 */
package com.velnedor.coreservice_new.teammodellibrary.apicommon.command;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velnedor.coreservice_new.teammodellibrary.apicommon.callback.CommonCallback;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.config.RequestConfig;
import com.velnedor.commonutils.utils.CommonLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request to the account and device service: a JSON POST to the API URL plus the command's
 * path, sent on a worker thread. The outcome is handed back on the main thread.
 *
 * Headers: X-Device-Id (always), X-Device-Token (when set), Authorization (when the command
 * carries an account token). A reply is {"result": {...}} on success, optionally with
 * "deviceToken" when the service issued a new one, or {"error": {"code", "message"}} with an HTTP
 * error status; 401 means the account token was rejected.
 */
public abstract class BaseCommand {

    private static final String TAG = "CoreServiceCommand";

    public static final String HEADER_DEVICE_ID = "X-Device-Id";
    public static final String HEADER_DEVICE_TOKEN = "X-Device-Token";
    public static final String HEADER_AUTHORIZATION = "Authorization";

    /**
     * Shared by every command; a cached pool starts a new thread when none is idle, so concurrent
     * commands do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected final Context context;
    protected final RequestConfig requestConfig;
    /**
     * Unlike the config values, this field is read on the worker thread when the request is built;
     * null or empty leaves out the X-Device-Token header.
     */
    private String deviceToken;
    private Runnable preExecutor;

    protected BaseCommand(Context context, RequestConfig requestConfig) {
        this.context = context;
        this.requestConfig = requestConfig;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * Runs on the calling thread right before the request is sent, e.g. to show a progress
     * dialog.
     */
    public void setPreExecutor(Runnable preExecutor) {
        this.preExecutor = preExecutor;
    }

    /**
     * Sends the request. Call it on the main thread; the parameters are ignored.
     */
    public void execute(Void... params) {
        // Runs before buildParam, so it runs even when the body fails and deliverFailed follows at
        // once.
        if (preExecutor != null) {
            preExecutor.run();
        }
        // Created up front so the outcome is posted to the main looper whatever thread called
        // execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final JSONObject body;
        try {
            body = buildParam();
        } catch (JSONException | IllegalArgumentException e) {
            deliverFailed(CommonCallback.ERROR_CODE_PARAM, e.getMessage());
            return;
        }
        // No separator is added, so an API URL ending in "/v1" and a path "/device" give
        // ".../v1/device"; these values are read once per call, so a config change affects only
        // the next execute.
        final String url = requestConfig.getApiUrl() + getApiPath();
        final String accountToken = getAccountToken();
        final String deviceId = requestConfig.getDeviceId();
        final int connectTimeout = requestConfig.getConnectTimeout();
        final int readTimeout = requestConfig.getReadTimeout();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // I/O and runtime exceptions inside post become error fields of the Response
                // instead of escaping the worker thread.
                final Response response = post(url, body, deviceId, deviceToken, accountToken,
                        connectTimeout, readTimeout);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // handleResponse, and so every delivery hook, runs on the main thread.
                        handleResponse(response);
                    }
                });
            }
        });
    }

    private void handleResponse(Response response) {
        // Delivered before any other outcome, including 401 and error replies, because post reads
        // the token from any JSON body.
        if (response.newDeviceToken != null && !response.newDeviceToken.isEmpty()) {
            deliverRefreshDeviceToken(response.newDeviceToken);
        }
        if (response.unauthorized) {
            // A handler replaces deliverFailed, so the failure hook is not called for a 401 in
            // that case.
            Runnable handler = getUnAuthedHandler();
            if (handler != null) {
                handler.run();
            } else {
                deliverFailed(CommonCallback.ERROR_CODE_UNAUTHORIZED, response.message);
            }
            return;
        }
        // Zero is the field's default, which post keeps only on the branch that also sets json.
        if (response.errorCode != 0) {
            deliverFailed(response.errorCode, response.message);
            return;
        }
        deliverResult(response.json);
    }

    private static Response post(String url, JSONObject body, String deviceId, String deviceToken,
                                 String accountToken, int connectTimeout, int readTimeout) {
        // Starts with errorCode 0, unauthorized false and null fields, which handleResponse reads
        // as success unless a branch below changes them.
        Response response = new Response();
        HttpURLConnection connection = null;
        try {
            CommonLogger.log(TAG, "POST " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            if (deviceId != null) {
                connection.setRequestProperty(HEADER_DEVICE_ID, deviceId);
            }
            if (deviceToken != null && !deviceToken.isEmpty()) {
                connection.setRequestProperty(HEADER_DEVICE_TOKEN, deviceToken);
            }
            if (accountToken != null && !accountToken.isEmpty()) {
                connection.setRequestProperty(HEADER_AUTHORIZATION, accountToken);
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, not the character count: ten ASCII
            // characters plus one two-byte character make 12.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();

            int status = connection.getResponseCode();
            // For a status of 400 or more getInputStream throws, so the error stream is read
            // instead; it may be null, which gives empty text.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : readAll(in);
            CommonLogger.log(TAG, "    - " + status + " " + text);

            JSONObject json = null;
            try {
                // Empty text or a body that is not an object leaves json null; that alone is not a
                // failure, the status branches below decide.
                json = new JSONObject(text);
            } catch (JSONException e) {
                // not JSON: handled below
            }
            if (json != null) {
                // Read on every status, so a token issued alongside an error reply is still passed
                // on.
                response.newDeviceToken = json.optString("deviceToken", null);
            }
            // Checked before the general range so a 401 sets unauthorized rather than
            // ERROR_CODE_SERVER.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                response.unauthorized = true;
                response.message = errorMessage(json, status);
            } else if (status < 200 || status >= 300) {
                response.errorCode = CommonCallback.ERROR_CODE_SERVER;
                response.message = errorMessage(json, status);
            } else if (json == null || json.optJSONObject("result") == null) {
                response.errorCode = CommonCallback.ERROR_CODE_RESPONSE;
                response.message = text;
            } else {
                response.json = json;
            }
        } catch (SocketTimeoutException e) {
            response.errorCode = CommonCallback.ERROR_CODE_TIMEOUT;
            response.message = e.getMessage();
        } catch (IOException | RuntimeException e) {
            response.errorCode = CommonCallback.ERROR_CODE_CONNECTION;
            response.message = e.getMessage();
        } finally {
            // Still null when the URL or openConnection failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Picks the error's non-empty "message", else its "code", else "HTTP <status>":
     * {"error":{"code":"E1"}} with status 500 gives "E1", and no "error" object gives "HTTP 500".
     */
    private static String errorMessage(JSONObject json, int status) {
        JSONObject error = json == null ? null : json.optJSONObject("error");
        if (error == null) {
            return "HTTP " + status;
        }
        String message = error.optString("message", "");
        return message.isEmpty() ? error.optString("code", "HTTP " + status) : message;
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // Decoding only after all bytes are collected keeps a multi-byte character split
            // across 4096-byte chunks intact.
            return buffer.toString("UTF-8");
        } finally {
            // Closes the stream even when a read fails.
            in.close();
        }
    }

    /**
     * Path below the API URL, starting with "/".
     */
    protected abstract String getApiPath();

    /**
     * JSON body of the request.
     */
    protected abstract JSONObject buildParam() throws JSONException;

    /**
     * Account token sent as Authorization, or null.
     */
    protected String getAccountToken() {
        // Null or empty sends no Authorization header.
        return null;
    }

    /**
     * The whole reply, whose "result" is an object.
     */
    protected abstract void deliverResult(JSONObject response);

    protected abstract void deliverFailed(int errorCode, String message);

    protected abstract void deliverRefreshDeviceToken(String deviceToken);

    /**
     * Null sends a 401 to deliverFailed with ERROR_CODE_UNAUTHORIZED.
     */
    protected abstract Runnable getUnAuthedHandler();

    /**
     * Filled on the worker thread, then handed whole to handleResponse on the main thread and not
     * touched by the worker after that.
     */
    private static class Response {
        JSONObject json;
        int errorCode;
        String message;
        boolean unauthorized;
        String newDeviceToken;
    }
}
