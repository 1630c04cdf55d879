/*
 * Stand-in backend server for the app's .example hosts (tll, app, api, server and share.example),
 * on the JDK's own HTTPS server, with the certificate in the keystore that the build makes
 * (target/tllserver.p12, or -Dtllserver.keystore=FILE). It answers the JSON endpoints
 * ({"statu":..,"result":..}, always HTTP 200, UTF-8, query merged with the form or multipart body)
 * and serves the HTML pages the app loads. Start alone with: java -cp <classes>:stubs/server/resources tllserver.Main [port]
 */
package tllserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Main {
    // 种子图片（/img/*）都用这张小图
    private static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");
    private static HttpsServer server;
    private static ExecutorService pool;
    private static Api api;

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(port);
        log("listening on 127.0.0.1:" + port);
    }

    /** Starts on port 443 of tllserver.ip (127.0.0.1 by default); does nothing when already running in this JVM. */
    public static void start() {
        start(443);
    }

    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            api = new Api(Json.parse(new String(resource("/tllserver/seed.json"), UTF_8)));
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("tllserver.ip", "127.0.0.1")), port), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", Main::handle);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "tllserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    private static SSLContext tls() throws IOException {
        char[] pass = "tllserver".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("tllserver.keystore", "target/tllserver.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Stops the server; the next start() begins again from the seed data. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        api = null;
    }

    /** The last SMS code made up for this mobile number, or null. */
    public static String lastCode(String mobile) {
        return api.lastCode(mobile);
    }

    /** The pay service reports this bill (bid or bsn) paid; only then does pay_ok confirm it. */
    public static boolean markPaid(String billNo) {
        return api.markPaid(billNo);
    }

    static void log(String s) {
        System.out.println("[tllserver] " + s);
    }

    private static void handle(HttpExchange x) throws IOException {
        try {
            String raw = x.getRequestURI().getRawPath();
            String path = URLDecoder.decode(raw, "UTF-8").toLowerCase(Locale.ROOT);
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            byte[] body = readAll(x.getRequestBody());
            log(x.getRequestMethod() + " " + host + raw);
            if (path.endsWith(".json") || path.startsWith("/app.php/")) {
                Map<String, String> p = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                form(x.getRequestURI().getRawQuery(), p);
                String ct = x.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct, p, files);
                else form(new String(body, UTF_8), p);
                Object out;
                try {
                    out = api.call(host, path, p, files);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    out = Api.err(500, "服务器错误");
                }
                send(x, 200, "application/json; charset=utf-8", Json.write(out).getBytes(UTF_8));
                return;
            }
            byte[] data = path.startsWith("/upload/") ? api.file(path)
                    : path.startsWith("/img/") ? PLACEHOLDER : resource("/tllserver/www" + path);
            if (data == null) {
                send(x, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
            } else {
                String type = path.endsWith(".html") ? "text/html; charset=utf-8"
                        : path.endsWith(".js") ? "application/javascript; charset=utf-8"
                        : path.startsWith("/img/") ? "image/png" : "image/jpeg";
                send(x, 200, type, data);
            }
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] data) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(data);
        }
    }

    static byte[] resource(String name) throws IOException {
        if (name.contains("..")) return null;
        try (InputStream in = Main.class.getResourceAsStream(name)) {
            return in == null ? null : readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    // multipart/form-data: text parts go to p, file parts to files
    private static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String all = new String(body, ISO_8859_1);
        int at = all.indexOf(boundary);
        while (at >= 0 && !all.startsWith("--", at + boundary.length())) {
            int start = at + boundary.length() + 2, next = all.indexOf("\r\n" + boundary, start);
            if (next < 0) break;
            int sep = all.indexOf("\r\n\r\n", start);
            String head = all.substring(start, sep);
            byte[] data = all.substring(sep + 4, next).getBytes(ISO_8859_1);
            Matcher m = PART_NAME.matcher(head);
            if (m.find()) {
                if (head.contains("filename=")) files.put(m.group(1), data);
                else p.put(m.group(1), new String(data, UTF_8));
            }
            at = next + 2;
        }
    }
}
