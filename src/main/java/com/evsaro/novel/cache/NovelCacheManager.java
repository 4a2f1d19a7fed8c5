/*
 * Fronts the novel store and a network task manager as one shared instance: most methods lock the
 * instance and pass through to the store, returning null, false or 0 when it is absent. Chapter
 * text and chapter lists are fetched over HTTP; each request is first recorded as a CacheTask in a
 * FIFO queue, then submitted, and onData pairs each response with the oldest queued task, parses
 * the XML body and reports a numeric state through that task's ChapterCallback. Parsed lists and,
 * for cached requests, chapter text and alternative sources are written back to the store.
 */
package com.evsaro.novel.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evsaro.network.DataListener;
import com.evsaro.network.NetworkRequest;
import com.evsaro.network.TaskManager;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.framework.ModuleRegistry;
import com.evsaro.util.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class NovelCacheManager implements DataListener {
    private static NovelCacheManager instance;
    
    /**
     * The Context is used only on the first call, to build the store; later calls return the same
     * instance whatever Context they pass. The method lock keeps two threads from each building
     * one.
     */
    public static synchronized NovelCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new NovelCacheManager();
            instance.novelStore = new NovelCache(context);
            instance.httpClient = new TaskManager();
            instance.pendingTasks = new Vector();
        }
        return instance;
    }
    
    /**
     * Cancels network tasks of both request types this class submits and empties the queue; queued
     * callbacks are not told. It does not take the instance lock.
     */
    public final void cancelPending() {
        if (this.httpClient != null) {
            this.httpClient.cancelTasks(4353);
            this.httpClient.cancelTasks(4362);
        }
        if (this.pendingTasks != null) {
            this.pendingTasks.clear();
        }
    }
    
    public final synchronized void clearAll() {
        if (this.novelStore != null) {
            this.novelStore.clearAll();
        }
    }
    
    public final synchronized void clearCache() {
        if (this.novelStore != null) {
            this.novelStore.clearCache();
        }
    }
    
    public final synchronized void deleteExpiredChapters() {
        if (this.novelStore != null) {
            this.novelStore.deleteExpiredChapters();
        }
    }
    
    public final synchronized void restoreCache() {
        if (this.novelStore != null) {
            this.novelStore.restoreCache();
        }
    }
    
    public final synchronized int getNovelCount() {
        return this.novelStore != null ? this.novelStore.size() : 0;
    }
    
    public final synchronized List getFavoriteNovels() {
        return this.novelStore != null ? this.novelStore.getFavoriteNovels() : null;
    }
    
    public final synchronized List getRecentNovels() {
        return this.novelStore != null ? this.novelStore.getNovels() : null;
    }
    
    public final synchronized Novel getNovel(String novelId) {
        return this.novelStore != null ? this.novelStore.findNovel(novelId) : null;
    }
    
    public final synchronized Novel findNovel(String novelId, String groupId) {
        return this.novelStore != null ? this.novelStore.findNovelByAnyKey(novelId, groupId) : null;
    }
    
    public final synchronized Bitmap getCover(String novelId) {
        return this.novelStore != null ? this.novelStore.getCover(novelId) : null;
    }
    
    public final synchronized Bitmap loadCover(Novel novel) {
        return this.novelStore != null ? this.novelStore.loadCover(novel) : null;
    }
    
    public final synchronized boolean isCoverCached(Novel novel) {
        return this.novelStore != null ? this.novelStore.hasCover(novel) : false;
    }
    
    public final synchronized boolean addNovel(Novel novel, Bitmap cover) {
        return this.novelStore != null ? this.novelStore.addNovel(novel, cover) : false;
    }
    
    public final synchronized boolean removeNovel(Novel novel) {
        return this.novelStore != null ? this.novelStore.removeNovel(novel) : false;
    }
    
    /**
     * Same store call as clearAll, but returns the store's result instead of discarding it.
     */
    public final synchronized boolean deleteAllNovels() {
        return this.novelStore != null ? this.novelStore.clearAll() : false;
    }
    
    public final synchronized boolean updateNovel(Novel novel) {
        return this.novelStore != null ? this.novelStore.updateNovel(novel) : false;
    }
    
    public final synchronized void deleteNovelFiles(String novelId) {
        if (this.novelStore != null) {
            this.novelStore.deleteNovelFiles(novelId);
        }
    }
    
    public final synchronized void refreshReadingPosition(String novelId) {
        if (this.novelStore != null) {
            this.novelStore.refreshReadingPosition(novelId);
        }
    }
    
    public final synchronized boolean updateCover(Novel novel, Bitmap cover) {
        return this.novelStore != null ? this.novelStore.saveCover(novel, cover) : false;
    }
    
    public final synchronized boolean containsNovel(String novelId, String groupId) {
        return this.novelStore != null ? this.novelStore.containsNovel(novelId, groupId) : false;
    }
    
    public final synchronized boolean containsNovel(String novelId) {
        return this.novelStore != null ? this.novelStore.hasNovel(novelId) : false;
    }
    
    public final synchronized ChapterInfo getChapterInfo(String novelId, String chapterId) {
        return this.novelStore != null ? this.novelStore.getChapter(novelId, chapterId) : null;
    }
    
    public final synchronized List getChapters(Novel novel) {
        return this.novelStore != null ? this.novelStore.getAllChapters(novel) : null;
    }
    
    public final synchronized List getChapterPage(String novelId, int index) {
        return this.novelStore != null ? this.novelStore.getChapters(novelId, index) : null;
    }
    
    public final synchronized boolean saveChapter(String novelId, ChapterInfo chapter) {
        Novel novel = this.novelStore.findNovel(novelId);
        return this.novelStore != null ? this.novelStore.addChapter(novel, chapter) : false;
    }
    
    /**
     * Resolves the id to the stored novel and delegates to the Novel overload; onData uses this to
     * store parsed chapter lists.
     */
    public final synchronized boolean saveChapters(String novelId, List chapters) {
        return saveChapters(this.novelStore.findNovel(novelId), chapters);
    }
    
    public final synchronized boolean saveChapters(Novel novel, List chapters) {
        return this.novelStore != null ? this.novelStore.addChapters(novel, chapters) : false;
    }
    
    public final synchronized boolean storeChapters(Novel novel, List chapters) {
        return this.novelStore != null ? this.novelStore.writeChapterContents(novel, chapters) : false;
    }
    
    /**
     * Returns content right away only when the store already holds non-empty text; otherwise it
     * returns null and any result arrives later through the callback. Both ids must be non-empty,
     * and the novel and chapter records are looked up in the store first.
     */
    public final synchronized ChapterContent loadChapterContent(String novelId, String chapterId, boolean useCache, ChapterCallback callback) {
        ChapterContent chapter = null;
        if (!TextUtils.isEmpty(novelId) && !TextUtils.isEmpty(chapterId) && this.novelStore != null) {
            chapter = loadChapterContentInternal(this.novelStore.findNovel(novelId), this.novelStore.getChapter(novelId, chapterId), useCache, callback);
        }
        return chapter;
    }
    
    /**
     * Checks in a fixed order: stored text (only when useCache is true), then external storage,
     * reporting state 6 if it is unavailable, then free space, reporting state 4 if there is none,
     * and only then a network request whose reply is saved to the store. With a null callback
     * neither failure state is sent and requestContent does nothing, so only the stored-text path
     * can yield content.
     */
    private synchronized ChapterContent loadChapterContentInternal(Novel novel, ChapterInfo chapter, boolean useCache, ChapterCallback callback) {
        ChapterContent content = null;
        String cachedText;
        // An empty stored string counts as a miss, like null.
        if (useCache && (cachedText = this.novelStore.readChapterContent(novel, chapter)) != null && cachedText.length() > 0) {
            content = new ChapterContent(cachedText);
        } else if (!AppConfig.getInstance().isSdCardAvailable() && callback != null) {
            callback.onResult(6, null, false);
        } else {
            AppConfig.getInstance();
            if (!AppConfig.hasFreeSpace() && callback != null) {
                callback.onResult(4, null, false);
            } else {
                requestContent(novel, chapter, true, callback);
            }
        }
        return content;
    }
    
    /**
     * Fetches a chapter's text from an alternative source: a temporary ChapterInfo takes the
     * category's id and URL, and saveToCache is false, so parseContent neither updates the stored
     * chapter nor saves the text. All three arguments must be non-null or nothing happens.
     */
    public final synchronized void requestChapter(Novel novel, CategoryInfo category, ChapterCallback callback) {
        if (novel != null && category != null && callback != null) {
            ChapterInfo chapter = new ChapterInfo();
            chapter.chapterId = category.catId;
            chapter.sourceUrl = category.catUrl;
            requestContent(novel, chapter, false, callback);
        }
    }
    
    /**
     * Asks the server for a novel's chapter list from begin to end, for example begin 0 and end
     * 49, sent as decimal strings. It needs a non-empty id, 0 <= begin <= end and a callback. The
     * task is queued before submitting so onData can find it; the return value is the submit
     * result, and state 1 is reported after submitting whatever that result was.
     */
    public final synchronized boolean requestChapterList(String novelId, int begin, int end, ChapterCallback callback) {
        boolean ret = false;
        if (!TextUtils.isEmpty(novelId) && begin >= 0 && begin <= end && callback != null) {
            CacheTask task = new CacheTask(this, novelId, callback);
            this.pendingTasks.add(task);
            NetworkRequest requestTask = this.httpClient.obtainTask(
                    "http://api.wap.evsaro.com/novel/ChapterListServlet", 80, 4362, 0, this);
            if (requestTask != null) {
                requestTask.addParam("md", novelId);
                requestTask.addParam("begin", new StringBuilder().append(begin).toString());
                requestTask.addParam("end", new StringBuilder().append(end).toString());
                AppConfig.addCommonParams(ModuleRegistry.getAppContext(), requestTask, true);
                ret = this.httpClient.submit(requestTask);
                task.callback.onResult(1, null, true);
            }
        }
        return ret;
    }
    
    /**
     * Each response takes the task at the head of the queue, so responses must come back in the
     * order tasks were queued for the pairing to hold. The state starts at 3, becomes 2 once a
     * non-empty body is parsed or the parser fails, and is forced back to 3 for a content request
     * with no content. An empty body keeps 3.
     */
    @Override
    public final void onData(byte[] data, int requestType, int errorCode) {
        CacheTask task = null;
        if (this.pendingTasks != null) {
            task = (CacheTask) this.pendingTasks.remove(0);
        }
        ChapterContent content = null;
        if (task != null) {
            int resultCode = 3;
            if (errorCode == 0) {
                try {
                    String value = StringUtils.bytesToString(data, "utf-8");
                    if (TextUtils.isEmpty(value)) {
                        content = null;
                    } else {
                        InputSource inputSource = new InputSource(new StringReader(value));
                        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = builder.parse(inputSource);
                        // requestType picks the parser: the content type used by requestContent or
                        // the list type used by requestChapterList; any other type yields no
                        // content with state 2.
                        switch (requestType) {
                            case 4353://content
                                // Only the first root element is handed on; if there is none,
                                // parseContent returns null and the final check turns the state
                                // into 3.
                                NodeList node = doc.getElementsByTagName("root");
                                Element element = null;
                                if (node != null && node.getLength() > 0) {
                                    element = (Element) node.item(0);
                                }
                                content = parseContent(element, task);
                                resultCode = 2;
                                break;
                            case 4362://list
                                String listCode = "0"; // neither returnCode nor totalNum: no chapters
                                int index = 0;
                                NodeList codeNode = doc.getElementsByTagName("returnCode");
                                if (codeNode != null && codeNode.getLength() > 0 && codeNode.item(0).hasChildNodes()) {
                                    listCode = codeNode.item(0).getFirstChild().getNodeValue();
                                }
                                // totalNum, when present, overrides returnCode, and any positive
                                // count triggers parsing. Example: no returnCode with totalNum 120
                                // parses the list, returnCode 1 alone also parses it, and neither
                                // present leaves "0", so nothing is stored.
                                String totalLength = listCode;
                                NodeList totalNum = doc.getElementsByTagName("totalNum");
                                if (totalNum != null && totalNum.getLength() > 0 && totalNum.item(0).hasChildNodes()) {
                                    totalLength = totalNum.item(0).getFirstChild().getNodeValue();
                                }
                                if (Integer.valueOf(totalLength).intValue() > 0) {
                                    NodeList list = doc.getElementsByTagName("chapter");
                                    int nodeCount = list.getLength();
                                    List chapters = new ArrayList();
                                    for (index = 0; index < nodeCount; index++) {
                                        Node chapterNode = list.item(index);
                                        // Only element nodes become chapters; each is saved even
                                        // if some of its fields were missing.
                                        if (Node.ELEMENT_NODE == chapterNode.getNodeType()) {
                                            Element chapterElement = (Element) chapterNode;
                                            ChapterInfo chapter = parseChapter(chapterElement);
                                            chapters.add(chapter);
                                        }
                                    }
                                    if (chapters.size() > 0) {
                                        // Stored under the task's novel id; the callback receives
                                        // null data for list requests, and the parsed chapters are
                                        // only written to the store.
                                        saveChapters(task.novelId, chapters);
                                    }
                                }
                                content = null;
                                resultCode = 2;
                                break;
                            default:
                                content = null;
                                resultCode = 2;
                                break;
                        }
                    }
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    content = null;
                    resultCode = 2;
                } catch (SAXException e) {
                    e.printStackTrace();
                    content = null;
                    resultCode = 2;
                } catch (IOException e) {
                    e.printStackTrace();
                    content = null;
                    resultCode = 2;
                }
            }

            if (!task.isListRequest && content == null) resultCode = 3;
            task.callback.onResult(resultCode, content, task.isListRequest);
        }
    }
    
    /**
     * Reads the text of the first cmd, chapterName and url descendants into id, title (trimmed)
     * and source URL; a missing or empty tag leaves that field null. Only the first child node is
     * read, so text split across several nodes keeps just its first part.
     */
    public static ChapterInfo parseChapter(Element element) {
        ChapterInfo chapter = new ChapterInfo();
        NodeList node = element.getElementsByTagName("cmd");
        if (node != null && node.getLength() > 0 && node.item(0).hasChildNodes()) {
            chapter.chapterId = node.item(0).getFirstChild().getNodeValue();
        }
        node = element.getElementsByTagName("chapterName");
        if (node != null && node.getLength() > 0 && node.item(0).hasChildNodes()) {
            chapter.title = node.item(0).getFirstChild().getNodeValue();
            chapter.title = chapter.title.trim();
        }
        node = element.getElementsByTagName("url");
        if (node != null && node.getLength() > 0 && node.item(0).hasChildNodes()) {
            chapter.sourceUrl = node.item(0).getFirstChild().getNodeValue();
        }
        return chapter;
    }
    
    /**
     * Returns null without a root element or task; otherwise it always builds a ChapterContent,
     * even when chapterContent is missing and text stays null. isImage is true only when its first
     * child reads 1, and a missing tag counts as 0.
     */
    private ChapterContent parseContent(Element node, CacheTask task) {
        String text = null;
        ChapterContent chapterContent = null;
        if (node != null && task != null) {
            NodeList list = node.getElementsByTagName("chapterContent");
            Node contentNode = null;
            if (list != null && list.getLength() > 0) {
                contentNode = list.item(0).getFirstChild();
            }
            if (contentNode != null) {
                text = contentNode.getNodeValue();
            }
            list = node.getElementsByTagName("isImage");
            contentNode = null;
            if (list != null && list.getLength() > 0) {
                contentNode = list.item(0).getFirstChild();
            }
            boolean isImage = Integer.parseInt(contentNode != null ? contentNode.getNodeValue() : "0") == 1;
            // Only cached requests that carry a chapter merge similarChapter entries into the
            // chapter's source list and persist the chapter.
            if (task.chapter != null && task.saveToCache) {
                Element element = null;
                list = node.getElementsByTagName("similarChapter");
                if (list != null && list.getLength() > 0) {
                    int listCount = list.getLength();
                    for (int i = 0; i < listCount; i++) {
                        Node listNode = list.item(i);
                        if (Node.ELEMENT_NODE == listNode.getNodeType()) {
                            element = (Element) listNode;
                            CategoryInfo category = null;
                            if (element != null) {
                                category = new CategoryInfo();
                                NodeList cmdNode = element.getElementsByTagName("cmd");
                                if (cmdNode != null && cmdNode.getLength() > 0 && cmdNode.item(0).hasChildNodes()) {
                                    category.catId = cmdNode.item(0).getFirstChild().getNodeValue();
                                }
                                NodeList nameNode = element.getElementsByTagName("chapterName");
                                if (nameNode != null && nameNode.getLength() > 0 && nameNode.item(0).hasChildNodes()) {
                                    category.catName = nameNode.item(0).getFirstChild().getNodeValue();
                                }
                                NodeList urlNode = element.getElementsByTagName("url");
                                if (urlNode != null && urlNode.getLength() > 0 && urlNode.item(0).hasChildNodes()) {
                                    category.catUrl = urlNode.item(0).getFirstChild().getNodeValue();
                                }
                            }
                            ChapterInfo chapter = task.chapter;
                            if (category != null) {
                                if (chapter.sourceList == null) {
                                    chapter.sourceList = new ArrayList(4);
                                }
                                // Entries are matched on URL with TextUtils.equals, so two null
                                // URLs count as duplicates. Example: a list holding URL A and a
                                // reply listing A and B gains only B.
                                boolean find = false;
                                for (int j = 0; j < chapter.sourceList.size(); j++) {
                                    CategoryInfo holder = (CategoryInfo) chapter.sourceList.get(j);
                                    if (holder != null && (category != null && TextUtils.equals(holder.catUrl, category.catUrl))) {
                                        find = true;
                                        break;
                                    }
                                }
                                if (!find) {
                                    chapter.sourceList.add(category);
                                }
                            }
                        }
                    }
                }
                // Runs even when no similarChapter was found, so the stored chapter is rewritten
                // on every cached fetch.
                this.novelStore.updateChapter(task.novel, task.chapter);
            }
            // Image content is never written as chapter text, and requests with saveToCache false
            // leave the store untouched here.
            if (task.saveToCache && !isImage) {
                this.novelStore.addChapterText(task.novel, task.chapter, text);
            }
            chapterContent = new ChapterContent(text, isImage);
        }
        return chapterContent;
    }
    
    /**
     * Skips the request when a queued task already targets the same novel id and chapter id,
     * reporting state 5 to the new callback instead; list tasks carry no novel, so isSameNovel
     * never matches them. Otherwise the task is queued before submitting so onData can pair the
     * reply, the chapter id goes as cmd and the URL-encoded source URL as url, and state 1 follows
     * submission.
     */
    private void requestContent(Novel novel, ChapterInfo chapter, boolean saveToCache, ChapterCallback callback) {
        if (this.httpClient != null && callback != null && chapter != null) {
            int count = this.pendingTasks.size();
            boolean find = false;
            for (int i = 0; i < count; i++) {
                CacheTask task = (CacheTask) this.pendingTasks.elementAt(i);
                if (novel.isSameNovel(task.novel) && chapter.isSameChapter(task.chapter)) {
                    find = true;
                    break;
                }
            }
            if (find) {
                callback.onResult(5, null, false);
            } else {
                CacheTask info = new CacheTask(this, novel, chapter, saveToCache, callback);
                this.pendingTasks.add(info);
                NetworkRequest request = this.httpClient.obtainTask(
                        "http://api.wap.evsaro.com/novel/ChapterContentServlet", 80, 4353, 0, this);
                request.clearProgress();
                request.addParam("cmd", chapter.chapterId);
                request.addParam("url", StringUtils.urlEncode(chapter.sourceUrl));
                AppConfig.addCommonParams(ModuleRegistry.getAppContext(), request, true);
                this.httpClient.submit(request);
                info.callback.onResult(1, null, false);
            }
        }
    }

    private NodeList xmlNodeList;

    public final NodeList getNodeList() {
        return xmlNodeList;
    }

    public final void setNodeList(NodeList nodeList) {
        xmlNodeList = nodeList;
    }
    /**
     * Every stored novel, chapter, cover and text operation in this class goes through this store;
     * it is set once in getInstance.
     */
    private NovelCache novelStore;
    private TaskManager httpClient;
    /**
     * FIFO of outstanding CacheTasks shared by both request kinds: added at the tail before each
     * submit, removed from the head in onData, emptied by cancelPending. onData does not take the
     * instance lock, so only Vector's per-call locking applies there.
     */
    private Vector pendingTasks;
}
