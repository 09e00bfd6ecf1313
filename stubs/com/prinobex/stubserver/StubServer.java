/*
 * Stand-in for the app's server, which can't be had. A small HTTP server on 127.0.0.1 that
 * answers the app's POST actions (checkData, checkCateData, checkActList, checkCateAct, checkVer,
 * upTjClick, putBuyResult) with replies computed from a catalog file (catalog.tsv, format
 * described at its top), and serves the images (/img/<name>.png), update packages
 * (/apk/<name>.apk, with Range support) and web pages (/web/<name>.html) those replies point at.
 * Replies carry exactly the fields ApiParser reads; the fields ApiParser URL-decodes are
 * URL-encoded (UTF-8). Every request body is recorded per action for tests to read.
 * Plain JDK only: no JSON library, replies are built with the small writer below.
 */
package com.prinobex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {
    public static final String DEFAULT_CATALOG = "stubs/com/prinobex/stubserver/catalog.tsv";

    record Item(long sid, String pid, int cate, Set<String> in, String section, boolean hot,
                boolean like, String originalPrice, String price, String buyNum, String coupon,
                String title) {}
    record Banner(int id, Set<String> in, int linkType, String link, boolean tk, int w, int h,
                  String img, String title) {}
    record Config(String key, String type, String value) {}

    private final Map<String, String> meta = new LinkedHashMap<>();
    private final Map<String, String> lists = new LinkedHashMap<>();
    private final Map<Integer, String> cates = new LinkedHashMap<>();
    private final Map<Integer, String> activities = new LinkedHashMap<>();
    private final Map<String, String[]> sections = new LinkedHashMap<>();
    private final List<Item> items = new ArrayList<>();
    private final List<Banner> banners = new ArrayList<>();
    private final Map<String, Integer> apks = new LinkedHashMap<>();
    private final List<Config> config = new ArrayList<>();
    private String[] version;
    private final Map<String, List<String>> recorded = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    public StubServer(File catalog) throws IOException {
        List<String> lines = Files.readAllLines(catalog.toPath(), StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n);
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            for (int i = 0; i < f.length; i++) f[i] = unescape(f[i].trim());
            try {
                parseRow(f);
            } catch (RuntimeException e) {
                throw new IOException(catalog + ":" + (n + 1) + ": bad row: " + e.getMessage(), e);
            }
        }
        if (version == null) throw new IOException(catalog + ": no version row");
    }

    private void parseRow(String[] f) {
        switch (f[0]) {
            case "meta" -> { cols(f, 3); meta.put(f[1], f[2]); }
            case "list" -> { cols(f, 3); lists.put(f[1], f[2]); }
            case "cate" -> { cols(f, 3); cates.put(Integer.parseInt(f[1]), f[2]); }
            case "activity" -> { cols(f, 3); activities.put(Integer.parseInt(f[1]), f[2]); }
            case "section" -> { cols(f, 4); sections.put(f[1], new String[] {f[2], f[3]}); }
            case "item" -> {
                cols(f, 13);
                if (!f[5].isEmpty() && !sections.containsKey(f[5]))
                    throw new IllegalArgumentException("unknown section " + f[5]);
                Integer.parseInt(f[2]); // the app parses pid as an int
                items.add(new Item(Long.parseLong(f[1]), f[2], Integer.parseInt(f[3]), tokens(f[4]),
                        f[5], flag(f[6]), flag(f[7]), f[8], f[9], f[10], f[11], f[12]));
            }
            case "banner" -> {
                cols(f, 10);
                banners.add(new Banner(Integer.parseInt(f[1]), tokens(f[2]), Integer.parseInt(f[3]),
                        f[4], flag(f[5]), Integer.parseInt(f[6]), Integer.parseInt(f[7]), f[8], f[9]));
            }
            case "version" -> {
                cols(f, 6);
                Integer.parseInt(f[1]);
                Integer.parseInt(f[2]);
                version = Arrays.copyOfRange(f, 1, 6);
            }
            case "apk" -> { cols(f, 3); apks.put(f[1], Integer.parseInt(f[2])); }
            case "config" -> {
                cols(f, 4);
                if (f[2].equals("i")) Integer.parseInt(f[3]);
                else if (!"sea".contains(f[2]) || f[2].length() != 1)
                    throw new IllegalArgumentException("config type " + f[2]);
                config.add(new Config(f[1], f[2], f[3]));
            }
            default -> throw new IllegalArgumentException("unknown kind " + f[0]);
        }
    }

    private static void cols(String[] f, int n) {
        if (f.length != n) throw new IllegalArgumentException(f.length + " columns, want " + n);
    }

    private static boolean flag(String s) { return s.equals("1") || s.equals("true"); }

    private static Set<String> tokens(String s) {
        Set<String> out = new LinkedHashSet<>();
        for (String t : s.split(",")) if (!t.isBlank()) out.add(t.trim());
        return out;
    }

    private static String unescape(String s) {
        if (s.equals("-")) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char d = s.charAt(++i);
                sb.append(d == 'n' ? '\n' : d == 't' ? '\t' : d);
            } else sb.append(c);
        }
        return sb.toString();
    }

    // ---- lifecycle -------------------------------------------------------------------------

    public synchronized StubServer start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        if (server == null) throw new IllegalStateException("not started");
        return server.getAddress().getPort();
    }

    public String baseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** Bodies received for an action (POST: the JSON body; GET: "GET range-or-dash",
     *  keyed by the file name, e.g. "jiukj_v12.apk"), oldest first. */
    public List<String> recorded(String action) {
        List<String> l = recorded.get(action);
        return l == null ? List.of() : List.copyOf(l);
    }

    public void clearRecorded() { recorded.clear(); }

    /** The bytes served for /apk/<name>.apk of the given size (tests compare downloads to it). */
    public static byte[] apkBytes(String name, int size) {
        byte[] b = new byte[size];
        int h = name.hashCode();
        for (int i = 0; i < size; i++) {
            h = h * 1103515245 + 12345;
            b[i] = (byte) (h >>> 16);
        }
        return b;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File catalog = new File(args.length > 1 ? args[1] : DEFAULT_CATALOG);
        StubServer s = new StubServer(catalog).start(port);
        System.out.println("StubServer listening on " + s.baseUrl() + " (catalog " + catalog + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] segs = ex.getRequestURI().getPath().split("/");
            String last = segs.length == 0 ? "" : segs[segs.length - 1];
            String dir = segs.length >= 2 ? segs[segs.length - 2] : "";
            String method = ex.getRequestMethod();
            if (method.equals("GET")) {
                String range = ex.getRequestHeaders().getFirst("Range");
                record(last, method + " " + (range == null ? "-" : range));
                if (dir.equals("img") && last.endsWith(".png")) {
                    send(ex, 200, "image/png", png(last.substring(0, last.length() - 4)));
                } else if (dir.equals("apk") && last.endsWith(".apk")
                        && apks.containsKey(last.substring(0, last.length() - 4))) {
                    String name = last.substring(0, last.length() - 4);
                    sendRange(ex, apkBytes(name, apks.get(name)), range);
                } else if (dir.equals("web") && last.endsWith(".html")) {
                    String name = last.substring(0, last.length() - 5);
                    send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                            + name + "</title></head><body><h1>" + name + "</h1></body></html>")
                            .getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            record(last, body);
            String base = baseUrl();
            Map<String, Object> reply = switch (last) {
                case "checkData" -> checkData(field(body, "tp"), base);
                case "checkCateData" -> checkCateData(intField(body, "cate", -1), base);
                case "checkActList" -> checkActList(intField(body, "id", -1), base);
                case "checkCateAct" -> checkCateAct(base);
                case "checkVer" -> checkVer(intField(body, "curver", 0), base);
                case "upTjClick", "putBuyResult" -> obj("ok", 100);
                default -> null;
            };
            if (reply == null) {
                send(ex, 404, "text/plain", ("unknown action " + last).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8",
                    json(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void record(String action, String body) {
        recorded.computeIfAbsent(action, k -> new CopyOnWriteArrayList<>()).add(body);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d{1,18})-(\\d{1,18})");

    private static void sendRange(HttpExchange ex, byte[] all, String range) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            send(ex, 200, "application/vnd.android.package-archive", all);
            return;
        }
        long size = all.length;
        long a = Long.parseLong(m.group(1));
        long b = Math.min(Long.parseLong(m.group(2)), size - 1);
        ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + size);
        send(ex, 206, "application/vnd.android.package-archive",
                Arrays.copyOfRange(all, (int) a, (int) b + 1));
    }

    // ---- request fields (hand parse of the flat JSON object ApiParser builds) -----------------

    static String field(String body, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key)
                + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-+0-9.eE]+|true|false))").matcher(body);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1).replace("\\/", "/").replace("\\\"", "\"") : m.group(2);
    }

    static int intField(String body, String key, int dflt) {
        String v = field(body, key);
        try {
            return v == null ? dflt : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    // ---- replies -----------------------------------------------------------------------------

    private static Map<String, Object> notFound(String what) { return obj("ok", 0, "err", "unknown " + what); }

    private Map<String, Object> checkData(String tp, String base) {
        if (tp == null || !lists.containsKey(tp)) return notFound("list " + tp);
        List<Object> hot = new ArrayList<>();
        for (Item it : items) if (it.hot && it.in.contains(tp)) hot.add(item(it, base));
        return obj("ok", 100, "bulletin", enc(subst(lists.get(tp), base)),
                "injectJs", subst(meta.getOrDefault("injectJs", ""), base),
                "data", sectionsFor(tp, false, base), "data_hot", hot,
                "activities", bannersFor(tp, base));
    }

    private Map<String, Object> checkCateData(int cate, String base) {
        if (!cates.containsKey(cate)) return notFound("cate " + cate);
        List<Object> data = new ArrayList<>();
        for (Item it : items) if (it.cate == cate) data.add(item(it, base));
        return obj("ok", 100, "injectJs", subst(meta.getOrDefault("injectJs", ""), base),
                "data", data, "activities", bannersFor("cate_" + cate, base));
    }

    private Map<String, Object> checkActList(int id, String base) {
        if (!activities.containsKey(id)) return notFound("activity " + id);
        return obj("ok", 100, "bulletin", enc(subst(activities.get(id), base)),
                "injectJs", subst(meta.getOrDefault("injectJs", ""), base),
                "data", sectionsFor("act_" + id, true, base),
                "activities", bannersFor("act_" + id, base));
    }

    private Map<String, Object> checkCateAct(String base) {
        return obj("ok", 100, "activities", bannersFor("grid", base));
    }

    private Map<String, Object> checkVer(int curver, String base) {
        int latest = Integer.parseInt(version[0]);
        Map<String, Object> data = obj("title", enc(subst(version[3], base)),
                "content", enc(subst(version[4], base)),
                "url", base + "apk/" + version[2] + ".apk",
                "isUpdate", curver >= latest ? 0 : Integer.parseInt(version[1]),
                "version", latest);
        for (Config c : config) {
            String v = subst(c.value, base);
            switch (c.type) {
                case "i" -> data.put(c.key, Integer.parseInt(v));
                case "e" -> data.put(c.key, enc(v));
                case "a" -> {
                    List<Object> arr = new ArrayList<>();
                    for (String s : v.split("\\|", -1)) arr.add(enc(s));
                    data.put(c.key, arr);
                }
                default -> data.put(c.key, v);
            }
        }
        return obj("ok", 100, "data", data);
    }

    /** Section objects (dateStr, catTitle, msg) of the items in a list/activity, in catalog
     *  section order; items without a section go to a trailing untitled group only if asked. */
    private List<Object> sectionsFor(String token, boolean untitledGroup, String base) {
        List<Object> out = new ArrayList<>();
        List<String> keys = new ArrayList<>(sections.keySet());
        if (untitledGroup) keys.add("");
        for (String key : keys) {
            List<Object> msg = new ArrayList<>();
            for (Item it : items) if (it.section.equals(key) && it.in.contains(token)) msg.add(item(it, base));
            if (msg.isEmpty()) continue;
            String[] s = key.isEmpty() ? new String[] {"", ""} : sections.get(key);
            out.add(obj("dateStr", enc(subst(s[0], base)), "catTitle", enc(subst(s[1], base)), "msg", msg));
        }
        return out;
    }

    private List<Object> bannersFor(String token, String base) {
        List<Object> out = new ArrayList<>();
        for (Banner b : banners) {
            if (!b.in.contains(token)) continue;
            String img = base + "img/" + b.img + ".png";
            String link = b.linkType == 0 && !b.link.isEmpty() ? base + "web/" + b.link + ".html" : "";
            out.add(obj("id", b.id, "title", enc(subst(b.title, base)), "imgUrl", img,
                    "linkType", b.linkType, "linkUrl", link, "w", b.w, "h", b.h, "isTkUrl", b.tk));
        }
        return out;
    }

    private static Map<String, Object> item(Item it, String base) {
        return obj("pid", it.pid, "sid", it.sid, "source_id", it.sid, "title", enc(subst(it.title, base)),
                "original_price", it.originalPrice, "price", it.price, "buy_num", it.buyNum,
                "url", base + "web/item_" + it.sid + ".html", "html", "",
                "img", base + "img/g" + it.sid + ".png", "big_img", base + "img/g" + it.sid + "_big.png",
                "like", it.like, "coupon", it.coupon);
    }

    private static String subst(String s, String base) { return s.replace("${base}", base); }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    // ---- JSON writer -------------------------------------------------------------------------

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                quote(sb.append(sep), String.valueOf(e.getKey()));
                write(sb.append(':'), e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object v : c) {
                write(sb.append(sep), v);
                sep = ",";
            }
            sb.append(']');
        } else if (o == null || o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            quote(sb, o.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }

    // ---- PNG ---------------------------------------------------------------------------------

    private static final Pattern SIZE = Pattern.compile(".*_(\\d{1,4})x(\\d{1,4})");

    /** A solid-colour RGB PNG; colour from the name's hash, size from a "_WxH" suffix (else 120x120). */
    static byte[] png(String name) throws IOException {
        int w = 120, h = 120;
        Matcher m = SIZE.matcher(name);
        if (m.matches()) {
            w = Math.max(1, Math.min(2000, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(2000, Integer.parseInt(m.group(2))));
        }
        int x = name.hashCode();
        x = (x ^ (x >>> 16)) * 0x45d9f3b;
        x ^= x >>> 16;
        byte[] row = new byte[1 + 3 * w]; // filter byte 0, then RGB triples
        for (int i = 0; i < w; i++) {
            row[1 + 3 * i] = (byte) (x >> 16);
            row[2 + 3 * i] = (byte) (x >> 8);
            row[3 + 3 * i] = (byte) x;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit depth, truecolour, no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
