// The stand-in server's GraphQL endpoint (replacing the app's real GraphQL server).
package selsano.stub.graphql;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.schema.Coercing;
import graphql.schema.CoercingParseLiteralException;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLScalarType;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import graphql.language.StringValue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Executes the app's GraphQL requests ({"operationName", "variables", "query"}) with graphql-java against the
 * app's own schema (src/main/graphql/channel/schema.sdl) over the seed data in data/graphql-data.json.
 * Files: system property stub.schema (schema), stub.graphql.data (data file), else found from the data folder
 * (system property stub.data.dir, else stubs/server/data or data below the working directory).
 */
public final class GraphQLHandler {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern ANCESTOR_FILTER = Pattern.compile("SelfPath\\s+eq\\s+'([^']*)'");
    private static final DateTimeFormatter START_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static volatile State state;

    private GraphQLHandler() {}

    /** Returns the JSON response body for a GraphQL request body. */
    public static String handle(String requestBodyJson) {
        try {
            JsonObject request = JsonParser.parseString(requestBodyJson).getAsJsonObject();
            ExecutionInput.Builder input = ExecutionInput.newExecutionInput().query(string(request.get("query")));
            String operationName = string(request.get("operationName"));
            if (operationName != null) input.operationName(operationName);
            Object variables = toJava(request.get("variables"));
            if (variables instanceof Map) input.variables(cast(variables));
            ExecutionResult result = state().graphQL.execute(input.build());
            return GSON.toJson(result.toSpecification());
        } catch (RuntimeException e) {
            return GSON.toJson(Map.of("errors", List.of(Map.of("message", String.valueOf(e)))));
        }
    }

    /** Drops the loaded schema and data; the next request reads them again. */
    public static void reset() {
        state = null;
    }

    private static State state() {
        State s = state;
        if (s == null) {
            synchronized (GraphQLHandler.class) {
                if (state == null) state = new State();
                s = state;
            }
        }
        return s;
    }

    /** Schema, data and their indexes, read once. */
    private static final class State {
        final List<Map<String, Object>> nodes = new ArrayList<>();
        final Map<String, Map<String, Object>> byUrl = new LinkedHashMap<>(), byPath = new LinkedHashMap<>();
        final List<List<Map<String, Object>>> epg;
        final Map<String, Map<String, Object>> properties;
        final String imageBase, mediaBase;
        final GraphQL graphQL;

