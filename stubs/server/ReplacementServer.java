/*
 * Replacement server: stands in for every outside HTTP service the app calls - its own backend
 * (app.vendor.example, api.app.vendor.example, api.mapapps.example, mapapps.example,
 * mt.appcatalog.example, shop.vendor.example, mapserver.example, maps.example, api.example and
 * https mt.shopbackend.example), the weather service (api.worldweatheronline.com), the geocoders
 * (dev.virtualearth.net, geocode-maps.yandex.ru), the flights service (api.travelpayouts.com) and
 * api.ipify.org. It listens on ports 80 and 443 (certificate stubs/server/server.p12) of the address
 * that stubs/hosts gives those hosts (127.0.0.1); a JVM reaches it through
 * -Djdk.net.hosts.file=stubs/hosts. Replies are computed from the request, the main database's SQL
 * (src/main/sql/main.sql) and the tables in stubs/server/*.tsv, all loaded into an in-memory SQLite, and
 * the web pages in stubs/server/pages;
 * what is posted is kept there for the run. Run from the project root.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.simple.JSONValue;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.sql.*;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the app's outside HTTP calls from one table of routes. start builds the database and
 * opens the listeners once; after that every request goes through handle, which parses it into a
 * Req, runs the first ROUTES row whose method, host and path all match, and sends the handler's
 * Reply as is or anything else as JSON with status 200. Handlers share the in-memory database:
 * saves write the posted table and rating counts, and later reads such as place and saved return
 * them. Flight searches are kept in searches for flightResults, and trimmed per-app databases in
 * dbFiles.
 */
public class ReplacementServer {
    static final String DIR = "stubs/server/", SQL = "src/main/sql/main.sql", ASSETS = "src/main/assets/";
    /**
     * BASE prefixes every download and item URL handed to the app; PHOTOS plus a posted row id is
     * the URL at which photo serves an uploaded picture.
     */
    static final String BASE = "http://app.vendor.example", PHOTOS = "http://maps.example/map/api/getPhoto/id/";
    static final String TOKEN = "YOUR_API_TOKEN"; // the flights partner token the app signs its searches with
    /**
     * Password of both the PKCS12 store and its key, used to load the store and to init the
     * KeyManagerFactory.
     */
    static final char[] PASS = "changeit".toCharArray();
    /**
     * The in-memory database every handler queries and writes; null until start succeeds.
     */
    static Connection db;
    /**
     * Bytes of a file-backed SQLite built from the same SQL; dbFile copies and trims it per app,
     * and it is never written to after start.
     */
    static byte[] dbFile;
    /**
     * Trimmed database bytes keyed by the apps id value as SQLite returned it, built on the first
     * request for that app and reused for the rest of the run.
     */
    static final Map<Object, byte[]> dbFiles = new HashMap<>();
    /**
     * Flight results keyed by search id, put by flightSearch and read by flightResults; entries
     * stay for the whole run.
     */
    static final Map<String, Object> searches = new HashMap<>();

    /**
     * The result is either a Reply, sent as is, or any other value, which handle serializes as
     * JSON with status 200.
     */
    interface Handler { Object run(Req r) throws Exception; }

    /**
     * The parsed request; matcher is set by handle only once a route matches, so group works only
     * inside a handler.
     */
    static class Req {
        String method, host, path, ip;
        byte[] body;
        Matcher matcher;
        Map<String, String> query = new HashMap<>(), form = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String group(int i) { return matcher.group(i); }
        /**
         * Form fields win over query fields of the same name, and a key found in neither gives an
         * empty string, so handlers can call equals and isEmpty on the result directly.
         */
        String param(String k) { return form.containsKey(k) ? form.get(k) : query.getOrDefault(k, ""); }
    }

    /**
     * A body of length zero is sent as no body at all (see handle).
     */
    static class Reply {
        int code; String type; byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    /**
     * Hosts of the app's own backend that share the save and read-back routes; String.matches
     * tests the whole host, so the alternation needs no anchors.
     */
    static final String OWN = "app\\.vendor\\.example|api\\.example|mapserver\\.example|maps\\.example|mt\\.shopbackend\\.example";
    // method, host, path, handler: one row per endpoint the app calls
    static final Object[][] ROUTES = {
        {"GET", "api\\.app\\.vendor\\.example|api\\.mapapps\\.example", "/api\\.php", (Handler) ReplacementServer::mainJson},
        {"GET", "app\\.vendor\\.example", "/api/getDatabase/appId/(\\w+)", (Handler) ReplacementServer::database},
        {"GET", "app\\.vendor\\.example", "/maps/([\\w.-]+)", (Handler) ReplacementServer::mapFile},
        {"GET", "app\\.vendor\\.example", "/api/getLeftMenu/lang/(\\w*)/appId/(\\w+)", (Handler) ReplacementServer::leftMenu},
        {"GET", "mt\\.appcatalog\\.example|mapapps\\.example", "/appsRelations/api/getList/module/35561/v/1/?", (Handler) ReplacementServer::regions},
        {"GET", "app\\.vendor\\.example", "/api/getApps/appId/(\\w+)", (Handler) ReplacementServer::apps},
        {"GET", "shop\\.vendor\\.example", "/api/json\\.php", (Handler) ReplacementServer::delivery},
        {"GET", "app\\.vendor\\.example", "/api/getPage/id/(\\w+)", (Handler) ReplacementServer::page},
        {"GET", "app\\.vendor\\.example", "/pages/([\\w-]+\\.html)", (Handler) ReplacementServer::webPage},
        {"GET", "app\\.vendor\\.example", "/catalog/api/getList/appId/(\\w+)", (Handler) ReplacementServer::products},
        {"GET", "app\\.vendor\\.example", "/catalog/api/getProduct/id/(\\w+)", (Handler) ReplacementServer::product},
        {"GET", "app\\.vendor\\.example", "/map/api/getObject/id/(\\w+)", (Handler) ReplacementServer::place},
        {"POST", OWN, "/map/api/saveDataFromApp", (Handler) ReplacementServer::save},
        {"GET", OWN, "/map/api/getDataFromApp", (Handler) ReplacementServer::saved},
        {"GET", "maps\\.example", "/map/api/getPhoto/id/(\\d+)", (Handler) ReplacementServer::photo},
        {"GET", "app\\.vendor\\.example", "/(?:img|icons)/([\\w/-]+)\\.png", (Handler) ReplacementServer::image},
        {"POST", "api\\.example", "/contactUs/api/contactSender", (Handler) ReplacementServer::contact},
        {"GET", "api\\.example", "/gid/api/getList/lang/(\\w*)/appId/(\\w+)", (Handler) ReplacementServer::routes},
        {"GET", "api\\.worldweatheronline\\.com", "/free/v2/weather\\.ashx", (Handler) ReplacementServer::weather},
        {"GET", "dev\\.virtualearth\\.net", "/REST/v1/Locations/?", (Handler) ReplacementServer::bing},
        {"GET", "geocode-maps\\.yandex\\.ru", "/1\\.x/?", (Handler) ReplacementServer::yandex},
        {"GET", "api\\.ipify\\.org", "/", (Handler) ReplacementServer::ip},
        {"POST", "api\\.travelpayouts\\.com", "/v1/flight_search", (Handler) ReplacementServer::flightSearch},
        {"GET", "api\\.travelpayouts\\.com", "/v1/flight_search_results", (Handler) ReplacementServer::flightResults},
        {"GET", "api\\.travelpayouts\\.com", "/data/cities\\.json", (Handler) ReplacementServer::cities},
    };

