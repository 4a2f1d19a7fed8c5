/*
 * Keeps the app list in memory and refreshes it in two stages. storeSource writes a new source to
 * "EXAPP_src.tmp" and parses it into apps, whose icons onData downloads one at a time into
 * "EXAPP/<position>_tmp". After the last icon, commitCache replaces the old "_img" icons with the
 * new ones and renames the temporary source to "EXAPP_src.xml". getApps rebuilds loadedApps from
 * that stored source, or from the bundled ExApps.xml, only while the stale flag is set.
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
import com.evsaro.util.Logger;
import com.evsaro.util.StringUtils;

// Loads the recommended app list from the cached source or the bundled asset,
// and downloads the app icons for a newly received source.

public final class ExAppCache implements DataListener {
    private Context context;
    private TaskManager networkClient;
    private File cacheDir;
    /**
     * Entries of a newly received source whose icons are being downloaded; index is the position
     * whose response onData expects next.
     */
    private List apps;
    private int index;

    /**
     * The list getApps returns, filled by asset-mode passes of parseApps.
     */
    private List loadedApps;
    /**
     * Cleared by the constructor after its load, so the first getApps returns that list without
     * parsing again.
     */
    private boolean[] staleFlags = { true };

    /**
     * Names both the icon folder and the source files "EXAPP_src.xml" and "EXAPP_src.tmp".
     */
    private static final String[] sourcePrefix = {
        "EXAPP"
    };

    /**
     * Static, so shared by every instance: the version text of the stored source, compared in
     * storeSource to skip an unchanged one.
     */
    private static String[] versions = {
        ""
    };

    public static ExAppCache getInstance(Context context) {
        return Scheduler.getAppRecommendParser(context);
    }

    ExAppCache(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
            cacheDir = new File(this.context.getFilesDir(), ".SOSONovel");
            loadedApps = new ArrayList();
            for (int i = 0; i <= sourcePrefix.length - 1; i++) {
                // Fills loadedApps from the stored source or the bundled asset; the returned
                // document is dropped.
                loadSource();
                staleFlags[i] = false;
            }
        }
    }

    final void setNetworkClient(TaskManager client) {
        networkClient = null;
        networkClient = client;
    }

    public final TaskManager getNetworkClient() {
        return networkClient;
    }

    /**
     * An error other than 0 stops the icon chain, because index is not advanced and nothing
     * further is requested.
     */
    @Override
    public final void onData(byte[] data, int requestCode, int error) {
        if (4380 == requestCode) {
            if (0 == error) {
                // Captured before the write; the file is named by queue position, so the third
                // icon becomes "2_tmp".
                int cur = index;
                if (apps != null && cur < apps.size()) {
                    synchronized (this) {
                        File dir = getIconDir();
                        File tmpFile = null;
                        if (dir != null) {
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            if (dir.exists()) {
                                tmpFile = new File(dir, cur + "_tmp");
                            }
                        }
                        if (tmpFile != null) {
                            try {
                                FileOutputStream os = new FileOutputStream(tmpFile);
                                os.write(data);
                                os.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // last icon received: activate the new set
                        if ((cur + 1) == apps.size()) {
                            commitCache();
                        }
                    }
                }
                // After commitCache has cleared apps, index becomes 1 against a size of 0, so no
                // further request is sent.
                index++;
                if (index < apps.size()) {
                    fetchAppIcon(((BannerItem) apps.get(index)).getIconPath());
                }
            }
        }
    }

    /**
     * Uses request code 4380, the only code onData handles; an empty URL or a missing client sends
     * nothing and so ends the chain.
     */
    private void fetchAppIcon(String url) {
        int requestCode = 4380;
        if (!TextUtils.isEmpty(url)) {
            if (networkClient != null) {
                NetworkRequest newRequest = networkClient
                        .obtainTask(url, 0, requestCode, 0, this);
                if (newRequest != null) {
                    networkClient.submit(newRequest);
                }
            }
        }
    }

    /**
     * Returns the "EXAPP" folder without creating it; callers create it when they write.
     */
    private File getIconDir() {
        File dir = cacheDir;
        File file = null;
        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (dir.exists()) {
                file = new File(dir, sourcePrefix[0]);
            }
        }
        return file;
    }

    /**
     * With a null document it reads the bundled ExApps.xml. apps is cleared and index reset in
     * both modes. In asset mode a non-empty appIcon is replaced by the local path "<order>_img",
     * so order "2" gives ".../EXAPP/2_img". An empty appIcon stays empty, which makes
     * BannerItem.loadIcon fall back to "<order>.png". Asset-mode items go to loadedApps; the
     * others go to apps, and the first icon is requested.
     */
    private void parseApps(Document srcDoc, boolean isAssets) {
        if (srcDoc == null) {
            try {
                String xml = StringUtils.readStream(
                        context.getAssets().open("ExApps.xml"));
                if (xml != null && xml.length() > 0) {
                    InputSource is = new InputSource(new StringReader(xml));
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    srcDoc = db.parse(is);
                }
            } catch (Exception e) {
                e.printStackTrace();
                srcDoc = null;
            }
        }

        apps = apps == null ? new ArrayList() : apps;
        apps.clear();
        index = 0;

        NodeList nodes = srcDoc.getElementsByTagName("app");
        if (nodes != null && nodes.getLength() > 0) {
            if (nodes.item(0).hasChildNodes()) {
                int count = nodes.getLength();
                for (int i = 0; i < count; i++) {
                    Node node = nodes.item(i);
                    if (Node.ELEMENT_NODE == node.getNodeType()) {
                        Element element = (Element) node;
                        String key = "";
                        NodeList fields = element.getElementsByTagName("order");
                        if (fields != null && fields.getLength() > 0) {
                            if (fields.item(0).hasChildNodes()) {
                                key = fields.item(0).getFirstChild().getNodeValue();
                            }
                        }

                        String path = "";
                        fields = element.getElementsByTagName("appIcon");
                        if (fields != null && fields.getLength() > 0) {
                            if (fields.item(0).hasChildNodes()) {
                                path = fields.item(0).getFirstChild().getNodeValue();
                            }
                        }
                        if (isAssets && !TextUtils.isEmpty(path)) {
                            File dir = getIconDir();
                            File binFile = null;
                            if (dir != null) {
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                if (dir.exists()) {
                                    binFile = new File(dir, key + "_img");
                                }
                            }
                            path = binFile.getPath();
                        }

                        String name = "";
                        fields = element.getElementsByTagName("appName");
                        if (fields != null && fields.getLength() > 0) {
                            if (fields.item(0).hasChildNodes()) {
                                name = fields.item(0).getFirstChild().getNodeValue();
                            }
                        }

                        String link = "";
                        fields = element.getElementsByTagName("appLink");
                        if (fields != null && fields.getLength() > 0) {
                            if (fields.item(0).hasChildNodes()) {
                                link = fields.item(0).getFirstChild().getNodeValue();
                            }
                        }

                        String desc = "";
                        fields = element.getElementsByTagName("appDesc");
                        if (fields != null && fields.getLength() > 0) {
                            if (fields.item(0).hasChildNodes()) {
                                desc = fields.item(0).getFirstChild().getNodeValue();
                            }
                        }

                        BannerItem item = new BannerItem(key, path, name, link, desc);
                        if (isAssets) {
                            loadedApps.add(item);
                        } else {
                            apps.add(item);
                        }
                    }
                }
                if (!isAssets) {
                    if (apps.size() > 0) {
                        fetchAppIcon(((BannerItem) apps.get(0)).getIconPath());
                    }
                }
            }
        }
    }

    /**
     * Writes to the temporary file rather than "EXAPP_src.xml", so getApps keeps using the old
     * source until commitCache activates the new one. A version starting with "-" or equal to the
     * stored one is ignored, and a failed write skips parsing.
     */
    public final void storeSource(byte[] source, String version, Document srcDoc) {
        if (!version.startsWith("-") && !versions[0].equals(version)) {
            File dir = cacheDir;
            File srcFile = null;
            if (dir != null) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (dir.exists()) {
                    srcFile = new File(dir, sourcePrefix[0] + "_src.tmp");
                }
            }
            if (srcFile != null) {
                try {
                    FileOutputStream os = new FileOutputStream(srcFile);
                    os.write(source);
                    os.close();
                    parseApps(srcDoc, false);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A missing stored file loads the bundled asset. A stored file without version text is nulled
     * before parseApps, which then also reads the asset. The document is returned only when a
     * version was found, and any exception gives null.
     */
    private Document loadSource() {
        File dir = cacheDir;
        Document doc = null;
        boolean loadOk = false;

        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File srcFile = new File(dir, sourcePrefix[0] + "_src.xml");
            if (!srcFile.exists()) {
                parseApps(null, true);
            } else {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    doc = db.parse(srcFile);
                    NodeList nodes = doc.getElementsByTagName("version");
                    if (nodes != null && nodes.getLength() > 0) {
                        if (nodes.item(0).hasChildNodes()) {
                            loadOk = true;
                            versions[0] = nodes.item(0).getFirstChild().getNodeValue();
                        }
                    }
                    doc = loadOk ? doc : null;
                    parseApps(doc, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadOk = false;
                } finally {
                    doc = loadOk ? doc : null;
                }
            }
        }
        return doc;
    }

    /**
     * The old "_img" icons are deleted before the "_tmp" files are renamed, so each rename targets
     * a free name. The source is renamed last, once the icons are in place.
     */
    private void commitCache() {
        File imgDir = getIconDir();
        File tmpFile = null;
        File dir = cacheDir;
        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (dir.exists()) {
                tmpFile = new File(dir, sourcePrefix[0] + "_src.tmp");
            }
        }
        if (tmpFile != null) {
            if (tmpFile.exists()) {
                File[] files = imgDir.listFiles();
                // An unlistable directory returns early and leaves staleFlags unset.
                if (files == null)
                    return;
                for (File f : files) {
                    String name = f.getName();
                    int length = name.length();
                    if (length >= 4) {
                        String ext = name.substring(length - 4);
                        if (ext.equals("_img")) {
                            f.delete();
                            Logger.error("----delete " + name);
                        }
                    }
                }
                files = imgDir.listFiles();
                if (files == null)
                    return;
                for (File f : files) {
                    String name = f.getName();
                    int length = name.length();
                    if (length >= 4) {
                        String ext = name.substring(length - 4);
                        if (ext.equals("_tmp")) {
                            // "0_tmp" becomes "0_img", the name an asset-mode parse of the new
                            // source builds for order "0".
                            f.renameTo(new File(imgDir,
                                    name.replace("_tmp", "_img")));
                            Logger.error("++++active " + name);
                        }
                    }
                }
                tmpFile.renameTo(new File(dir, sourcePrefix[0] + "_src.xml"));
            }
        }
        // Clears the download queue and marks the list stale, so the next getApps reloads from the
        // newly activated source.
        apps.clear();
        index = 0;
        staleFlags[0] = true;
    }

    /**
     * Reloads only when the stale flag is set. When the cached source fails to load and lists no
     * app, it falls back to the bundled asset.
     */
    public final List getApps() {
        if (staleFlags[0] && getIconDir() != null) {
            loadedApps.clear();
            // Cleared before loading, so a failed load is not retried until markStale or
            // commitCache sets the flag again.
            staleFlags[0] = false;
            Document doc = loadSource();
            if (doc == null && loadedApps.isEmpty()) {
                if (context != null) {
                    parseApps(null, true);
                }
            }
        }
        return loadedApps;
    }

    public final boolean isStale() {
        return staleFlags[0];
    }

    /**
     * Forces the next getApps to reload the list.
     */
    public final void markStale() {
        for (int i = 0; i <= sourcePrefix.length - 1; i++) {
            staleFlags[i] = true;
        }
    }
}
