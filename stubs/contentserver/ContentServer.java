package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's content server (package list, offline data, audio zips, images):
 * a small static file server over one folder, on 127.0.0.1 and a free port.
 */
public class ContentServer {
    private final HttpServer server;

    public ContentServer(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    exchange.sendResponseHeaders(200, file.length());
                    OutputStream out = exchange.getResponseBody();
                    Files.copy(file.toPath(), out);
                    out.close();
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
    }

    /** the URL to put into the app's "server_url" setting */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
