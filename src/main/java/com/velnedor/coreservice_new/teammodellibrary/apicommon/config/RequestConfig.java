package com.velnedor.coreservice_new.teammodellibrary.apicommon.config;

/**
 * Where and how the commands reach the account and device service. The app supplies the values;
 * they are read again on every request, so a switched server takes effect at the next command.
 */
public abstract class RequestConfig {

    public static final int DEFAULT_CONNECT_TIMEOUT = 15000;
    public static final int DEFAULT_READ_TIMEOUT = 30000;

    /**
     * Base URL of the service API, without a trailing slash; command paths are appended to it.
     */
    public abstract String getApiUrl();

    /**
     * Base URL of the account web pages (register, forgot password, bind, account management).
     */
    public abstract String getAccountUrl();

    /**
     * Page that signs a user in on the account web site.
     */
    public abstract String getAccountLoginUrl();

    /**
     * Stable id of this installation, sent with every request.
     */
    public abstract String getDeviceId();

    public int getConnectTimeout() {
        return DEFAULT_CONNECT_TIMEOUT;
    }

    public int getReadTimeout() {
        return DEFAULT_READ_TIMEOUT;
    }
}
