/*
 * Asks a server whether a newer app version exists and reports the outcome to a listener. One
 * shared instance comes from the module registry. checkVersion cancels any pending check and sends
 * a new request carrying the app's version code and name. The request is created with this object
 * as its DataListener, so the reply comes back through onData. onData parses the XML reply, stores
 * the download URL and notice, and passes one of the CHECK_VERSION_* results plus the notice to
 * the listener set by setListener; release cancels a pending check.
 */
package com.evsaro.novel.features.utils;

import android.text.TextUtils;

import com.evsaro.network.DataListener;
import com.evsaro.network.NetworkRequest;
import com.evsaro.novel.framework.AppInfo;
import com.evsaro.novel.framework.ModuleRegistry;
import com.evsaro.novel.framework.Releasable;
import com.evsaro.util.StringUtils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class VersionChecker implements DataListener, Releasable {

    /**
     * Request identifier used when creating and cancelling the check request; onData only parses
     * replies whose which equals it.
     */
    public static final int CHECK_VERSION = 0x1114;

    /**
     * Result codes handed to VersionListener.onResult: no update, optional update, forced update,
     * or failure.
     */
    public static final int CHECK_VERSION_LATEST = 0x100;
    public static final int CHECK_VERSION_UPDATE = 0x101;
    public static final int CHECK_VERSION_FORCE = 0x102;
    public static final int CHECK_VERSION_FAILED = 0x103;

    private VersionListener listener;
    private String notice;
    private String downloadUrl;

    /**
     * Returns the instance held by ModuleRegistry, creating and registering one on the first call
     * so later calls get the same object.
     */
    public static VersionChecker getInstance() {
        Releasable module = ModuleRegistry.findModule(VersionChecker.class);
        VersionChecker versionChecker = null;
        if (module == null) {
            versionChecker = new VersionChecker();
            ModuleRegistry.registerModule(versionChecker);
        } else {
            versionChecker = (VersionChecker) module;
        }

        return versionChecker;
    }

    private VersionChecker() {}

    @Override
    public final void release() {
        AppConfig.cancelRequest(VersionChecker.CHECK_VERSION);
    }

    public final boolean checkVersion() {
        // Cancelling first keeps at most one check in flight, so a repeated call replaces the
        // earlier request instead of producing a second reply.
        AppConfig.cancelRequest(VersionChecker.CHECK_VERSION);
        NetworkRequest request = AppConfig.createRequest("http://api.wap.example/novel/VersionServlet",
                VersionChecker.CHECK_VERSION, this);
        request.addParam("versioncode", "" + AppInfo.getVersionCode());
        request.addParam("versionnum", "" + AppInfo.getVersionName());
        // Build number and channel id are sent as empty values.
        request.addParam("buildnum", "");
        request.addParam("channelid", "");

        // Returns what sendRequest reports; the version result itself only arrives later through
        // onData.
        return AppConfig.sendRequest(request);
    }

    public final void setListener(VersionListener versionListener) {
        this.listener = versionListener;
    }

    public final String getNotice() {
        return this.notice;
    }

    public final String getDownloadUrl() {
        return this.downloadUrl;
    }

    @Override
    public final void onData(byte[] data, int which, int rspCode) {
        // Starts from "latest" with no URL and no notice, which stay if the reply is empty, names
        // another request, or carries a non-zero status code.
        int result = CHECK_VERSION_LATEST;
        this.downloadUrl = "";

        String newNotice = "";
        if (rspCode == 0) {
            try {
                String sData = StringUtils.bytesToString(data, "utf-8");
                if (!TextUtils.isEmpty(sData)) {
                    Document document;
                    DocumentBuilderFactory factory;
                    DocumentBuilder builder;
                    NodeList nodeList;
                    Node ele;
                    Node node;
                    InputSource is = new InputSource(new StringReader(sData));
                    factory = DocumentBuilderFactory.newInstance();
                    // Reject DOCTYPE declarations so no external entities are resolved
                    try {
                        // If the parser does not support this feature, the exception is ignored
                        // and parsing goes on without it.
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    builder = factory.newDocumentBuilder();
                    document = builder.parse(is);

                    switch (which) {
                        case CHECK_VERSION: {
                            nodeList = document.getElementsByTagName("root");
                            ele = nodeList != null && nodeList.getLength() > 0 ? nodeList.item(0)
                                    : null;
                            node = ele != null ? ele.getFirstChild() : null;

                            // The root's children are read in order: status code, update flag,
                            // update type, download URL and notice.
                            if (Integer.parseInt(node.getFirstChild().getNodeValue()) == 0) {
                                node = node.getNextSibling();
                                // A non-zero update flag means an update exists; for example, flag
                                // 1 with type 0 gives CHECK_VERSION_FORCE, while type 2 gives
                                // CHECK_VERSION_UPDATE.
                                if (Integer.parseInt(node.getFirstChild().getNodeValue()) != 0) {
                                    node = node.getNextSibling();
                                    int status = Integer.parseInt(node.getFirstChild().getNodeValue()) == 0 ? CHECK_VERSION_FORCE
                                            : CHECK_VERSION_UPDATE;

                                    node = node.getNextSibling();
                                    downloadUrl = node.getFirstChild().getNodeValue();
                                    node = node.getNextSibling();
                                    newNotice = node.getFirstChild().getNodeValue();
                                    result = status;
                                } else {
                                    result = CHECK_VERSION_LATEST;
                                }
                            }

                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while decoding or walking the reply reports failure and clears the
                // URL, and the notice stays empty.
                result = CHECK_VERSION_FAILED;
                downloadUrl = "";
                e.printStackTrace();
            }
        } else {
        	// A non-zero rspCode from the network layer counts as failure without looking at the
        	// data.
        	result = CHECK_VERSION_FAILED;
            downloadUrl = "";
        }

        // notice is replaced on every reply, so after a failure or a "latest" answer getNotice
        // returns an empty string.
        notice = newNotice;

        // Without a listener, the outcome is only kept for getNotice and getDownloadUrl.
        if (listener != null) {
            listener.onResult(result, notice);
        }
    }

}
