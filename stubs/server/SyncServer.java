// Stand-in for the diary sync server (sync/settings|pull|push|pullImages|loadImages|pushImages):
// a small replacement on 127.0.0.1 that keeps records and images per user.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users are the hex sha512 of the e-mail that the app sends as "user"; each request needs a
 * token. Markers are server times in seconds: a pull returns what changed at or after the
 * marker it is given and the marker to send next time.
 */
public final class SyncServer {

    private static final class Record {
        JsonObject fields;
        long created;
        long changed;
    }

    private static final class Image {
        long remoteId;
        String uniqueId;
        String extension;
        byte[] data;
        long created;
    }

    private final HttpServer http;
    private final Map<String, Map<String, Record>> records = new HashMap<>();
    private final Map<String, List<Image>> images = new HashMap<>();
    private long lastRemoteId;

    private SyncServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/sync/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static SyncServer start() throws IOException {
        SyncServer server = new SyncServer();
        server.http.start();
        return server;
    }

    /** The base URL, ending with '/'. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String user = params.get("user");
            String action = exchange.getRequestURI().getPath().substring("/sync/".length());
            if (user == null || user.isEmpty() || params.get("token") == null || params.get("token").isEmpty()) {
                JsonObject result = new JsonObject();
                result.addProperty("message", "authentication required");
                JsonObject answer = new JsonObject();
                answer.addProperty("success", false);
                answer.add("result", result);
                send(exchange, 401, answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Record> userRecords = records.computeIfAbsent(user, k -> new LinkedHashMap<>());
            List<Image> userImages = images.computeIfAbsent(user, k -> new ArrayList<>());
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            switch (action) {
                case "settings":
                    answer.addProperty("timestamp", now());
                    break;
                case "pull":
                    pull(userRecords, marker(params), answer);
                    break;
                case "push":
                    push(userRecords, params.get("dataUpdate"), answer);
                    break;
                case "pullImages": {
                    long since = marker(params);
                    JsonArray list = new JsonArray();
                    for (Image image : userImages) {
                        if (image.created >= since) {
                            list.add(describe(image));
                        }
                    }
                    answer.addProperty("marker", now());
                    answer.add("images-update", list);
                    break;
                }
                case "loadImages":
                    for (Image image : userImages) {
                        if (String.valueOf(image.remoteId).equals(params.get("id"))) {
                            exchange.getResponseHeaders().set("Content-Type", "image/" + image.extension);
                            send(exchange, 200, image.data);
                            return;
                        }
                    }
                    send(exchange, 404, new byte[0]);
                    return;
                case "pushImages": {
                    Image image = new Image();
                    image.remoteId = ++lastRemoteId;
                    image.uniqueId = params.get("record");
                    String name = params.get("image");
                    image.extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "jpg";
                    image.data = files.get("image");
                    image.created = now();
                    userImages.add(image);
                    answer.add("upload", describe(image));
                    break;
                }
                default:
                    send(exchange, 404, new byte[0]);
                    return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static long marker(Map<String, String> params) {
        String marker = params.get("syncMarker");
        return marker == null || marker.isEmpty() ? 0 : Long.parseLong(marker);
    }

    private static void pull(Map<String, Record> userRecords, long since, JsonObject answer) {
        JsonArray inserted = new JsonArray();
        JsonArray updated = new JsonArray();
        for (Record record : userRecords.values()) {
            if (record.changed >= since) {
                (record.created >= since ? inserted : updated).add(record.fields);
            }
        }
        answer.addProperty("marker", now());
        answer.add("records-insert", inserted);
        answer.add("records-update", updated);
    }

    /** Keeps each record by unique_id; a record older than the kept copy is rejected. */
    private static void push(Map<String, Record> userRecords, String data, JsonObject answer) {
        JsonArray inserted = new JsonArray();
        JsonArray updated = new JsonArray();
        JsonArray rejected = new JsonArray();
        if (data != null && !data.isEmpty()) {
            for (JsonElement element : new JsonParser().parse(data).getAsJsonArray()) {
                JsonObject fields = element.getAsJsonObject();
                // _id is the row of the sending device and means nothing on another one
                fields.remove("_id");
                String uniqueId = fields.has("unique_id") ? fields.get("unique_id").getAsString() : "";
                Record kept = userRecords.get(uniqueId);
                if (uniqueId.isEmpty() || kept != null && updateAt(kept.fields) > updateAt(fields)) {
                    rejected.add(uniqueId);
                    continue;
                }
                Record record = kept != null ? kept : new Record();
                if (kept == null) {
                    record.created = now();
                    userRecords.put(uniqueId, record);
                }
                record.fields = fields;
                record.changed = now();
                (kept == null ? inserted : updated).add(uniqueId);
            }
        }
        answer.addProperty("marker", now());
        answer.add("records-insert", inserted);
        answer.add("records-update", updated);
        answer.add("records-reject", rejected);
    }

    private static long updateAt(JsonObject fields) {
        return fields.has("update_at") ? fields.get("update_at").getAsLong() : 0;
    }

    private static JsonObject describe(Image image) {
        JsonObject json = new JsonObject();
        json.addProperty("unique_id", image.uniqueId);
        json.addProperty("remote_id", image.remoteId);
        json.addProperty("extension", image.extension);
        json.addProperty("create_at", image.created);
        json.addProperty("update_at", image.created);
        return json;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String body, Map<String, String> params) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go to params; a file part puts its file name in params and its bytes in files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        // ISO-8859-1 maps each byte to one char, so string positions are byte positions
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length() + 2;
            int next = text.indexOf("\r\n" + delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            String headers = text.substring(headersStart, headersEnd);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] value = new byte[next - headersEnd - 4];
            System.arraycopy(body, headersEnd + 4, value, 0, value.length);
            if (fileName != null) {
                params.put(name, fileName);
                files.put(name, value);
            } else {
                params.put(name, new String(value, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }
}
