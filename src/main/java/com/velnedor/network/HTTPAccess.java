package com.velnedor.network;

import com.velnedor.commonutils.commoninterface.MessageInterface;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.network.interfacedef.CommonNetworkInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Wraps HttpURLConnection for the HTTP clients and reports the result of each action through
 * MessageInterface.
 *
 * URLs are protocol + server address + (":" + port when a port is set) + path. Parameters are one
 * "k=v&k2=v2" string whose values the caller has already encoded: GET and DELETE send it as the
 * query string, POST and PUT as an application/x-www-form-urlencoded body, and a multipart upload
 * sends it as the query string beside the file part.
 *
 * Message IDs: 51001 success (HTTP 200, or any 2xx for open and downloads); 51011 a submit and
 * 51010 a multipart upload answered with another 2xx status; 51002 the server answered with a
 * non-2xx status (426 also sets the 426 state); 51003 connection refused; 51005 unknown host;
 * 51006 other socket error; 51007 time-out; 51008 other I/O error; 41003 any other exception.
 * exceptionMessage is set on failures only.
 */
public class HTTPAccess implements MessageInterface, CommonNetworkInterface {

    private static final int CONNECT_SUCCESS = 51001;
    private static final int HTTP_STATUS_FAILURE = 51002;
    private static final int CONNECT_EXCEPTION = 51003;
    private static final int UNKNOWN_HOST_EXCEPTION = 51005;
    private static final int SOCKET_EXCEPTION = 51006;
    private static final int SOCKET_TIMEOUT_EXCEPTION = 51007;
    private static final int IO_EXCEPTION = 51008;
    private static final int MULTIPART_SUCCESS = 51010;
    private static final int SUBMIT_SUCCESS = 51011;
    private static final int GENERAL_EXCEPTION = 41003;

    private static final int HTTP_UPGRADE_REQUIRED = 426;

    // default time-outs (milliseconds)
    private static final int DEFAULT_CONNECTION_TIMEOUT = 10 * 1000;
    private static final int DEFAULT_READ_TIMEOUT = 30 * 1000;

    private static final String DEFAULT_PROTOCOL = "http://";
    private static final String PROTOCOL_SEPARATOR = "://";
    private static final String LINE_END = "\r\n";
    private static final int BUFFER_SIZE = 8192;

    private String protocol = DEFAULT_PROTOCOL;
    private String serverAddress = "";
    private String serverPort = "";
    private int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
    private int readTimeout = DEFAULT_READ_TIMEOUT;
    private boolean isDebugMode = false;
    private boolean isHeaderDebugMode = false;
    // Set when a server answers 426 (Upgrade Required); only setConnectState426 clears it.
    private boolean isConnectState426 = false;

    // The connection opened by open() and read by receive()
    private HttpURLConnection openedConnection;

    private int messageID;
    private String exceptionMessage;

    /**
     * An HTTP client of server ip at port.
     */
    public HTTPAccess(String serverAddress, String serverPort) {
        this(DEFAULT_PROTOCOL, serverAddress, serverPort, true);
    }

    /**
     * @param protocol "http://" or "https://"; or "http" and "https" when hasSeparator is false
     * @param hasSeparator whether protocol already ends with "://"
     */
    public HTTPAccess(String protocol, String serverAddress, String serverPort, boolean hasSeparator) {
        super();
        setProtocol(protocol, hasSeparator);
        setServerAddress(serverAddress);
        setServerPort(serverPort);
    }

    @Override
    public int getMessageID() {
        return messageID;
    }

    @Override
    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setProtocol(String protocol, boolean hasSeparator) {
        if (protocol == null || protocol.length() == 0) {
            this.protocol = "";
        } else if (hasSeparator || protocol.endsWith(PROTOCOL_SEPARATOR)) {
            this.protocol = protocol;
        } else {
            this.protocol = protocol + PROTOCOL_SEPARATOR;
        }
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = (serverAddress == null) ? "" : serverAddress;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = (serverPort == null) ? "" : serverPort;
    }

