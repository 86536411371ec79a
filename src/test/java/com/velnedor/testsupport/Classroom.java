package com.velnedor.testsupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The remote classroom's hosts for a run: the MQTT broker (TLS, 127.0.0.1:8883) and the blob
 * service (127.0.0.1:10000) of stubs/teacher/hosts.py, started unless already running, and a
 * stand-in teacher (stubs/teacher/teacher.js) who opens the group. The run's JVM trusts the
 * broker's CA through its trust store, as a device trusts an installed CA; the app's own TLS
 * checks stay as they are.
 */
public final class Classroom implements AutoCloseable {

    public final String group;
    private final StandIn hosts;
    private final StandIn teacher;

    private Classroom(String group, StandIn hosts, StandIn teacher) {
        this.group = group;
        this.hosts = hosts;
        this.teacher = teacher;
    }

    /** extra: teacher options, e.g. "--auto" (a question and a page for each member who joins). */
    public static Classroom start(String group, String... extra) throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "aclassone-classroom");
        StandIn hosts = StandIn.start("stubs/teacher/hosts.py", "--dir", dir.getPath());
        File ca = new File(dir, "ca.pem");
        trust(ca);
        String[] args = new String[4 + extra.length];
        args[0] = "--group";
        args[1] = group;
        args[2] = "--ca";
        args[3] = ca.getPath();
        System.arraycopy(extra, 0, args, 4, extra.length);
        try {
            return new Classroom(group, hosts, StandIn.start("stubs/teacher/teacher.js", args));
        } catch (Exception e) {
            hosts.close();
            throw e;
        }
    }

    private static void trust(File ca) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        try (InputStream in = new FileInputStream(ca)) {
            store.setCertificateEntry("classroom-ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        File file = new File("target/classroom-trust.p12").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "classroom".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "classroom");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** The teacher's HTTP control (POST /state, /pages, /message, /close, /drop, GET /log). */
    public String controlUrl() {
        return teacher.url;
    }

    /** A teacher command (state, pages, message, close, restart, ping, drop); returns its answer. */
    public String command(String path, String json) throws Exception {
        return call("POST", path, json);
    }

    /** What the students sent, oldest first. */
    public JSONArray log() throws Exception {
        return new JSONArray(call("GET", "/log", null));
    }

    /** The last entry the students sent with this action, or null. */
    public JSONObject last(String action) throws Exception {
        JSONArray log = log();
        for (int i = log.length() - 1; i >= 0; i--) {
            if (action.equals(log.getJSONObject(i).optString("action"))) {
                return log.getJSONObject(i);
            }
        }
        return null;
    }

    private String call(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(teacher.url + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    @Override
    public void close() {
        teacher.close();
        hosts.close();
    }
}
