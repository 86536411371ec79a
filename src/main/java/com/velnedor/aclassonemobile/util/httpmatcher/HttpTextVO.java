package com.velnedor.aclassonemobile.util.httpmatcher;

/**
 * A server URL split by HttpTextMatcher: protocol ("http://" or "https://"), address and port.
 */
public class HttpTextVO {

    private String protocol;
    private String address;
    private String port;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