    public void setConnectionTimeout(int milliseconds) {
        this.connectionTimeout = milliseconds;
    }

    public void setReadTimeout(int milliseconds) {
        this.readTimeout = milliseconds;
    }

    public void setDebugMode(boolean isDebugMode) {
        this.isDebugMode = isDebugMode;
    }

    public void setHeaderDebugMode(boolean isHeaderDebugMode) {
        this.isHeaderDebugMode = isHeaderDebugMode;
    }

    public boolean isConnectState426() {
        return isConnectState426;
    }

    public void setConnectState426(boolean isConnectState426) {
        this.isConnectState426 = isConnectState426;
    }

    /**
     * The full URL of a location on the server: base URL + dir, then jsonLocationLabel as a further
     * path segment when it is not empty.
     */
    public String getURLString(String dir, String jsonLocationLabel) {
        StringBuilder urlBuilder = new StringBuilder(getBaseURLString());
        if (dir != null) {
            urlBuilder.append(dir);
        }
        if (jsonLocationLabel != null && jsonLocationLabel.length() > 0) {
            if (urlBuilder.length() > 0 && urlBuilder.charAt(urlBuilder.length() - 1) != '/'
                    && !jsonLocationLabel.startsWith("/")) {
                urlBuilder.append('/');
            }
            urlBuilder.append(jsonLocationLabel);
        }
        return urlBuilder.toString();
    }

