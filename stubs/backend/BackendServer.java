// Stand-in for the app's backend server (which cannot be had here), on one loopback port. The app
// reaches it through its JVM's proxy settings with no change to its URLs: plain http requests
// arrive as absolute-URI proxy requests and are routed on the path alone; the https calls come as
// CONNECT tunnels, handed to an HTTPS listener whose self-signed certificate (for the hosts the
// code names) is made at start with the JDK's keytool and written to a truststore for the app.
// Usage: java -cp target/classes backend.BackendServer PORT [TRUSTSTORE-FILE]
package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    /** The hosts of the https calls in the client code: the certificate names each. */
    static final String[] HTTPS_HOSTS = {"www.service.example", "www.social.example", "www.server.example",
        "www.app.example", "www.app-host.example", "www.chatmap.example", "www.chatservice.example",
        "www.geoapp.example", "www.geoshare.example", "www.mapservice.example", "api.nearby.example",
        "api.chat.example"};
    private static final String PASSWORD = "backend-stand-in";
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
    /** The key pair, made once per JVM: a JVM reads its truststore once, so all its servers share one. */
    private static KeyStore keys;
    private static Path folder;

    private final Backend backend = new Backend();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket front;
    private final String trustStore;

    private BackendServer(int port, String trustStorePath) throws IOException, GeneralSecurityException {
        KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(null, null);
        trust.setCertificateEntry("backend", keys().getCertificate("backend"));
        trustStore = trustStorePath != null ? trustStorePath : folder.resolve("truststore.jks").toString();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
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

    private static synchronized KeyStore keys() throws IOException, GeneralSecurityException {
        if (keys == null) {
            folder = Files.createTempDirectory("backend");
            String file = folder.resolve("server.p12").toString();
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "backend", "-keyalg", "EC", "-keysize", "256", "-validity", "3650",
                    "-dname", "CN=" + HTTPS_HOSTS[0], "-ext", "SAN=dns:" + String.join(",dns:", HTTPS_HOSTS), "-storetype", "PKCS12",
                    "-keystore", file, "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
            String out = new String(readAll(p.getInputStream()), UTF_8);
            try {
                if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                ks.load(in, PASSWORD.toCharArray());
            }
            keys = ks;
        }
        return keys;
    }

    /** Starts the stand-in on the loopback port (0: any free one); its truststore in a temp folder. */
    public static BackendServer start(int port) throws IOException, GeneralSecurityException {
        return new BackendServer(port, null);
    }

    public int port() {
        return front.getLocalPort();
    }

    /** The system properties the app's JVM needs to reach this stand-in. */
    public Map<String, String> settings() {
        Map<String, String> m = new LinkedHashMap<>();
        for (String scheme : new String[] {"http", "https"}) {
            m.put(scheme + ".proxyHost", LOOPBACK.getHostAddress());
            m.put(scheme + ".proxyPort", Integer.toString(port()));
        }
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
        BackendServer s = new BackendServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : s.settings().entrySet()) {
            b.append(" -D").append(e.getKey()).append('=').append(e.getValue());
        }
        System.out.println("Backend stand-in on " + LOOPBACK.getHostAddress() + ":" + s.port() + "; app JVM options:");
        System.out.println(b.substring(1));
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
                // skips the proxy request's headers
            }
            try (Socket to = new Socket(LOOPBACK, (tunnel ? https : http).getAddress().getPort())) {
                if (tunnel) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
                } else {
                    to.getOutputStream().write(first.getBytes(ISO_8859_1));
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
        for (int ch = 0; ch != '\n' && (ch = in.read()) != -1; ) b.write(ch);
        return new String(b.toByteArray(), ISO_8859_1);
    }

    /** Copies until either side closes, then closes both. */
    private static void pump(Socket from, Socket to) {
        try (Socket a = from; Socket b = to) {
            byte[] buf = new byte[8192];
            for (int n; (n = a.getInputStream().read(buf)) > 0; ) b.getOutputStream().write(buf, 0, n);
        } catch (IOException e) {
            // closed
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] file = null;
            if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                file = multipart(body, type.substring(type.indexOf("boundary=") + 9).trim(), p);
            } else {
                form(new String(body, UTF_8), p);
            }
            // a session id or a password comes only over https: a plain request with one is refused unread
            boolean plain = !(ex instanceof HttpsExchange) && (p.containsKey("PHPSESSID") || p.containsKey("ps"));
            Object out = plain ? null : backend.serve(path, new Backend.Req(p, file));
            if (plain) {
                send(ex, 403, "A session or a password only over https");
            } else if (out == null) {
                System.err.println("backend stand-in: no call " + path);
                send(ex, 404, "No such call");
            } else if (out instanceof Backend.Reply) {
                ex.getResponseHeaders().set("Location", ((Backend.Reply) out).location);
                send(ex, 302, "");
            } else if (out instanceof Backend.Linked) {
                ex.getResponseHeaders().set("X-Link", ((Backend.Linked) out).link);
                send(ex, 200, ((Backend.Linked) out).body);
            } else {
                send(ex, 200, out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** Bytes as they are, text as ASCII JSON; always with a Content-Length (the client reads that many). */
    private static void send(HttpExchange ex, int code, Object out) throws IOException {
        byte[] body = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(UTF_8);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Adds the fields of "a=b&c=d" text, each decoded as the client encodes it. */
    static void form(String text, Map<String, String> p) {
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
    }

    /** Percent sequences as Latin-1 characters, then each \\uXXXX as that character. */
    static String decode(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.append(s.charAt(i));
            }
        }
        Matcher m = UNICODE.matcher(b);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement("" + (char) Integer.parseInt(m.group(1), 16)));
        }
        return m.appendTail(out).toString();
    }

    /** Adds the text parts of a multipart body; returns the file part, up to the closing boundary or the end. */
    static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
        byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1), file = null;
        for (int at = indexOf(body, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length, next = indexOf(body, delimiter, start);
            int end = next < 0 ? body.length : next - 2, head = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (head < 0 || head + 4 > end) break;
            String headers = new String(body, start, head - start, ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (headers.contains("filename=")) {
                file = Arrays.copyOfRange(body, head + 4, end);
            } else if (name.find()) {
                p.put(name.group(1), new String(body, head + 4, end - head - 4, ISO_8859_1).trim());
            }
            at = next;
        }
        return file;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
