/*
 * Shows one category's novels as a paged list that fetches more pages on demand and keeps each
 * category's progress across visits. onRestoreState picks the category from the bundle, reuses or
 * creates its CategoryPageState in pageStates, and starts the first fetch when that state holds no
 * novels. loadPage sends a request, and onData parses the XML reply, appends the book entries and
 * advances the page counter. It then posts message 2561 so that onMessage calls refreshList. The
 * loading flag blocks new fetches from the key handler and NovelScrollListener while a request is
 * pending, and footerRemoved tracks whether the loading footer is attached.
 */
package com.evsaro.novel.features;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsaro.network.DataListener;
import com.evsaro.network.NetworkRequest;
import com.evsaro.novel.R;
import com.evsaro.novel.cache.BitmapCache;
import com.evsaro.novel.cache.BitmapListener;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.views.MainMarketView;
import com.evsaro.novel.views.adapter.NovelAdapter;
import com.evsaro.novel.views.adapter.NovelClickListener;
import com.evsaro.util.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class CategoryPage extends BasePage implements View.OnKeyListener, DataListener, BitmapListener, NovelClickListener {

    /**
     * Points at the current category's list in pageState, so the appends in onData also grow the
     * state kept in pageStates.
     */
    private List novels;
    /**
     * True from loadPage until onData handles the reply. onKey and NovelScrollListener read it so
     * that fetches don't overlap.
     */
    boolean loading;
    /**
     * Whether the loading footer is detached from novelList. It starts true because onFirstInit
     * never attaches the footer.
     */
    boolean footerRemoved;
    /**
     * First visible row, saved before a key-triggered fetch. refreshList restores it when
     * restoreScroll is set.
     */
    private int savedPosition;
    /**
     * State of the category named by cateId, assigned in onRestoreState.
     */
    CategoryPageState pageState;
    String cateId;
    /**
     * Maps each category id to its CategoryPageState, so returning to a category keeps its loaded
     * novels and its page counter.
     */
    private Map pageStates;
    private boolean restoreScroll;
    ListView novelList;
    private NovelAdapter adapter;
    View loadingFooter;
    private TextView backButton;
    private TextView backShelfButton;
    private TextView cateNameView;

    public CategoryPage() {
        super(R.layout.sub_cate_page);
    }

    /**
     * Wires the views once: back buttons, the scroll and key listeners that drive paging, and the
     * adapter bound to the novel list. The loading footer is inflated here but attached only
     * later, in onRestoreState or refreshList.
     */
    @Override
    protected final void onFirstInit() {
        super.onFirstInit();
        this.backButton = ((TextView) findView(R.id.subcate_back));
        this.backButton.setOnClickListener(new BackClickListener(this));
        this.backShelfButton = ((TextView) findView(R.id.back_shelf));
        this.backShelfButton.setOnClickListener(new BackShelfClickListener(this));
        this.cateNameView = ((TextView) findView(R.id.cate_name));
        this.footerRemoved = true;
        this.novelList = ((ListView) findView(R.id.novel_list));
        this.novelList.setOnScrollListener(new NovelScrollListener(this));
        this.novelList.setOnKeyListener(this);
        this.novels = new ArrayList();
        this.pageStates = new HashMap();
        this.adapter = new NovelAdapter(getContext());
        this.adapter.setOnNovelClickListener(this);
        this.adapter.setNovels(this.novels);
        this.loadingFooter = View.inflate(getContext(), R.layout.loadinglayout, null);
        this.novelList.setAdapter(this.adapter);
        this.novelList.setOnItemClickListener(this.adapter);
        initMenu();
    }

    /**
     * Starts the next page fetch when D-pad down is pressed while the loading footer is selected
     * and the last row is visible. It returns false on every path, so the key is never consumed
     * and the list still handles it.
     */
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (this.loading) {
            return false;
        }
        switch (keyCode) {
            default:
                return false;
            // D-pad down on the loading footer loads the next page
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // The list's getCount includes the footer row, so the last visible position equals
                // count minus one only when the footer is on screen.
                if ((this.novelList.getSelectedView() == this.loadingFooter) && (this.novelList.getLastVisiblePosition() == -1 + this.novelList.getCount())) {
                    // Saves the scroll position so that refreshList can restore it after the
                    // adapter is reset.
                    this.savedPosition = this.novelList.getFirstVisiblePosition();
                    this.restoreScroll = true;
                    // page is the next page to request, and once it passes totalPages everything
                    // has been loaded and the footer is removed. For example, with totalPages 3,
                    // three replies that contain books leave page at 4, which is greater than 3.
                    if (this.pageState.page <= this.pageState.totalPages) {
                        loadPage(this.cateId, this.pageState.page);
                    } else {
                        this.novelList.removeFooterView(this.loadingFooter);
                        this.footerRemoved = true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Reads "cateName" and "cateID" from the bundle. With no bundle, only the loading flag is
     * reset.
     */
    @Override
    protected final void onRestoreState(Bundle bundle) {
        this.loading = false;
        if (bundle == null) {
            return;
        }
        String cateName = bundle.getString("cateName");
        if (cateName != null) {
            this.cateNameView.setText(cateName);
        }
        this.cateId = bundle.getString("cateID");
        // First visit to this category: start at page 1 with totalPages 0, meaning the total is
        // not yet known. onData fills it in from the first reply.
        if ((this.cateId != null) && (!this.pageStates.containsKey(this.cateId))) {
            CategoryPageState state = new CategoryPageState(this);
            state.page = 1;
            state.totalPages = 0;
            state.novels = new ArrayList<Object>();
            this.pageStates.put(this.cateId, state);
        }
        this.pageState = ((CategoryPageState) this.pageStates.get(this.cateId));
        this.novels = this.pageState.novels;
        // Removing the footer before adding it keeps it from being attached twice. The adapter is
        // set again afterwards because the list wraps its adapter together with its header and
        // footer views.
        if (this.footerRemoved) {
            this.novelList.removeFooterView(this.loadingFooter);
            this.novelList.addFooterView(this.loadingFooter);
            this.novelList.setAdapter(this.adapter);
            this.footerRemoved = false;
        }
        refreshList(true);
        // An empty list means nothing has been fetched for this category yet. Without a network,
        // the page removes the footer, shows a toast and posts 2564, delayed by 1000, which
        // onMessage turns into goBack. With a network, it fetches the current page.
        if (this.novels.size() == 0) {
            if (!AppConfig.isNetworkAvailable()) {
                this.novelList.removeFooterView(this.loadingFooter);
                this.footerRemoved = true;
                showToast(R.string.no_avail_network);
                dispatchMessage(2564, null, 1000);
            } else {
                loadPage(this.cateId, this.pageState.page);
            }
        }
    }

    /**
     * Registers this page as the BitmapCache listener so that incoming bitmaps trigger a redraw
     * through onBitmapLoaded. It also resets the loading and scroll-restore flags.
     */
    @Override
    public final void restoreState() {
        super.restoreState();
        BitmapCache.getInstance().setListener(this);
        this.loading = false;
        this.restoreScroll = false;
    }

    @Override
    public final void onLeave() {
        super.onLeave();
    }

    /**
     * Sends a request for one page of a channel under request id 4357, which onData matches, with
     * this page as the data listener. The loading flag is set after sending and cleared by onData
     * on every reply for that id.
     */
    void loadPage(String channel, int pageNo) {
        NetworkRequest request = AppConfig.createRequest("http://api.reader.example/novel/ChannelServlet", 4357, this);
        request.addParam("channel", channel);
        request.addParam("pageNo", "" + pageNo);
        request.addParam("aid", "index");
        AppConfig.sendRequest(request);
        this.loading = true;
    }

    /**
     * Dispatches action 8450 with the tapped novel stored under "novel".
     */
    @Override
    public final void onNovelClick(Novel novel) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("novel", novel);
        dispatchAction(8450, bundle);
    }

    /**
     * Ignores replies for other request ids. A failed status posts 2563, which shows an error and
     * may leave the page, and an empty body only clears the loading flag.
     */
    @Override
    public final void onData(byte[] data, int requestId, int status) {
        if (requestId == 4357) {
            if (status != 0) {
                sendMessage(2563, Integer.valueOf(requestId));
                this.loading = false;
                return;
            }
            String xml = StringUtils.bytesToString(data, "utf-8");
            if (TextUtils.isEmpty(xml)) {
                this.loading = false;
                return;
            }
            InputSource inputSource = new InputSource(new StringReader(xml));
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                Document document = factory.newDocumentBuilder().parse(inputSource);
                // totalPage is read only until a positive value is stored, so it comes from the
                // first successful reply for this category.
                if (this.pageState.totalPages <= 0) {
                    Node totalPageNode = document.getElementsByTagName("totalPage").item(0);
                    this.pageState.totalPages = Integer.valueOf(totalPageNode.getFirstChild().getNodeValue());
                }
                NodeList books = document.getElementsByTagName("book");
                // The page counter advances only when the reply contains books, so a page that
                // returned no books is requested again next time.
                if (books.getLength() > 0) {
                    this.pageState.page++;
                }
                for (int k = 0; k < books.getLength(); k++) {
                    Node bookNode = books.item(k);
                    if (Node.ELEMENT_NODE == bookNode.getNodeType()) {
                        // Each book element becomes a Novel appended to the list shared with
                        // pageState.
                        Novel novel = MainMarketView.parseNovel((Element) bookNode);
                        this.novels.add(novel);
                    }
                }
                // The list is refreshed later in onMessage through message 2561, not here.
                sendMessage(2561, null);
            } catch (Exception e) {
                e.printStackTrace();
                this.loading = false;
                sendMessage(2563, Integer.valueOf(requestId));
            }
            this.loading = false;
        }
    }

    /**
     * Every loaded bitmap, whatever its url, triggers a redraw through message 2562 without
     * rebinding the adapter data.
     */
    @Override
    public final void onBitmapLoaded(String url, Bitmap bitmap) {
        sendMessage(2562, null);
    }

    /**
     * 2562 redraws the list and 2561 rebinds the data. 2563 shows the network error, removes the
     * footer and goes back after a delay only when no novels are shown. 2564 goes back, and any
     * other code goes to BasePage.
     */
    @Override
    protected final void onMessage(int what, Object obj) {
        switch (what) {
            default:
                super.onMessage(what, obj);
                return;
            case 2562:
                refreshList(false);
                return;
            case 2561:
                refreshList(true);
                return;
            case 2563:
                showToast(R.string.network_error);
                this.novelList.removeFooterView(this.loadingFooter);
                this.footerRemoved = true;
                int count = 0;
                if (this.novels != null) {
                    count = this.novels.size();
                }
                // A page that already shows novels stays open, and only an empty page leaves after
                // the delay.
                if (count > 0) {
                    return;
                }
                dispatchMessage(2564, null, 1000);
                return;
            case 2564:
                goBack();
                return;
        }
    }

    /**
     * With dataChanged it rebinds the adapter and decides whether the footer is shown from the
     * page counters; without it, it only redraws the list. In both cases it restores a saved
     * scroll position once.
     */
    private void refreshList(boolean dataChanged) {
        if (dataChanged) {
            this.adapter.setNovels(this.novels);
            this.adapter.notifyDataSetChanged();
            // More pages remain while page is below totalPages. For example, page 2 of 5 keeps the
            // footer or attaches it again.
            if (this.pageState.page < this.pageState.totalPages) {
                if (this.footerRemoved) {
                    this.novelList.removeFooterView(this.loadingFooter);
                    this.novelList.addFooterView(this.loadingFooter);
                    this.novelList.setAdapter(this.adapter);
                    this.footerRemoved = false;
                }
            } else if ((this.pageState.totalPages > 0) && (this.pageState.page == 1 + this.pageState.totalPages)) {
                this.novelList.removeFooterView(this.loadingFooter);
                this.footerRemoved = true;
            }
        } else {
            this.novelList.postInvalidate();
        }
        // Only onKey sets restoreScroll, so the position is restored only after a key-triggered
        // fetch. The flag is cleared first so that later refreshes don't jump back.
        if (this.restoreScroll) {
            this.restoreScroll = false;
            this.novelList.setSelection(this.savedPosition);
        }
    }
}