    /**
     * Returns right after start; the listeners' threads keep the JVM running.
     */
    public static void main(String[] args) {
        start();
        System.out.println("Replacement server on ports 80 and 443 of the address stubs/hosts gives");
    }

    /** Starts the server once per JVM (a second call, also from another class loader, does nothing). */
    public static synchronized void start() {
        // The system property outlives this class's static fields, so a copy of the class loaded
        // by another class loader, whose db is still null, still sees that a server already holds
        // the ports.
        if (db != null || System.getProperty("replacement.server.started") != null) return;
        try {
            // Loads the SQLite JDBC driver so that DriverManager can resolve the jdbc:sqlite URLs
            // below.
            Class.forName("org.sqlite.JDBC");
            String sql = new String(Files.readAllBytes(new File(SQL).toPath()), UTF_8);
            File f = File.createTempFile("main", ".sqlite");
            // createTempFile leaves an empty file; deleting it lets SQLite create the database
            // itself at that path, and deleteOnExit removes what SQLite writes there.
            f.delete();
            f.deleteOnExit();
            // The file connection is closed before the bytes are read, so dbFile holds the
            // finished database.
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + f)) { c.createStatement().executeUpdate(sql); }
            dbFile = Files.readAllBytes(f.toPath());
            // A second copy from the same SQL, in memory, is what handlers query and change; posts
            // and rating updates land only here, never in the dbFile bytes served for download.
            db = DriverManager.getConnection("jdbc:sqlite::memory:");
            db.createStatement().executeUpdate(sql);
            // Each TSV file becomes a table named after the file: lines starting with # are
            // dropped, the first remaining line gives the column names and each later non-empty
            // line one row.
            for (File t : new File(DIR).listFiles((d, n) -> n.endsWith(".tsv"))) {
                List<String> l = new ArrayList<>(Files.readAllLines(t.toPath(), UTF_8));
                l.removeIf(x -> x.startsWith("#"));
                String name = t.getName().replace(".tsv", "");
                // The columns are declared without types, so SQLite keeps each value with the Java
                // type num gave it.
                String[] cols = l.get(0).split("\t");
                db.createStatement().executeUpdate("CREATE TABLE " + name + "(" + String.join(",", cols) + ")");
                for (String line : l.subList(1, l.size())) {
                    // split with -1 keeps trailing empty fields, so a line ending in tabs still
                    // yields one value per column; num turns 12 into an Integer, 1.5 into a Double
                    // and leaves other text as a String.
                    Object[] v = Arrays.stream(line.split("\t", -1)).map(ReplacementServer::num).toArray();
                    if (!line.isEmpty()) rows("INSERT INTO " + name + " VALUES(" + "?,".repeat(cols.length - 1) + "?)", v);
                }
            }
            // Everything the app posts: kind tells save's cases apart, data is the posted form as
            // JSON, file holds an uploaded image, and id is the number photo URLs carry.
            db.createStatement().executeUpdate("CREATE TABLE posted(id INTEGER PRIMARY KEY, kind, server_id, data, file)");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(DIR + "server.p12")) { ks.load(in, PASS); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, PASS);
            SSLContext ssl;
            try { // Conscrypt where it is on the class path: Robolectric puts it first among the JVM's providers, and SunJSSE fails under it
                ssl = SSLContext.getInstance("TLS", (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null));
            } catch (ReflectiveOperationException e) {
                ssl = SSLContext.getInstance("TLS");
            }
            // Only key managers are given; null trust managers and random source make the TLS
            // context use its defaults.
            ssl.init(kmf.getKeyManagers(), null, null);
            String at = InetAddress.getByName("app.vendor.example").getHostAddress(); // the address stubs/hosts gives
            HttpsServer s = HttpsServer.create(new InetSocketAddress(at, 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            // Both listeners register handle on the root context, so every path of every host
            // reaches it; a backlog of 0 means the system default.
            for (HttpServer h : new HttpServer[] {HttpServer.create(new InetSocketAddress(at, 80), 0), s}) {
                h.createContext("/", ReplacementServer::handle);
                h.start();
            }
            // Set only after both listeners have started, so a failure earlier leaves the property
            // unset.
            System.setProperty("replacement.server.started", "1");
        } catch (Exception e) {
            // With db back to null and the property unset, the guard at the top lets a later call
            // try again.
            db = null;
            throw new IllegalStateException("replacement server did not start", e);
        }
    }

    /**
     * Synchronized on the class, so requests are served one at a time and handlers share db,
     * dbFiles and searches without further locking; the 404 set first stays when no route matches,
     * and any exception from parsing or a handler becomes a 500 whose body is the exception's
     * text.
     */
    static synchronized void handle(HttpExchange x) throws IOException {
        Reply rep;
        try {
            Req r = read(x);
            rep = new Reply(404, "text/plain", ("no such service: " + r.method + " " + r.host + r.path).getBytes(UTF_8));
            for (Object[] e : ROUTES) {
                // The path pattern must match the whole path, which excludes the query string;
                // rows are tried in ROUTES order and the first match wins.
                Matcher m = Pattern.compile((String) e[2]).matcher(r.path);
                // The method is compared exactly, so e.g. a HEAD request matches no route and gets
                // the 404.
                if (e[0].equals(r.method) && r.host.matches((String) e[1]) && m.matches()) {
                    r.matcher = m;
                    Object o = ((Handler) e[3]).run(r);
                    // Anything that is not a Reply, a map or a list for example, is serialized by
                    // json-simple with status 200.
                    rep = o instanceof Reply ? (Reply) o : json(200, o);
                    break;
                }
            }
        } catch (Exception ex) {
            rep = new Reply(500, "text/plain", String.valueOf(ex).getBytes(UTF_8));
        }
        x.getResponseHeaders().set("Content-Type", rep.type);
        // A length of -1 tells HttpServer that no body follows, which an empty body needs; the
        // write after it then writes nothing.
        x.sendResponseHeaders(rep.code, rep.body.length == 0 ? -1 : rep.body.length);
        try (OutputStream o = x.getResponseBody()) { o.write(rep.body); }
    }

