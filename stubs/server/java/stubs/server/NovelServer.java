/*
 * Stands in for the app's novel server (the servlets under /novel/, smartbox.jsp,
 * feedback_result.jsp, the statistics log_entry.jsp and the cover, banner and icon images).
 * It listens on 127.0.0.1 and answers from the small catalogue in catalogue.xml. The app reaches
 * it through its JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>, an empty
 * http.nonProxyHosts), so requests arrive in absolute form; it routes on the path alone.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import stubs.server.Catalogue.Chapter;
import stubs.server.Catalogue.Item;
import stubs.server.Catalogue.Novel;

/** 小说服务器的替身：在 127.0.0.1 上按路径回答应用的各个请求。 */
public final class NovelServer {
    /** Books on one page of SearchServlet and ChannelServlet. */
    static final int PAGE = 3;

    private final Catalogue catalogue;
    private HttpServer server;
    /** uin -> md -> {cmd, url, id, nn, time}. */
    private final Map<String, Map<String, String[]>> bookmarks = new ConcurrentHashMap<>();
    private final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());
    private final List<String[]> statistics = Collections.synchronizedList(new ArrayList<>());

    public NovelServer() throws Exception {
        try (InputStream in = NovelServer.class.getResourceAsStream("/catalogue.xml")) {
            catalogue = new Catalogue(in);
        }
    }

    /** Starts listening on 127.0.0.1; a port of 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Feedback records kept: every param of a feedback_result.jsp request, and "time". */
    public List<Map<String, String>> feedback() {
        return feedback;
    }

    /** Statistics files kept: the lines of each uploaded entry, the header line first. */
    public List<String[]> statistics() {
        return statistics;
    }

    /** The latest version VersionServlet offers: its versioncode, and the versioncode below which the update is forced. */
    public void setLatest(int versionCode, int forcedBelow) {
        catalogue.latestCode = versionCode;
        catalogue.forcedBelow = forcedBelow;
    }

    /** Appends chapters to a novel, as its source publishes them: "第N章", one line of text each. */
    public void addChapters(String md, int count) {
        Novel n = catalogue.byMd(md);
        for (int i = 0; i < count; i++) {
            Chapter ch = new Chapter();
            ch.title = "第" + (n.chapters.size() + 1) + "章";
            ch.text = "\u3000\u3000" + ch.title + "。";
            n.chapters.add(ch);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type;
            if (path.endsWith(".png")) {
                body = image(path);
                type = "image/png";
            } else {
                String text = answer(path, params(exchange));
                body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
                type = text == null ? "" : text.startsWith("{") ? "application/json" : text.startsWith("<html") ? "text/html" : "text/xml";
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** The query's params and, for POST, the form body's; each value decoded once. "null" is left out. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1) : null;
        for (String raw : new String[] {query, form}) {
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                if (!pair.isEmpty() && !"null".equals(value)) {
                    params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), value);
                }
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private String answer(String path, Map<String, String> p) {
        Catalogue c = catalogue;
        StringBuilder sb = new StringBuilder();
        switch (path) {
            case "/novel/ChapterListServlet": {
                Novel n = c.byMd(p.get("md"));
                if (n == null) {
                    return root(el("returnCode", 1) + el("totalNum", 0));
                }
                int total = n.chapters.size();
                int end = Math.min(num(p, "end", total - 1), total - 1);
                for (int i = Math.max(num(p, "begin", 0), 0); i <= end; i++) {
                    sb.append(chapter("chapter", n, i, Catalogue.url(n, i)));
                }
                return root(el("returnCode", 0) + el("totalNum", total) + sb);
            }
            case "/novel/ChapterContentServlet": {
                Object[] at = locate(p.get("cmd"), p.get("url"));
                if (at == null) {
                    return null;
                }
                Novel n = (Novel) at[0];
                int i = (Integer) at[1];
                Chapter ch = n.chapters.get(i);
                if (ch.alt != null) {
                    sb.append(chapter("similarChapter", n, i, Catalogue.url(n, i)));
                    sb.append(chapter("similarChapter", n, i, Catalogue.SOURCE2 + n.md + "/" + i));
                }
                return root(el("chapterContent", (Boolean) at[2] ? ch.alt : ch.text) + el("isImage", ch.images > 0 ? 1 : 0) + sb);
            }
            case "/novel/ImageChapterServlet": {
                Object[] at = locate(null, p.get("url"));
                if (at == null) {
                    return null;
                }
                Novel n = (Novel) at[0];
                Chapter ch = n.chapters.get((Integer) at[1]);
                for (int k = 0; k < ch.images; k++) {
                    sb.append("<p><img src=\"" + Catalogue.IMAGES + "/page/" + n.md + "/" + at[1] + "/" + k + ".png\"/></p>");
                }
                return "<html><head><meta charset=\"utf-8\"/><title>" + esc(ch.title) + "</title></head><body><h3>"
                        + esc(ch.title) + "</h3>" + sb + "</body></html>";
            }
            case "/novel/SearchServlet": {
                List<Novel> hits = c.search(p.getOrDefault("keyword", "").trim());
                if (hits.isEmpty()) {
                    return root(el("returnCode", 1));
                }
                return root(el("returnCode", 0) + el("totalPage", pages(hits)) + el("totalNum", hits.size())
                        + books(hits, num(p, "pageNo", 0)));
            }
            case "/smartbox.jsp": {
                // Titles and authors that hold the typed text, at most num of them.
                String key = p.getOrDefault("key", "").trim();
                Set<String> texts = new LinkedHashSet<>();
                for (Novel n : c.search(key)) {
                    if (texts.size() < num(p, "num", 5)) {
                        texts.add(n.title.contains(key) ? n.title : n.author);
                    }
                }
                for (String text : texts) {
                    sb.append(sb.length() > 0 ? "," : "").append("{\"text\":\"").append(text.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
                }
                return "{\"totalNum\":" + texts.size() + ",\"results\":[" + sb + "]}";
            }
            case "/novel/HotKeywordsServlet":
                for (String k : c.keywords) {
                    sb.append(el("keyword", k));
                }
                return root(sb);
            case "/novel/ChannelServlet": {
                List<Novel> list = c.channel(p.get("channel"));
                return list == null ? null : root(el("totalPage", pages(list)) + books(list, num(p, "pageNo", 1) - 1));
            }
            case "/novel/SearchRecommendServlet":
            case "/novel/RecommServlet": {
                // Novels not given, those of the given novels' categories first, then by readers.
                Set<String> given = new HashSet<>();
                for (String id : p.getOrDefault(p.containsKey("ids") ? "ids" : "id", "").split(",")) {
                    given.add(id.trim());
                }
                Set<String> categories = new HashSet<>();
                for (Novel n : c.novels) {
                    if (given.contains(n.id)) {
                        categories.add(n.category);
                    }
                }
                List<Novel> list = new ArrayList<>(c.novels);
                list.removeIf(n -> given.contains(n.id));
                list = list.isEmpty() ? new ArrayList<>(c.novels) : list;
                list.sort(Comparator.comparing((Novel n) -> !categories.contains(n.category)).thenComparing(Catalogue.byReads()));
                return root(books(list.subList(0, Math.min(list.size(), 6)), 0));
            }
            case "/novel/NovelSummaryServlet": {
                Novel n = c.byMd(p.get("md"));
                return n == null ? null : root(book(n));
            }
            case "/novel/UpdateServlet":
                for (String md : p.getOrDefault("mds", "").split(",")) {
                    Novel n = c.byMd(md.trim());
                    if (n != null) {
                        sb.append(book(n));
                    }
                }
                return root(sb);
            case "/novel/CategoryServlet":
                for (Map.Entry<String, String> e : c.categories.entrySet()) {
                    sb.append("<category>" + el("key", e.getKey()) + el("value", e.getValue()) + "</category>");
                }
                return root(el("version", c.categoriesVersion) + sb);
            case "/novel/BannerServler":
                for (int i = 0; i < c.banners.size(); i++) {
                    Item b = c.banners.get(i);
                    String image = Catalogue.IMAGES + (b.type.equals("login") ? "/login.png" : "/banner/" + i + ".png");
                    sb.append("<banner>" + el("type", b.type) + el("key", b.key) + el("value", image) + "</banner>");
                }
                return root(el("version", c.bannersVersion) + sb);
            case "/novel/AppRecommendServlet":
                for (int i = 0; i < c.apps.size(); i++) {
                    Item a = c.apps.get(i);
                    sb.append("<app>" + el("order", i) + el("appIcon", Catalogue.IMAGES + "/icon/" + i + ".png")
                            + el("appName", a.type) + el("appLink", a.key) + el("appDesc", a.desc) + "</app>");
                }
                return root(el("version", c.appsVersion) + sb);
            case "/novel/TouchSidServlet":
                return root(el("sid", UUID.randomUUID().toString().replace("-", "")));
            case "/novel/VersionServlet": {
                int code = num(p, "versioncode", -1);
                if (code < 0) {
                    return root(el("s", 1));
                }
                if (code >= c.latestCode) {
                    return root(el("s", 0) + el("u", 0));
                }
                return root(el("s", 0) + el("u", 1) + el("t", code < c.forcedBelow ? 0 : 1) + el("url", c.latestUrl) + el("n", c.latestNotice));
            }
            case "/novel/SaveToBookmarkServlet":
            case "/novel/DeleteBookmarkServlet": {
                String uin = p.get("uin");
                String md = p.get("md");
                if (uin == null || md == null) {
                    return root(el("returnCode", 1));
                }
                Map<String, String[]> marks = bookmarks.computeIfAbsent(uin, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
                if (path.startsWith("/novel/Save")) {
                    marks.remove(md);
                    marks.put(md, new String[] {p.get("cmd"), p.get("url"), p.get("id"), p.get("nn"), now()});
                } else {
                    marks.remove(md);
                }
                return root(el("returnCode", 0));
            }
            case "/novel/BookmarkServlet":
                for (Map.Entry<String, String[]> e : new LinkedHashMap<>(bookmarks.getOrDefault(p.getOrDefault("uin", ""), Map.of())).entrySet()) {
                    Novel n = c.byMd(e.getKey());
                    if (n == null) {
                        continue;
                    }
                    String[] m = e.getValue();
                    // The bookmarked chapter, or the first when the cmd names none of the novel's.
                    Object[] at = locate(m[0], null);
                    int i = at != null && at[0] == n ? (Integer) at[1] : 0;
                    sb.append("<bookmark>" + el("novelMd", n.md) + el("novelId", n.id) + el("novelName", n.title)
                            + el("author", n.author) + el("imageURL", cover(n)) + el("chapterNumbers", n.chapters.size())
                            + el("updateTime", n.updated) + el("isFinish", n.finish) + el("chapterMd", Catalogue.cmd(n, i))
                            + el("chapterName", n.chapters.get(i).title) + el("chapterUrl", Catalogue.url(n, i)) + "</bookmark>");
                }
                return root(sb);
            case "/feedback_result.jsp": {
                Map<String, String> record = new LinkedHashMap<>(p);
                record.put("time", now());
                feedback.add(record);
                return "<html><head><meta charset=\"utf-8\"/></head><body>OK</body></html>";
            }
            case "/client/journal/log_entry.jsp": {
                String entry = p.get("entry");
                if (entry == null) {
                    return null;
                }
                statistics.add(entry.split("\r\n"));
                return root(el("returnCode", 0));
            }
            default:
                return null;
        }
    }

    /** {novel, index, alternative source?} of a chapter named by its source url or its cmd; null if unknown. */
    private Object[] locate(String cmd, String url) {
        String md = null;
        long index = -1;
        boolean alt = false;
        if (url != null && (url.startsWith(Catalogue.SOURCE) || url.startsWith(Catalogue.SOURCE2))) {
            alt = url.startsWith(Catalogue.SOURCE2);
            String[] parts = url.substring((alt ? Catalogue.SOURCE2 : Catalogue.SOURCE).length()).split("/");
            md = parts[0];
            index = parts.length == 2 ? parse(parts[1]) : -1;
        } else if (cmd != null && parse(cmd) >= 0) {
            md = String.valueOf(parse(cmd) >> 14);
            index = parse(cmd) & 16383;
        }
        Novel n = catalogue.byMd(md);
        if (n == null || index < 0 || index >= n.chapters.size() || (alt && n.chapters.get((int) index).alt == null)) {
            return null;
        }
        return new Object[] {n, (int) index, alt};
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int num(Map<String, String> p, String key, int otherwise) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static int pages(List<Novel> list) {
        return Math.max(1, (list.size() + PAGE - 1) / PAGE);
    }

    private String books(List<Novel> list, int page) {
        StringBuilder sb = new StringBuilder();
        for (int i = Math.max(page, 0) * PAGE; i < list.size() && i < (Math.max(page, 0) + 1) * PAGE; i++) {
            sb.append(book(list.get(i)));
        }
        return sb.toString();
    }

    private String book(Novel n) {
        return "<book>" + el("md", n.md) + el("id", n.id) + el("title", n.title) + el("imageURL", cover(n))
                + el("author", n.author) + el("category", catalogue.categories.get(n.category)) + el("finish", n.finish)
                + el("updateTime", n.updated) + el("chapterNum", n.chapters.size())
                + el("newChapter", n.chapters.get(n.chapters.size() - 1).title) + el("source", "src.novel.example")
                + el("desc", n.desc) + el("readedCount", n.reads) + "</book>";
    }

    private static String cover(Novel n) {
        return Catalogue.IMAGES + "/cover/" + n.md + ".png";
    }

    private static String chapter(String tag, Novel n, int i, String url) {
        return "<" + tag + ">" + el("cmd", Catalogue.cmd(n, i)) + el("chapterName", n.chapters.get(i).title) + el("url", url) + "</" + tag + ">";
    }

    /** A whole answer: no BOM and no whitespace between elements. */
    private static String root(CharSequence inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root>" + inner + "</root>";
    }

    /** An element whose first child is its text. */
    private static String el(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** /cover/MD.png, /banner/N.png, /login.png, /icon/N.png, /page/MD/INDEX/N.png: solid PNGs; null if unknown. */
    private byte[] image(String path) {
        String[] parts = path.substring(1, path.length() - 4).split("/");
        Catalogue c = catalogue;
        try {
            switch (parts[0]) {
                case "cover":
                    return png(90, 120, c.byMd(parts[1]).color);
                case "page":
                    return png(320, 480, c.byMd(parts[1]).color);
                case "banner":
                    return png(320, 100, c.banners.get(Integer.parseInt(parts[1])).color);
                case "icon":
                    return png(48, 48, c.apps.get(Integer.parseInt(parts[1])).color);
                case "login":
                    for (Item b : c.banners) {
                        if (b.type.equals("login")) {
                            return png(320, 80, b.color);
                        }
                    }
                    return null;
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A solid RGB PNG. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                    }
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            new DataOutputStream(header).writeInt(width);
            new DataOutputStream(header).writeInt(height);
            header.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
