// Stand-in for the remote settings server (applications/<package>.json): a small replacement on
// 127.0.0.1 that serves the JSON file of the package asked for from a folder.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class SettingsServer {
    private final HttpServer server;

    /** Serves folder/NAME.json at /applications/NAME.json; anything else is 404. */
    public SettingsServer(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/applications/", (HttpExchange exchange) -> {
            String name = exchange.getRequestURI().getPath().substring("/applications/".length());
            File file = new File(folder, name);
            byte[] body = null;
            if (name.endsWith(".json") && !name.contains("/") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The base URL the app's "fishdiary.settings.url" setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/applications/";
    }

    public void stop() {
        server.stop(0);
    }
}
