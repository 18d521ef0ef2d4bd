// Stand-in for the app's backend server (which cannot be had here), on one loopback port. The app
// reaches it through its JVM's proxy settings with no change to its URLs: plain http requests
// arrive as absolute-URI proxy requests and are routed on the path alone; the https calls come as
// CONNECT tunnels, handed to an HTTPS listener whose self-signed certificate (for the host the
// code names) is made at start with the JDK's keytool and written to a truststore for the app.
// Usage: java -cp target/classes backend.BackendServer PORT [TRUSTSTORE-FILE]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    /** The host of the https calls in the client code. */
    static final String HTTPS_HOST = "www.service.example";
    private static final String PASSWORD = "backend-stand-in";
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    private final Backend backend = new Backend();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket front;
    private final String trustStore;

    private BackendServer(int port, String trustStorePath) throws IOException, GeneralSecurityException {
        Path dir = Files.createTempDirectory("backend");
        String keys = dir.resolve("server.p12").toString();
        keytool("-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HTTPS_HOST, "-ext", "SAN=dns:" + HTTPS_HOST, "-storetype", "PKCS12",
                "-keystore", keys, "-storepass", PASSWORD, "-keypass", PASSWORD);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(null, null);
        trust.setCertificateEntry("backend", ks.getCertificate("backend"));
        trustStore = trustStorePath != null ? trustStorePath : dir.resolve("truststore.jks").toString();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        https = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
            s.start();
        }
        front = new ServerSocket(port, 50, LOOPBACK);
        daemon(this::accept);
    }

    /** Starts the stand-in on the loopback port (0: any free one), its truststore in a temp folder. */
    public static BackendServer start(int port) throws IOException, GeneralSecurityException {
        return new BackendServer(port, null);
    }

    public static BackendServer start(int port, String trustStorePath) throws IOException, GeneralSecurityException {
        return new BackendServer(port, trustStorePath);
    }

    public int port() {
        return front.getLocalPort();
    }

    public String trustStore() {
        return trustStore;
    }

    public String trustStorePassword() {
        return PASSWORD;
    }

    /** The system properties the app's JVM needs to reach this stand-in. */
    public Map<String, String> settings() {
        Map<String, String> m = new LinkedHashMap<>();
        String host = LOOPBACK.getHostAddress(), port = Integer.toString(port());
        m.put("http.proxyHost", host);
        m.put("http.proxyPort", port);
        m.put("https.proxyHost", host);
        m.put("https.proxyPort", port);
        m.put("javax.net.ssl.trustStore", trustStore);
        m.put("javax.net.ssl.trustStorePassword", PASSWORD);
        m.put("javax.net.ssl.trustStoreType", "JKS");
        return m;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : s.settings().entrySet()) {
            b.append(" -D").append(e.getKey()).append('=').append(e.getValue());
        }
        System.out.println("Backend stand-in on " + LOOPBACK.getHostAddress() + ":" + s.port() + "; app JVM options:");
        System.out.println(b.substring(1));
    }

    private static void keytool(String... args) throws IOException {
        String[] cmd = new String[args.length + 1];
        cmd[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend-relay");
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                daemon(() -> relay(c));
            } catch (IOException e) {
                // closed by stop(), or one failed accept
            }
        }
    }

    /** Hands a CONNECT tunnel to the HTTPS listener and anything else to the HTTP listener. */
    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String first = line(in);
            boolean tunnel = first.startsWith("CONNECT ");
            while (tunnel && !line(in).trim().isEmpty()) {
                // the proxy request's headers
            }
            try (Socket to = new Socket(LOOPBACK, (tunnel ? https : http).getAddress().getPort())) {
                if (tunnel) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } else {
                    to.getOutputStream().write(first.getBytes(StandardCharsets.ISO_8859_1));
                }
                daemon(() -> pump(to, c));
                pump(c, to);
            }
        } catch (IOException e) {
            // the peer went away
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) != -1; ) {
            b.write(ch);
            if (ch == '\n') {
                break;
            }
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void pump(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // closed
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                file = multipart(body, type.substring(type.indexOf("boundary=") + 9).trim(), p);
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            Object out = backend.serve(path, new Backend.Req(p, file));
            if (out == null) {
                System.err.println("backend stand-in: no call " + path);
                send(ex, 404, "text/plain", "No such call".getBytes(StandardCharsets.US_ASCII));
            } else if (out instanceof byte[]) {
                byte[] b = (byte[]) out;
                send(ex, 200, Pictures.isPng(b) ? "image/png" : "application/octet-stream", b);
            } else if (out instanceof Backend.Reply) {
                Backend.Reply reply = (Backend.Reply) out;
                if (reply.location != null) {
                    ex.getResponseHeaders().set("Location", reply.location);
                }
                send(ex, reply.code, "text/plain", reply.text.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.US_ASCII));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Always with a Content-Length (the client reads exactly that many bytes). */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Adds the fields of a&b=c text, each decoded as the client encodes it. */
    static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
    }

    /** Percent sequences as Latin-1 characters, then each \\uXXXX as that character. */
    static String decode(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.append(c);
            }
        }
        Matcher m = UNICODE.matcher(b);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        return m.appendTail(out).toString();
    }

    /** Adds the text parts of a multipart body and returns the file part's bytes (to the closing boundary or the end). */
    static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (int at = indexOf(body, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length, next = indexOf(body, delimiter, start);
            int end = next < 0 ? body.length : next - 2;
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (head < 0 || head + 4 > end) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (headers.contains("filename=")) {
                file = java.util.Arrays.copyOfRange(body, head + 4, end);
            } else if (name.find()) {
                p.put(name.group(1), new String(body, head + 4, end - head - 4, StandardCharsets.ISO_8859_1).trim());
            }
            at = next;
        }
        return file;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
