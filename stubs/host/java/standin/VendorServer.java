/*
 * Stand-in for the vendor's web servers (not part of the app): one HTTP and one HTTPS server on
 * 127.0.0.1 that the JVM's proxy settings point the app's own URLs at, so that they stay as the code
 * names them. HTTPS goes through a small CONNECT proxy to a server whose certificate, made here with
 * the JDK's keytool for the hosts given, is the only one the JVM's HTTPS connections trust. Each
 * stand-in registers the path it serves.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class VendorServer {

    private static HttpServer server;
    private static HttpsServer httpsServer;

    /** Starts the server once and points the JVM's HTTP proxy at it. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public static synchronized void serve(String path, HttpHandler handler) throws IOException {
        start();
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException notThere) {
            // first registration
        }
        server.createContext(path, handler);
        if (httpsServer != null) {
            try {
                httpsServer.removeContext(path);
            } catch (IllegalArgumentException notThere) {
                // first registration
            }
            httpsServer.createContext(path, handler);
        }
    }

    /** Serves the registered paths over HTTPS too, with a certificate for the given host. */
    public static synchronized void startHttps(String host) throws Exception {
        start();
        if (httpsServer != null) return;
        File store = File.createTempFile("vendor", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "vendor", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
                .inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        httpsServer.start();
        ServerSocket proxy = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "vendor-connect-proxy");
        accept.setDaemon(true);
        accept.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    /** Answers a CONNECT and then pipes the bytes to the HTTPS server. */
    private static void tunnel(Socket client) {
        try (Socket c = client; Socket target = new Socket("127.0.0.1", httpsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            int b;
            int crlf = 0;
            while (crlf < 4 && (b = in.read()) != -1) {
                crlf = (b == '\r' || b == '\n') ? crlf + 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            c.getOutputStream().flush();
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(target.getOutputStream());
                    target.shutdownOutput();
                } catch (IOException ignored) {
                    // connection closed
                }
            });
            up.setDaemon(true);
            up.start();
            target.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
            // connection closed
        }
    }

    /** The fields of a form POST (or of the query). */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (body.isEmpty() && exchange.getRequestURI().getRawQuery() != null) body = exchange.getRequestURI().getRawQuery();
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
