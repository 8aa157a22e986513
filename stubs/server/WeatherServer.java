// Stand-in for the weather service (OpenWeatherMap-style "weather?lat=&lon=&dt=" replies): a small
// replacement on 127.0.0.1 that answers from a data file with the observation nearest in place,
// then in time.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class WeatherServer {
    private final HttpServer server;
    private final JsonArray observations;

    public WeatherServer(File dataFile) throws IOException {
        observations = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/weather", (HttpExchange exchange) -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            // Only lat, lon and dt are read, and values are not percent-decoded, so any appid key
            // is ignored; the real service answers 401 when appid is missing or invalid.
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            byte[] body;
            int status = 200;
            try {
                body = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")),
                        query.containsKey("dt") ? Long.parseLong(query.get("dt")) : System.currentTimeMillis() / 1000)
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                status = 400;
                body = "{\"cod\":\"400\",\"message\":\"lat and lon are required\"}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private JsonObject nearest(double lat, double lon, long dt) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        long bestTime = Long.MAX_VALUE;
        for (JsonElement element : observations) {
            JsonObject o = element.getAsJsonObject();
            double dLat = o.get("lat").getAsDouble() - lat;
            double dLon = o.get("lon").getAsDouble() - lon;
            double distance = Math.round((dLat * dLat + dLon * dLon) * 1e6);
            long time = Math.abs(o.get("dt").getAsLong() - dt);
            if (distance < bestDistance || (distance == bestDistance && time < bestTime)) {
                best = o;
                bestDistance = distance;
                bestTime = time;
            }
        }
        // This reply carries only coord, main, clouds, wind, dt and name, while real replies also
        // include fields such as the weather array and sys.
        JsonObject reply = new JsonObject();
        JsonObject coord = new JsonObject();
        coord.addProperty("lat", lat);
        coord.addProperty("lon", lon);
        reply.add("coord", coord);
        reply.add("main", best.get("main"));
        reply.add("clouds", best.get("clouds"));
        reply.add("wind", best.get("wind"));
        reply.addProperty("dt", best.get("dt").getAsLong());
        reply.addProperty("name", best.get("name").getAsString());
        return reply;
    }

    /** The base URL the app's "fishdiary.weather.url" setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
