/*
 * Caches banner sources and images under a private files folder and serves the banner items built
 * from them. storeSource writes slots 0 and 2 to "<which>_src.xml" when their version changes and
 * passes slot 1 straight on. In each case applyDocument then fetches the login image for slot 0 or
 * runs parseBanners for slot 1. parseBanners queues the banners whose images are not yet on disk
 * and requests only the first. Each onData response writes one image and requests the next, so
 * pendingItems and pendingIndex are shared state between the two. getCount and getItem rebuild the
 * served list only while staleFlags[1] is set, and onData sets it after each write.
 */
package com.evsaro.novel.notification;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.evsaro.network.DataListener;
import com.evsaro.network.NetworkRequest;
import com.evsaro.network.TaskManager;
import com.evsaro.util.StringUtils;

// Loads the promotional banner items: keys from the bundled asset plus
// banner images cached from the network.

public final class BannerCache implements DataListener {
    private Context context;
    private TaskManager networkClient;
    /**
     * Root folder ".SOSONovel" under getFilesDir; the subfolders named by cacheSubdirs and the
     * slot files "<which>_src.xml" live directly inside it.
     */
    private File cacheDir;
    /**
     * Banners still to download, in request order; pendingIndex is the position whose response
     * onData expects next.
     */
    private List pendingItems;
    private int pendingIndex;

    /**
     * The list getCount and getItem read, rebuilt by loadItems and capped at four entries.
     */
    private List cachedItems;
    private NotificationIcon currentItem;
    /**
     * One flag per slot, all set by the constructor and markAllStale; loadItems reads index 1 and
     * clears it after a rebuild.
     */
    private boolean[] staleFlags = { true, true, true };

    /**
     * Folder names indexed by slot through getSubDir: slot 0 holds the single login image, slot 1
     * the banner images.
     */
    private static final String[] cacheSubdirs = {
        "UIN", "NOVEL", "CATE"
    };
    /**
     * Static, so shared by every instance: the version text of each slot's stored source, set by
     * loadSource and compared in storeSource to skip an unchanged source.
     */
    private static String[] bannerVersions = {
        "", "", ""
    };
    /**
     * Keys read from the bundled asset by parseBanners(null), in document order.
     */
    private List keyList;

    /**
     * The constructor is package-private, so callers outside the package get the shared instance
     * from Scheduler.
     */
    public static BannerCache getInstance(Context context) {
        return Scheduler.getCategoryBannerParser(context);
    }

    /**
     * With a null context every field stays unset; getSubDir then returns null, so getCount
     * returns 0 and getItem returns null.
     */
    BannerCache(Context context) {
        if (context != null) {
            // The application context is stored rather than the caller's, so the cache does not
            // hold on to a shorter-lived context.
            this.context = context.getApplicationContext();
            cacheDir = new File(this.context.getFilesDir(), ".SOSONovel");
            cachedItems = new ArrayList(4);
            currentItem = null;
            for (int i = 0; i < 3; i++) {
                // Only the side effect is wanted here: loadSource records each slot's stored
                // version in bannerVersions, and the returned document is dropped.
                loadSource(i);
                // Set so the first getCount or getItem rebuilds the list.
                staleFlags[i] = true;
            }
        }
    }

    /**
     * Without a client, fetchImage and fetchQqImage do nothing, so no download chain can start.
     */
    final void setNetworkClient(TaskManager client) {
        networkClient = null;
        networkClient = client;
    }

    public final TaskManager getNetworkClient() {
        return networkClient;
    }

