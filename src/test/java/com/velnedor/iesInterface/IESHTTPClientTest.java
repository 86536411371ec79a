package com.velnedor.iesInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IESHTTPClient over HTTPAccess, as the app's synchronizers call it, against a small HTTP server
 * on 127.0.0.1.
 */
public class IESHTTPClientTest {

    private static final String JWT = "jwt-token-1";
    /**
     * Holds 0x00, 0xff, CR and LF, so any change to binary data on the way, such as text decoding
     * or line-ending conversion, fails the byte-for-byte comparisons.
     */
    private static final byte[] FILE_BYTES = {0x25, 0x50, 0x44, 0x46, 0x00, (byte) 0xff, 0x0a, 0x0d, 0x01};

    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();

    private HttpServer server;
    private ExecutorService executor;
    private IESHTTPClient client;
    // What the server saw, by request path
    private final Map<String, HttpExchangeRecord> records = new ConcurrentHashMap<String, HttpExchangeRecord>();

    /**
     * One request as the server saw it. A field is null when the request had no such header or
     * query, and body holds the whole request body, read before the reply.
     */
    private static class HttpExchangeRecord {
        String method;
        String query;
        String jwtHeader;
        String apiVersionHeader;
        String contentType;
        byte[] body;
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through server.getAddress()
        // for the client and for the omr URL. Backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the slow handler sleep without holding up other requests; shutdownNow
        // in tearDown interrupts whatever is still running.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/Sso/sso_auth/validate/", exchange -> {
            // Contexts match by path prefix, so "/Sso/sso_auth/validate/a/b" splits into ["",
            // "Sso", "sso_auth", "validate", "a", "b"]; parts[4] and parts[5] are the two Base64
            // segments.
            String[] parts = exchange.getRequestURI().getPath().split("/");
            String loginID = decodeBase64(parts[4]);
            String password = decodeBase64(parts[5]);
            // Only this pair gets success with id 42 and the JWT. Any other pair gets result fail
            // with status 200, so the client has to tell failure from the JSON, not from the
            // status.
            if (loginID.equals("student01") && password.equals("pa ss")) {
                reply(exchange, 200, "{\"result\":\"success\",\"data\":{\"id\":\"42\",\"jwt\":\"" + JWT + "\"}}");
            } else {
                reply(exchange, 200, "{\"result\":\"fail\",\"data\":{}}");
            }
        });
        server.createContext("/cms/aclass_one/api_user/user", recordingJSON("{\"result\":\"success\",\"data\":{\"login_id\":\"student01\"}}"));
        server.createContext("/cms/aclass_one/api_notify/device", recordingJSON("{\"result\":\"success\",\"data\":{}}"));
        server.createContext("/cms/aclass_one/api_user/user_photo", recordingJSON("{\"result\":\"success\",\"data\":{\"photo_url\":\"x\"}}"));
        server.createContext("/cms/aclass_one/api_exercise/exercise_file", exchange -> {
            record(exchange);
            replyBytes(exchange, 200, FILE_BYTES);
        });
        server.createContext("/files/omr.png", exchange -> replyBytes(exchange, 200, FILE_BYTES));
        // Status 500 with a JSON body, for the error-status test and the failed download.
        server.createContext("/cms/aclass_one/api_error/server", exchange -> reply(exchange, 500, "{\"result\":\"error\"}"));
        // Status 426 with an empty body; replyBytes turns the empty body into length -1, which
        // sends no body.
        server.createContext("/cms/aclass_one/api_core/version_status", exchange -> reply(exchange, 426, ""));
        // Status 200 with a non-JSON body, so only the content can make the client reject it.
        server.createContext("/cms/aclass_one/api_error/html", exchange ->
                reply(exchange, 200, "<HTML><body>Proxy login page</body></HTML>"));
        server.createContext("/cms/aclass_one/api_error/slow", exchange -> {
            try {
                // 1500 ms is longer than the 300 ms read timeout in slowServerTimesOut but shorter
                // than the 5000 ms set below.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, since shutdownNow may interrupt this sleep during
                // tearDown.
                Thread.currentThread().interrupt();
            }
            reply(exchange, 200, "{\"result\":\"success\"}");
        });
        server.start();

        client = new IESHTTPClient();
        // The recorded paths show the client puts API paths such as /api_user/user under
        // /cms/aclass_one on this host and port.
        client.setConnectionConfig("http://", "127.0.0.1", String.valueOf(server.getAddress().getPort()));
        client.setConnectionTimeout(2000);
        client.setReadTimeout(5000);
        // Comes back as the Api-version header, which apiCallSendsHeadersAndParameters checks.
        client.setAPIVersionString("1.5");
    }

    @After
    public void tearDown() {
        // The client is destroyed first, then the server stops with no delay, then shutdownNow
        // interrupts handler threads such as a still-sleeping slow handler.
        client.destroy();
        server.stop(0);
        executor.shutdownNow();
    }

    @Test
    public void loginStoresMemberIDAndToken() {
        client.login("student01", "pa ss");

        assertEquals(82301, client.getMessageID());
        assertEquals(42, client.getMemberID());
        assertEquals(JWT, client.getJwtTokenString());

        // The same client logs in again, and the message ID must be overwritten with the failure
        // value.
        client.login("student01", "wrong");
        assertEquals(82302, client.getMessageID());
    }

    @Test
    public void apiCallSendsHeadersAndParameters() {
        client.login("student01", "pa ss");

        // The parameter string is already percent-encoded and must arrive unchanged; getRawQuery
        // in record keeps "%20" as it is, so the comparison is exact.
        JSONObject reply = client.getAPIResultJSONObject("GET", "/api_user/user", "member_id=42&name=a%20b");
        assertNotNull(reply);
        assertEquals(82901, client.getMessageID());
        assertEquals("student01", reply.optJSONObject("data").optString("login_id"));
        HttpExchangeRecord get = records.get("/cms/aclass_one/api_user/user");
        assertEquals("GET", get.method);
        assertEquals("member_id=42&name=a%20b", get.query);
        assertEquals(JWT, get.jwtHeader);
        assertEquals("1.5", get.apiVersionHeader);

        // POST parameters travel as a form body
        client.registerDevice("android_phone", "device-7");
        assertEquals(82901, client.getMessageID());
        HttpExchangeRecord post = records.get("/cms/aclass_one/api_notify/device");
        assertEquals("POST", post.method);
        // getRawQuery gives null when the URI has no query, so this shows the POST parameters were
        // not also added to the URL.
        assertNull(post.query);
        assertTrue(post.contentType.startsWith("application/x-www-form-urlencoded"));
        // The test fixes the field order: device_id, device_type, device_os.
        assertEquals("device_id=device-7&device_type=android_phone&device_os=android",
                new String(post.body, StandardCharsets.UTF_8));
        assertEquals(JWT, post.jwtHeader);
    }

    @Test
    public void downloadsSaveTheReplyBytes() throws IOException {
        File target = new File(tempFolder.getRoot(), "exercise.pdf");
        assertTrue(client.getBinaryFile("/api_exercise/exercise_file", "ex_no=7", target.getPath(), false));
        assertEquals(51001, client.getMessageID());
        assertArrayEquals(FILE_BYTES, Files.readAllBytes(target.toPath()));
        assertEquals("ex_no=7", records.get("/cms/aclass_one/api_exercise/exercise_file").query);

        File omr = new File(tempFolder.getRoot(), "omr.png");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/omr.png";
        // Takes a full URL instead of an API path; the omr handler records nothing, so only the
        // saved bytes are checked.
        assertTrue(client.getURLResourceFile(url, omr.getPath()));
        assertArrayEquals(FILE_BYTES, Files.readAllBytes(omr.toPath()));
    }

    @Test
    public void multipartUploadSendsTheFilePart() throws IOException {
        // Sets the token without logging in, so the upload's Ies-jwt header can only come from
        // this setter.
        client.setJwtTokenString(JWT);
        File photo = tempFolder.newFile("head.png");
        Files.write(photo.toPath(), FILE_BYTES);

        JSONObject reply = client.uploadMultiPartFile("PUT", "/api_user/user_photo", "member_id=42",
                "upload_file", photo.getPath(), "image/png");

        assertNotNull(reply);
        assertEquals(82901, client.getMessageID());
        HttpExchangeRecord upload = records.get("/cms/aclass_one/api_user/user_photo");
        assertEquals("PUT", upload.method);
        assertEquals("member_id=42", upload.query);
        assertEquals(JWT, upload.jwtHeader);
        assertTrue(upload.contentType.startsWith("multipart/form-data; boundary="));
        // Takes everything after the first '=', e.g. "multipart/form-data; boundary=XYZ" gives
        // XYZ; this works only while no earlier '=' appears in the header.
        String boundary = upload.contentType.substring(upload.contentType.indexOf('=') + 1);
        // ISO_8859_1 maps each byte to one char and back, so the raw file bytes stay intact inside
        // the string.
        String body = new String(upload.body, StandardCharsets.ISO_8859_1);
        assertTrue(body.startsWith("--" + boundary + "\r\n"));
        assertTrue(body.contains("Content-Disposition: form-data; name=\"upload_file\"; filename=\"head.png\"\r\n"));
        // The part headers end with a blank line, then come the file bytes, CRLF, and the closing
        // boundary with its trailing "--".
        assertTrue(body.contains("Content-Type: image/png\r\n\r\n"
                + new String(FILE_BYTES, StandardCharsets.ISO_8859_1) + "\r\n--" + boundary + "--\r\n"));
    }

    @Test
    public void httpErrorStatusIsReported() {
        // A 500 reply gives null, message ID 51002 and an exception message that names the status.
        assertNull(client.getAPIResultJSONObject("GET", "/api_error/server", ""));
        assertEquals(51002, client.getMessageID());
        assertTrue(client.getExceptionMessage().contains("500"));
        assertFalse(client.isConnectState426());

        // The 426 reply sets the flag that the 500 reply left false.
        client.getAPIResultJSONObject("GET", "/api_core/version_status", "version=1.5");
        assertTrue(client.isConnectState426());

        File target = new File(tempFolder.getRoot(), "missing.pdf");
        assertFalse(client.getBinaryFile("/api_error/server", "", target.getPath(), true));
        // A failed download must leave no file at the target path.
        assertFalse(target.exists());
    }

    @Test
    public void slowServerTimesOut() {
        // Applies only to this test; setUp builds a new client with 5000 ms for each test.
        client.setReadTimeout(300);

        assertNull(client.getAPIResultJSONObject("GET", "/api_error/slow", ""));
        assertEquals(51007, client.getMessageID());
    }

    @Test
    public void htmlBodyIsRejected() {
        assertNull(client.getAPIResultJSONObject("GET", "/api_error/html", ""));
        assertEquals(51005, client.getMessageID());
    }

    /**
     * Records the request first, then replies with the fixed JSON.
     */
    private HttpHandler recordingJSON(String replyJSON) {
        return exchange -> {
            record(exchange);
            reply(exchange, 200, replyJSON);
        };
    }

    /**
     * Runs before the reply, so the body is captured here. A later request to the same path
     * replaces the earlier record.
     */
    private void record(HttpExchange exchange) throws IOException {
        HttpExchangeRecord record = new HttpExchangeRecord();
        record.method = exchange.getRequestMethod();
        record.query = exchange.getRequestURI().getRawQuery();
        record.jwtHeader = exchange.getRequestHeaders().getFirst("Ies-jwt");
        record.apiVersionHeader = exchange.getRequestHeaders().getFirst("Api-version");
        record.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        record.body = readAll(exchange.getRequestBody());
        records.put(exchange.getRequestURI().getPath(), record);
    }

    /**
     * Only the "%3D" escape is undone before decoding, e.g. "cGEgc3M%3D" becomes "cGEgc3M=" and
     * decodes to "pa ss".
     */
    private static String decodeBase64(String urlEncoded) {
        return new String(Base64.getDecoder().decode(urlEncoded.replace("%3D", "=")), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        // read returns -1 at end of stream. On a stream that record has already drained, the loop
        // ends at once with an empty result.
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        return outputStream.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        replyBytes(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void replyBytes(HttpExchange exchange, int status, byte[] body) throws IOException {
        // Drains the request body for handlers that did not record it.
        readAll(exchange.getRequestBody());
        // For HttpServer, -1 means no body and 0 would mean chunked, so an empty body has to pass
        // -1.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream outputStream = exchange.getResponseBody();
        outputStream.write(body);
        // Closing the response body completes the exchange.
        outputStream.close();
    }
}
