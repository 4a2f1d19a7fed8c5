/*
 * Stands in for the data of the app's novel server: the small catalogue (catalogue.xml on the
 * test classpath) that stubs.server.NovelServer answers from.
 */
package stubs.server;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 书库：分类、榜单、小说与章节、热词、横幅、推荐应用和最新版本，启动时从 catalogue.xml 读入。 */
final class Catalogue {
    /** Host of every image; the second source of a chapter is SOURCE2. */
    static final String IMAGES = "http://img.novel.example";
    static final String SOURCE = "http://src.novel.example/book/";
    static final String SOURCE2 = "http://www.mirror.example/book/";

    static final class Novel {
        String md, id, category, finish, updated, title, author, desc;
        int reads, color;
        final List<Chapter> chapters = new ArrayList<>();
    }

    static final class Chapter {
        String title, text, alt;
        int images;
    }

    /** A banner or an app: type or name, key or link, description, colour. */
    static final class Item {
        String type, key, desc;
        int color;
    }

    final Map<String, String> categories = new LinkedHashMap<>();
    /** billboard key -> {label, rank}. */
    final Map<String, String[]> billboards = new LinkedHashMap<>();
    final List<Novel> novels = new ArrayList<>();
    final List<String> keywords = new ArrayList<>();
    final List<Item> banners = new ArrayList<>();
    final List<Item> apps = new ArrayList<>();
    String categoriesVersion, bannersVersion, appsVersion, latestUrl, latestNotice;
    int latestCode, forcedBelow;

    Catalogue(InputStream in) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        for (Element e : children(root)) {
            switch (e.getTagName()) {
                case "categories":
                    categoriesVersion = e.getAttribute("version");
                    for (Element c : children(e)) {
                        categories.put(c.getAttribute("key"), c.getTextContent().trim());
                    }
                    break;
                case "billboard":
                    billboards.put(e.getAttribute("key"), new String[] {e.getTextContent().trim(), e.getAttribute("rank")});
                    break;
                case "novel":
                    novels.add(novel(e));
                    break;
                case "keyword":
                    keywords.add(e.getTextContent().trim());
                    break;
                case "banners":
                case "apps":
                    boolean isBanner = e.getTagName().equals("banners");
                    if (isBanner) {
                        bannersVersion = e.getAttribute("version");
                    } else {
                        appsVersion = e.getAttribute("version");
                    }
                    for (Element b : children(e)) {
                        Item item = new Item();
                        item.type = b.getAttribute(isBanner ? "type" : "name");
                        item.key = b.getAttribute(isBanner ? "key" : "link");
                        item.desc = b.getTextContent().trim();
                        item.color = Integer.parseInt(b.getAttribute("color").substring(1), 16);
                        (isBanner ? banners : apps).add(item);
                    }
                    break;
                case "latest":
                    latestCode = Integer.parseInt(e.getAttribute("versioncode"));
                    forcedBelow = Integer.parseInt(e.getAttribute("forced"));
                    latestUrl = e.getAttribute("url");
                    latestNotice = e.getTextContent().trim();
                    break;
                default:
                    break;
            }
        }
    }

    private static Novel novel(Element e) {
        Novel n = new Novel();
        n.md = e.getAttribute("md");
        n.id = e.getAttribute("id");
        n.category = e.getAttribute("category");
        n.finish = e.getAttribute("finish");
        n.updated = e.getAttribute("updated");
        n.reads = Integer.parseInt(e.getAttribute("reads"));
        n.color = Integer.parseInt(e.getAttribute("color").substring(1), 16);
        for (Element c : children(e)) {
            switch (c.getTagName()) {
                case "title": n.title = c.getTextContent().trim(); break;
                case "author": n.author = c.getTextContent().trim(); break;
                case "desc": n.desc = c.getTextContent().trim(); break;
                default:
                    Chapter ch = new Chapter();
                    ch.title = c.getAttribute("title");
                    ch.images = c.hasAttribute("images") ? Integer.parseInt(c.getAttribute("images")) : 0;
                    StringBuilder own = new StringBuilder();
                    for (Node t = c.getFirstChild(); t != null; t = t.getNextSibling()) {
                        if (t.getNodeType() == Node.TEXT_NODE) {
                            own.append(t.getNodeValue());
                        } else if (t.getNodeType() == Node.ELEMENT_NODE) {
                            ch.alt = paragraphs(t.getTextContent());
                        }
                    }
                    ch.text = paragraphs(own.toString());
                    n.chapters.add(ch);
            }
        }
        return n;
    }

    /** Each non-empty line is a paragraph, indented by two ideographic spaces, joined by "\n". */
    private static String paragraphs(String lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines.split("\n")) {
            if (!line.trim().isEmpty()) {
                sb.append(sb.length() > 0 ? "\n" : "").append("\u3000\u3000").append(line.trim());
            }
        }
        return sb.toString();
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    Novel byMd(String md) {
        for (Novel n : novels) {
            if (n.md.equals(md)) {
                return n;
            }
        }
        return null;
    }

    /** Novels whose title or author holds the text, ignoring case. */
    List<Novel> search(String text) {
        List<Novel> hits = new ArrayList<>();
        String key = text.toLowerCase(Locale.ROOT);
        for (Novel n : novels) {
            if (!key.isEmpty() && (n.title.toLowerCase(Locale.ROOT).contains(key) || n.author.toLowerCase(Locale.ROOT).contains(key))) {
                hits.add(n);
            }
        }
        return hits;
    }

    /** The novels of a category key, or a billboard's ranked list; null for an unknown channel. */
    List<Novel> channel(String key) {
        if (categories.containsKey(key)) {
            List<Novel> list = new ArrayList<>();
            for (Novel n : novels) {
                if (n.category.equals(key)) {
                    list.add(n);
                }
            }
            return list;
        }
        String[] billboard = billboards.get(key);
        if (billboard == null) {
            return null;
        }
        List<Novel> list = new ArrayList<>();
        for (Novel n : novels) {
            if (!billboard[1].equals("finished") || n.finish.equals("1")) {
                list.add(n);
            }
        }
        list.sort(billboard[1].equals("updated") ? Comparator.comparing((Novel n) -> n.updated).reversed() : byReads());
        return list;
    }

    static Comparator<Novel> byReads() {
        return Comparator.comparingInt((Novel n) -> n.reads).reversed();
    }

    /** Chapter cmd: the md times 16384 plus the 0-based index, so cmd & 16383 is the index. */
    static String cmd(Novel n, int index) {
        return String.valueOf(Long.parseLong(n.md) * 16384 + index);
    }

    static String url(Novel n, int index) {
        return SOURCE + n.md + "/" + index;
    }
}
