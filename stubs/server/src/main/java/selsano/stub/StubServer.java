package selsano.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import selsano.stub.graphql.GraphQLHandler;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's servers, for running the app and its tests on this machine (see
 * stubs/start-server.sh). Listens on 127.0.0.1, port 80 (http) and 443 (https), and routes by the
 * Host header:
 * <pre>
 *   https://www.tvchannel.example/...            the REST API (RestApi)
 *   https://www.tv-channel.example/android-mobile-advertisement.json
 *   https://media.example/api/forceupdate?version=N
 *   https://location.example/geolocation
 *   http://mobileapi.newsportal.example/api/channel/query   (POST, GraphQLHandler)
 *   http://cdn.videoportal.example/...           HLS playlists and segments of the videos (Media)
 *   http://i.tvchannel.example/i/channel/...     the images the data names (Images)
 *   http://localhost/__stub/...                  test control: ping, reset, set, log, data
 * </pre>
 * Every request except the control ones is recorded for GET /__stub/log.
 */
public final class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final RestApi api;
    private final JsonArray log = new JsonArray();

    StubServer(RestApi api) {
        this.api = api;
    }

    /** Arguments: data directory (holding rest-data.json), keystore file, [keystore password]. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StubServer <data dir> <keystore> [keystore password, default changeit]");
            System.exit(2);
        }
        Path dataDir = Path.of(args[0]).toAbsolutePath();
        String password = args.length > 2 ? args[2] : "changeit";
        // Lets the GraphQL handler find its own data file next to ours.
        if (System.getProperty("stub.data.dir") == null) {
            System.setProperty("stub.data.dir", dataDir.toString());
        }
        StubServer stub = new StubServer(new RestApi(dataDir.resolve("rest-data.json")));

        InetAddress loopback = InetAddress.getByName(System.getProperty("stub.bind", "127.0.0.1"));
        int httpPort = Integer.getInteger("stub.http.port", 80);
        int httpsPort = Integer.getInteger("stub.https.port", 443);
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(Path.of(args[1]), password)));
        http.createContext("/", exchange -> stub.handle(exchange, "http"));
        https.createContext("/", exchange -> stub.handle(exchange, "https"));
        var pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        https.setExecutor(pool);
        http.start();
        https.start();
        System.out.println("stub server: http on 127.0.0.1:" + httpPort + ", https on 127.0.0.1:" + httpsPort
                + ", data " + dataDir);
    }

    private static SSLContext sslContext(Path keystore, String password) throws Exception {
        KeyStore store = KeyStore.getInstance(keystore.toFile(), password.toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** A status code and a JSON body. */
    record Reply(int status, String json) {
        static Reply ok(JsonElement body) {
            return new Reply(200, GSON.toJson(body));
        }

        static Reply error(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("error", message);
            return new Reply(status, GSON.toJson(body));
        }
    }

    private void handle(HttpExchange exchange, String scheme) throws IOException {
        String method = exchange.getRequestMethod();
        String host = host(exchange);
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (host.equals(Media.HOST)) {
            record(scheme, method, host, path, query, params(query), "");
            Media.serve(exchange, method, path);
            return;
        }
        if (host.equals(Images.HOST)) {
            record(scheme, method, host, path, query, params(query), "");
            Images.serve(exchange, method, path);
            return;
        }
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            Map<String, String> params = params(query);
            if (scheme.equals("http") && (host.equals("localhost") || host.equals("127.0.0.1"))
                    && path.startsWith("/__stub/")) {
                reply = control(method, path, body);
            } else {
                record(scheme, method, host, path, query, params, body);
                reply = route(scheme, host, method, path, params, body);
            }
        } catch (RestApi.BadRequest e) {
            reply = Reply.error(400, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, e.toString());
        }
        System.out.println(reply.status() + " " + method + " " + scheme + "://" + host + path
                + (query == null ? "" : "?" + query));
        byte[] bytes = reply.json().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String scheme, String host, String method, String path, Map<String, String> params,
                        String body) {
        String site = scheme + "://" + host;
        switch (site) {
            case "https://www.tvchannel.example":
                return api.rest(method, path, params, body);
            case "https://www.tv-channel.example":
                if (path.equals("/android-mobile-advertisement.json")) {
                    return method.equals("GET") ? Reply.ok(api.ads()) : notAllowed(method, site + path);
                }
                break;
            case "https://media.example":
                if (path.equals("/api/forceupdate")) {
                    return method.equals("GET") ? Reply.ok(api.forceUpdate(params.get("version")))
                            : notAllowed(method, site + path);
                }
                break;
            case "https://location.example":
                if (path.equals("/geolocation")) {
                    return method.equals("GET") ? Reply.ok(api.geolocation()) : notAllowed(method, site + path);
                }
                break;
            case "http://mobileapi.newsportal.example":
                if (path.equals("/api/channel/query")) {
                    if (!method.equals("POST")) return notAllowed(method, site + path);
                    JsonElement reply = api.graphqlReply(body);
                    return reply != null ? Reply.ok(reply) : new Reply(200, GraphQLHandler.handle(body));
                }
                break;
            default:
                break;
        }
        return Reply.error(404, "no such endpoint: " + method + " " + site + path);
    }

    /** The data folder the media and image hosts read (stub.data.dir). */
    static Path dataDir() {
        return Path.of(System.getProperty("stub.data.dir", "stubs/server/data"));
    }

    /**
     * Answers a GET or HEAD on http://[host][path] with [body] of [type]; a null body is 404 ("no
     * such [what]"), any other method 405.
     */
    static void sendFile(HttpExchange exchange, String method, String host, String path, String what, byte[] body,
                         String type) throws IOException {
        boolean get = method.equals("GET") || method.equals("HEAD");
        if (!get) body = null;
        int status = body != null ? 200 : get ? 404 : 405;
        System.out.println(status + " " + method + " http://" + host + path);
        if (body == null) body = ("{\"error\":\"no such " + what + ": " + path + "\"}").getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? type : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, method.equals("HEAD") ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!method.equals("HEAD")) out.write(body);
        }
    }

    static Reply notAllowed(String method, String where) {
        return Reply.error(405, method + " not allowed on " + where);
    }

    /** The test-control API on http://localhost/__stub/. */
    private Reply control(String method, String path, String body) {
        String call = method + " " + path;
        switch (call) {
            case "GET /__stub/ping":
                return Reply.ok(status("ok"));
            case "POST /__stub/reset":
                api.reset();
                GraphQLHandler.reset();
                synchronized (log) {
                    while (log.size() > 0) {
                        log.remove(0);
                    }
                }
                return Reply.ok(status("reset"));
            case "POST /__stub/set": {
                JsonElement json;
                try {
                    json = JsonParser.parseString(body);
                } catch (RuntimeException e) {
                    throw new RestApi.BadRequest("body is not JSON: " + e.getMessage());
                }
                if (!json.isJsonObject()) {
                    throw new RestApi.BadRequest("a JSON object is expected");
                }
                api.set(json.getAsJsonObject());
                JsonObject reply = status("set");
                JsonArray keys = new JsonArray();
                json.getAsJsonObject().keySet().forEach(keys::add);
                reply.add("keys", keys);
                return Reply.ok(reply);
            }
            case "GET /__stub/log":
                synchronized (log) {
                    return Reply.ok(log.deepCopy());
                }
            case "GET /__stub/data":
                return Reply.ok(api.snapshot());
            default:
                return Reply.error(404, "no such control call: " + call
                        + " (GET ping, POST reset, POST set, GET log, GET data)");
        }
    }

    private void record(String scheme, String method, String host, String path, String query,
                        Map<String, String> params, String body) {
        JsonObject entry = new JsonObject();
        entry.addProperty("time", Instant.now().toString());
        entry.addProperty("method", method);
        entry.addProperty("scheme", scheme);
        entry.addProperty("host", host);
        entry.addProperty("path", path);
        entry.addProperty("query", query == null ? "" : query);
        entry.add("params", GSON.toJsonTree(params));
        entry.addProperty("body", body);
        synchronized (log) {
            log.add(entry);
        }
    }

    private static JsonObject status(String value) {
        JsonObject object = new JsonObject();
        object.addProperty("status", value);
        return object;
    }

    /** The Host header without its port, lower-case; "" when absent. */
    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "";
        }
        int colon = host.lastIndexOf(':');
        if (colon >= 0 && !host.endsWith("]")) {
            host = host.substring(0, colon);
        }
        return host.trim().toLowerCase(Locale.ROOT);
    }

    /** Decoded query parameters in their order; the first value wins when a name repeats. */
    static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8);
            params.putIfAbsent(name, value);
        }
        return params;
    }
}
