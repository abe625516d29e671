/*
 * Stand-in for the app's content server, which can't be had here: a plain HTTP server (the JDK's own)
 * that serves the files of a content folder by request path, whatever host the request names, with 404
 * for what is missing. The app keeps its URLs; the JVM's http.proxyHost/http.proxyPort point it here.
 * Run: java -cp target/classes contentserver.ContentServer <port> <content folder> (port 0: a free one).
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class ContentServer {

    private final HttpServer mServer;
    private final File mRoot;

    public ContentServer(int port, File root) throws IOException {
        mRoot = root.getCanonicalFile();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * Points the JVM's plain http connections at this server.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        mServer.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        // A proxy request names the whole URL; only its path counts.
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

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("content server on http://127.0.0.1:" + server.getPort() + "/ serving " + server.mRoot);
    }
}
