// Stand-in for the store's HTTP backend (the app's base URL http://api.store.example) and for the font
// CDN (http://cdn.example/fonts/app-font.ttf) and its image host (http://img.store.example: each picture
// a plain image of its own colour): a local HTTP server that the app reaches through the
// JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>). It serves the store data of
// /backend/store.json and keeps favorites, devices and events in memory per SessionKey header.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Serves HTTP calls by matching each one against a list of routes that the constructor fills:
 * first its own store, favorite, device and font routes, then those that the helper classes add
 * through route when each is built with this backend. A call's host comes from the request URI, as
 * a proxied call carries an absolute URI, or else from the Host header without its port. Trailing
 * slashes are trimmed from the path, and the first route whose host, method and path all match
 * handles the call. A Failure thrown by a handler becomes a JSON error reply with its status. A
 * call that no route takes gets a generated picture on the image host and a 404 everywhere else.
 * Per-client state lives in Session objects, each made the first time its SessionKey is seen,
 * while the products map, orders and client maps are shared by all the helpers.
 */
public class StoreBackend {

    static final String API_HOST = "api.store.example";
    static final String CDN_HOST = "cdn.example";
    static final String IMG_HOST = "img.store.example";

    private final HttpServer server;
    private final JsonObject store;
    private final byte[] font;
    private final List<Route> routes = new ArrayList<>();
    /** Every product of the homes and of the catalog, by RealId. */
    final Map<String, JsonObject> products = new HashMap<>();
    /** The registered clients by their token (Clients fills it). */
    final Map<String, JsonObject> clientsByToken = new HashMap<>();
    /** The orders placed, in order (Carts adds, Orders reads). */
    final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Devices registered with a client token: token → deviceId → device. */
    private final Map<String, Map<String, JsonObject>> devicesByClient = new HashMap<>();
    private int nextFavoriteId = 1;
    private int nextEventId = 1;

