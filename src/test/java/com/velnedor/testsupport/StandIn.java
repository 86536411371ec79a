package com.velnedor.testsupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts a stand-in server of stubs/ on a free port of 127.0.0.1 for a test, and stops it. */
public final class StandIn implements AutoCloseable {

    private final Process process;
    public final String url;

    private StandIn(Process process, String url) {
        this.process = process;
        this.url = url;
    }

    /** script: path under the project, e.g. "stubs/ies-server/server.py" (a .js one runs with node). */
    public static StandIn start(String script, String... args) throws Exception {
        String runner = script.endsWith(".js") ? "node" : "python3";
        List<String> cmd = new ArrayList<>(Arrays.asList(runner, new File(script).getAbsolutePath(), "--port", "0"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            int at = line.indexOf("http://");
            if (line.startsWith("listening on") && at >= 0) {
                Thread drain = new Thread(() -> {
                    try {
                        while (in.readLine() != null) { }
                    } catch (Exception ignored) { }
                });
                drain.setDaemon(true);
                drain.start();
                return new StandIn(p, line.substring(at).trim());
            }
        }
        throw new IllegalStateException(script + " did not start");
    }

    /** One request to the stand-in (its /admin/ side takes JSON): the reply's body. */
    public String call(String method, String path, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (java.io.OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The server stops answering (its process is stopped), as a slow one does; resume() goes on. */
    public void pause() throws Exception {
        signal("-STOP");
    }

    public void resume() throws Exception {
        signal("-CONT");
    }

    private void signal(String which) throws Exception {
        new ProcessBuilder("kill", which, String.valueOf(process.pid())).inheritIO().start().waitFor();
    }

    @Override
    public void close() {
        process.destroy();
    }
}
