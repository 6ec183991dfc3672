// Stand-in for the ad network's server, for trying and testing the library; not the network's real server.
// Run: java stubs/AdServer.java PORT [APK_DIR]   (APK_DIR defaults to target/stub-apks, which the build makes
// from stubs/app). It listens on 127.0.0.1, keeps each device's points in memory, answers the calls the library
// makes from a small ad catalogue, serves the catalogue's apps, and prints every request it gets.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdServer {

    // The library's signing keys and token salt, as its ApiConstants has them.
    static final String POINTS_KEY = md5(hex(("talletra-points-language" + "-sign-" + "key").getBytes(StandardCharsets.UTF_8)));
    static final String SIGN_KEY = md5(hex(("talletra" + "-sign-" + "key").getBytes(StandardCharsets.UTF_8)));
    static final String TOKEN_SALT = "talletra-token";
    static final String CURRENCY = "金币";

    record Ad(String id, String packageName, String appName, int points, String taskId, String taskType) {
        boolean isTask() {
            return taskId != null;
        }
    }

    static final List<Ad> CATALOGUE = List.of(
            new Ad("101", "org.standin.notes", "Notes", 30, null, null),
            new Ad("102", "org.standin.weather", "Weather", 20, null, null),
            new Ad("201", "org.standin.reader", "Reader", 50, "9001", "0"));
    static final Map<String, String> PARAMS = Map.of("wall_title", "免费赚积分", "exchange_rate", "100");

    static final Map<String, Long> points = new HashMap<>();
    static final Map<String, Long> earnedFromAds = new HashMap<>();
    static final Set<String> credited = new HashSet<>(); // device/ad
    static final Map<String, Set<String>> setups = new HashMap<>();
    static Path apkDir;

    public static void main(String[] args) throws IOException {
        apkDir = Path.of(args.length > 1 ? args[1] : "target/stub-apks");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", AdServer::handle);
        server.start();
        System.out.println("listening on " + args[0]);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String rawQuery = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + path + "?" + rawQuery + (body.isEmpty() ? "" : " [" + body + "]"));
        System.out.flush();
        Map<String, String> q = parse(rawQuery + "&" + body);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String device = q.getOrDefault("device_id", "");
        try {
            if (path.startsWith("apk/") && Files.isRegularFile(apkDir.resolve(path.substring(4)))) {
                send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(apkDir.resolve(path.substring(4))));
            } else if (path.equals("adlist.php") || path.equals("cardview.php")) {
                send(exchange, "text/html; charset=utf-8", page(path, q, base, device).getBytes(StandardCharsets.UTF_8));
            } else {
                String json = answer(path, q, rawQuery, base, device);
                if (json == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (NumberFormatException e) {
            send(exchange, "application/json; charset=utf-8", object("status", "-1").getBytes(StandardCharsets.UTF_8));
        }
    }

    static synchronized String answer(String path, Map<String, String> q, String rawQuery, String base, String device) {
        long balance = points.getOrDefault(device, 0L);
        switch (path) {
            case "get_points.php":
                return account(device, "display", "1");
            case "give_points.php": {
                if (!signed(rawQuery, base + path + "?", POINTS_KEY, q)) return object("status", "-1");
                long give = Long.parseLong(q.get("give_point"));
                if (give <= 0) return object("status", "-1");
                points.put(device, balance + give);
                return account(device);
            }
            case "spend_points.php": {
                if (!signed(rawQuery, "", SIGN_KEY, q)) return object("status", "-1");
                long spend = Long.parseLong(q.get("spend_point"));
                if (spend <= 0) return object("status", "-1");
                if (spend > balance) return object("status", "-2", "user_account", String.valueOf(balance));
                points.put(device, balance - spend);
                return account(device);
            }
            case "online_params.php": {
                String value = PARAMS.get(q.getOrDefault("p_key", ""));
                return value == null ? object("status", "0") : object("status", "1", "p_value", value);
            }
            case "ad_list.php":
            case "ad_task_list.php": {
                StringBuilder ads = new StringBuilder();
                for (Ad ad : CATALOGUE) {
                    if (ad.isTask() == path.equals("ad_task_list.php")) {
                        ads.append(ads.length() == 0 ? "" : ",").append(adJson(ad, base));
                    }
                }
                return "{\"status\":\"1\",\"ads\":[" + ads + "]}";
            }
            case "ad_account.php":
                return object("status", "1", "ad_account", String.valueOf(earnedFromAds.getOrDefault(device, 0L)),
                        "currency_name", CURRENCY);
            case "install_report.php": {
                if (!signed(rawQuery, base + path + "?", SIGN_KEY, q)) return object("status", "-1");
                Ad ad = find(q.get("ad_id"));
                return ad == null || ad.isTask() ? object("status", "0") : credit(device, ad);
            }
            case "task_done.php": {
                Ad ad = find(q.get("ad_id"));
                if (ad == null || !ad.isTask() || !ad.taskId().equals(q.get("task_id"))) return object("status", "0");
                if (!md5(device + TOKEN_SALT + ad.taskId()).equals(q.get("token"))) return object("status", "-1");
                return credit(device, ad);
            }
            case "setups.php":
                setups.computeIfAbsent(device, d -> new HashSet<>()).addAll(List.of(q.getOrDefault("setups", "").split(",")));
                return object("status", "1");
            case "ad_report.php":
            case "ad_click.php":
            case "ad_callback.php":
            case "event.php":
                return object("status", "1");
            default:
                return null;
        }
    }

    // An ad's points go to a device once.
    static String credit(String device, Ad ad) {
        if (!credited.add(device + "/" + ad.id())) return object("status", "0");
        points.merge(device, (long) ad.points(), Long::sum);
        earnedFromAds.merge(device, (long) ad.points(), Long::sum);
        return account(device);
    }

    static String account(String device, String... more) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("status", "1");
        fields.put("user_account", String.valueOf(points.getOrDefault(device, 0L)));
        fields.put("currency_name", CURRENCY);
        for (int i = 0; i < more.length; i += 2) fields.put(more[i], more[i + 1]);
        return json(fields);
    }

    // The signature is md5(what was signed + "&t=..." + key), where what was signed is the URL and query, or the query.
    static boolean signed(String rawQuery, String url, String key, Map<String, String> q) {
        int at = rawQuery.lastIndexOf("&auth=");
        return at > 0 && md5(url + rawQuery.substring(0, at) + key).equals(q.get("auth"));
    }

    static synchronized String page(String path, Map<String, String> q, String base, String device) {
        Set<String> installed = new HashSet<>(setups.getOrDefault(device, Set.of()));
        installed.addAll(List.of(q.getOrDefault("setups", "").split(",")));
        StringBuilder ads = new StringBuilder();
        StringBuilder items = new StringBuilder();
        for (Ad ad : CATALOGUE) {
            if (path.equals("cardview.php") && !ad.id().equals(q.get("ad_id"))) continue;
            ads.append(ads.length() == 0 ? "" : ",").append('"').append(ad.id()).append("\":").append(adJson(ad, base));
            items.append("<li><a href=\"cardview.php?ad_id=").append(ad.id()).append("\">").append(ad.appName())
                    .append("</a> +").append(ad.points()).append(CURRENCY)
                    .append(installed.contains(ad.packageName())
                            ? " <button onclick=\"openApp('" + ad.id() + "')\">打开</button>"
                            : " <button onclick=\"download('" + ad.id() + "')\">下载</button>")
                    .append("</li>\n");
        }
        String onLoad = path.equals("cardview.php") && q.containsKey("ad_id")
                ? "OfferWall.callbackAd('" + q.get("ad_id") + "','detail');OfferWall.toast('试用30秒即可获得积分');" : "";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + PARAMS.get("wall_title") + "</title>\n"
                + "<script>var ads={" + ads + "};\n"
                + "function download(id){OfferWall.clickAd(id);OfferWall.download(JSON.stringify(ads[id]));}\n"
                + "function openApp(id){OfferWall.openApp(JSON.stringify(ads[id]));}\n"
                + "</script></head><body onload=\"" + onLoad + "\"><ul>\n" + items + "</ul></body></html>\n";
    }

    static String adJson(Ad ad, String base) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("ad_id", ad.id());
        fields.put("package_name", ad.packageName());
        fields.put("app_name", ad.appName());
        fields.put("download_url", base + "apk/" + ad.packageName() + ".apk");
        fields.put("point_number", String.valueOf(ad.points()));
        fields.put("point_name", CURRENCY);
        if (ad.isTask()) {
            fields.put("task_id", ad.taskId());
            fields.put("task_type", ad.taskType());
            fields.put("task_count", "1");
        }
        return json(fields);
    }

    static Ad find(String id) {
        return CATALOGUE.stream().filter(ad -> ad.id().equals(id)).findFirst().orElse(null);
    }

    static String object(String... keysAndValues) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) fields.put(keysAndValues[i], keysAndValues[i + 1]);
        return json(fields);
    }

    static String json(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder("{");
        fields.forEach((k, v) -> sb.append(sb.length() == 1 ? "" : ",").append('"').append(k).append("\":\"")
                .append(v.replace("\\", "\\\\").replace("\"", "\\\"")).append('"'));
        return sb.append('}').toString();
    }

    static Map<String, String> parse(String query) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        send(exchange, 200, type, body);
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
