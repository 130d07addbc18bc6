package selsano.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The image host (http://i.tvchannel.example/i/channel/{quality}/{w}x{h}/{id}): every image id the
 * data names (REST contents' "images" and "files", GraphQL nodes' Files) is served as a plain
 * placeholder from data/images, one per shape: an id ending in -kare gets kare.png (square), -dikey
 * dikey.png (portrait), any other yatay.png (landscape). An id the data does not name is 404.
 */
final class Images {
    static final String HOST = "i.tvchannel.example";
    private static final String PREFIX = "/i/channel/";
    private static Set<String> ids;

    private Images() {}

    static void serve(HttpExchange exchange, String method, String path) throws IOException {
        String id = path.startsWith(PREFIX) ? path.substring(path.lastIndexOf('/') + 1) : "";
        byte[] body = ids().contains(id) ? Files.readAllBytes(StubServer.dataDir().resolve("images").resolve(file(id))) : null;
        StubServer.sendFile(exchange, method, HOST, path, "image", body, "image/png");
    }

    private static String file(String id) {
        return id.endsWith("-kare") ? "kare.png" : id.endsWith("-dikey") ? "dikey.png" : "yatay.png";
    }

    /** The image ids both data files name. */
    private static synchronized Set<String> ids() {
        if (ids != null) return ids;
        Set<String> set = new HashSet<>();
        try {
            collect(JsonParser.parseString(Files.readString(StubServer.dataDir().resolve("graphql-data.json"), UTF_8)), set);
            collect(JsonParser.parseString(Files.readString(StubServer.dataDir().resolve("rest-data.json"), UTF_8)), set);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("image stand-in: cannot read the data files: " + e, e);
        }
        return ids = set;
    }

    /** Walks [json] for "images" and "Files" lists of ids and "files" lists of {"id"}. */
    private static void collect(JsonElement json, Set<String> set) {
        if (json.isJsonArray()) {
            json.getAsJsonArray().forEach(element -> collect(element, set));
        } else if (json.isJsonObject()) {
            json.getAsJsonObject().entrySet().forEach(field -> {
                boolean list = field.getValue().isJsonArray();
                if (list && (field.getKey().equals("images") || field.getKey().equals("Files"))) {
                    field.getValue().getAsJsonArray().forEach(id -> {
                        if (id.isJsonPrimitive() && !id.getAsString().contains("://")) set.add(id.getAsString());
                    });
                } else if (list && field.getKey().equals("files")) {
                    field.getValue().getAsJsonArray().forEach(file -> {
                        if (file.isJsonObject() && file.getAsJsonObject().has("id")) {
                            set.add(file.getAsJsonObject().get("id").getAsString());
                        }
                    });
                }
                collect(field.getValue(), set);
            });
        }
    }
}
