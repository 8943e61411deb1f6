/*
 * Serves guardians and students from a JSON seed, kept in memory, over HTTP on localhost, picking
 * the caller by the Authorization header, and also answers the directions path.
 */
package busserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the bus server and the directions service: an HTTP server on this machine, its
 * records in memory from a JSON seed file.
 */
public class BusServer implements HttpHandler {
    private final Gson gson = new Gson();
    private final List<JsonObject> guardians = new ArrayList<>(), students = new ArrayList<>();
    private final HttpServer server;
    private int lastId;

    public BusServer(int port, String seedFile) throws IOException {
        JsonObject seed = JsonParser.parseReader(new FileReader(seedFile)).getAsJsonObject();
        for (JsonElement guardian : seed.getAsJsonArray("guardians")) {
            guardians.add(guardian.getAsJsonObject());
            lastId = Math.max(lastId, guardian.getAsJsonObject().get("id").getAsInt());
        }
        for (JsonElement student : seed.getAsJsonArray("students")) {
            students.add(student.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), method = exchange.getRequestMethod();
        JsonObject caller = find(guardians, "api_key", exchange.getRequestHeaders().getFirst("Authorization"));
        JsonElement reply = new JsonObject();
        int status = 200;
        if (path.equals("/maps/api/directions/json")) {
            reply = directions(exchange.getRequestURI().getRawQuery());
        } else if (caller == null) {
            status = 401;
        } else if (path.equals("/api/guardians") && method.equals("GET")) {
            reply = view(caller);
        } else if (path.equals("/api/guardians") && method.equals("POST")) {
            JsonObject guardian = body(exchange);
            guardian.addProperty("id", ++lastId);
            guardian.add("parent_guardian_id", caller.get("id"));
            guardians.add(guardian);
            reply = guardian;
        } else if (path.equals("/api/guardians") && method.equals("PUT")) {
            merge(body(exchange), caller);
            reply = view(caller);
        } else {
            JsonObject student = path.startsWith("/api/students/") && method.equals("PUT") ? find(students, "id", path.substring(14)) : null;
            if (student == null) {
                status = 404;
            } else {
                reply = merge(body(exchange), student);
            }
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // A guardian as its owner sees it: no api key, its sub-guardians.
    private JsonObject view(JsonObject guardian) {
        JsonObject copy = guardian.deepCopy();
        copy.remove("api_key");
        JsonArray subGuardians = new JsonArray();
        for (JsonObject other : guardians) {
            if (guardian.get("id").equals(other.get("parent_guardian_id"))) {
                subGuardians.add(other);
            }
        }
        copy.add("sub_guardians", subGuardians);
        return copy;
    }

    // One route through origin, waypoints and destination; none without a key.
    private JsonObject directions(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
        }
        JsonObject reply = new JsonObject(), route = new JsonObject(), polyline = new JsonObject();
        JsonArray routes = new JsonArray();
        reply.add("routes", routes);
        String key = query.get("key"), waypoints = query.get("waypoints");
        // A missing key gives an empty routes array and no status field, where the Directions API
        // answers REQUEST_DENIED.
        if (key == null || key.isEmpty() || !query.containsKey("origin") || !query.containsKey("destination")) {
            return reply;
        }
        // The polyline only joins origin, waypoints and destination in order, with no road
        // geometry or legs as the Directions API gives; each point must be lat,lng, where the API
        // also takes addresses.
        String points = query.get("origin") + (waypoints == null ? "" : "|" + waypoints) + "|" + query.get("destination");
        polyline.addProperty("points", encode(points.split("\\|")));
        route.add("overview_polyline", polyline);
        routes.add(route);
        return reply;
    }

    /**
     * Google's polyline encoding of "lat,lng" points: each coordinate the difference from the one
     * before in 1e-5 degrees, zig-zag signed, written in 5-bit chunks offset by 63.
     */
    static String encode(String[] points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (String point : points) {
            String[] latLng = point.split(",");
            long lat = Math.round(Double.parseDouble(latLng[0].trim()) * 1e5), lng = Math.round(Double.parseDouble(latLng[1].trim()) * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                encoded.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static JsonObject find(List<JsonObject> records, String field, String value) {
        for (JsonObject record : records) {
            if (value != null && record.has(field) && record.get(field).getAsString().equals(value)) {
                return record;
            }
        }
        return null;
    }

    private static JsonObject merge(JsonObject fields, JsonObject into) {
        for (String field : fields.keySet()) {
            into.add(field, fields.get(field));
        }
        return into;
    }

    private static JsonObject body(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
