// Stand-in for the traffic feed and camera image servers (not reachable here): serves the files
// of a folder over HTTP on this machine, at the port that the app's feed strings name.
package com.zenlalin.feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class FeedServer {
    public static final int PORT = 8089;
    public static final Path DEFAULT_FOLDER = Paths.get("stubs", "feed");

    private static HttpServer server;
    private static volatile Path folder;

    private FeedServer() {
    }

    /** Serves the given folder from now on, starting the server on its first call. */
    public static synchronized void serve(Path dir) throws IOException {
        folder = dir.toAbsolutePath().normalize();
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
                boolean found = file.startsWith(folder) && Files.isRegularFile(file);
                byte[] body = found ? Files.readAllBytes(file) : "Not found".getBytes("UTF-8");
                String name = file.getFileName() == null ? "" : file.getFileName().toString();
                exchange.getResponseHeaders().set("Content-Type",
                        name.endsWith(".xml") ? "text/xml" : name.endsWith(".jpg") ? "image/jpeg" : "text/plain");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }
}
