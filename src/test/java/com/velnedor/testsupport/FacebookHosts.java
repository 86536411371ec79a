package com.velnedor.testsupport;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Facebook's hosts on this machine: the Facebook SDK calls https://graph.facebook.com (a host
 * inside the SDK) and its login dialog is at https://m.facebook.com. The host installs, once per
 * JVM, a URL handler that sends only those two hosts to the URL the setting facebook.url names
 * (the core-service stand-in, which answers as Facebook does); every other URL goes to the JDK's
 * own handler.
 */
final class FacebookHosts {

    private static boolean installed;

    private FacebookHosts() {
    }

    /** Points Facebook's hosts at url (the setting facebook.url) and installs the handler. */
    static synchronized void pointAt(String url) throws IOException {
        System.setProperty("facebook.url", url);
        if (installed || Boolean.getBoolean("facebook.hosts.installed")) {
            return;
        }
        // made before the factory is set: URLs made from it keep the JDK's https handler
        final URL jdk = new URL("https://jdk.invalid/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return target(u, jdk).openConnection();
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                return target(u, jdk).openConnection(p);
            }
        });
        installed = true;
        // the factory stays with the JVM across the tests' class loaders
        System.setProperty("facebook.hosts.installed", "true");
    }

    private static URL target(URL u, URL jdk) throws IOException {
        String standIn = System.getProperty("facebook.url");
        if (standIn != null && ("graph.facebook.com".equals(u.getHost()) || "m.facebook.com".equals(u.getHost()))) {
            return new URL(null, standIn + u.getFile(), new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL to) throws IOException {
                    return new AndroidLike(u, (java.net.HttpURLConnection) new URL(to.toExternalForm()).openConnection());
                }
            });
        }
        return new URL(jdk, u.toExternalForm());
    }

    /**
     * The JDK's HTTP connection, but with chunked streaming taking effect only when a body is
     * written, as on Android: the SDK sets it for every request, and the JDK's connection would
     * then try to write a body for a GET too.
     */
    private static final class AndroidLike extends java.net.HttpURLConnection {

        private final java.net.HttpURLConnection c;
        private int chunk = -1;

        AndroidLike(URL asked, java.net.HttpURLConnection c) {
            super(asked);
            this.c = c;
        }

        @Override public void setChunkedStreamingMode(int size) { chunk = size; }
        @Override public java.io.OutputStream getOutputStream() throws IOException {
            if (chunk >= 0) {
                c.setChunkedStreamingMode(chunk);
                chunk = -1;
            }
            return c.getOutputStream();
        }
        @Override public void connect() throws IOException { c.connect(); }
        @Override public void disconnect() { c.disconnect(); }
        @Override public boolean usingProxy() { return c.usingProxy(); }
        @Override public void setRequestMethod(String m) throws java.net.ProtocolException { c.setRequestMethod(m); }
        @Override public String getRequestMethod() { return c.getRequestMethod(); }
        @Override public void setRequestProperty(String k, String v) { c.setRequestProperty(k, v); }
        @Override public void addRequestProperty(String k, String v) { c.addRequestProperty(k, v); }
        @Override public String getRequestProperty(String k) { return c.getRequestProperty(k); }
        @Override public java.util.Map<String, java.util.List<String>> getRequestProperties() { return c.getRequestProperties(); }
        @Override public void setDoOutput(boolean b) { c.setDoOutput(b); }
        @Override public boolean getDoOutput() { return c.getDoOutput(); }
        @Override public void setDoInput(boolean b) { c.setDoInput(b); }
        @Override public boolean getDoInput() { return c.getDoInput(); }
        @Override public void setUseCaches(boolean b) { c.setUseCaches(b); }
        @Override public boolean getUseCaches() { return c.getUseCaches(); }
        @Override public void setConnectTimeout(int t) { c.setConnectTimeout(t); }
        @Override public int getConnectTimeout() { return c.getConnectTimeout(); }
        @Override public void setReadTimeout(int t) { c.setReadTimeout(t); }
        @Override public int getReadTimeout() { return c.getReadTimeout(); }
        @Override public void setFixedLengthStreamingMode(int n) { c.setFixedLengthStreamingMode(n); }
        @Override public void setFixedLengthStreamingMode(long n) { c.setFixedLengthStreamingMode(n); }
        @Override public void setInstanceFollowRedirects(boolean b) { c.setInstanceFollowRedirects(b); }
        @Override public boolean getInstanceFollowRedirects() { return c.getInstanceFollowRedirects(); }
        @Override public java.io.InputStream getInputStream() throws IOException { return c.getInputStream(); }
        @Override public java.io.InputStream getErrorStream() { return c.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return c.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return c.getResponseMessage(); }
        @Override public String getHeaderField(String k) { return c.getHeaderField(k); }
        @Override public String getHeaderField(int n) { return c.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return c.getHeaderFieldKey(n); }
        @Override public java.util.Map<String, java.util.List<String>> getHeaderFields() { return c.getHeaderFields(); }
        @Override public String getContentType() { return c.getContentType(); }
        @Override public String getContentEncoding() { return c.getContentEncoding(); }
        @Override public int getContentLength() { return c.getContentLength(); }
        @Override public long getContentLengthLong() { return c.getContentLengthLong(); }
    }
}