    /**
     * Response callback for the requests this class submits; requestCode picks the branch and
     * error 0 means success. Any other error ends the banner chain, because pendingIndex is not
     * advanced and nothing further is requested.
     */
    @Override
    public final void onData(byte[] data, int requestCode, int error) {
        if (4376 == requestCode) {
            if (0 == error) {
                // Requests go out one at a time in queue order, so this response belongs to
                // pendingItems[pendingIndex]; its asset name becomes the file name.
                String filename = ((NotificationIcon) pendingItems.get(pendingIndex)).getAssetName();
                // Uses the same lock as the clear step in parseBanners, so writing an image and
                // emptying the folder do not interleave.
                synchronized (this) {
                    File subdir = getSubDir(1);
                    File binFile = null;
                    if (subdir != null) {
                        if (!subdir.exists()) {
                            subdir.mkdirs();
                        }
                        if (subdir.exists()) {
                            File candidate = new File(subdir, filename + "_img");
                            // Canonical paths resolve "..", so an asset name such as "../x" that
                            // lands outside the folder is not written; the queue still advances
                            // below.
                            if (isInsideDir(subdir, candidate)) {
                                binFile = candidate;
                            }
                        }
                    }

                    if (binFile != null) {
                        try {
                            FileOutputStream os = new FileOutputStream(binFile);
                            try {
                                os.write(data);
                            } finally {
                                os.close();
                            }
                            // Set only after a complete write, so the next getCount or getItem
                            // rebuilds the list with the new image.
                            staleFlags[1] = true;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // keep at most four cached images, dropping the oldest
                    File[] files = subdir.listFiles();
                    if (files != null && files.length > 4) {
                        File oldest = null;
                        long oldestTime = -1;
                        for (int i = 0; i < files.length; i++) {
                            File f = files[i];
                            // The comparison is strict, so on equal times the first file listed is
                            // kept as the candidate; for times 5, 3, 3, 9, 7 the first file with
                            // time 3 is deleted.
                            if (oldestTime < 0 || oldestTime > f.lastModified()) {
                                oldest = f;
                                oldestTime = f.lastModified();
                            }
                        }
                        oldest.delete();
                    }
                }
                // Advances after every successful response, even when nothing was written. With
                // three queued items, the third response makes pendingIndex 3, so the queue is
                // cleared instead of fetching again.
                pendingIndex++;
                if (pendingIndex >= pendingItems.size()) {
                    pendingItems.clear();
                } else {
                    fetchImage(((NotificationIcon) pendingItems.get(pendingIndex)).getFilePath());
                }
            }
        } else if (4375 == requestCode) {
            if (0 == error) {
                synchronized (this) {
                    File subdir = getSubDir(0);
                    File binFile = null;
                    if (subdir != null) {
                        if (!subdir.exists()) {
                            subdir.mkdirs();
                        }
                        if (subdir.exists()) {
                            // The login image always goes to the single fixed file "qq_img",
                            // overwriting the previous one.
                            binFile = new File(subdir, "qq_img");
                        }
                    }

                    if (binFile != null) {
                        try {
                            FileOutputStream os = new FileOutputStream(binFile);
                            os.write(data);
                            os.close();
                            staleFlags[0] = true;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses request code 4376 so onData routes the response to the banner branch. An empty URL or a
     * missing client sends nothing, which also stops the chain, since onData is never called for
     * that item.
     */
    private void fetchImage(String url) {
        int requestCode = 4376;
        if (!TextUtils.isEmpty(url)) {
            if (networkClient != null) {
                NetworkRequest newRequest = networkClient
                        .obtainTask(url, 80, requestCode, 0, this);
                if (newRequest != null) {
                    networkClient.submit(newRequest);
                }
            }
        }
    }

    /**
     * Same as fetchImage but with code 4375, which onData treats as the login image.
     */
    private void fetchQqImage(String url) {
        int requestCode = 4375;
        if (!TextUtils.isEmpty(url)) {
            if (networkClient != null) {
                NetworkRequest newRequest = networkClient
                        .obtainTask(url, 80, requestCode, 0, this);
                if (newRequest != null) {
                    networkClient.submit(newRequest);
                }
            }
        }
    }

    /**
     * The separator is appended before comparing, so a sibling folder sharing the prefix, such as
     * "NOVEL2" for "NOVEL", does not count as inside. An IOException from either path counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the root folder if needed but not the subfolder itself; callers create that. Returns
     * null for which of 3 or more, or when the root cannot be created.
     */
    private File getSubDir(int which) {
        File subdir = null;
        if (which < 3) {
            File dir = cacheDir;
            if (dir != null) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (dir.exists()) {
                    subdir = new File(dir, cacheSubdirs[which]);
                }
            }
        }
        return subdir;
    }

    /**
     * Works in two modes: with a null document it reads the bundled NovelBanner.xml and fills
     * keyList; with a given document it queues missing images into pendingItems. It returns
     * keyList only when a first banner element with children is found, otherwise null. In download
     * mode that is whatever the last asset pass built.
     */
    private List parseBanners(Document srcDoc) {
        boolean isAssets = (srcDoc == null); // read the bundled asset when no document is given
        if (isAssets) {
            try {
                String xml = StringUtils.readStream(
                        context.getAssets().open("NovelBanner.xml"));
                if (xml != null && xml.length() > 0) {
                    InputSource is = new InputSource(new StringReader(xml));
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    // Any read or parse failure leaves srcDoc null, so the method returns null.
                    srcDoc = db.parse(is);
                }
            } catch (Exception e) {
                e.printStackTrace();
                srcDoc = null;
            }
        }
        if (srcDoc != null) {
            // check for cmd
            NodeList nodes = srcDoc.getElementsByTagName("clearAll");
            // Only a clearAll tag with content triggers the clear. The cached images are deleted
            // first, since delete() removes the directory only if it is empty.
            if (nodes != null && nodes.getLength() > 0) {
                if (nodes.item(0).hasChildNodes()) {
                    synchronized (this) {
                        clearCachedItems();
                        File dir = getSubDir(1);
                        if (dir != null) {
                            File[] files = dir.listFiles();
                            if (files != null) {
                                for (File f : files) {
                                    f.delete();
                                }
                            }
                            dir.delete();
                        }
                    }
                }
            }

            nodes = srcDoc.getElementsByTagName("banner");
            if (nodes != null && nodes.getLength() > 0) {
                // Only the first banner element is tested for content; if it is empty, the whole
                // list is skipped.
                if (nodes.item(0).hasChildNodes()) {
                    if (isAssets) {
                        // Reused and cleared, so repeated asset passes do not pile up keys.
                        keyList = keyList == null ? new ArrayList() : keyList;
                        keyList.clear();
                    } else {
                        pendingItems = pendingItems == null ? new ArrayList() : pendingItems;
                        pendingItems.clear();
                        // Reset so onData matches responses against the new queue from its start.
                        pendingIndex = 0;
                    }
                    int count = nodes.getLength();
                    for (int i = 0; i < count; i++) {
                        Node node = nodes.item(i);
                        if (Node.ELEMENT_NODE == node.getNodeType()) {
                            Element element = (Element)node;
                            String type = "";
                            NodeList fields = element.getElementsByTagName("type");
                            if (fields != null && fields.getLength() > 0) {
                                if (fields.item(0).hasChildNodes()) {
                                    type = fields.item(0).getFirstChild().getNodeValue();
                                }
                            }
                            // Banners without type text are skipped entirely.
                            if (!TextUtils.isEmpty(type)) {
                                String key = "";
                                fields = element.getElementsByTagName("key");
                                if (fields != null && fields.getLength() > 0) {
                                    if (fields.item(0).hasChildNodes()) {
                                        key = fields.item(0).getFirstChild().getNodeValue();
                                    }
                                }

                                String value = "";
                                fields = element.getElementsByTagName("value");
                                if (fields != null && fields.getLength() > 0) {
                                    if (fields.item(0).hasChildNodes()) {
                                        value = fields.item(0).getFirstChild().getNodeValue();
                                    }
                                }
                                // A login banner is not queued: its value is fetched at once as
                                // the login image and its key is ignored.
                                if (type.equals("login")) {
                                    fetchQqImage(value);
                                } else {
                                    if (type.equals("exchange")) {
                                        // Exchange keys pass through StringUtils.urlEncode before
                                        // being used as a key or a file name.
                                        key = StringUtils.urlEncode(key);
                                    }

                                    if (isAssets) {
                                        keyList.add(key);
                                    } else if (!hasCachedFile(key)) {
                                        NotificationIcon item = new NotificationIcon(key, value);
                                        pendingItems.add(item);
                                    }
                                }
                            }
                        }
                    }
                    // Only the first request is sent here; onData chains the rest.
                    if (!isAssets && pendingItems.size() > 0) {
                        fetchImage(((NotificationIcon) pendingItems.get(0)).getFilePath());
                    }
                    return keyList;
                }
            }
        }
        return null;
    }

    /**
     * Tests every file name in the banner folder for containing name; a missing or unlistable
     * folder gives false.
     */
    private boolean hasCachedFile(String name) {
        File subdir = getSubDir(1);
        if (subdir != null) {
            File[] files = subdir.listFiles();
            if (files != null) {
                for (File f : files) {
                    String fn = f.getName();
                    if (fn.contains(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void clearCachedItems() {
        cachedItems.clear();
    }

    /**
     * Slot 1 is applied without being written. Other slots are written and applied only when the
     * version does not start with "-" and differs from the stored one. bannerVersions is not
     * updated here; that happens on the next loadSource. A failed write skips applyDocument. A
     * which of 3 or more is ignored.
     */
    public final void storeSource(int which, byte[] source, String version, Document srcDoc) {
        if (which < 3) {
            if (1 == which) {
                applyDocument(which, srcDoc);
            } else {
                if (!version.startsWith("-") && !bannerVersions[which].equals(version)) {
                    File dir = cacheDir;
                    File srcFile = null;
                    if (dir != null) {
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        if (dir.exists()) {
                            srcFile = new File(dir, which+"_src.xml");
                        }
                    }
                    if (srcFile != null) {
                        try {
                            FileOutputStream os = new FileOutputStream(srcFile);
                            os.write(source);
                            os.close();
                            applyDocument(which, srcDoc);
                        } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        } catch (IOException e) {
                        e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Slot 0 takes the text of the first loginBanner element as the image URL; slot 2 has no
     * action.
     */
    private void applyDocument(int which, Document doc) {
        switch (which) {
        case 0:
            if (doc != null) {
                NodeList nodes = doc.getElementsByTagName("loginBanner");
                if (nodes != null && nodes.getLength() > 0) {
                    if (nodes.item(0).hasChildNodes()) {
                        fetchQqImage(nodes.item(0).getFirstChild().getNodeValue());
                    }
                }
            }
            break;
        case 1:
            parseBanners(doc);
            break;
        case 2:
            break;
        }
    }

    /**
     * Parses "<which>_src.xml" and returns it only when it has a version element with text, which
     * becomes bannerVersions[which]. A missing file, a parse error or a missing version all give
     * null.
     */
    public final Document loadSource(int which) {
        Document doc = null;
        boolean loadOk = false;
        if (which < 3) {
            File dir = cacheDir;
            if (dir != null) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File srcFile = new File(dir, which+"_src.xml");
                if (srcFile.exists()) {
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        doc = db.parse(srcFile);
                        NodeList nodes = doc.getElementsByTagName("version");
                        if (nodes != null && nodes.getLength() > 0) {
                            if (nodes.item(0).hasChildNodes()) {
                                loadOk = true;
                                bannerVersions[which] = nodes.item(0).getFirstChild().getNodeValue();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadOk = false;
                    } finally {
                        // Runs on every path, so a file that parsed but had no version is returned
                        // as null, the same as one that failed to parse.
                        doc = loadOk ? doc : null;
                    }
                }
            }
        }
        return doc;
    }

    /**
     * May rebuild the list first, so the count reflects images written since the last call.
     */
    public final int getCount() {
        loadItems();
        if (cachedItems != null) {
            return cachedItems.size();
        }
        return 0;
    }

    /**
     * An index outside 0 to size-1 returns null instead of throwing.
     */
    public final NotificationIcon getItem(int index) {
        loadItems();
        int size = 0;
        if (cachedItems != null) {
            size = cachedItems.size();
        }
        NotificationIcon item = null;
        if (index >= 0 && index < size) {
            item = (NotificationIcon) cachedItems.get(index);
        }
        return item;
    }

    /**
     * Builds the list with the asset keys first, each with a null path, then the cached
     * "<asset>_img" files with their paths. The cap of four removes from the front, so with 3 keys
     * and 2 images the fifth add drops the first key, leaving 2 keys and 2 images.
     */
    private void loadItems() {
        if (staleFlags[1]) {
            File subdir = getSubDir(1);
            if (subdir != null) {
                clearCachedItems();

                if (context != null) {
                    List keyList = parseBanners(null);
                    for (Iterator i = keyList.iterator(); i.hasNext();) {
                            String iconName = (String) i.next();
                            NotificationIcon item = new NotificationIcon(iconName, null);
                            cachedItems.add(item);
                    }
                }
                // Cleared before the files are listed, so an image written after this point sets
                // the flag again and causes another rebuild.
                staleFlags[1] = false;

                File[] files = subdir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        String name = f.getName();
                        int length = name.length();
                        // Names shorter than four characters cannot end in "_img" and are skipped.
                        if (length >= 4) {
                            String ext = name.substring(length - 4);
                            if (ext.equals("_img")) {
                                String asset = name.substring(0, length - 4);
                                NotificationIcon item = new NotificationIcon(asset, f.getPath());
                                cachedItems.add(item);
                                if (cachedItems.size() > 4) {
                                    cachedItems.remove(0);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Forces the next getCount or getItem to rebuild the list.
     */
    public final void markAllStale() {
        for (int i = 0; i < 3; i++) {
            staleFlags[i] = true;
        }
    }
}