    /**
     * Sends a GET request for path, without parameters or extra headers. On 51001 the reply is
     * waiting for receive(); otherwise the connection is closed.
     */
    public void open(String path) {
        closeOpenedConnection();
        HttpURLConnection connection = null;
        try {
            connection = createConnection(getURLString(path, null), "GET", null);
            int responseCode = readResponseCode(connection);
            if (isSuccessCode(responseCode)) {
                openedConnection = connection;
                messageID = CONNECT_SUCCESS;
            } else {
                setHttpStatusFailure(connection, responseCode);
                connection.disconnect();
            }
        } catch (Exception e) {
            handleException(e);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the reply of the last successful open() as lines (UTF-8, without line ends) into
     * outLines, then closes the connection.
     */
    public void receive(List<String> outLines) {
        if (openedConnection == null) {
            messageID = IO_EXCEPTION;
            exceptionMessage = "No opened connection to receive from";
            return;
        }
        try {
            readLines(openedConnection, outLines);
            messageID = CONNECT_SUCCESS;
        } catch (Exception e) {
            handleException(e);
        } finally {
            closeOpenedConnection();
        }
    }

    /**
     * Sends a request with parameters and headers and reads the reply lines into outLines.
     */
    public void submitAndReceive(String method, String path, String parameters,
                                 HashMap<String, String> headers, List<String> outLines) {
        HttpURLConnection connection = null;
        try {
            String requestMethod = normalizeMethod(method);
            boolean isBodyMethod = hasFormBody(requestMethod);
            String urlString = isBodyMethod ? getURLString(path, null) : appendQuery(getURLString(path, null), parameters);
            connection = createConnection(urlString, requestMethod, headers);
            if (isBodyMethod) {
                byte[] body = (parameters == null ? "" : parameters).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream outputStream = connection.getOutputStream();
                try {
                    outputStream.write(body);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                if (isDebugMode) {
                    CommonLogger.log(getClass().getSimpleName(), "submitAndReceive : body = " + parameters);
                }
            }
            int responseCode = readResponseCode(connection);
            if (isSuccessCode(responseCode)) {
                readLines(connection, outLines);
                messageID = (responseCode == HttpURLConnection.HTTP_OK) ? CONNECT_SUCCESS : SUBMIT_SUCCESS;
            } else {
                setHttpStatusFailure(connection, responseCode);
            }
        } catch (Exception e) {
            handleException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends a request with the parameters in the query string and saves the reply body to
     * storePath. When overwrite is false and storePath already exists, nothing is fetched and the
     * result is 51001.
     *
     * @param headers extra request headers, or null for none
     */
    public void submitAndSaveFile(String method, String path, String parameters,
                                  HashMap<String, String> headers, String storePath, boolean overwrite) {
        if (!overwrite && new File(storePath).exists()) {
            if (isDebugMode) {
                CommonLogger.log(getClass().getSimpleName(), "submitAndSaveFile : keep existed file " + storePath);
            }
            messageID = CONNECT_SUCCESS;
            return;
        }
        downloadToFile(appendQuery(getURLString(path, null), parameters), normalizeMethod(method), headers, storePath);
    }

    /**
     * Fetches an absolute URL (any host, no extra headers) and saves the body to storePath,
     * replacing any file there.
     */
    public void saveURLToFile(String absoluteURL, String storePath) {
        downloadToFile(absoluteURL, "GET", null, storePath);
    }

    /**
     * Uploads one file as multipart/form-data and reads the reply lines into outLines.
     *
     * @param parameters sent as the query string
     * @param partName form name of the file part
     * @param sourcePath the file to upload; its name is sent as the part's file name
     * @param contentType content type of the file part; empty means application/octet-stream
     */
    public void uploadMultiPart(String method, String path, String parameters, HashMap<String, String> headers,
                                String partName, String sourcePath, String contentType, List<String> outLines) {
        HttpURLConnection connection = null;
        try {
            File sourceFile = new File(sourcePath);
            String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
            String partContentType = (contentType == null || contentType.length() == 0)
                    ? "application/octet-stream" : contentType;
            byte[] partHeader = new StringBuilder()
                    .append("--").append(boundary).append(LINE_END)
                    .append("Content-Disposition: form-data; name=\"").append(partName)
                    .append("\"; filename=\"").append(sourceFile.getName()).append("\"").append(LINE_END)
                    .append("Content-Type: ").append(partContentType).append(LINE_END)
                    .append(LINE_END)
                    .toString().getBytes(StandardCharsets.UTF_8);
            byte[] partEnd = (LINE_END + "--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8);

            // Opened before connecting, so a missing file fails without a request
            InputStream fileInputStream = new FileInputStream(sourceFile);
            try {
                connection = createConnection(appendQuery(getURLString(path, null), parameters),
                        normalizeMethod(method), headers);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setFixedLengthStreamingMode(partHeader.length + sourceFile.length() + partEnd.length);
                OutputStream outputStream = connection.getOutputStream();
                try {
                    outputStream.write(partHeader);
                    copyStream(fileInputStream, outputStream);
                    outputStream.write(partEnd);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            } finally {
                fileInputStream.close();
            }
            if (isDebugMode) {
                CommonLogger.log(getClass().getSimpleName(), "uploadMultiPart : " + sourcePath
                        + " (" + sourceFile.length() + " bytes) as " + partName);
            }
            int responseCode = readResponseCode(connection);
            if (isSuccessCode(responseCode)) {
                readLines(connection, outLines);
                messageID = (responseCode == HttpURLConnection.HTTP_OK) ? CONNECT_SUCCESS : MULTIPART_SUCCESS;
            } else {
                setHttpStatusFailure(connection, responseCode);
            }
        } catch (Exception e) {
            handleException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Closes any opened connection and releases resources.
     */
    public void destroy() {
        closeOpenedConnection();
        exceptionMessage = null;
    }

    private String getBaseURLString() {
        StringBuilder urlBuilder = new StringBuilder(protocol).append(serverAddress);
        if (serverPort.length() > 0) {
            urlBuilder.append(':').append(serverPort);
        }
        return urlBuilder.toString();
    }

    private static String appendQuery(String urlString, String parameters) {
        if (parameters == null || parameters.length() == 0) {
            return urlString;
        }
        return urlString + (urlString.indexOf('?') < 0 ? "?" : "&") + parameters;
    }

    private static String normalizeMethod(String method) {
        return (method == null || method.length() == 0) ? "GET" : method.toUpperCase();
    }

    private static boolean hasFormBody(String method) {
        return "POST".equals(method) || "PUT".equals(method);
    }

    private static boolean isSuccessCode(int responseCode) {
        return responseCode >= 200 && responseCode < 300;
    }

    private HttpURLConnection createConnection(String urlString, String method,
                                               Map<String, String> headers) throws IOException {
        if (isDebugMode) {
            CommonLogger.log(getClass().getSimpleName(), method + " " + urlString);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(connectionTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
        if (isHeaderDebugMode) {
            CommonLogger.log(getClass().getSimpleName(), "Request headers = " + connection.getRequestProperties());
        }
        return connection;
    }

    private int readResponseCode(HttpURLConnection connection) throws IOException {
        int responseCode = connection.getResponseCode();
        if (responseCode == HTTP_UPGRADE_REQUIRED) {
            isConnectState426 = true;
        }
        if (isDebugMode) {
            CommonLogger.log(getClass().getSimpleName(), "Response code = " + responseCode);
        }
        if (isHeaderDebugMode) {
            CommonLogger.log(getClass().getSimpleName(), "Response headers = " + connection.getHeaderFields());
        }
        return responseCode;
    }

    private void setHttpStatusFailure(HttpURLConnection connection, int responseCode) {
        messageID = HTTP_STATUS_FAILURE;
        String responseMessage = null;
        try {
            responseMessage = connection.getResponseMessage();
        } catch (IOException e) {
            // The status code alone is reported
        }
        exceptionMessage = "HTTP " + responseCode + (responseMessage == null ? "" : " " + responseMessage);
        if (isDebugMode) {
            CommonLogger.log(getClass().getSimpleName(), exceptionMessage);
        }
    }

    private void readLines(HttpURLConnection connection, List<String> outLines) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                outLines.add(line);
                if (isDebugMode) {
                    CommonLogger.log(getClass().getSimpleName(), "Receive line = " + line);
                }
            }
        } finally {
            reader.close();
        }
    }

    private void downloadToFile(String urlString, String method, Map<String, String> headers, String storePath) {
        HttpURLConnection connection = null;
        File storeFile = new File(storePath);
        boolean isWriting = false;
        try {
            connection = createConnection(urlString, method, headers);
            int responseCode = readResponseCode(connection);
            if (isSuccessCode(responseCode)) {
                InputStream inputStream = connection.getInputStream();
                try {
                    isWriting = true;
                    OutputStream fileOutputStream = new FileOutputStream(storeFile);
                    try {
                        copyStream(inputStream, fileOutputStream);
                    } finally {
                        fileOutputStream.close();
                    }
                    isWriting = false;
                } finally {
                    inputStream.close();
                }
                messageID = CONNECT_SUCCESS;
                if (isDebugMode) {
                    CommonLogger.log(getClass().getSimpleName(), "Saved " + storeFile.length() + " bytes to " + storePath);
                }
            } else {
                setHttpStatusFailure(connection, responseCode);
            }
        } catch (Exception e) {
            handleException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // A broken transfer leaves no partial file behind
            if (isWriting) {
                storeFile.delete();
            }
        }
    }

    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int readLength;
        while ((readLength = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, readLength);
        }
    }

    private void closeOpenedConnection() {
        if (openedConnection != null) {
            openedConnection.disconnect();
            openedConnection = null;
        }
    }

    private void handleException(Exception e) {
        // ConnectException extends SocketException, so it is tested first
        if (e instanceof ConnectException) {
            messageID = CONNECT_EXCEPTION;
        } else if (e instanceof UnknownHostException) {
            messageID = UNKNOWN_HOST_EXCEPTION;
        } else if (e instanceof SocketTimeoutException) {
            messageID = SOCKET_TIMEOUT_EXCEPTION;
        } else if (e instanceof SocketException) {
            messageID = SOCKET_EXCEPTION;
        } else if (e instanceof IOException) {
            messageID = IO_EXCEPTION;
        } else {
            messageID = GENERAL_EXCEPTION;
        }
        exceptionMessage = e.getMessage();
        if (isDebugMode) {
            CommonLogger.log(getClass().getSimpleName(), "Exception " + messageID + " : " + e);
        }
    }

}
