/*
 * Stand-in for the app's content server, which can't be had here: an HTTPS server (the JDK's own) that
 * serves the files of a content folder by request path, whatever host the request names, with 404 for
 * what is missing, behind a small proxy that joins each CONNECT request to it. The app keeps its URLs;
 * the JVM's https.proxyHost/https.proxyPort point it here. The server's certificate is a self-signed one
 * that keytool makes for the app's hosts at each start; useAsProxy has the JVM trust it.
 * Run: java -cp target/classes contentserver.ContentServer <port> <content folder> (port 0: a free one).
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ContentServer {

    /** The hosts that the app's URLs name: the certificate is made out to them. */
    private static final String HOSTS = "dns:drawing-server.example,dns:images.example,dns:stickers.example";
    private static final String PASSWORD = "content-server";

    private final HttpsServer mServer;
    private final ServerSocket mProxy;
    private final SSLContext mClientContext;
    private final File mRoot;

    public ContentServer(int port, File root) throws Exception {
        mRoot = root.getCanonicalFile();
        KeyStore keyStore = makeKeyStore();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keys.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        mServer.createContext("/", this::serve);
        mServer.start();

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("content", keyStore.getCertificate("content"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        mClientContext = SSLContext.getInstance("TLS");
        mClientContext.init(null, trust.getTrustManagers(), null);

        mProxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptTunnels, "content-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return mProxy.getLocalPort();
    }

    /**
     * Points the JVM's https connections at this server, and has them trust its certificate.
     */
    public void useAsProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(mClientContext.getSocketFactory());
    }

    public void stop() {
        try {
            mProxy.close();
        } catch (IOException e) {
            // closed already
        }
        mServer.stop(0);
    }

    private static KeyStore makeKeyStore() throws Exception {
        File file = new File(Files.createTempDirectory("content-server").toFile(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "content",
                "-keyalg", "EC", "-dname", "CN=content server", "-ext", "SAN=" + HOSTS, "-validity", "2")
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        file.delete();
        file.getParentFile().delete();
        return keyStore;
    }

    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = mProxy.accept();
                Thread tunnel = new Thread(() -> tunnel(client), "content-tunnel");
                tunnel.setDaemon(true);
                tunnel.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the CONNECT request's head, whatever host it names, then joins the client to the server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), mServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException e) {
                    // the other direction closes both
                }
            }, "content-tunnel-up");
            up.setDaemon(true);
            up.start();
            server.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
            // the client or the server went away
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = URI.create(exchange.getRequestURI().toString()).getPath();
        File file = new File(mRoot, path == null ? "" : path);
        if (file.isFile()) {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        ContentServer server = new ContentServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("content server: https proxy on 127.0.0.1:" + server.getPort() + ", serving " + server.mRoot);
    }
}