    /**
     * Reads the whole body first, then decodes query and form fields as UTF-8 and splits multipart
     * bodies into text fields and files.
     */
    static Req read(HttpExchange x) throws IOException {
        Req r = new Req();
        r.method = x.getRequestMethod();
        // The Host header without its port, lowercased, so 'App.Vendor.Example:443' becomes
        // app.vendor.example for the ROUTES patterns; a missing header becomes the text null and
        // matches no route.
        r.host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
        r.path = x.getRequestURI().getPath();
        r.ip = x.getRemoteAddress().getAddress().getHostAddress();
        r.body = x.getRequestBody().readAllBytes();
        // getRawQuery keeps the percent escapes, so form can split on & and = first and decode
        // each key and value after, keeping an encoded & or = inside a value.
        form(x.getRequestURI().getRawQuery(), r.query);
        // A missing Content-Type becomes the text null, which starts with neither body type, so
        // form and files stay empty.
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(r.body, UTF_8), r.form);
        if (ct.startsWith("multipart/form-data")) {
            // Takes the boundary parameter without its quotes, e.g. 'multipart/form-data;
            // boundary="xyz"' gives xyz.
            String b = ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            // ISO-8859-1 maps each byte to one char and back, so file bytes pass through the
            // string split unchanged; text fields are decoded as UTF-8 from those bytes
            // afterwards.
            for (String part : new String(r.body, ISO_8859_1).split(Pattern.quote("--" + b))) {
                // A part's headers end at its first blank line; the empty piece before the first
                // boundary and the closing -- piece have no such line, give an empty header text
                // and are skipped.
                int i = part.indexOf("\r\n\r\n");
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(i < 0 ? "" : part.substring(0, i));
                if (!n.find()) continue;
                // The value starts after the four CRLFCRLF chars and stops before the CRLF that
                // precedes the next boundary.
                byte[] v = part.substring(i + 4, part.length() - 2).getBytes(ISO_8859_1);
                // A part whose headers carry a filename goes to files as raw bytes under its field
                // name; any other part becomes form text.
                if (part.substring(0, i).contains("filename=")) r.files.put(n.group(1), v);
                else r.form.put(n.group(1), new String(v, UTF_8));
            }
        }
        return r;
    }

    /**
     * Splits on & and then on the first = only, so a=1=2 gives a -> 1=2 and a bare key gives an
     * empty value; empty pieces from && are skipped, and a repeated key keeps its last value.
     */
    static void form(String s, Map<String, String> m) {
        if (s != null) for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            if (!kv.isEmpty()) m.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
        }
    }

    // ---- data helpers

    static List<Map<String, Object>> rows(String sql, Object... a) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<>();
        try (PreparedStatement s = db.prepareStatement(sql)) {
            for (int i = 0; i < a.length; i++) s.setObject(i + 1, a[i]);
            // Statements that give no result set, such as INSERT or UPDATE, return the empty list,
            // which is how handlers use rows for writes too.
            if (!s.execute()) return out;
            ResultSet rs = s.getResultSet();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> m = new LinkedHashMap<>();
                // Keys are column labels, so an AS alias names the key, and LinkedHashMap keeps
                // the SELECT order, which the JSON then shows.
                for (int c = 1; c <= md.getColumnCount(); c++) m.put(md.getColumnLabel(c), rs.getObject(c));
                out.add(m);
            }
        }
        return out;
    }

    /**
     * The first row, or null when there is none; any further rows are read and dropped.
     */
    static Map<String, Object> row(String sql, Object... a) throws SQLException {
        List<Map<String, Object>> l = rows(sql, a);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * An optional minus and one to nine digits give an Integer, so the value always fits in int;
     * digits with a fraction part give a Double; anything else, such as 1e5 or a ten-digit number,
     * stays a String. Example: '0123' gives 123, '-3.5' gives -3.5.
     */
    static Object num(String s) {
        return s.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(s) : s.matches("-?\\d+\\.\\d+") ? (Object) Double.valueOf(s) : s;
    }

    /**
     * Arguments alternate key and value; keys must be Strings and the count even, or the cast or
     * kv[i + 1] throws. The map keeps insertion order for the JSON.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Reply json(int code, Object o) {
        return new Reply(code, "application/json; charset=utf-8", JSONValue.toJSONString(o).getBytes(UTF_8));
    }

    static Reply err(int code, String msg) { return new Reply(code, "text/plain; charset=utf-8", msg.getBytes(UTF_8)); }

    /**
     * Parses through the text form, so Integer, Double and numeric strings from SQLite all work;
     * null or non-numeric text throws NumberFormatException.
     */
    static double toDouble(Object o) { return Double.parseDouble(String.valueOf(o)); }

    /**
     * One to four digits only; a negative, empty or longer value falls back to def, e.g. '30'
     * gives 30 while '-1' or '10000' give def.
     */
    static int toInt(String s, int def) { return s.matches("\\d{1,4}") ? Integer.parseInt(s) : def; }

    /**
     * Two lower-case hex digits per byte; %02x prints a negative byte as its unsigned value, e.g.
     * -1 gives ff.
     */
    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** The apps row of a listed app (each has a main JSON, the shipped database and menus). */
    static Map<String, Object> app(String id) throws SQLException {
        // The id goes through num, so a numeric id such as '7' is bound as the Integer 7.
        return row("SELECT * FROM apps WHERE id=?", num(id));
    }

    /**
     * Falls back to name_en only when the row has no name_<lang> column; a column that is present
     * but null, like a missing name_en, gives the text null.
     */
    static String name(Map<String, Object> a, String lang) {
        return String.valueOf(a.getOrDefault("name_" + lang, a.get("name_en")));
    }

    // ---- start, menus, regions

    static Object mainJson(Req r) throws Exception {
        // Copies the app's own row, then adds app_settings, map borders and centre, offline map
        // files and database download details over it, later keys overwriting earlier ones.
        Map<String, Object> a = app(r.param("appId"));
        // Only action=getMainMenu is served; any other action, or an appId with no apps row, gives
        // 404.
        if (!r.param("action").equals("getMainMenu") || a == null) return err(404, "no main menu for app " + r.param("appId"));
        String id = a.get("id").toString(), map = "offlineMap" + id, lang = r.param("lang");
        Map<String, Object> j = new LinkedHashMap<>(a);
        // Drops id, every name_ column and the coordinate_ columns; their values come back below
        // under the reply's own keys.
        j.keySet().removeIf(k -> k.matches("id|name_.*|coordinate_.*"));
        // what the app keeps as an int stays a number, the rest (string preferences) goes as text
        j.replaceAll((k, o) -> o == null || k.matches("map_setting_type_server|showCart|account_version|is_db_need_update|account_active") ? o : o.toString());
        // app_id goes out as text.
        j.put("app_id", id);
        j.put("name", name(a, lang));
        List<Integer> rgb = new ArrayList<>();
        // title_color is stored as comma-separated numbers and sent as a list, e.g. '255, 128,0'
        // gives [255, 128, 0]; a null column throws here and the request ends in 500.
        for (String c : a.get("title_color").toString().split(",")) rgb.add(Integer.valueOf(c.trim()));
        j.put("title_color", rgb);
        // the guide's settings, then its borders and centre from its own box
        for (Map<String, Object> kv : rows("SELECT key, value FROM app_settings")) j.put((String) kv.get("key"), kv.get("value"));
        // coordinate_1 to coordinate_4 are west, south, east, north; e.g. 30, 59, 31, 60 give a
        // centre latitude of 59.5 and longitude of 30.5, all sent as text.
        double w = toDouble(a.get("coordinate_1")), s = toDouble(a.get("coordinate_2")), e = toDouble(a.get("coordinate_3")), n = toDouble(a.get("coordinate_4"));
        j.putAll(map("map_border_left", "" + w, "map_border_bottom", "" + s, "map_border_right", "" + e, "map_border_top", "" + n,
                "latitude_center", "" + (s + n) / 2, "longitude_center", "" + (w + e) / 2));
        // File.length is 0 for a missing file, so a map without a -v2.zip is still named with size
        // 0, both sizes come from the -v2.zip, and the mbtiles name and URL are blank when that
        // file is absent.
        File v = new File(ASSETS + map + "-v2.zip"), mb = new File(ASSETS + map + ".mbtiles");
        j.putAll(map("offline_map_name", map + ".zip", "offline_map_url", BASE + "/maps/" + map + ".zip",
                "offline_map_file_size", "" + v.length(), "offline_map_file_size_v2", "" + v.length(),
                "offline_map_name_mbtiles", mb.isFile() ? mb.getName() : "", "offline_map_url_mbtiles", mb.isFile() ? BASE + "/maps/" + mb.getName() : "",
                "offline_map_file_size_mbtiles", "" + mb.length()));
        // The hash and size describe exactly the bytes the sqlite_url download returns, as both
        // come from the dbFile cache.
        byte[] data = dbFile(a);
        j.putAll(map("sqlite_url", BASE + "/api/getDatabase/appId/" + id, "sqlite_hash", hex(MessageDigest.getInstance("MD5").digest(data)),
                "sqlite_size", data.length));
        return j;
    }

    static Object database(Req r) throws Exception {
        // The app is picked by the id in the path; a known app gets its trimmed database as SQLite
        // bytes.
        Map<String, Object> a = app(r.group(1));
        return a == null ? err(404, "no database for app " + r.group(1)) : new Reply(200, "application/x-sqlite3", dbFile(a));
    }

    /** The app's database: the shipped one with only the places and addresses inside the app's borders. */
    static byte[] dbFile(Map<String, Object> a) throws Exception {
        // Built once per app id: the shared bytes are written to a temp file, rows outside the
        // app's box are deleted there, and the result is cached, so later calls return the same
        // array.
        if (!dbFiles.containsKey(a.get("id"))) {
            File f = File.createTempFile("main" + a.get("id"), ".sqlite");
            f.deleteOnExit();
            Files.write(f.toPath(), dbFile);
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + f)) {
                // Ordered for the two BETWEENs, west and east for longitude, then south and north
                // for latitude; with a box 30, 59, 31, 60 a marker at longitude 30.3, latitude
                // 59.9 stays and one at longitude 29.9 is deleted, and a box whose west exceeds
                // its east deletes every row.
                Object[] box = {a.get("coordinate_1"), a.get("coordinate_3"), a.get("coordinate_2"), a.get("coordinate_4")};
                for (String t : new String[] {"markers", "markers_virtual", "address_virtual"})
                    try (PreparedStatement s = c.prepareStatement("DELETE FROM " + t
                            + " WHERE NOT (CAST(longitude AS REAL) BETWEEN ? AND ? AND CAST(latitude AS REAL) BETWEEN ? AND ?)")) {
                        for (int k = 0; k < 4; k++) s.setObject(k + 1, box[k]);
                        s.executeUpdate();
                    }
            }
            // Read after the connection has closed, so the cached bytes include every delete.
            dbFiles.put(a.get("id"), Files.readAllBytes(f.toPath()));
        }
        return dbFiles.get(a.get("id"));
    }

    /**
     * The file name from the path, limited by the route to word chars, dots and dashes, is looked
     * up in the assets folder; anything but a regular file gives 404.
     */
    static Object mapFile(Req r) throws IOException {
        return file(new File(ASSETS + r.group(1)), "application/octet-stream", "map");
    }

    /** the file as the reply, else a 404 that names it as what */
    static Reply file(File f, String type, String what) throws IOException {
        return f.isFile() ? new Reply(200, type, Files.readAllBytes(f.toPath())) : err(404, "no " + what + " " + f.getName());
    }

    /**
     * The app id only gates the reply; every known app gets the whole left_menu table.
     */
    static Object leftMenu(Req r) throws SQLException {
        return app(r.group(2)) == null ? err(404, "no left menu for app " + r.group(2)) : rows("SELECT * FROM left_menu");
    }

    /**
     * One entry per apps row ordered by id, each with its name in the requested lang and its four
     * box coordinates as stored.
     */
    static Object regions(Req r) throws SQLException {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : rows("SELECT * FROM apps ORDER BY id"))
            out.add(map("id", a.get("id").toString(), "name", name(a, r.param("lang")), "coordinate_1", a.get("coordinate_1"),
                    "coordinate_2", a.get("coordinate_2"), "coordinate_3", a.get("coordinate_3"), "coordinate_4", a.get("coordinate_4")));
        return out;
    }

    static Object apps(Req r) throws SQLException {
        // Every app except the asking one, each with a package name built from its id; an unknown
        // asking id gives 404.
        if (app(r.group(1)) == null) return err(404, "no app " + r.group(1));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : rows("SELECT * FROM apps WHERE id<>? ORDER BY id", num(r.group(1))))
            out.add(map("id", a.get("id").toString(), "name", name(a, r.param("lang")), "package", "com.beldario.appid" + a.get("id")));
        return out;
    }

    // ---- pages and shop

    static Object delivery(Req r) throws SQLException {
        // Needs option=get_delivery_condition and a known app_id; each description gets its price
        // appended in brackets, e.g. 'Courier' at 300 becomes 'Courier (300)'.
        if (!r.param("option").equals("get_delivery_condition") || app(r.param("app_id")) == null) return err(404, "no delivery conditions");
        return map("delivery_types", rows("SELECT type, name, description || ' (' || price || ')' AS description, price FROM delivery WHERE app_id=?", num(r.param("app_id"))));
    }

    static Object page(Req r) throws SQLException {
        // Pages are looked up by id alone, the same for every app.
        Map<String, Object> p = row("SELECT title, text, pic_url FROM static_pages WHERE id=?", num(r.group(1)));
        return p == null ? err(404, "no page " + r.group(1)) : p;
    }

    /** a web page the shipped data links to, from stubs/server/pages */
    static Object webPage(Req r) throws IOException {
        return file(new File(DIR + "pages/" + r.group(1)), "text/html; charset=utf-8", "page");
    }

    static Object products(Req r) throws SQLException {
        if (app(r.group(1)) == null) return err(404, "no catalog for app " + r.group(1));
        // item_url is BASE plus the product id, pointing back at the product route; casting
        // product_id to INTEGER orders 10 after 9 rather than after 1.
        List<Map<String, Object>> l = rows("SELECT product_name AS title, product_price AS price, product_special_price AS special_price, "
                + "product_pic AS pic_url, ? || product_id AS item_url FROM products ORDER BY CAST(product_id AS INTEGER)", BASE + "/catalog/api/getProduct/id/");
        return map("items", l);
    }

    static Object product(Req r) throws SQLException {
        Map<String, Object> p = row("SELECT * FROM products WHERE product_id=?", r.group(1));
        if (p == null) return err(404, "no product " + r.group(1));
        // In the buttons query AND binds tighter than OR, so each button type has its own
        // condition: busket always, the description when product_text is not empty, info when
        // there is at least one parameter, and a call when app_settings holds a non-empty
        // telephone.
        List<Map<String, Object>> params = rows("SELECT title FROM product_parameters WHERE product_id=? ORDER BY id", r.group(1));
        // a button for each part the product has: description, parameters, the cart, a call when the guide has a phone
        p.put("product_buttons", rows("SELECT name, type, '' AS icon FROM product_buttons WHERE type='busket' OR type='product_description' AND ?<>'' "
                + "OR type='product_info' AND ?>0 OR type='make_call' AND EXISTS(SELECT 1 FROM app_settings WHERE key='telephone' AND value<>'')",
                String.valueOf(p.get("product_text")), params.size()));
        // Parameters are added after the buttons query, which needed only their count.
        p.put("product_parameters", params);
        return p;
    }

    static Object image(Req r) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // Paints all 64x64 pixels one colour, the low 24 bits of the path's hash, so each image
        // name always gives the same solid square.
        for (int k = 0; k < 64 * 64; k++) img.setRGB(k % 64, k / 64, r.group(1).hashCode() & 0xffffff);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return new Reply(200, "image/png", o.toByteArray());
    }

    // ---- places: details, posts, photos, routes

    static Object place(Req r) throws SQLException {
        // Details plus what was posted for this place during the run: uploaded photos are appended
        // to the shipped gallery, and saved reviews are returned as the JSON they were stored as.
        Map<String, Object> p = row("SELECT server_id, name, ratingPlus, ratingMinus FROM markers WHERE server_id=?", r.group(1));
        if (p == null) return err(404, "no place " + r.group(1));
        List<Object> gallery = new ArrayList<>(rows("SELECT picture_url, author, pictureLicense, authorLink, picLink FROM gallery WHERE server_id=? ORDER BY id", r.group(1)));
        List<Object> reviews = new ArrayList<>();
        // Each uploaded photo is addressed by its posted row id, which the photo route serves
        // back.
        for (Map<String, Object> x : rows("SELECT id FROM posted WHERE kind='photo' AND server_id=?", r.group(1)))
            gallery.add(map("picture_url", PHOTOS + x.get("id"), "author", "", "pictureLicense", "", "authorLink", "", "picLink", PHOTOS + x.get("id")));
        for (Map<String, Object> x : rows("SELECT data FROM posted WHERE kind='review' AND server_id=?", r.group(1)))
            reviews.add(JSONValue.parse((String) x.get("data")));
        // Ratings go out as text and include the rating saves of this run, since save updates
        // markers in place.
        return map("id", p.get("server_id").toString(), "name", p.get("name"), "rating_plus", "" + p.get("ratingPlus"),
                "rating_minus", "" + p.get("ratingMinus"), "gallery", gallery, "reviews", reviews);
    }

    /**
     * The answer of every save and contact: success gives 200, failure 400, and both echo the
     * kind.
     */
    static Reply status(boolean ok, String message, String type) {
        return json(ok ? 200 : 400, map("status", ok ? "success" : "error", "message", message, "type", type));
    }

    /**
     * Stores what the app posts, one case per kind; each case checks its own fields, and only on
     * success is the form written to posted, so a failure stores nothing.
     */
    static Object save(Req r) throws SQLException {
        Map<String, String> f = r.form;
        // type and factName are read from the body form only, while action may also come from the
        // query; e.g. a form with factName and no type is an object.
        String sid = r.param("server_id"), kind = f.containsKey("type") ? f.get("type") : f.containsKey("factName") ? "object" : r.param("action").equals("send_offer") ? "order" : "";
        // A known place is a markers row with this server_id; rating, review and photo need one,
        // the other kinds do not.
        boolean place = row("SELECT 1 FROM markers WHERE server_id=?", sid) != null;
        String msg;
        // add must be exactly 1 or -1: 1 counts one more in ratingPlus, -1 one more in
        // ratingMinus, and ifnull lets a NULL count start from 0.
        if (kind.equals("rating") && place && (r.param("add").equals("1") || r.param("add").equals("-1"))) {
            String col = r.param("add").equals("1") ? "ratingPlus" : "ratingMinus";
            rows("UPDATE markers SET " + col + "=ifnull(" + col + ",0)+1 WHERE server_id=?", sid);
            // Reports the new count, e.g. 'ratingPlus 5' when it was 4.
            msg = col + " " + row("SELECT " + col + " AS n FROM markers WHERE server_id=?", sid).get("n");
        } else if (kind.equals("review") && place && !r.param("name").isEmpty() && !r.param("review").isEmpty()) {
            msg = "review saved";
        } else if (kind.equals("photo") && place && r.files.containsKey("image")) {
            msg = "photo saved";
        } else if ((kind.equals("object") && !r.param("factName").isEmpty() || kind.equals("user_point") && !r.param("name").isEmpty())
                && r.param("latitude").matches("-?\\d+(\\.\\d+)?") && r.param("longitude").matches("-?\\d+(\\.\\d+)?")) {
            // An object needs factName and a user_point a name, both with a latitude and longitude
            // such as 59.93 or -3; exponents and empty values fail.
            msg = kind + " saved";
        } else if (kind.equals("order")) {
            // Each form key made only of digits is a product id and its value an amount; the price
            // is the special price unless empty, else the regular one, with everything but digits
            // and dots stripped, e.g. '1 200.50 rub' gives 1200.50.
            double total = 0;
            int items = 0;
            for (Map.Entry<String, String> e : f.entrySet()) if (e.getKey().matches("\\d+")) {
                Map<String, Object> p = row("SELECT coalesce(nullif(product_special_price, ''), product_price) AS price FROM products WHERE product_id=?", e.getKey());
                // One unknown product or non-numeric amount fails the whole order at once.
                if (p == null || !e.getValue().matches("\\d+(\\.\\d+)?")) return status(false, "unknown product or amount: " + e.getKey(), kind);
                total += toDouble(p.get("price").toString().replaceAll("[^\\d.]", "")) * toDouble(e.getValue());
                items++;
            }
            // An empty delivery_type means no delivery charge; a named type must exist for this
            // app_id.
            Map<String, Object> dl = row("SELECT price FROM delivery WHERE type=? AND app_id=?", r.param("delivery_type"), num(r.param("app_id")));
            // Needs at least one item, a name, a phone and an email containing @.
            if (items == 0 || r.param("name").isEmpty() || r.param("telephone").isEmpty() || !r.param("email").contains("@") || dl == null && !r.param("delivery_type").isEmpty())
                return status(false, "order incomplete", kind);
            total += dl == null ? 0 : toDouble(dl.get("price"));
            // The order number is one more than the orders already stored, e.g. 3 after two.
            msg = "order " + (1 + (Integer) row("SELECT count(*) AS n FROM posted WHERE kind='order'").get("n")) + ", total " + Math.round(total);
            // The rounded total is added to the stored form, so saved returns it with the order;
            // e.g. 2 of a product at 150 plus delivery at 300 gives 600.
            f.put("total", "" + Math.round(total));
        } else {
            // Names the kind, or unknown data when none was found, and adds the server_id when one
            // was given but matches no place.
            return status(false, "cannot save " + (kind.isEmpty() ? "unknown data" : kind) + (place || sid.isEmpty() ? "" : " for " + sid), kind);
        }
        // Stores the form, with the total for orders, and the image part when one was sent.
        rows("INSERT INTO posted(kind, server_id, data, file) VALUES(?,?,?,?)", kind, sid, JSONValue.toJSONString(f), r.files.get("image"));
        return status(true, msg, kind);
    }

    static Object saved(Req r) throws SQLException {
        // Rows of one type, for one server_id or for all of them when server_id is empty, in
        // posting order; each row's stored fields are merged over id, type and server_id.
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> x : rows("SELECT id, kind, server_id, data FROM posted WHERE kind=? AND (?='' OR server_id=?) ORDER BY id",
                r.param("type"), r.param("server_id"), r.param("server_id"))) {
            Map<String, Object> m = map("id", x.get("id"), "type", x.get("kind"), "server_id", x.get("server_id"));
            m.putAll((Map<String, Object>) JSONValue.parse((String) x.get("data")));
            out.add(m);
        }
        return out;
    }

    static Object photo(Req r) throws SQLException {
        // The route admits digits only; an id too large for int throws and the request ends in
        // 500.
        Map<String, Object> p = row("SELECT file FROM posted WHERE kind='photo' AND id=?", Integer.valueOf(r.group(1)));
        return p == null ? err(404, "no photo " + r.group(1)) : new Reply(200, "image/jpeg", (byte[]) p.get("file"));
    }

    static Object contact(Req r) throws SQLException {
        // Registration needs a name, an email with @ and a known app_id; on success the form is
        // stored as kind company with no place.
        boolean ok = !r.param("name").isEmpty() && r.param("email").contains("@") && row("SELECT 1 FROM apps WHERE id=?", num(r.param("app_id"))) != null;
        if (ok) rows("INSERT INTO posted(kind, server_id, data) VALUES('company','',?)", JSONValue.toJSONString(r.form));
        return status(ok, ok ? "registered " + r.param("email") : "name, email and app_id are required", "company");
    }

    static Object routes(Req r) throws SQLException {
        if (app(r.group(2)) == null) return err(404, "no routes for app " + r.group(2));
        List<Map<String, Object>> l = rows("SELECT * FROM tour_routes ORDER BY id");
        // One query per route; a point whose server_id is not in markers is dropped by the inner
        // join.
        for (Map<String, Object> x : l) x.put("points", rows("SELECT p.my_order, m.server_id, m.name, m.latitude, m.longitude, m.icon_url, m.more_info_url, "
                + "m.map_id, m.address, m.description FROM tour_route_points p JOIN markers m ON m.server_id=p.server_id WHERE p.route_id=? ORDER BY p.my_order", x.get("id")));
        return l;
    }

    // ---- weather, geocoders, client address

    static Object weather(Req r) throws SQLException {
        // q must be 'lat,lon' and a key must be given; the nearest weather row within 3 degrees,
        // squared distance under 9, is used, e.g. q=59.9,30.3 finds a station at 60, 30 since 0.01
        // + 0.09 < 9.
        String[] q = r.param("q").split(",");
        Map<String, Object> s = null;
        if (q.length == 2 && !r.param("key").isEmpty() && (q[0] + "," + q[1]).matches("\\s*-?[\\d.]+\\s*,\\s*-?[\\d.]+\\s*"))
            s = row("SELECT * FROM weather WHERE (lat-?)*(lat-?)+(lon-?)*(lon-?) < 9 ORDER BY (lat-?)*(lat-?)+(lon-?)*(lon-?) LIMIT 1",
                    toDouble(q[0]), toDouble(q[0]), toDouble(q[1]), toDouble(q[1]), toDouble(q[0]), toDouble(q[0]), toDouble(q[1]), toDouble(q[1]));
        // No match, a malformed q or a missing key all give the error body with status 200.
        if (s == null) return map("data", map("error", List.of(map("msg", "Unable to find any matching weather location to the query submitted!"))));
        LocalDate today = LocalDate.now();
        List<Object> days = new ArrayList<>();
        // num_of_days defaults to 1 and is capped at 14; 0 gives an empty forecast.
        for (int k = 0; k < Math.min(toInt(r.param("num_of_days"), 1), 14); k++) {
            double[] t = temps(s, today.plusDays(k));
            // Fahrenheit is taken from the unrounded value, e.g. 21.4 C gives 21 and 21.4 x 1.8 +
            // 32 = 70.52 gives 71.
            days.add(map("date", today.plusDays(k).toString(), "maxtempC", "" + Math.round(t[1]), "maxtempF", "" + Math.round(t[1] * 1.8 + 32),
                    "mintempC", "" + Math.round(t[0]), "mintempF", "" + Math.round(t[0] * 1.8 + 32)));
        }
        double[] t = temps(s, today);
        // A cosine over the day runs from the min at 5:00 to the max at 17:00; e.g. with min 10
        // and max 20, hour 11 gives factor (1 - cos(pi/2)) / 2 = 0.5 and 15.
        double now = t[0] + (t[1] - t[0]) * (1 - Math.cos(2 * Math.PI * (LocalTime.now().getHour() - 5) / 24)) / 2;
        return map("data", map("request", List.of(map("type", "LatLon", "query", "Lat " + q[0].trim() + " and Lon " + q[1].trim())),
                "current_condition", List.of(map("observation_time", LocalTime.now().withNano(0).toString(), "temp_C", "" + Math.round(now),
                        "temp_F", "" + Math.round(now * 1.8 + 32))), "weather", days));
    }

    /** min and max of a day: the station's January and July values joined by a cosine over the year, plus a day's swing. */
    static double[] temps(Map<String, Object> s, LocalDate day) {
        // c is -1 on day 15 (mid-January) and +1 half a year later, so t = mean + half range x c
        // gives the January value then and the July value mid-year; e.g. January -5 and July 25
        // give mean 10, half range 15. swing is a fixed -2 to +2 per station name and date, taken
        // from the hash.
        double c = -Math.cos(2 * Math.PI * (day.getDayOfYear() - 15) / 365.0), swing = Math.floorMod((s.get("name") + day.toString()).hashCode(), 5) - 2;
        double[] t = new double[2];
        for (int k = 0; k < 2; k++) {
            double jan = toDouble(s.get(k == 0 ? "tmin_jan" : "tmax_jan")), jul = toDouble(s.get(k == 0 ? "tmin_jul" : "tmax_jul"));
            t[k] = (jan + jul) / 2 + (jul - jan) / 2 * c + swing;
        }
        return t;
    }

    /** addresses holding every word of the query, nearest to (lat, lon) first */
    static List<Map<String, Object>> addresses(String query, String lat, String lon, int limit) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<>();
        // Scans every address; trim with ', ' drops the separator when msa_address or name is
        // empty, and each word of the query, split on spaces and commas, must occur
        // case-insensitively, e.g. 'main 12' matches '12 Main Street'.
        for (Map<String, Object> a : rows("SELECT trim(msa_address || ', ' || name, ', ') AS name, latitude AS lat, longitude AS lon FROM address_virtual")) {
            boolean all = true;
            for (String w : query.toLowerCase().split("[\\s,]+")) all &= a.get("name").toString().toLowerCase().contains(w);
            if (all) out.add(a);
        }
        // Sorted by plain degree distance only when both coordinates look numeric, else matches
        // keep table order; the returned list is a view of out, cut to limit.
        if (lat.matches("-?[\\d.]+") && lon.matches("-?[\\d.]+"))
            out.sort(Comparator.comparingDouble(a -> Math.hypot(toDouble(a.get("lat")) - toDouble(lat), toDouble(a.get("lon")) - toDouble(lon))));
        return out.subList(0, Math.min(limit, out.size()));
    }

    static Object bing(Req r) throws SQLException {
        // A missing key is reported before a missing query: 401 first, then 400.
        if (r.param("key").isEmpty() || r.param("query").trim().isEmpty()) {
            int code = r.param("key").isEmpty() ? 401 : 400;
            return json(code, map("statusCode", code, "statusDescription", code == 401 ? "Unauthorized" : "Bad Request",
                    "errorDetails", List.of(code == 401 ? "Access was denied: no key" : "query is missing"), "resourceSets", List.of()));
        }
        // userLocation is 'lat,lon'; the appended comma makes at[1] exist even when the parameter
        // is absent, in which case both parts are empty and no sorting happens.
        String[] at = (r.param("userLocation") + ",").split(",", -1);
        List<Object> res = new ArrayList<>();
        // maxResults defaults to 5; points are given as [lat, lon].
        for (Map<String, Object> a : addresses(r.param("query").trim(), at[0], at[1], toInt(r.param("maxResults"), 5)))
            res.add(map("name", a.get("name"), "point", map("type", "Point", "coordinates", List.of(a.get("lat"), a.get("lon"))),
                    "address", map("formattedAddress", a.get("name")), "confidence", "High"));
        return map("statusCode", 200, "statusDescription", "OK", "resourceSets", List.of(map("estimatedTotal", res.size(), "resources", res)));
    }

    static Object yandex(Req r) throws SQLException {
        // Needs a geocode and format=json, else 400.
        if (r.param("geocode").trim().isEmpty() || !r.param("format").equals("json"))
            return json(400, map("error", map("status", 400, "message", "geocode and format=json are required")));
        // ll is 'lon,lat', so ll[1] is passed as the latitude; pos in the reply is likewise 'lon
        // lat'.
        String[] ll = (r.param("ll") + ",").split(",", -1);
        List<Object> res = new ArrayList<>();
        // results defaults to 10 and is echoed below as given, empty when absent.
        for (Map<String, Object> a : addresses(r.param("geocode").trim(), ll[1], ll[0], toInt(r.param("results"), 10)))
            res.add(map("GeoObject", map("metaDataProperty", map("GeocoderMetaData", map("kind", "house", "text", a.get("name"))),
                    "name", a.get("name"), "Point", map("pos", a.get("lon") + " " + a.get("lat")))));
        return map("response", map("GeoObjectCollection", map("metaDataProperty", map("GeocoderResponseMetaData",
                map("request", r.param("geocode"), "found", "" + res.size(), "results", r.param("results"))), "featureMember", res)));
    }

    static Object ip(Req r) {
        // The caller's address as JSON with format=json, otherwise as bare text.
        return r.param("format").equals("json") ? map("ip", r.ip) : new Reply(200, "text/plain", r.ip.getBytes(UTF_8));
    }

    // ---- flights

    /** values of the search in key order, nested maps and lists flattened, as the partner signature takes them */
    static void flatten(Object o, List<String> out) {
        // Map keys are walked in sorted order, skipping any key named signature at any depth, and
        // lists in their own order; e.g. {b:2, a:{y:1, x:[3,4]}} gives 3, 4, 1, 2.
        if (o instanceof Map) for (Object k : new TreeMap<>((Map<?, ?>) o).keySet()) { if (!k.equals("signature")) flatten(((Map<?, ?>) o).get(k), out); }
        else if (o instanceof List) for (Object x : (List<?>) o) flatten(x, out);
        else out.add(String.valueOf(o));
    }

    static Object flightSearch(Req r) throws Exception {
        Object o = JSONValue.parse(new String(r.body, UTF_8));
        if (!(o instanceof Map)) return json(400, map("error", "the search must be a JSON object"));
        Map<?, ?> s = (Map<?, ?>) o;
        List<String> v = new ArrayList<>();
        flatten(s, v);
        // The expected signature is the MD5 hex of TOKEN and all flattened values joined by
        // colons, e.g. values 3 and 4 hash TOKEN followed by ':3:4'.
        String sign = hex(MessageDigest.getInstance("MD5").digest((TOKEN + ":" + String.join(":", v)).getBytes(UTF_8)));
        // A mismatch, a missing signature included, gives 403 before any flight is looked up.
        if (!sign.equals(s.get("signature"))) return json(403, map("error", "signature is invalid"));
        Map<?, ?> pax = (Map<?, ?>) s.get("passengers");
        double people = toDouble(pax.get("adults")) + 0.75 * toDouble(pax.get("children")) + 0.1 * toDouble(pax.get("infants"));
        // Starts with one empty itinerary and each segment multiplies the list by that day's
        // flights, so segments with 3 and 2 flights give 6 itineraries, and a segment with none
        // empties the list.
        List<List<Object>> combos = new ArrayList<>(List.of(new ArrayList<>()));
        Map<String, Object> airlines = new TreeMap<>(), airports = new TreeMap<>();
        for (Object seg : (List<?>) s.get("segments")) {
            Map<?, ?> g = (Map<?, ?>) seg;
            LocalDate day = LocalDate.parse(String.valueOf(g.get("date")));
            List<List<Object>> next = new ArrayList<>();
            // days holds ISO weekday digits, Monday 1 to Sunday 7, and instr looks for the date's
            // digit, e.g. '135' runs on Monday, Wednesday and Friday.
            for (Map<String, Object> f : rows("SELECT * FROM flights WHERE origin=? AND destination=? AND instr(days, ?)>0 ORDER BY dep_time",
                    g.get("origin"), g.get("destination"), "" + day.getDayOfWeek().getValue())) {
                LocalTime dep = LocalTime.parse(f.get("dep_time").toString());
                int min = (Integer) f.get("duration");
                // The arrival date adds the whole days passed by departure minute plus duration:
                // 22:30 with 150 minutes gives 1350 + 150 = 1500 minutes, one day later, arriving
                // at 01:00.
                f.putAll(map("departure_date", day.toString(), "departure_time", dep.toString(), "arrival_date", day.plusDays((dep.toSecondOfDay() / 60 + min) / 1440).toString(),
                        "arrival_time", dep.plusMinutes(min).toString()));
                // carrier_name is removed from the flight row and kept only in the airlines
                // dictionary, where rows with the same carrier code overwrite each other.
                airlines.put((String) f.get("operating_carrier"), map("name", f.remove("carrier_name")));
                airports.put((String) f.get("origin"), map("name", f.get("origin_name")));
                airports.put((String) f.get("destination"), map("name", f.get("destination_name")));
                // Each itinerary gets a new list, but the flight map f is shared by every
                // itinerary that uses it.
                for (List<Object> c : combos) { List<Object> n = new ArrayList<>(c); n.add(f); next.add(n); }
            }
            combos = next;
        }
        String id = UUID.randomUUID().toString();
        List<Object> proposals = new ArrayList<>();
        // Only the first 30 itineraries become proposals.
        for (List<Object> c : combos.subList(0, Math.min(30, combos.size()))) {
            double price = 0;
            int minutes = 0;
            List<Object> segs = new ArrayList<>();
            for (Object x : c) {
                Map<?, ?> f = (Map<?, ?>) x;
                // Each leg's price is weighted by passengers and multiplied by 2.5 for trip_class
                // C, then the sum is rounded; e.g. legs of 100 and 50 for 2.85 passengers give
                // 427.5, rounded to 428.
                price += toDouble(f.get("price")) * people * ("C".equals(s.get("trip_class")) ? 2.5 : 1);
                minutes += (Integer) f.get("duration");
                segs.add(map("flight", List.of(map("operating_carrier", f.get("operating_carrier"), "number", f.get("number"), "departure", f.get("origin"),
                        "arrival", f.get("destination"), "departure_date", f.get("departure_date"), "departure_time", f.get("departure_time"),
                        "arrival_date", f.get("arrival_date"), "arrival_time", f.get("arrival_time"), "duration", f.get("duration")))));
            }
            // Terms are keyed by the first leg's carrier and use its currency; with an empty
            // segments list the single itinerary has no first leg, this throws and the request
            // ends in 500.
            Map<?, ?> first = (Map<?, ?>) c.get(0);
            proposals.add(map("terms", map("" + first.get("operating_carrier"), map("currency", first.get("currency"), "price", Math.round(price),
                    "unified_price", Math.round(price))), "segment", segs, "total_duration", minutes));
        }
        // Stores two entries, the full result and then one holding only the search id, and
        // flightResults returns them unchanged to every later poll with that uuid.
        searches.put(id, List.of(map("search_id", id, "meta", map("uuid", id, "airlines", airlines, "airports", airports), "proposals", proposals),
                map("search_id", id)));
        // The reply echoes locale and segments; proposals are reachable only through
        // flightResults.
        return map("search_id", id, "locale", s.get("locale"), "segments", s.get("segments"));
    }

    static Object flightResults(Req r) {
        // The search id comes from the uuid parameter.
        Object l = searches.get(r.param("uuid"));
        return l == null ? err(404, "no search " + r.param("uuid")) : l;
    }

    static Object cities(Req r) throws SQLException {
        // Every airport appearing as an origin or destination, once per code and name pair since
        // UNION removes duplicates, sorted by name.
        return rows("SELECT origin AS code, origin_name AS name FROM flights UNION SELECT destination, destination_name FROM flights ORDER BY name");
    }
}
