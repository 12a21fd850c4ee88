/*
 * Stand-in for the house-ads server behind serverApis.baseUrl (an ad service, not to be had here).
 * It serves the files of one folder, stubs/server (the ads file privateads.xml and the image it
 * names), under /files/ on 127.0.0.1. In the ads file "$BASE/" becomes this server's own /files/
 * address, so the ads point back at it whatever the port.
 *
 * Run: java stubs/java/adserver/PrivateAdsServer.java stubs/server 8765
 * and start the app with -DserverApis.baseUrl=http://127.0.0.1:8765/files/
 * (tests can call start(folder, 0) and read the port from getAddress()).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PrivateAdsServer {

    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
                int status = 404;
                byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
                if (file.isFile()) {
                    status = 200;
                    body = Files.readAllBytes(file.toPath());
                    if (file.getName().endsWith(".xml")) {
                        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
                        body = new String(body, StandardCharsets.UTF_8).replace("$BASE/", base).getBytes(StandardCharsets.UTF_8);
                    }
                }
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args.length > 0 ? args[0] : "stubs/server"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("House ads at http://127.0.0.1:" + server.getAddress().getPort() + "/files/privateads.xml");
    }
}
