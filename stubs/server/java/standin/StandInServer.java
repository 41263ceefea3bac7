// Stand-in for the app's servers: answers the app's fixed https:// URLs on the .example hosts from local data files.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.CodeSource;
import java.security.KeyStore;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves HTTPS on 127.0.0.1:443 and :9943 with one handler that dispatches on Host and path. Every
 * answer is computed from the data files, which are read again on each request.
 */
public final class StandInServer {
    static final String SVC = "/mobileweb/appsmartdirect/stock/serverweb/services/";
    static final int DRAW_PAGE = 10;
    static final int NEWS_PAGE = 6;
    static final String JSON = "application/json; charset=utf-8";

    private static Path dataDir;
    private static Process process;
    /** imeinumber -> index of the next news page that device gets. */
    private static final Map<String, Integer> newsPlace = new ConcurrentHashMap<>();

    record Reply(int status, String type, byte[] body, String note) {
        static Reply json(JsonElement value, String note) {
            return new Reply(200, JSON, value.toString().getBytes(StandardCharsets.UTF_8), note);
        }
    }

    public static void main(String[] args) {
        try {
            dataDir = Paths.get(args[0]);
            SSLContext ssl = sslContext();
            for (int port : new int[] {443, 9943}) {
                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.createContext("/", StandInServer::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
            log("stand-in listening on 127.0.0.1:443 and 127.0.0.1:9943, data " + dataDir.toAbsolutePath());
            InputStream in = System.in;
            while (in.read() != -1) {
                // Runs until the parent closes our standard input.
            }
            log("stand-in: standard input closed, exiting");
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /** Key store: stubs/server/server.p12. */
    private static SSLContext sslContext() throws Exception {
        Path p12 = Paths.get("stubs/server/server.p12");
        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(p12)) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "-");
        String name = host.toLowerCase().replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply r;
        try {
            r = route(name, path, query(query));
        } catch (Exception e) {
            r = new Reply(500, JSON, ("{\"Status\":\"False\",\"error\":" + new Gson().toJson(String.valueOf(e)) + "}")
                    .getBytes(StandardCharsets.UTF_8), "error " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
        log(ex.getRequestMethod() + " " + host + " " + path + (query == null ? "" : "?" + query) + " "
                + r.status() + (r.note().isEmpty() ? "" : " " + r.note()) + (body.isEmpty() ? "" : " body=" + body));
    }

    /** Raw (undecoded) query parameters; the first of a repeated name wins. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            q.putIfAbsent(eq < 0 ? part : part.substring(0, eq), eq < 0 ? "" : part.substring(eq + 1));
        }
        return q;
    }

    private static Reply route(String host, String path, Map<String, String> q) throws IOException {
        switch (host + path) {
            case "appvendor.example" + SVC + "datajson/status_and_version_Android.json": return file("version.json");
            case "api.example" + SVC + "datajson/get_set.json": return file("get_set.json");
            case "api.example" + SVC + "datajson/get_stock_thai.json": return file("get_stock_thai.json");
            case "api.example" + SVC + "datajson/get_stock_abroad.json": return file("get_stock_abroad.json");
            case "lottery-api.example/stock/services/get_hanoi.php":
            case "lotto-feed.example" + SVC + "get_hanoi.php": return drawPage("hanoi.json", q.get("page"));
            case "api.example" + SVC + "get_lao.php":
            case "lotto-feed.example" + SVC + "get_lao.php": return drawPage("laos.json", q.get("page"));
            case "api.example/getLottoResult/result_date.json": return lottoDates();
            case "lottery.example/action/file_json/SuggestDate.json": return suggestDates();
            case "news-service.example" + SVC + "data_return_json.php": return news(q);
            case "news-service.example" + SVC + "datajson/howto.json": return file("howto.json");
            case "api.example" + SVC + "push_stock.php": return pushStock(q);
            case "api.example" + SVC + "pushUiService.php": return register(q);
            default: break;
        }
        if (host.equals("api.example") && path.startsWith("/getLottoResult/") && path.endsWith(".json")) {
            return lottoResult(path.substring("/getLottoResult/".length(), path.length() - 5));
        }
        if (host.equals("lottery.example") && path.startsWith("/action/file_json/suggest_") && path.endsWith(".json")) {
            return suggestions(path.substring("/action/file_json/suggest_".length(), path.length() - 5));
        }
        if (host.equals("news-service.example") && path.startsWith("/images/") && path.endsWith(".png")) {
            return new Reply(200, "image/png", Files.readAllBytes(dataDir.resolve("image.png")), "image.png");
        }
        return new Reply(404, JSON, "{\"Status\":\"False\",\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8), "");
    }

    private static Reply file(String name) throws IOException {
        return new Reply(200, JSON, Files.readAllBytes(dataDir.resolve(name)), name);
    }

    private static List<JsonObject> list(String name, String key) throws IOException {
        JsonObject file = new Gson().fromJson(Files.readString(dataDir.resolve(name)), JsonObject.class);
        List<JsonObject> items = new ArrayList<>();
        file.getAsJsonArray(key).forEach(e -> items.add(e.getAsJsonObject()));
        return items;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static JsonObject answer(String status) {
        JsonObject m = new JsonObject();
        m.addProperty("Status", status);
        return m;
    }

    private static JsonObject answer(String status, List<? extends JsonElement> datarow) {
        JsonObject m = answer(status);
        JsonArray rows = new JsonArray();
        datarow.forEach(rows::add);
        m.add("Datarow", rows);
        return m;
    }

    private static Comparator<JsonObject> newestFirst(String dateKey) {
        return Comparator.comparing((JsonObject o) -> text(o, dateKey)).reversed();
    }

    /** Hanoi and Laos: all draws newest first, DRAW_PAGE per page, page numbers from 1. */
    private static Reply drawPage(String name, String pageText) throws IOException {
        List<JsonObject> draws = list(name, "draws");
        draws.sort(newestFirst("date"));
        int page = pageText != null && pageText.matches("\\d{1,6}") ? Integer.parseInt(pageText) : 0;
        int from = (page - 1) * DRAW_PAGE;
        if (page < 1 || from >= draws.size()) {
            return Reply.json(answer("False", List.of()), name + " page=" + pageText + " none");
        }
        List<JsonObject> rows = draws.subList(from, Math.min(from + DRAW_PAGE, draws.size()));
        return Reply.json(answer("True", rows), name + " page=" + page + " rows=" + rows.size());
    }

    private static Reply lottoDates() throws IOException {
        List<JsonObject> draws = list("thai_lotto.json", "draws");
        draws.sort(newestFirst("result_date"));
        JsonArray dates = new JsonArray();
        draws.forEach(d -> dates.add(text(d, "result_date")));
        JsonObject m = answer("True");
        m.add("LottoDate", dates);
        return Reply.json(m, "dates=" + dates.size());
    }

    private static Reply lottoResult(String date) throws IOException {
        for (JsonObject draw : list("thai_lotto.json", "draws")) {
            if (date.equals(text(draw, "result_date"))) {
                JsonObject m = answer("True");
                draw.entrySet().forEach(e -> m.add(e.getKey(), e.getValue()));
                return Reply.json(m, "draw=" + date);
            }
        }
        return Reply.json(answer("False"), "no draw " + date);
    }

    private static Reply suggestDates() throws IOException {
        List<JsonObject> rows = list("suggest.json", "rows");
        rows.sort(newestFirst("suggest_date"));
        List<JsonObject> dates = new ArrayList<>();
        for (String d : rows.stream().map(r -> text(r, "suggest_date")).distinct().toList()) {
            JsonObject date = new JsonObject();
            date.addProperty("suggestdate", d);
            dates.add(date);
        }
        return Reply.json(answer("True", dates), "dates=" + dates.size());
    }

    private static Reply suggestions(String date) throws IOException {
        List<JsonObject> rows = list("suggest.json", "rows");
        rows.removeIf(r -> !date.equals(text(r, "suggest_date")));
        return Reply.json(answer(rows.isEmpty() ? "False" : "True", rows), "suggest " + date + " rows=" + rows.size());
    }

    /** pullup=false: first page, and that device's place restarts; pullup=true: that device's next page. */
    private static Reply news(Map<String, String> q) throws IOException {
        String device = q.getOrDefault("imeinumber", "");
        boolean pullup = "true".equals(q.get("pullup"));
        List<JsonObject> articles = list("news.json", "articles");
        articles.sort(Comparator.comparing((JsonObject a) -> !a.get("pin").getAsBoolean())
                .thenComparing(newestFirst("artide_date")));
        int pages = (articles.size() + NEWS_PAGE - 1) / NEWS_PAGE;
        int page = pullup ? newsPlace.getOrDefault(device, 0) : 0;
        String note = "news device=" + device + " pullup=" + pullup + " page=" + (page + 1);
        if (!"artide".equals(q.get("request")) || page >= pages) {
            newsPlace.put(device, Math.min(page, pages));
            return Reply.json(answer("False", List.of()), note + " none");
        }
        newsPlace.put(device, page + 1);
        List<JsonObject> rows = articles.subList(page * NEWS_PAGE, Math.min((page + 1) * NEWS_PAGE, articles.size()));
        return Reply.json(answer("True", rows), note + " rows=" + rows.size());
    }

    private static Reply pushStock(Map<String, String> q) {
        String id = q.get("id");
        Map<String, String> choice = new LinkedHashMap<>();
        for (String key : new String[] {"stock", "hanoi", "lao", "thai"}) choice.put(key, q.get(key));
        if (id == null || choice.containsValue(null)) {
            return Reply.json(answer("False"), "push_stock rejected: missing parameter");
        }
        return Reply.json(answer("True"), "push_stock device=" + id + " stock=" + choice.get("stock")
                + " hanoi=" + choice.get("hanoi") + " lao=" + choice.get("lao") + " thai=" + choice.get("thai"));
    }

    private static Reply register(Map<String, String> q) {
        String device = q.get("machineIMEI");
        String token = q.get("regId");
        if (!"register".equals(q.get("ui")) || device == null || token == null) {
            return Reply.json(answer("False"), "register rejected: ui=" + q.get("ui"));
        }
        return Reply.json(answer("True"), "register device=" + device + " regId=" + token + " checked=" + q.get("checked"));
    }

    // ---- used from the test JVM ----

    public static Path log() {
        return Paths.get("target", "standin.log");
    }

    public static Path data(String name) {
        return Paths.get("target", "standin-data", name);
    }

    /** Starts the server as a separate process unless something already listens on 127.0.0.1:443. */
    public static synchronized void ensureRunning() {
        if (listening(443)) return;
        try {
            Path target = data("");
            if (Files.exists(target)) {
                try (Stream<Path> old = Files.walk(target)) {
                    for (Path p : old.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
                }
            }
            Files.createDirectories(target.getParent());
            Path source = Paths.get("stubs", "server", "data");
            try (Stream<Path> files = Files.walk(source)) {
                for (Path p : files.toList()) {
                    Files.copy(p, target.resolve(source.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
            ProcessBuilder pb = new ProcessBuilder(java, "-cp", classPath(), StandInServer.class.getName(), target.toString());
            pb.redirectErrorStream(true);
            pb.redirectOutput(ProcessBuilder.Redirect.appendTo(log().toFile()));
            process = pb.start(); // its stdin stays a pipe held by this JVM: EOF when this JVM ends
            long deadline = System.currentTimeMillis() + 20_000;
            while (!(listening(443) && listening(9943))) {
                if (!process.isAlive()) {
                    throw new IllegalStateException("stand-in server exited with " + process.exitValue() + "; see " + log());
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("stand-in server not listening after 20 s; see " + log());
                }
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException | java.net.URISyntaxException e) {
            throw new IllegalStateException("cannot start the stand-in server", e);
        }
    }

    /** This class and Gson, from where they were loaded; else this JVM's class path. */
    private static String classPath() throws java.net.URISyntaxException {
        List<String> entries = new ArrayList<>();
        for (Class<?> c : new Class<?>[] {StandInServer.class, Gson.class}) {
            CodeSource source = c.getProtectionDomain().getCodeSource();
            if (source == null || source.getLocation() == null) return System.getProperty("java.class.path");
            entries.add(Paths.get(source.getLocation().toURI()).toString());
        }
        return String.join(File.pathSeparator, entries);
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
