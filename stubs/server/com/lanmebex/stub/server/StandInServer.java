/*
 * Stand-in for the app's outside services, on one loopback HTTP port: the backend's JSON API
 * (POST /_/..., see Backend), the SMS gateway that SignUpController calls (GET
 * /webservice/sms.php?method=Submit&mobile=..&content=..; each message is kept per mobile number and
 * method=Query&mobile=.. lists them, one a line)
 * and the object store (PUT or POST /oss/<key> stores the body, GET /oss/<key> returns it; a key with
 * an image-processing suffix, <key>@<width>w_1o as the chat screens ask, returns the stored image unscaled).
 * All state is in memory. Written from the app's client code; not the real services.
 */
package com.lanmebex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class StandInServer {
    private final HttpServer http;
    private final String base;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, List<String>> smsByMobile = new HashMap<>();
    private final Backend backend;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        backend = new Backend(this);
        http.createContext("/_/", this::api);
        http.createContext("/webservice/sms.php", this::sms);
        http.createContext("/oss/", this::oss);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the stand-in on a loopback port (0 picks a free one). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    /** Base URL of the backend API, the value for lanmebex.server. */
    public String baseUrl() {
        return base;
    }

    /** URL of the SMS gateway, the value for lanmebex.sms. */
    public String smsGateway() {
        return base + "/webservice/sms.php";
    }

    /** Base URL of the object store, the value for lanmebex.oss. */
    public String objectStore() {
        return base + "/oss";
    }

    /** The messages sent so far to a mobile number ("+86" prefix optional), oldest first. */
    public synchronized List<String> sms(String mobile) {
        List<String> l = smsByMobile.get(mobileKey(mobile));
        return l == null ? new ArrayList<String>() : new ArrayList<>(l);
    }

    synchronized void recordSms(String mobile, String content) {
        smsByMobile.computeIfAbsent(mobileKey(mobile), k -> new ArrayList<>()).add(content);
        System.out.println("SMS to " + mobile + ": " + content);
    }

    void putObject(String key, byte[] data) {
        objects.put(key, data);
    }

    byte[] getObject(String key) {
        return objects.get(key);
    }

    private static String mobileKey(String mobile) {
        return mobile != null && mobile.startsWith("+86") ? mobile.substring(3) : mobile;
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(3);
        byte[] body = readBody(ex);
        int status = 200;
        String json;
        Map<String, String> headers = new HashMap<>();
        try {
            json = backend.handle(path, new String(body, StandardCharsets.UTF_8),
                    ex.getRequestHeaders().getFirst("X-Whispr-Sid"), headers);
            headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        } catch (Backend.Fail f) {
            status = f.status;
            json = "{\"Code\":" + f.status + ",\"Message\":\"" + f.getMessage().replace("\"", "'") + "\"}";
            if (f.status == 618) {
                ex.getResponseHeaders().add("Message", Base64.getEncoder()
                        .encodeToString(f.getMessage().getBytes(StandardCharsets.UTF_8)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 400;
            json = "{\"Code\":400,\"Message\":\"bad request\"}";
        }
        send(ex, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void sms(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String mobile = q.get("mobile");
        String reply;
        if ("Query".equals(q.get("method"))) {
            reply = String.join("\n", sms(mobile));
        } else if (!"Submit".equals(q.get("method")) || mobile == null || q.get("content") == null) {
            reply = "<SubmitResult><code>0</code><msg>missing mobile or content</msg></SubmitResult>";
        } else {
            recordSms(mobile, q.get("content"));
            reply = "<SubmitResult><code>2</code><msg>提交成功</msg><smsid>" + sms(mobile).size()
                    + mobileKey(mobile) + "</smsid></SubmitResult>";
        }
        readBody(ex);
        send(ex, 200, "text/xml; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void oss(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/oss/".length());
        String method = ex.getRequestMethod();
        byte[] body = readBody(ex);
        if (method.equals("PUT") || method.equals("POST")) {
            putObject(key, body);
            send(ex, 200, "text/plain", (objectStore() + "/" + key).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = getObject(key);
        if (data == null && key.lastIndexOf('@') > 0) {
            key = key.substring(0, key.lastIndexOf('@'));
            data = getObject(key);
        }
        if (data == null) {
            send(ex, 404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (key.endsWith(".zip")) {
            backend.packDownloaded(key);
        }
        String type = key.endsWith(".png") ? "image/png" : key.endsWith(".gif") ? "image/gif"
                : key.endsWith(".jpg") ? "image/jpeg" : key.endsWith(".zip") ? "application/zip"
                : "application/octet-stream";
        send(ex, 200, type, method.equals("HEAD") ? null : data);
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(out);
        }
        byte[] b = out.toByteArray();
        // A body sent gzipped is unpacked; GzipRequestInterceptor may mark bodies that way.
        if (b.length > 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(b))) {
                return in.readAllBytes();
            }
        }
        return b;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data == null ? -1 : data.length);
        if (data != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }

    /** Splits a raw query; undoes %XX and '+' over bytes, so unescaped UTF-8 text also reads. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0
                    && Character.digit(in[i + 2], 16) >= 0) {
                out.write(Integer.parseInt(new String(in, i + 1, 2, StandardCharsets.US_ASCII), 16));
                i += 2;
            } else {
                out.write(in[i] == '+' ? ' ' : in[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Runs the stand-in alone: java ... com.lanmebex.stub.server.StandInServer [port]. */
    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("-Dlanmebex.server=" + s.baseUrl() + " -Dlanmebex.sms=" + s.smsGateway()
                + " -Dlanmebex.oss=" + s.objectStore());
        System.out.println("invitation codes: " + s.backend.invitationCodes());
    }
}
