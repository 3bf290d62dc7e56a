/*
 * Stands in for the app's backend (the servers behind com.alnedex.se.URLS): a small in-memory server on the
 * JDK's com.sun.net.httpserver, seeded from news.json beside this file. Every endpoint is base + the URLS
 * constant's name in lower case, takes a form-encoded POST and answers a JSON object with "code":200 on
 * success; /img answers a solid-colour PNG, /apk a few bytes, /page a small HTML page of an article.
 * Alone: java stubs/server/com/alnedex/stub/NewsServer.java [port]   (from the checkout root)
 * In tests: NewsServer s = NewsServer.start(0); ... s.base() ... s.posts("update_function") ... s.stop();
 */
package com.alnedex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class NewsServer {

    static final String DATA = "stubs/server/com/alnedex/stub/news.json";
    static final int COMMENT_PAGE = 10, HOT = 5;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final String base;
    private final Map<String, Object> data;
    private final Map<String, Map<String, Object>> news = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
    private final Map<String, String> uids = new HashMap<>();
    private final Map<String, List<String>> custom = new HashMap<>(), favs = new HashMap<>();
    private final Map<String, Integer> genders = new HashMap<>();
    private final Map<String, Map<String, String>> accounts = new HashMap<>();
    private final Map<String, List<Map<String, String>>> posts = new HashMap<>();
    private int nextUid = 100001, nextComment = 1;

    public static NewsServer start(int port) throws IOException {
        return new NewsServer(port);
    }

    public static void main(String[] args) throws IOException {
        NewsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("news server at " + s.base());
    }

    @SuppressWarnings("unchecked")
    private NewsServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + port() + "/";
        String text;
        try (InputStream in = NewsServer.class.getResourceAsStream("news.json")) {
            text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Paths.get(DATA));
        }
        data = (Map<String, Object>) Json.parse(text.replace("{base}", base));
        long now = System.currentTimeMillis();
        for (Object o : list(data, "news")) {
            Map<String, Object> n = (Map<String, Object>) o;
            String id = str(n, "id");
            news.put(id, n);
            List<Map<String, Object>> cs = new ArrayList<>();
            int k = 0;
            for (Object c : list(n, "comments")) {
                List<Object> a = (List<Object>) c;
                cs.add(comment(String.valueOf(a.get(0)), String.valueOf(a.get(1)), headUrl("seed" + nextComment),
                        ((Number) a.get(2)).intValue(), now - (++k) * 7 * 60000L));
            }
            comments.put(id, cs);
        }
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String base() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The params of every request that reached the endpoint (e.g. "update_function"), oldest first. */
    public synchronized List<Map<String, String>> posts(String endpoint) {
        return new ArrayList<>(posts.getOrDefault(endpoint, Collections.emptyList()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            if (name.equals("img")) {
                send(ex, 200, "image/png", png(size(p, "width", "wd"), size(p, "height", "hg"), colour(p.get("c"))));
            } else if (name.equals("apk")) {
                send(ex, 200, "application/vnd.android.package-archive", new byte[]{'P', 'K', 3, 4, 0, 0, 0, 0});
            } else if (name.equals("page")) {
                Map<String, Object> n = news.get(p.getOrDefault("id", ""));
                StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
                if (n != null) {
                    b.append("<h1>").append(str(n, "title")).append("</h1>");
                    for (Object c : list(n, "content")) {
                        if (c instanceof String) {
                            b.append("<p>").append(c).append("</p>");
                        }
                    }
                }
                send(ex, n != null ? 200 : 404, "text/html; charset=utf-8",
                        b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, Object> reply;
                synchronized (this) {
                    posts.computeIfAbsent(name, k -> new ArrayList<>()).add(p);
                    reply = answer(name, p);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> answer(String name, Map<String, String> p) {
        String uid = p.getOrDefault("uid", ""), id = p.getOrDefault("id", "");
        Object info = null;
        if (p.containsKey("info")) {
            try {
                info = Json.parse(p.get("info"));
            } catch (RuntimeException e) {
                return fail(400, "info is not JSON");
            }
        }
        Map<String, Object> n = news.get(id);
        List<Map<String, Object>> cs = comments.get(id);
        switch (name) {
            case "get_uid": {
                String dev = p.getOrDefault("imi", "").isEmpty() ? p.getOrDefault("mac", "") : p.get("imi");
                String u = uids.get(dev);
                if (u == null) {
                    u = String.valueOf(nextUid++);
                    if (!dev.isEmpty()) {
                        uids.put(dev, u);
                    }
                }
                return ok("uid", u);
            }
            case "get_host":
                return ok("server", "127.0.0.1:" + port(), "tm", 3600);
            case "config": {
                Map<String, Object> cfg = (Map<String, Object>) data.get("config");
                List<Object> types = new ArrayList<>();
                List<String> mine = custom.getOrDefault(uid, Collections.emptyList());
                for (Object o : list(data, "interests")) {
                    String in = String.valueOf(((List<Object>) o).get(0));
                    types.add(obj("name", in, "on", mine.contains(in) ? 1 : 0));
                }
                return ok("typelist", types, "tm", cfg.get("tm"), "hash", String.valueOf(interestHash(false)),
                        "nver", newer(str(version(), "version"), p.get("ver")) ? 1 : 0, "ihash", interestHash(true),
                        "ip", List.of(obj("op", "default", "host", "127.0.0.1:" + port())),
                        "fun", cfg.get("fun"), "log", cfg.get("log"));
            }
            case "get_data": {
                List<Object> all = new ArrayList<>(news.values()), imgs = new ArrayList<>(), text = new ArrayList<>();
                for (Object o : page(all, p.get("num"), p.get("pgn"))) {
                    Map<String, Object> m = (Map<String, Object>) o;
                    (m.containsKey("img") ? imgs : text).add(item(m));
                }
                if (imgs.size() >= 2) {
                    imgs.addAll(text);
                }
                return ok("data", imgs);
            }
            case "obtain_newsdetail": {
                if (n == null) {
                    return fail(404, "no news " + id);
                }
                List<Object> content = new ArrayList<>(), recs = new ArrayList<>();
                int k = 0;
                for (Object c : list(n, "content")) {
                    if (c instanceof Map && ((Map<String, Object>) c).containsKey("img")) {
                        List<Object> img = (List<Object>) ((Map<String, Object>) c).get("img");
                        c = obj("type", 0, "imgs", List.of(imgs(imgUrl(id + "-" + (++k), img.get(2)), img)));
                    } else if (c instanceof Map && ((Map<String, Object>) c).containsKey("group")) {
                        List<Object> group = new ArrayList<>();
                        for (Object o : (List<Object>) ((Map<String, Object>) c).get("group")) {
                            group.add(imgs(imgUrl(id + "-" + (++k), ((List<Object>) o).get(2)), (List<Object>) o));
                        }
                        c = obj("type", 0, "imgs", group);
                    }
                    content.add(c);
                }
                for (Object r : list(n, "rec")) {
                    if (news.containsKey(r)) {
                        recs.add(item(news.get(r)));
                    }
                }
                return ok("url", base + "page?id=" + id, "surl", base + "page?id=" + id + "&share=1",
                        "commnum", cs.size(), "iscomm", n.getOrDefault("iscomm", 0L), "hurl", base + "page?id=" + id, "content", content, "recommend", recs);
            }
            case "obtain_comment":
            case "obtain_comment_hot": {
                if (cs == null) {
                    return fail(404, "no news " + id);
                }
                List<Map<String, Object>> shown = new ArrayList<>(cs);
                if (name.equals("obtain_comment_hot")) {
                    shown.sort((a, b) -> (Integer) b.get("like") - (Integer) a.get("like"));
                    shown = shown.subList(0, Math.min(HOT, shown.size()));
                } else {
                    shown = (List<Map<String, Object>>) (List<?>) page(new ArrayList<>(cs), String.valueOf(COMMENT_PAGE), p.get("page"));
                }
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> c : shown) {
                    out.add(obj("id", c.get("id"), "like", c.get("like"), "tm", c.get("tm"), "uname", enc(c.get("uname")),
                            "content", c.get("content"), "uhurl", enc(c.get("uhurl"))));
                }
                return ok("commnum", cs.size(), "info", out);
            }
            case "update_comment": {
                if (cs == null) {
                    return fail(404, "no news " + id);
                }
                String content = p.getOrDefault("content", "").trim();
                if (content.isEmpty()) {
                    return fail(400, "empty content");
                }
                Map<String, String> acc = accounts.getOrDefault(uid, Collections.emptyMap());
                String nick = acc.getOrDefault("nick", "网友" + uid), head = acc.getOrDefault("headurl", headUrl("u" + uid));
                Map<String, Object> c = comment(nick, content, head, 0, System.currentTimeMillis());
                cs.add(0, c);
                return ok("id", c.get("id"), "nick", enc(nick), "headurl", enc(head));
            }
            case "update_praise": {
                Map<String, Object> c = find(cs, p.get("commid"));
                if (c == null) {
                    return fail(404, "no comment");
                }
                c.put("like", (Integer) c.get("like") + 1);
                return ok();
            }
            case "update_collect_data":
            case "delete_collect_list": {
                List<String> mine = favs.computeIfAbsent(uid, k -> new ArrayList<>());
                if (!(info instanceof List)) {
                    return fail(400, "info must be an array");
                }
                for (Object o : (List<Object>) info) {
                    String f = str((Map<String, Object>) o, "id");
                    mine.remove(f);
                    if (name.equals("update_collect_data")) {
                        mine.add(0, f);
                    }
                }
                return ok();
            }
            case "obtain_collect_list": {
                List<Object> out = new ArrayList<>();
                for (Object f : page(new ArrayList<>(favs.getOrDefault(uid, Collections.emptyList())), p.get("num"), p.get("pgn"))) {
                    if (news.containsKey(f)) {
                        out.add(item(news.get(f)));
                    }
                }
                return ok("data", out);
            }
            case "get_interests":
                return ok("types", custom.getOrDefault(uid, Collections.emptyList()));
            case "get_interest_by_user": {
                Map<String, List<Object>> byName = new HashMap<>();
                List<?> chosen = custom.containsKey(uid) ? custom.get(uid) : list(data, "selected");
                List<Object> all = new ArrayList<>();
                for (Object o : list(data, "interests")) {
                    List<Object> a = (List<Object>) o;
                    String in = String.valueOf(a.get(0)), c = String.valueOf(a.get(2));
                    byName.put(in, a);
                    all.add(obj("name", in, "path", imgUrl("interest_" + a.get(1), c.substring(1)), "pathtype", 1,
                            "selected", chosen.contains(in) ? 1 : 0, "color", c));
                }
                List<Object> m = new ArrayList<>(), w = new ArrayList<>();
                for (Object o : all) {
                    Object in = ((Map<String, Object>) o).get("name");
                    if (list(data, "typesm").contains(in)) {
                        m.add(o);
                    }
                    if (list(data, "typesw").contains(in)) {
                        w.add(o);
                    }
                }
                return ok("types", all, "typesm", m, "typesw", w, "ihash", interestHash(true));
            }
            case "update_interests": {
                Object types;
                try {
                    types = Json.parse(p.getOrDefault("types", ""));
                } catch (RuntimeException e) {
                    return fail(400, "types is not JSON");
                }
                if (!(types instanceof List)) {
                    return fail(400, "types must be an array");
                }
                List<String> mine = new ArrayList<>();
                for (Object t : (List<Object>) types) {
                    mine.add(String.valueOf(t));
                }
                custom.put(uid, mine);
                return ok();
            }
            case "upload_gender":
                if (!(info instanceof Map) || !(((Map<String, Object>) info).get("gender") instanceof Number)) {
                    return fail(400, "no gender");
                }
                genders.put(uid, ((Number) ((Map<String, Object>) info).get("gender")).intValue());
                return ok();
            case "update_third_account": {
                Map<String, String> acc = new HashMap<>();
                for (String k : new String[]{"nick", "headurl"}) {
                    if (!p.getOrDefault(k, "").isEmpty()) {
                        acc.put(k, p.get(k));
                    }
                }
                accounts.put(uid, acc);
                return ok();
            }
            case "check_version": {
                Map<String, Object> v = new LinkedHashMap<>(version());
                if (!newer(str(v, "version"), p.get("ver"))) {
                    v.put("content", "");
                }
                Map<String, Object> r = ok();
                r.putAll(v);
                return r;
            }
            case "user_feedback":
                return p.getOrDefault("finfo", "").trim().isEmpty() ? fail(400, "empty feedback") : ok();
            case "update_function":
            case "update_ad":
            case "update_click":
            case "update_into_piflow_screen":
            case "update_performance":
            case "detail_duration":
            case "update_info_operate":
            case "update_info_report":
            case "update_comment_report":
                return ok();
            default:
                return null;
        }
    }

    /** A feed item as FlowNewsinfo.parse reads it. */
    private Map<String, Object> item(Map<String, Object> n) {
        String id = str(n, "id");
        @SuppressWarnings("unchecked")
        List<Object> img = (List<Object>) n.get("img");
        String url = img == null ? "" : imgUrl(id, img.get(2));
        int imgnum = 0;
        for (Object c : list(n, "content")) {
            imgnum += c instanceof Map && ((Map<?, ?>) c).containsKey("img") ? 1
                    : c instanceof Map && ((Map<?, ?>) c).containsKey("group") ? ((List<?>) ((Map<?, ?>) c).get("group")).size() : 0;
        }
        Map<String, Object> m = obj("id", id, "title", n.get("title"), "type", n.get("type"), "action", n.get("action"),
                "tm", System.currentTimeMillis() - ((Number) n.get("ago")).longValue() * 60000L, "src", n.get("src"),
                "imgurl", url);
        if (img != null) {
            m.put("imgs", imgs(url, img));
        }
        m.putAll(obj("banner", n.getOrDefault("banner", 0L), "s", n.getOrDefault("s", 0L), "link", base + "page?id=" + id,
                "channel", n.get("channel"), "lable", n.get("lable"), "favorite", n.get("favorite"), "share", n.get("share"),
                "imgnum", imgnum, "snippet", n.get("snippet"), "ua", n.getOrDefault("ua", ""), "rf", n.getOrDefault("rf", ""),
                "bp", n.getOrDefault("bp", 0L), "opw", n.getOrDefault("opw", "")));
        return m;
    }

    private static Map<String, Object> imgs(String url, List<Object> img) {
        return obj("fm", "jpg", "wd", img.get(0), "hg", img.get(1), "url", url);
    }

    private String imgUrl(String id, Object colour) {
        return base + "img?id=" + id + "&c=" + colour;
    }

    private String headUrl(String id) {
        return imgUrl("head_" + id, String.format("%06x", id.hashCode() & 0x7f7f7f));
    }

    private Map<String, Object> comment(String uname, String content, String uhurl, int like, long tm) {
        return obj("id", nextComment++, "like", like, "tm", tm, "uname", uname, "content", content, "uhurl", uhurl);
    }

    private static Map<String, Object> find(List<Map<String, Object>> cs, String commid) {
        for (Map<String, Object> c : cs == null ? Collections.<Map<String, Object>>emptyList() : cs) {
            if (String.valueOf(c.get("id")).equals(commid)) {
                return c;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> version() {
        return (Map<String, Object>) data.get("version");
    }

    /** Hash of the interest names (config "hash"), or of names and colours ("ihash"). */
    @SuppressWarnings("unchecked")
    private int interestHash(boolean colours) {
        StringBuilder b = new StringBuilder();
        for (Object o : list(data, "interests")) {
            List<Object> a = (List<Object>) o;
            b.append(a.get(0)).append(colours ? a.get(2) : "").append(',');
        }
        return b.toString().hashCode() & 0x7fffffff;
    }

    /** Items pgn (from 1) of pages num long; past the end, none. */
    private static List<Object> page(List<Object> all, String num, String pgn) {
        int n = Integer.parseInt(num == null ? "10" : num), g = Integer.parseInt(pgn == null ? "1" : pgn);
        int from = (g - 1) * n;
        return n < 1 || g < 1 || from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + n));
    }

    /** true when version a is above b (dotted numbers; a missing b counts as 0). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = (b == null || b.isEmpty() ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = (i < x.length ? Long.parseLong(x[i].replaceAll("\\D", "0")) : 0)
                    - (i < y.length ? Long.parseLong(y[i].replaceAll("\\D", "0")) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static String enc(Object s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("code", 200);
        m.putAll(obj(kv));
        return m;
    }

    private static Map<String, Object> fail(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof List ? (List<Object>) v : Collections.emptyList();
    }

    private static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) {
                p.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static int size(Map<String, String> p, String key, String alt) {
        String v = p.containsKey(key) ? p.get(key) : p.get(alt);
        try {
            int n = (int) Double.parseDouble(v);
            return n > 0 ? Math.min(n, 2048) : 64;
        } catch (RuntimeException e) {
            return 64;
        }
    }

    private static int colour(String c) {
        try {
            return Integer.parseInt(c.replace("#", ""), 16);
        } catch (RuntimeException e) {
            return 0x999999;
        }
    }

    /** A w x h PNG of one RGB colour. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] d) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(d);
        out.writeInt(d.length);
        out.write(t);
        out.write(d);
        out.writeInt((int) crc.getValue());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Just enough JSON: objects as LinkedHashMap, arrays as ArrayList, integers as Long, other numbers as Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            if (j.ws() != s.length()) {
                throw new IllegalArgumentException("trailing text at " + j.i);
            }
            return v;
        }

        private int ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return i;
        }

        private boolean eat(char c) {
            if (ws() < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!eat(c)) {
                throw new IllegalArgumentException("'" + c + "' expected at " + i);
            }
        }

        private Object value() {
            ws();
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (!eat('}')) {
                    do {
                        ws();
                        String k = string();
                        expect(':');
                        m.put(k, value());
                    } while (eat(','));
                    expect('}');
                }
                return m;
            }
            if (eat('[')) {
                List<Object> a = new ArrayList<>();
                if (!eat(']')) {
                    do {
                        a.add(value());
                    } while (eat(','));
                    expect(']');
                }
                return a;
            }
            if (i < s.length() && s.charAt(i) == '"') {
                return string();
            }
            for (String w : new String[]{"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int st = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String num = s.substring(st, i);
            return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : Double.valueOf(num);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            char c;
            while ((c = s.charAt(i++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                String sep = "{";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    sep = ",";
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append(sep.equals("{") ? "{}" : "}");
            } else if (v instanceof List) {
                String sep = "[";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    sep = ",";
                    write(o, b);
                }
                b.append(sep.equals("[") ? "[]" : "]");
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