        State() {
            try {
                Path dataDir = dataDir();
                Path dataFile = Path.of(System.getProperty("stub.graphql.data", dataDir.resolve("graphql-data.json").toString()));
                Path schemaFile = Path.of(System.getProperty("stub.schema",
                        dataDir.resolve("../../../src/main/graphql/channel/schema.sdl").normalize().toString()));
                Map<String, Object> data = cast(toJava(JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8))));
                imageBase = (String) data.get("imageBase");
                mediaBase = (String) data.get("mediaBase");
                epg = cast(data.get("epg"));
                properties = cast(data.get("contentProperties"));
                for (Map<String, Object> node : this.<Map<String, Object>>list(data.get("nodes"))) add(node);
                for (Map<String, Object> node : new ArrayList<>(nodes)) node.put("Ancestors", ancestors(node));
                for (Map<String, Object> node : nodes) {
                    Map<String, Object> template = cast(node.get("Template"));
                    if (template == null) continue;
                    for (Map<String, Object> region : this.<Map<String, Object>>list(template.get("Regions")))
                        for (Map<String, Object> control : this.<Map<String, Object>>list(region.get("Controls"))) {
                            Map<String, Object> source = cast(control.get("DataSource"));
                            if (source != null) source.put("Contents", this.<String>list(source.get("Contents")).stream()
                                    .map(this::lookup).filter(n -> n != null).toList());
                        }
                }
                graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(
                        new SchemaParser().parse(Files.readString(schemaFile, StandardCharsets.UTF_8)), wiring())).build();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("GraphQL stand-in: cannot read its files: " + e, e);
            }
        }

        static Path dataDir() {
            String dir = System.getProperty("stub.data.dir", System.getProperty("stub.data"));
            if (dir != null) return Path.of(dir);
            Path inRepo = Path.of("stubs/server/data");
            return Files.isDirectory(inRepo) ? inRepo : Path.of("data");
        }

        /** Completes a node of the data file: derived paths, defaults, Files/MediaFiles/Properties in schema form. */
        void add(Map<String, Object> node) {
            String path = (String) node.get("SelfPath");
            if (!path.endsWith("/")) node.put("SelfPath", path = path + "/");
            String bare = path.substring(0, path.length() - 1);
            node.put("IxName", bare.substring(bare.lastIndexOf('/') + 1));
            node.put("PathString", bare.isEmpty() ? "" : bare.substring(0, bare.lastIndexOf('/') + 1));
            node.putIfAbsent("Url", path);
            node.putIfAbsent("Name", node.get("Title"));
            String start = (String) node.get("StartDate");
            node.putIfAbsent("ModifiedDate", (start != null ? start.replace("Z", "") : "2024-01-01T00:00:00") + ".000Z");
            node.putIfAbsent("Hit", 0);
            node.put("Files", urls(node.get("Files"), imageBase));
            node.put("MediaFiles", urls(node.get("MediaFiles"), mediaBase));
            Map<String, Object> props = cast(node.get("Properties"));
            if (props != null) {
                List<Map<String, Object>> list = new ArrayList<>();
                props.forEach((k, v) -> list.add(map("IxName", k, "Value", String.valueOf(v))));
                node.put("Properties", list);
            }
            nodes.add(node);
            byUrl.putIfAbsent(norm((String) node.get("Url")), node);
            byPath.putIfAbsent(norm(path), node);
        }

        List<Map<String, Object>> urls(Object ids, String base) {
            if (ids == null) return null;
            return this.<String>list(ids).stream().map(id -> map("Url", id.contains("://") ? id : base + id)).toList();
        }

        /** Root first, parent last; folders missing from the data are made up. */
        List<Map<String, Object>> ancestors(Map<String, Object> node) {
            List<Map<String, Object>> result = new ArrayList<>();
            String path = (String) node.get("SelfPath");
            for (int i = path.indexOf('/'); i >= 0 && i < path.length() - 1; i = path.indexOf('/', i + 1)) {
                String p = path.substring(0, i + 1);
                Map<String, Object> a = byPath.get(norm(p));
                if (a == null) {
                    a = map("Id", "folder:" + p, "SelfPath", p, "ContentType", "Folder");
                    add(a);
                    a.put("Title", a.get("IxName"));
                    a.put("Ancestors", ancestors(a));
                }
                result.add(a);
            }
            return result;
        }

        Map<String, Object> lookup(String url) {
            String key = norm(url);
            if (key == null) return null;
            Map<String, Object> node = byUrl.get(key);
            return node != null ? node : byPath.get(key);
        }

        RuntimeWiring wiring() {
            return RuntimeWiring.newRuntimeWiring()
                    .scalar(GraphQLScalarType.newScalar().name("Date").coercing(new DateCoercing()).build())
                    .type("Query", t -> t
                            .dataFetcher("SuperContent", env -> lookup(env.getArgument("url")))
                            .dataFetcher("Contents", this::contents)
                            .dataFetcher("ContentVideos", this::contents)
                            .dataFetcher("EPG", env -> epg())
                            .dataFetcher("ContentProperty", this::contentProperty))
                    .build();
        }

        /** Contents and ContentVideos: below path, under the filter's ancestor, of the content type; ordered, then skip and top. */
        Object contents(DataFetchingEnvironment env) {
            String path = env.getArgument("path"), filter = env.getArgument("filter"), type = env.getArgument("contentType");
            String below = path == null ? null : norm(path), ancestor = null;
            if (path != null && below == null) return List.of();
            if (filter != null && !filter.isBlank()) {
                Matcher m = ANCESTOR_FILTER.matcher(filter);
                if (!m.find() || (ancestor = norm(m.group(1))) == null) return List.of();
            }
            if (below == null && ancestor == null) return List.of();
            String b = below, a = ancestor;
            List<Map<String, Object>> found = new ArrayList<>(nodes.stream()
                    .filter(n -> (b == null || isBelow(n, b)) && (a == null || isBelow(n, a)) && typeMatches(n, type)).toList());
            found.sort(order(env.getArgument("orderBy")));
            Integer top = env.getArgument("top"), skip = env.getArgument("skip");
            return found.stream().skip(skip == null ? 0 : Math.max(0, skip)).limit(top == null || top < 0 ? Long.MAX_VALUE : top).toList();
        }

        static boolean isBelow(Map<String, Object> node, String path) {
            return norm((String) node.get("SelfPath")).startsWith(path + "/");
        }

        /** Exact match; Episode also takes a programme's episodes (TVShow); no type means containers. */
        static boolean typeMatches(Map<String, Object> node, String wanted) {
            String type = String.valueOf(node.get("ContentType"));
            if (wanted == null || wanted.isBlank()) return type.endsWith("Container");
            return type.equals(wanted) || (wanted.equals("Episode") && type.equals("TVShow"));
        }

        static Comparator<Map<String, Object>> order(String orderBy) {
            Comparator<Map<String, Object>> byStart = Comparator.comparing(n -> (String) n.get("StartDate"),
                    Comparator.nullsFirst(Comparator.<String>naturalOrder()));
            switch (orderBy == null ? "START_DATE_DESC" : orderBy) {
                case "START_DATE_DESC": return byStart.reversed();
                case "START_DATE_ASC": return byStart;
                case "VIEW_COUNT_DESC": return Comparator.comparing(
                        (Map<String, Object> n) -> n.get("ViewCount") == null ? 0 : (Integer) n.get("ViewCount")).reversed();
                default: throw new IllegalArgumentException(
                        "orderBy must be START_DATE_DESC, START_DATE_ASC or VIEW_COUNT_DESC, not " + orderBy);
            }
        }

        /** Monday to Sunday of the current week; the item on air now has IsBroadcast true. */
        List<Map<String, Object>> epg() {
            LocalDateTime now = LocalDateTime.now();
            LocalDate monday = now.toLocalDate().with(DayOfWeek.MONDAY);
            List<Map<String, Object>> days = new ArrayList<>();
            for (int d = 0; d < 7; d++) {
                LocalDate date = monday.plusDays(d);
                List<Map<String, Object>> plan = epg.get(d % epg.size()), items = new ArrayList<>();
                for (int i = 0; i < plan.size(); i++) {
                    Map<String, Object> p = plan.get(i);
                    LocalDateTime start = date.atTime(LocalTime.parse((String) p.get("Time")));
                    LocalDateTime end = i + 1 < plan.size()
                            ? date.atTime(LocalTime.parse((String) plan.get(i + 1).get("Time"))) : date.plusDays(1).atStartOfDay();
                    items.add(map("Title", p.get("Title"), "Url", p.get("Url"), "StartTime",
                            start.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).format(START_TIME),
                            "IsBroadcast", !now.isBefore(start) && now.isBefore(end), "Tags", p.get("Tags"),
                            "Files", urls(p.get("Files"), imageBase)));
                }
                days.add(map("Date", date, "Items", items));
            }
            return days;
        }

        /** One entry per name of propName; SelectValues hold the selected values only. */
        Object contentProperty(DataFetchingEnvironment env) {
            Map<String, Object> own = properties.get((String) env.getArgument("id")), all = properties.get("default");
            List<Map<String, Object>> result = new ArrayList<>();
            for (String name : ((String) env.getArgument("propName")).split(",")) {
                name = name.trim();
                String key = name.substring(name.lastIndexOf(':') + 1);
                Object value = own != null && own.containsKey(key) ? own.get(key) : all == null ? null : all.get(key);
                List<Map<String, Object>> values = new ArrayList<>();
                if (value instanceof Boolean b) values.add(map("IxName", b.toString(), "Selected", true, "Value", b ? "Evet" : "Hayır"));
                else if (value instanceof List<?> l) l.forEach(v -> values.add(map("IxName", v, "Selected", true, "Value", v)));
                else if (value != null) values.add(map("IxName", value, "Selected", true, "Value", value));
                result.add(map("IxName", name, "SelectValues", values));
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        <T> List<T> list(Object o) {
            return o == null ? List.of() : (List<T>) o;
        }
    }

    /** Scalar Date: 'yyyy-MM-dd' strings. */
    private static final class DateCoercing implements Coercing<Object, String> {
        @Override public String serialize(Object value) {
            return value.toString();
        }
        @Override public Object parseValue(Object input) {
            return LocalDate.parse(input.toString());
        }
        @Override public Object parseLiteral(Object input) {
            if (input instanceof StringValue s) return LocalDate.parse(s.getValue());
            throw new CoercingParseLiteralException("Date must be a string 'yyyy-MM-dd'");
        }
    }

    /** A url or path without scheme, host, query and trailing slash; "" for the root, null for nothing. */
    static String norm(String url) {
        if (url == null || url.isBlank()) return null;
        String s = url.trim().replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceFirst("[?#].*$", "");
        if (!s.startsWith("/")) s = "/" + s;
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** JSON to Map/List/String/Boolean/Integer/Long/Double, keeping key order. */
    static Object toJava(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            e.getAsJsonObject().entrySet().forEach(x -> m.put(x.getKey(), toJava(x.getValue())));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            e.getAsJsonArray().forEach(x -> l.add(toJava(x)));
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        double d = p.getAsDouble();
        if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) return (int) d;
        return d == Math.rint(d) && Math.abs(d) < 9e15 ? (Object) (long) d : (Object) d;
    }

    private static String string(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }
}
