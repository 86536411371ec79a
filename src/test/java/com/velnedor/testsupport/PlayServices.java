package com.velnedor.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Google Play services, as the host plays it on every device (setting playservices=false: a
 * device without it): the app and the Play Store are installed, signed with the Google certificate
 * the SDK checks for, and GCM messages reach the app. Google's GCM server is played here too: the
 * IES stand-in sends each message ({"to": token, "data": {...}}) to url (its --gcm-url), and the
 * host hands one for a token this device's Play services gave (InstanceID's, kept per sender) to
 * the app's listener service, the manifest's service for com.google.android.c2dm.intent.RECEIVE:
 * the sender as "from" and the data as extras, as Play services delivers it.
 */
final class PlayServices implements AutoCloseable {

    static final String PACKAGE = "com.google.android.gms";
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    final String url;
    private final HttpServer server;
    private final Queue<String> sent = new ConcurrentLinkedQueue<>();

    private PlayServices(HttpServer server) {
        this.server = server;
        this.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gcm/send";
    }

    /** Google's GCM endpoint on a free port of 127.0.0.1: it takes each message for the device. */
    static PlayServices start() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        PlayServices gcm = new PlayServices(server);
        server.createContext("/gcm/send", exchange -> {
            gcm.sent.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"success\": 1, \"failure\": 0}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        return gcm;
    }

    /** Installs Play services and the Play Store, unless the setting names a device without them. */
    static void install() throws Exception {
        if ("false".equals(System.getProperty("playservices"))) {
            return;
        }
        Field certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        certs.setAccessible(true);
        Object cert = ((Object[]) certs.get(null))[0];
        java.lang.reflect.Method bytes = methodOf(cert.getClass());
        bytes.setAccessible(true);
        for (String name : new String[] {PACKAGE, "com.android.vending"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            app.versionCode = 240000000;
            app.applicationInfo = new android.content.pm.ApplicationInfo();
            app.applicationInfo.packageName = name;
            app.applicationInfo.enabled = true;
            app.signatures = new Signature[] {new Signature((byte[]) bytes.invoke(cert))};
            shadowOf(Host.app().getPackageManager()).installPackage(app);
        }
    }

    /** The certificate's bytes, as the Google SDK's class declares or inherits them. */
    private static java.lang.reflect.Method methodOf(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                if (m.getName().equals("zzf") && m.getParameterCount() == 0 && m.getReturnType() == byte[].class) {
                    return m;
                }
            }
        }
        throw new IllegalStateException("no certificate bytes in " + type);
    }

    /** Hands the messages sent so far to the app's listener service (on the app's main thread). */
    void deliver() throws Exception {
        for (String body; (body = sent.poll()) != null; ) {
            JSONObject message = new JSONObject(body);
            String sender = senderOf(message.getString("to"));
            Intent intent = new Intent(RECEIVE).setPackage(Host.app().getPackageName());
            List<ResolveInfo> listeners = Host.app().getPackageManager().queryIntentServices(intent, 0);
            if (sender == null || listeners.isEmpty()) {
                continue; // not a token of this device (or of this install), or no listener: dropped
            }
            intent.setClassName(Host.app(), listeners.get(0).serviceInfo.name).putExtra("from", sender);
            JSONObject data = message.optJSONObject("data");
            for (Iterator<String> keys = data == null ? java.util.Collections.emptyIterator() : data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, data.getString(key));
            }
            Host.app().startService(intent);
        }
    }

    /** The sender a token was given for, as InstanceID keeps it ("token|SENDER|SCOPE"), or null. */
    private static String senderOf(String token) {
        SharedPreferences tokens = Host.app().getSharedPreferences("com.google.android.gms.iid.InstanceID", 0);
        for (Map.Entry<String, ?> e : tokens.getAll().entrySet()) {
            if (e.getKey().startsWith("token|") && token.equals(e.getValue())) {
                return e.getKey().split("\\|")[1];
            }
        }
        return null;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
