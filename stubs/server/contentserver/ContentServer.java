/*
 * Stand-in for the content server that the app loads its tests and images from. A small HTTP
 * server on 127.0.0.1 that answers as an HTTP proxy: a request for http://HOST/PATH?QUERY gets the
 * file HOST/PATH below the folder named by the system property content.dir, or 404 where there is
 * none. It listens on http.proxyPort, so the JVM's proxy settings (http.proxyHost=127.0.0.1) send
 * the app's own URLs to it and nothing leaves the machine.
 */
package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class ContentServer {

    /** Starts the server, once for the whole JVM (a sandbox's class loader may load this class again). */
    public static synchronized void start() throws IOException {
        if (System.getProperty("content.serving") != null) {
            return;
        }
        final File root = new File(System.getProperty("content.dir"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            File file = new File(new File(root, host), uri.getPath());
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
        });
        server.start();
        System.setProperty("content.serving", "true");
    }
}