    private StoreBackend(int port) throws IOException {
        store = new JsonParser().parse(new String(resource("/backend/store.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        font = resource("/backend/app-font.ttf");
        for (JsonElement home : store.getAsJsonArray("Homes")) {
            for (JsonElement element : home.getAsJsonObject().getAsJsonArray("Elements")) {
                JsonArray list = element.getAsJsonObject().getAsJsonArray("Products");
                if (list == null) continue;
                for (JsonElement product : list) {
                    products.put(product.getAsJsonObject().get("RealId").getAsString(), product.getAsJsonObject());
                }
            }
        }

        route(API_HOST, "GET", "/storepreference/config", c -> json(200, store.get("StorePreference")));
        route(API_HOST, "GET", "/storepreference/theme", c -> json(200, store.get("Theme")));
        route(API_HOST, "GET", "/storepreference/home", this::home);
        route(API_HOST, "POST", "/storepreference/setevent", this::setEvent);
        route(API_HOST, "POST", "/client/adddevice", this::addDevice);
        route(API_HOST, "GET", "/favorites", this::favorites);
        route(API_HOST, "GET", "/favorites/products", this::favoriteProducts);
        route(API_HOST, "POST", "/favorites/add", this::addFavorite);
        route(API_HOST, "DELETE", "/favorites/remove", this::removeFavorite);
        route(CDN_HOST, "GET", "/fonts/app-font.ttf", c -> new Reply(200, "font/ttf", font));
        new Catalog(this);
        new ProductDetails(this);
        new Carts(this);
        new Checkout(this);
        new Clients(this);
        new Orders(this);
        new Stores(this);
        new BugReports(this);
        new Magazines(this);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
    }

    public static StoreBackend start(int port) throws IOException {
        StoreBackend backend = new StoreBackend(port);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0])).port());
    }

    // ---- calls ----

    /** GET /storepreference/home[?id=]: the home with that Id, or the first one. */
    private Reply home(Call c) {
        String id = c.query.get("id");
        for (JsonElement home : store.getAsJsonArray("Homes")) {
            if (id == null || id.equals(home.getAsJsonObject().get("Id").getAsString())) {
                return json(200, home);
            }
        }
        throw new Failure(404, "Home não encontrada: " + id);
    }

    /** POST /storepreference/setevent: records the event of the session and answers it with its Id and date. */
    private Reply setEvent(Call c) {
        Session session = session(c);
        JsonObject event = c.bodyObject().deepCopy();
        event.addProperty("Id", nextEventId++);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        event.addProperty("Date", format.format(new Date()));
        session.events.add(event);
        return json(200, event);
    }

    /**
     * POST /client/adddevice: stores the DeviceInfo under its deviceId for the session (fields sent
     * now replace the stored ones), files it under its clientToken when it has one, and answers the
     * stored DeviceInfo.
     */
    private Reply addDevice(Call c) {
        Session session = session(c);
        JsonObject body = c.bodyObject();
        String deviceId = string(body, "deviceId");
        if (deviceId == null || deviceId.isEmpty()) throw new Failure(400, "deviceId ausente.");

        JsonObject device = session.devices.get(deviceId);
        if (device == null) device = new JsonObject();
        String oldToken = string(device, "clientToken");
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (!entry.getValue().isJsonNull()) device.add(entry.getKey(), entry.getValue());
        }
        session.devices.put(deviceId, device);

        String token = string(device, "clientToken");
        if (oldToken != null && !oldToken.equals(token) && devicesByClient.containsKey(oldToken)) {
            devicesByClient.get(oldToken).remove(deviceId);
        }
        if (token != null && !token.isEmpty()) {
            if (!devicesByClient.containsKey(token)) devicesByClient.put(token, new LinkedHashMap<String, JsonObject>());
            devicesByClient.get(token).put(deviceId, device);
        }
        return json(200, device);
    }

    /** GET /favorites: the session's favorites, ordered by RealProductId. */
    private Reply favorites(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject favorite : session(c).favorites.values()) list.add(favorite);
        return json(200, list);
    }

    /** GET /favorites/products/?Size=&Offset=: one page of the favorite products, as a SearchResult. */
    private Reply favoriteProducts(Call c) {
        int size = intQuery(c, "Size");
        int offset = intQuery(c, "Offset");
        List<JsonObject> found = new ArrayList<>();
        for (String id : session(c).favorites.keySet()) {
            if (products.containsKey(id)) found.add(products.get(id));
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + size; i++) page.add(found.get(i));
        JsonObject result = new JsonObject();
        result.add("Products", page);
        result.addProperty("Total", found.size());
        return json(200, result);
    }

    /** POST /favorites/add: body Favorite{RealProductId, Platform} → ReturnMessage. */
    private Reply addFavorite(Call c) {
        Session session = session(c);
        JsonObject body = c.bodyObject();
        String id = string(body, "RealProductId");
        if (id == null || id.isEmpty()) throw new Failure(400, "RealProductId ausente.");
        if (session.favorites.containsKey(id)) return returnMessage(false, "Este produto já está nos seus favoritos.");
        if (!products.containsKey(id)) return returnMessage(false, "Produto não encontrado.");

        JsonObject favorite = new JsonObject();
        favorite.addProperty("RealProductId", id);
        favorite.addProperty("Id", nextFavoriteId++);
        favorite.addProperty("DeviceId", c.header("mibevel-device-id"));
        favorite.add("Platform", body.has("Platform") ? body.get("Platform") : new JsonPrimitive(2));
        session.favorites.put(id, favorite);
        return returnMessage(true, "Produto adicionado aos favoritos.");
    }

    /** DELETE /favorites/remove/?RealProductId= → ReturnMessage. */
    private Reply removeFavorite(Call c) {
        Session session = session(c);
        String id = c.query.get("RealProductId");
        if (id == null || id.isEmpty()) throw new Failure(400, "RealProductId ausente.");
        if (session.favorites.remove(id) == null) return returnMessage(false, "Este produto não está nos seus favoritos.");
        return returnMessage(true, "Produto removido dos favoritos.");
    }

    /**
     * Any picture of the image host: one colour per picture name, the same for each of its sizes
     * ("-300x300"); the golden-ratio multiplier spreads the hues of near names apart.
     */
    private static Reply picture(String path) throws IOException {
        String name = path.replaceAll("(-\\d+x\\d+)?\\.\\w+$", "");
        return new Reply(200, "image/png", Magazines.png(Color.getHSBColor((name.hashCode() * 0x9E3779B9 >>> 8) / 16777216f, 0.5f, 0.85f)));
    }

    // ---- replies in the app's model spelling ----

    static Reply returnMessage(boolean success, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Success", success);
        reply.addProperty("Message", message);
        return json(200, reply);
    }

    /** A MibevelError with the HTTP status as its code. */
    static Reply error(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", status);
        reply.addProperty("HttpCode", status);
        reply.addProperty("Message", message);
        return json(status, reply);
    }

    static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- plumbing ----

    void route(String host, String method, String path, Handler handler) {
        routes.add(new Route(host, method, path, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
                if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
            }
            String path = uri.getPath();
            while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Call call = new Call(exchange, query(uri.getRawQuery()), new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));

            Reply reply = null;
            for (Route route : routes) {
                if (route.host.equalsIgnoreCase(host) && route.method.equals(exchange.getRequestMethod()) && route.path.equals(path)) {
                    try {
                        reply = route.handler.handle(call);
                    } catch (Failure failure) {
                        reply = error(failure.status, failure.getMessage());
                    }
                    break;
                }
            }
            if (reply == null && IMG_HOST.equalsIgnoreCase(host)) reply = picture(path);
            if (reply == null) reply = error(404, "Caminho desconhecido: " + exchange.getRequestMethod() + " " + host + path);

            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
        } finally {
            exchange.close();
        }
    }

    /** The call's SessionKey header; 401 without it. */
    static String sessionKey(Call c) {
        String key = c.header("SessionKey");
        if (key == null || key.isEmpty()) throw new Failure(401, "SessionKey ausente.");
        return key;
    }

    /** The session of the call's SessionKey header, made on first use; 401 without the header. */
    private Session session(Call c) {
        String key = sessionKey(c);
        if (!sessions.containsKey(key)) sessions.put(key, new Session());
        return sessions.get(key);
    }

    static int intQuery(Call c, String name) {
        try {
            int value = Integer.parseInt(c.query.get(name));
            if (value >= 0) return value;
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new Failure(400, "Parâmetro " + name + " inválido.");
    }

    /** A string member looked up without regard to case (the request models' key case is theirs). */
    static String string(JsonObject object, String name) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name) && entry.getValue().isJsonPrimitive()) {
                return entry.getValue().getAsString();
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) query.put(URLDecoder.decode(pair, "UTF-8"), "");
            else query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    static byte[] resource(String name) throws IOException {
        InputStream in = StoreBackend.class.getResourceAsStream(name);
        if (in == null) throw new IOException("Missing class-path resource " + name);
        try {
            return read(in);
        } finally {
            in.close();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    interface Handler {
        Reply handle(Call call);
    }

    private static class Route {
        final String host, method, path;
        final Handler handler;

        Route(String host, String method, String path, Handler handler) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    static class Call {
        final HttpExchange exchange;
        final Map<String, String> query;
        final String body;

        Call(HttpExchange exchange, Map<String, String> query, String body) {
            this.exchange = exchange;
            this.query = query;
            this.body = body;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The body as a JSON object; 400 when it is not one. */
        JsonObject bodyObject() {
            try {
                JsonElement element = new JsonParser().parse(body);
                if (element.isJsonObject()) return element.getAsJsonObject();
            } catch (JsonParseException e) {
                // answered below
            }
            throw new Failure(400, "Corpo da requisição inválido: um objeto JSON era esperado.");
        }
    }

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** Per SessionKey: favorites by RealProductId, devices by deviceId, events in arrival order. */
    private static class Session {
        final TreeMap<String, JsonObject> favorites = new TreeMap<>();
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
        final List<JsonObject> events = new ArrayList<>();
    }

    /** Ends a call with a MibevelError reply of that status. */
    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
