/*
 * Implements the market part of the main screen: one ListView whose header holds a banner pager,
 * its page indicator and a tab strip, and whose rows show recommendations, categories or a
 * billboard depending on the selected tab. Recommendations are fetched from the network using the
 * ids of recently read novels. Categories and billboard entries are read once from XML and then
 * reused. Network replies arrive in onData, are parsed into Novel objects, and are posted to
 * uiHandler as 1295, or 1285 when nothing usable came back; onMessage acts on those codes.
 * currentTab, guessList and the saved scroll position are shared between the tab, reply and
 * message paths. onFinishInflate must run before loadData or any tab selection, since it creates
 * every view and adapter they touch.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evsaro.network.NetworkRequest;
import com.evsaro.novel.R;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.notification.BannerCache;
import com.evsaro.novel.notification.NotificationIcon;
import com.evsaro.novel.stats.StatsCounters;
import com.evsaro.novel.views.adapter.NovelAdapter;
import com.evsaro.util.Logger;
import com.evsaro.util.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Listens to banner page clicks, list scrolling (to show or hide the floating tab strip), tab
 * selection from either strip, and pager slider callbacks that drive the page indicator.
 */
public class MainMarketView extends MainPartView implements View.OnClickListener, AbsListView.OnScrollListener, TabSelectListener, SliderListener {
    /** Notification banner list */
    private List notificationList = null;
    /** Adapter */
    private CategoryAdapter categoryAdapter;
    /** Tab view */
    private TabView tabView;
    /** List view */
    private ListView listView;
    /** Floating tab view */
    private TabView floatTabView;
    /** Layout inflater */
    private LayoutInflater inflater;
    /** Loading layout */
    private View loadingLayout;
    /** Layout of pager */
    private ScrollPageLayout pageLayout;
    /** Indicator of pager */
    private PageIndicator pageIndicator;
    /** Notification banner cache */
    private BannerCache bannerCache;
    /** Current tab */
    int currentTab;
    /** Layout for header */
    private View headLoadingLayout;
    /** Category list */
    private List categoryList;
    /** Billboard list */
    private List billboardList;
    /** Novel list */
    private List guessList = null;
    /** Adapter for guess list */
    private NovelAdapter novelAdapter;
    /** Adapter for recommend list */
    private NovelAdapter recommendAdapter;
    /** Get information about the screen */
    private DisplayMetrics displayMetrics;
    /** Divider height for tab */
    private int tabDividerHeight;
    /** Divider height for list*/
    private int listDividerHeight;
    /** Saved top offset of the first visible item */
    private int firstVisibleTop;
    /** Saved first visible position */
    private int firstVisiblePosition;
    /** Selected novel */
    private Novel selectedNovel;
    /** No guess layout */
    private View noGuessLayout;

    /**
     * Counts a click on a category or billboard item; the position includes the list header.
     *
     * @param view
     * @param position
     */
    static void countItemClick(MainMarketView view, int position) {
        // Positions count the list header added in onFinishInflate, so the first real row is
        // position 1. For example, position 3 on tab 1 increments themeCounts[2]; out-of-range
        // indexes are ignored.
        int index = position - 1;
        Logger.error("position:" + position);
        // Tab 1 clicks are counted in themeCounts and tab 2 clicks in fontCounts; clicks on tab 0
        // are not counted.
        if (view.currentTab == 1) {
            if (index >= 0 && index < StatsCounters.themeCounts.length) {
                StatsCounters.themeCounts[index]++;
            }
        } else if (view.currentTab == 2 && index >= 0 && index < StatsCounters.fontCounts.length) {
            StatsCounters.fontCounts[index]++;
        }
    }

    /**
     * Constructor for market view.
     *
     * @param context
     * @param attrs
     */
    public MainMarketView(Context context, AttributeSet attrs) {
        // Child views and adapters are wired in onFinishInflate, and notificationList stays null
        // until loadData runs.
        super(context, attrs);
    }

    /* (non-Javadoc)
     * @see com.evsaro.network.DataListener#onData(byte[], int, int)
     */
    @Override
    public final void onData(byte[] data, int requestId, int status) {
        // Only these three request ids are handled here; every id, handled or not, still reaches
        // super.onData at the end.
        if (requestId == 4355
                || requestId == 4356
                || requestId == 4377) {
            // Sent to the outer handler for every reply with these ids before the status is
            // checked, so failed replies send it too.
            sendToHandler(1288, null);
            if (status == 0) {
                String xml = StringUtils.bytesToString(data, "utf-8");
                // An empty body returns without posting 1295 or 1285, so any loading indicator
                // stays as it was.
                if (TextUtils.isEmpty(xml)) {
                    return;
                }
                // A guess reply replaces the previous results rather than appending to them. The
                // list is cleared before parsing, so it also stays empty if parsing then fails.
                if (requestId == 4355 && guessList != null) {
                    guessList.clear();
                }
                InputSource source = new InputSource(new StringReader(xml));
                try {
                    // Obtained up front but only sent when at least one book element was found.
                    Message msg = Message.obtain();
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    // External entities of the response are never loaded
                    builder.setEntityResolver(new EntityResolver() {
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    Document document = builder.parse(source);
                    // Matches book elements at any depth in the response, not only direct children
                    // of the root.
                    NodeList bookList = document.getElementsByTagName("book");
                    if (bookList != null && bookList.getLength() > 0) {
                        Node bookNode;
                        for (int i = 0; i < bookList.getLength(); i++) {
                            bookNode = bookList.item(i);
                            if (Node.ELEMENT_NODE == bookNode.getNodeType()) {
                                Novel novel = parseNovel((Element) bookNode);
                                if (novel != null) {
                                    // Books from a 4356 reply are parsed and then dropped; for
                                    // 4377 each book overwrites selectedNovel, so the last one
                                    // wins.
                                    switch (requestId) {
                                        case 4355:
                                            if (guessList == null) {
                                                guessList = new ArrayList();
                                            }
                                            guessList.add(novel);
                                            break;
                                        case 4356:
                                            break;
                                        case 4377:
                                            selectedNovel = novel;
                                            break;
                                    }
                                }
                            }
                        }
                        // arg1 carries the request id so onMessage can tell a summary reply (4377)
                        // from a list reply.
                        msg.what = 1295;
                        msg.arg1 = requestId;
                        uiHandler.sendMessage(msg);
                    } else {
                        // A reply with no book elements is reported with the same code as a failed
                        // request.
                        uiHandler.sendEmptyMessage(1285);
                        return;
                    }
                } catch (Exception e) {
                	Logger.error(e.toString());
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(1285);
                }
            } else if (uiHandler != null) {
                Message msg = uiHandler.obtainMessage();
                msg.what = 1285;
                uiHandler.sendMessage(msg);
            }
        }
        // The MainPartView version of onData is empty.
        super.onData(data, requestId, status);
    }

    /**
     * Parser to convert xml to Novel object.
     *
     * @param bookNode
     * @return the parsed novel
     */
    public static Novel parseNovel(Element bookNode) {
        // Each field takes the first child node value of the first matching descendant element, so
        // nested elements with the same tag can match. A missing tag, or one with no children,
        // leaves the Novel default in place.
        Novel novel = new Novel();
        NodeList nodes = bookNode.getElementsByTagName("md");
        if (nodes != null && nodes.getLength() > 0 && nodes.item(0).hasChildNodes()) {
            // The md element maps to novelId and id maps to groupId; onClick later sends a
            // banner's asset name as md, and onTabSelected sends groupId values as ids.
            novel.novelId = nodes.item(0).getFirstChild().getNodeValue();
        }
        nodes = bookNode.getElementsByTagName("id");
        if (nodes != null && nodes.getLength() > 0 && nodes.item(0).hasChildNodes()) {
            novel.groupId = nodes.item(0).getFirstChild().getNodeValue();
        }
        nodes = bookNode.getElementsByTagName("title");
        if (nodes != null && nodes.getLength() > 0 && nodes.item(0).hasChildNodes()) {
            novel.name = nodes.item(0).getFirstChild().getNodeValue();
        }
        nodes = bookNode.getElementsByTagName("imageURL");
        if (nodes != null && nodes.getLength() > 0 && nodes.item(0).hasChildNodes()) {
            novel.coverPath = nodes.item(0).getFirstChild().getNodeValue();
        }
        nodes = bookNode.getElementsByTagName("author");
        if (nodes != null && nodes.getLength() > 0 && nodes.item(0).hasChildNodes()) {
            novel.author = nodes.item(0).getFirstChild().getNodeValue();
        }
        nodes = bookNode.getElementsByTagName("category");
        if (nodes != null && nodes.getLength() > 0 && nodes.item(0).hasChildNodes()) {
            novel.category = nodes.item(0).getFirstChild().getNodeValue();
        }
        nodes = bookNode.getElementsByTagName("finish");
        if (nodes != null && nodes.getLength() > 0 && nodes.item(0).hasChildNodes()) {
            // The text must be a plain decimal integer such as "1". Anything else, including
            // surrounding whitespace, throws NumberFormatException out of parseNovel.
            novel.status = Integer.valueOf(nodes.item(0).getFirstChild().getNodeValue());
        }
        nodes = bookNode.getElementsByTagName("updateTime");
        if (nodes != null && nodes.getLength() > 0 && nodes.item(0).hasChildNodes()) {
            novel.lastUpdateTime = nodes.item(0).getFirstChild().getNodeValue();
        }
        nodes = bookNode.getElementsByTagName("chapterNum");
        if (nodes != null && nodes.getLength() > 0 && nodes.item(0).hasChildNodes()) {
            // Same integer rule as finish; for example, "120" gives totalChapterCount 120.
            novel.totalChapterCount = Integer.valueOf(nodes.item(0).getFirstChild().getNodeValue());
        }
        nodes = bookNode.getElementsByTagName("newChapter");
        if (nodes != null && nodes.getLength() > 0 && nodes.item(0).hasChildNodes()) {
            novel.lastUpdateDesc = nodes.item(0).getFirstChild().getNodeValue();
        }
        nodes = bookNode.getElementsByTagName("source");
        if (nodes != null && nodes.getLength() > 0 && nodes.item(0).hasChildNodes()) {
            novel.preferSourceName = nodes.item(0).getFirstChild().getNodeValue();
        }
        nodes = bookNode.getElementsByTagName("desc");
        if (nodes != null && nodes.getLength() > 0 && nodes.item(0).hasChildNodes()) {
            novel.desc = nodes.item(0).getFirstChild().getNodeValue();
        }
        nodes = bookNode.getElementsByTagName("readedCount");
        if (nodes != null && nodes.getLength() > 0 && nodes.item(0).hasChildNodes()) {
            // Same integer rule; the value is unboxed into readerCount.
            novel.readerCount = Integer.valueOf(nodes.item(0).getFirstChild().getNodeValue()).intValue();
        }
        return novel;
    }

    /**
     * Adds a copy of the notification unless one with the same name is already there;
     * keeps at most four, dropping the oldest.
     *
     * @param notification
     */
    private boolean addNotification(final NotificationIcon notification) {
        // A null notification returns false and leaves the list unchanged.
        if (notification != null) {
            // notificationList must already exist; it is created in loadData before this is
            // called.
            int count = notificationList.size();
            for (int i = 0; i < count; i++) {
                // Duplicates are judged only by asset name, and each stored icon is assumed to
                // have a non-null asset name. loadData ignores the returned value.
                if (((NotificationIcon) notificationList.get(i)).getAssetName().equals(notification.getAssetName())) {
                    return false;
                }
            }
            // Caps the list at four entries by dropping the oldest. For example, A,B,C,D plus E
            // gives B,C,D,E.
            if (count >= 4) {
                notificationList.remove(0);
            }
            // Stores the result of copy() rather than the object held by the banner cache.
            NotificationIcon copy = notification.copy();
            notificationList.add(copy);
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.evsaro.novel.views.MainPartView#onMessage(int, int)
     */
    @Override
    public final void onMessage(final int what, final int arg1) {
        if (what == 1295) {
            // A banner summary reply forwards the novel to the outer handler as 1281, the same
            // code used for a novel click, and leaves the list untouched.
            if (arg1 == 4377 && selectedNovel != null) {
                super.sendToHandler(1281, selectedNovel);
                return;
            }
            // Only tab 0 reacts to 1295, because category and billboard rows come from local XML.
            switch (currentTab) {
                case 0:
                    listView.setDividerHeight(listDividerHeight);
                    // 4359 is posted by MainPartView.onBitmapLoaded when a cover image arrives.
                    // Redrawing the rows is enough, and it keeps the current scroll position.
                    if (arg1 == 4359) {
                        novelAdapter.notifyDataSetChanged();
                    } else {
                        // A guess reply removes the loading footer, hides the header spinner,
                        // binds the new list and restores the scroll position saved in
                        // onTabSelected.
                        listView.removeFooterView(loadingLayout);
                        headLoadingLayout.setVisibility(View.GONE);
                        novelAdapter.setNovels(guessList);
                        listView.setAdapter(novelAdapter);
                        novelAdapter.notifyDataSetChanged();
                        scrollToSavedPosition(listView);
                    }
                    break;
                case 1:
                    break;
                case 2:
                    break;
            }
        } else if (what == 1285) {
            headLoadingLayout.setVisibility(View.GONE);
            listView.removeFooterView(loadingLayout);
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 1285;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Set displayMetrics.
     *
     * @param displayMetrics
     */
    public final void setDisplayMetrics(final DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
        if (this.displayMetrics != null) {
            // Converts dp to pixels with densityDpi/160 and integer division. For example,
            // densityDpi 240 gives a tab divider of 1 and a list divider of 720/160 = 4. Until
            // this method is called, both heights are 0.
            tabDividerHeight = 1 * this.displayMetrics.densityDpi / 160;
            listDividerHeight = 3 * this.displayMetrics.densityDpi / 160;
        } else {
            // With no metrics, 1 and 3 are used as raw pixel heights.
            tabDividerHeight = 1;
            listDividerHeight = 3;
        }
        this.displayMetrics = null;
    }

    /* (non-Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        // super runs first so the children from the layout exist before findViewById is used.
        super.onFinishInflate();
        Context context = getContext();
        inflater = LayoutInflater.from(context);
        // The header is inflated without a parent. Its spinner, pager, indicator and tab strip are
        // looked up inside viewGroup, not in this view.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.novel_market_header, null);
        headLoadingLayout = viewGroup.findViewById(R.id.head_loading_layout);
        // List
        listView = (ListView) findViewById(R.id.list_view);
        // The header is added before onTabSelected ever sets an adapter, and it shifts every row
        // position by one (see countItemClick).
        listView.addHeaderView(viewGroup);
        listView.setOnScrollListener(this);
        listView.setOnTouchListener(new MarketTouchListener(this));
        // Loading Layout
        loadingLayout = inflater.inflate(R.layout.loadinglayout, null);
        noGuessLayout = View.inflate(getContext(), R.layout.no_guess_layout, null);
        // Both novel adapters report row clicks to onNovelClick.
        novelAdapter = new NovelAdapter(context);
        recommendAdapter = new NovelAdapter(context);
        novelAdapter.setOnNovelClickListener(this);
        recommendAdapter.setOnNovelClickListener(this);
        // One category adapter serves tabs 1 and 2; loadCategories and loadBillboard swap its
        // items.
        categoryAdapter = new CategoryAdapter(this);
        categoryAdapter.listener = this;
        // Indicator
        pageIndicator = (PageIndicator) viewGroup.findViewById(R.id.page_indicator);
        // PageLayout
        pageLayout = (ScrollPageLayout) viewGroup.findViewById(R.id.scroll_layout);
        // Tab
        tabView = (TabView) viewGroup.findViewById(R.id.market_options);
        tabView.setBitmaps(R.drawable.market_tab_bg, 0, 0);
        tabView.enableAutoWidth();
        setTabIcons(tabView);
        tabView.setOnTabSelectedListener(this);
        // The header strip starts on tab 1, and currentTab matches, so the first loadData shows
        // categories.
        tabView.setSelectedIndex(1);
        currentTab = 1;
        // Banner cache
        bannerCache = BannerCache.getInstance(context);
        // Floating tab
        floatTabView = (TabView) findViewById(R.id.float_tab_view);
        floatTabView.setBitmaps(R.drawable.market_tab_bg, 0, 0);
        floatTabView.enableAutoWidth();
        // The floating strip mirrors the header strip and appears once the header scrolls away.
        // Both strips call onTabSelected, which keeps their selections in sync.
        floatTabView.setSelectedIndex(1);
        setTabIcons(floatTabView);
        floatTabView.setOnTabSelectedListener(this);
    }

    /**
     * Restores the saved scroll position of the list.
     *
     * @param list
     */
    private void scrollToSavedPosition(final ListView list) {
        if (list != null) {
            // Restores the saved first visible row and the pixel offset of its top; a negative
            // offset means the row was partly scrolled off.
            list.setSelectionFromTop(firstVisiblePosition, firstVisibleTop);
        }
    }

    /**
     * Load data
     */
    @Override
    public final void loadData() {
        // Re-runs the current tab's selection. On tab 0 this sends a new recommendation request
        // every time loadData is called.
        onTabSelected(tabView, currentTab);
        // The base class registers this view with BitmapCache, so finished cover loads come back
        // as 1295 with arg1 4359.
        super.loadData();
        // Load notification
        Context context = getContext();
        if (bannerCache == null) {
            bannerCache = BannerCache.getInstance(context);
        }
        // Created with room for four, matching the cap in addNotification; onClick treats a null
        // list as having no banners.
        if (notificationList == null) {
            notificationList = new ArrayList(4);
        }
        // The cache object is locked while its count and items are read and the pager is rebuilt,
        // so other code locking the same instance sees a consistent state.
        synchronized (bannerCache) {
            int count = bannerCache.getCount();
            // Stale banners are dropped only when the cache has two or fewer entries and fewer
            // than the list holds. Example: cache 1 and list 3 is cleared and rebuilt with 1;
            // cache 3 and list 4 is kept and merged.
            if (count <= 2 && count < notificationList.size()) {
                notificationList.clear();
            }
            // With more than four cached entries, later items evict earlier ones through the cap
            // in addNotification.
            for (int i = 0; i < count; i++) {
                addNotification(bannerCache.getItem(i));
            }
            count = notificationList.size();
            // When there are no banners, the pager keeps its old pages.
            if (pageLayout != null && count > 0) {
                int oldCount = pageLayout.pageCount();
                // Surplus pages are removed from the end. For example, oldCount 5 and count 3
                // removes children 4 and then 3.
                for (int i = 0; i < oldCount - count; i++) {
                    pageLayout.removeViewAt(oldCount - i - 1);
                }
                ImageView view;
                int total = pageLayout.pageCount();
                for (int i = 0; i < count; i++) {
                    // Existing ImageViews are reused and missing ones are created, all sharing
                    // this click listener.
                    if (i < total) {
                        view = (ImageView) pageLayout.getChildAt(i);
                    } else {
                        view = new ImageView(context);
                        view.setScaleType(ImageView.ScaleType.FIT_XY);
                        view.setOnClickListener(this);
                        pageLayout.addView(view);
                    }
                    // Page i always shows notification i, which lets onClick map the indicator's
                    // current page back to notificationList.
                    view.setImageBitmap(((NotificationIcon) notificationList.get(i)).loadBitmap(context));
                }
                pageLayout.setSliderListener(this);
                pageIndicator.setCount(count);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Any change in scroll state re-checks whether the floating strip should show.
        updateFloatTabVisibility();
    }

    /**
     * Update the floating tab visibility.
     */
    final void updateFloatTabVisibility() {
        if (floatTabView != null) {
            // Once any row past the header is first visible, the floating strip is shown.
            if (listView.getFirstVisiblePosition() != 0) {
                floatTabView.setVisibility(View.VISIBLE);
            } else {
                View view = listView.getChildAt(0);
                // While the header is still first, the strip shows only after the pager has
                // scrolled off. With a 300px pager, a top of -301 shows the strip and -300 hides
                // it.
                if (view != null && view.getTop() < pageLayout.getHeight() * -1) {
                    floatTabView.setVisibility(View.VISIBLE);
                } else {
                    floatTabView.setVisibility(View.GONE);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Runs on every scroll frame, so the strip follows the header as it moves.
        updateFloatTabVisibility();
    }

    /* (non-Javadoc)
     * @see com.evsaro.novel.views.SliderListener#onScaleChanged(float)
     */
    @Override
    public final void onScaleChanged(final float scale) {
        // Maps a slider fraction to a page index. For example, with 4 pages a scale of 0.5 gives
        // round(3 × 0.5) = 2.
        int index = pageIndicator.getCount() - 1;
        int pos = Math.round(index * scale);
        pageIndicator.setCurrentPage(pos);
    }

    /* (non-Javadoc)
     * @see com.evsaro.novel.views.SliderListener#onOffsetChanged(int)
     */
    @Override
    public final void onOffsetChanged(final int offset) {
        // The offset is used directly as the page index.
        pageIndicator.setCurrentPage(offset);
    }

    /* (non-Javadoc)
     * @see com.evsaro.novel.views.SliderListener#onPageChanged(int)
     */
    @Override
    public final void onPageChanged(final int pageCount) {
        // INVISIBLE hides the indicator but keeps its space when there are zero or one pages.
        pageIndicator.setCount(pageCount);
        if (pageCount > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /* (non-Javadoc)
     * @see com.evsaro.novel.views.adapter.NovelClickListener#onNovelClick(com.evsaro.novel.cache.Novel)
     */
    @Override
    public final void onNovelClick(final Novel novel) {
        // A clicked novel is passed to the outer handler as 1281, the same code used for a banner
        // summary reply.
        super.sendToHandler(1281, novel);
    }

    /* (non-Javadoc)
     * @see com.evsaro.novel.views.TabSelectListener#onTabSelected(com.evsaro.novel.views.TabView, int)
     */
    @Override
    public final void onTabSelected(final TabView source, final int index) {
        // Re-selecting tab 0 does nothing, which avoids a repeat network request. Re-selecting tab
        // 1 or 2 rebinds its cached rows.
        if (index == 0 && currentTab == 0) {
            return;
        }
        // From the header strip, the floating strip is synced and the current scroll position is
        // saved, so the new tab opens at the same place.
        if (source == tabView) {
            floatTabView.setSelectedIndex(index);
            ListView list = listView;
            if (list != null) {
                firstVisiblePosition = list.getFirstVisiblePosition();
                View child = list.getChildAt(0);
                firstVisibleTop = (child == null) ? 0 : child.getTop();
            }
        } else {
            // From the floating strip the header is off screen. An offset of minus the pager
            // height minus 1 keeps the header's top just past the threshold in
            // updateFloatTabVisibility, so the floating strip stays visible. For example, a 300px
            // pager gives -301.
            tabView.setSelectedIndex(index);
            firstVisiblePosition = 0;
            firstVisibleTop = pageLayout.getHeight() * -1 - 1;
        }
        currentTab = index;
        if (index == 0) {
            // Builds a comma list from the first ten recent novels that have a groupId, keeping
            // the trailing comma. For example, two novels give "a,b,".
            String ids = "";
            NovelCacheManager cacheManager = NovelCacheManager.getInstance(getContext());
            List recentList = cacheManager.getRecentNovels();
            if (recentList != null && recentList.size() > 0) {
                int count = recentList.size();
                Novel novel;
                for (int i = 0; i < count && i < 10; i++) {
                    novel = (Novel) recentList.get(i);
                    if (!TextUtils.isEmpty(novel.groupId)) {
                        ids += novel.groupId + ",";
                    }
                }
                listView.setOnItemClickListener(novelAdapter);
                // When offline, 1290 goes to the outer handler and no request is sent.
                if (!AppConfig.isNetworkAvailable()) {
                    sendToHandler(1290, null);
                } else {
                    // With earlier results the header spinner shows above them; otherwise a
                    // non-selectable loading footer is added, after removing it first so it is
                    // never attached twice.
                    if (guessList != null && guessList.size() > 0) {
                        headLoadingLayout.setVisibility(View.VISIBLE);
                    } else {
                        listView.removeFooterView(loadingLayout);
                        loadingLayout.setVisibility(View.VISIBLE);
                        listView.addFooterView(loadingLayout, null, false);
                    }
                    listView.setAdapter(novelAdapter);
                    // The reply comes back through onData with id 4355. If createRequest returns
                    // null, nothing is sent and the loading indicator stays visible.
                    NetworkRequest request = AppConfig.createRequest("http://api.novel.example/novel/SearchRecommendServlet", 4355, this);
                    if (request != null) {
                        request.addParam("ids", ids);
                        request.addParam("aid", "index");
                        AppConfig.sendRequest(request);
                    }
                }
                // On a first load the divider is set later, in onMessage, once rows exist.
                if (guessList != null && guessList.size() > 0) {
                    listView.setDividerHeight(listDividerHeight);
                }
            } else {
                // With no recent novels, no request is made. Old results are cleared and the
                // no-guess footer replaces the loading footer.
                listView.setDividerHeight(0);
                if (guessList != null) {
                    guessList.clear();
                }
                novelAdapter.setNovels(guessList);
                listView.removeFooterView(loadingLayout);
                listView.removeFooterView(noGuessLayout);
                listView.addFooterView(noGuessLayout, null, false);
                listView.setAdapter(novelAdapter);
                novelAdapter.notifyDataSetChanged();
            }
        } else if (index == 1) {
            // Tabs 1 and 2 drop the tab 0 spinner and footers and use the thinner tab divider.
            headLoadingLayout.setVisibility(View.GONE);
            listView.removeFooterView(loadingLayout);
            listView.removeFooterView(noGuessLayout);
            listView.setDividerHeight(tabDividerHeight);
            loadCategories();
            listView.setOnItemClickListener(categoryAdapter);
        } else if (index == 2) {
            headLoadingLayout.setVisibility(View.GONE);
            listView.removeFooterView(loadingLayout);
            listView.removeFooterView(noGuessLayout);
            listView.setDividerHeight(tabDividerHeight);
            loadBillboard();
            listView.setOnItemClickListener(categoryAdapter);
        }
        // The counter receives 1 to 3 for tabs 0 to 2.
        StatsCounters.incrementShelfCount(index + 1);
    }
    
    /**
     * Load category.
     */
    private void loadCategories() {
        // Categories are parsed only once. The list is created before parsing, so after an error
        // the partial or empty list is kept and parsing is not retried.
        if (categoryList == null) {
            categoryList = new ArrayList();
            try {
                // A document from the banner cache takes precedence; the bundled category.xml
                // asset is used only when that returns null.
                Document doc = BannerCache.getInstance(getContext()).loadSource(2);
                if (doc == null) {
                    String xml = StringUtils.readStream(getContext().getAssets().open("category.xml"));
                    if (xml != null && xml.length() > 0) {
                        InputSource source = new InputSource(new StringReader(xml));
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        doc = builder.parse(source);
                    }
                }
                NodeList categories = doc.getElementsByTagName("category");
                NodeList nodeList;
                for (int i = 0; i < categories.getLength(); i++) {
                    Node node = categories.item(i);
                    if (Node.ELEMENT_NODE == node.getNodeType()) {
                        // Each category element takes its key and label from its first key and
                        // value elements; a missing element leaves the Category default.
                        Category category = new Category(this);
                        nodeList = ((Element) node).getElementsByTagName("key");
                        if (nodeList != null && nodeList.getLength() > 0 && nodeList.item(0).hasChildNodes()) {
                            category.key = nodeList.item(0).getFirstChild().getNodeValue();
                        }
                        nodeList = ((Element) node).getElementsByTagName("value");
                        if (nodeList != null && nodeList.getLength() > 0 && nodeList.item(0).hasChildNodes()) {
                            category.label = nodeList.item(0).getFirstChild().getNodeValue();
                        }
                        categoryList.add(category);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (categoryList != null) {
            // The shared adapter is switched to the category rows and the saved scroll position is
            // restored.
            categoryAdapter.setItems(categoryList);
            listView.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
            scrollToSavedPosition(listView);
        }
    }
    
    /**
     * Load billboard.
     */
    private void loadBillboard() {
        // Billboard entries come only from the bundled asset and follow the same parse-once rule
        // as categories.
        if (billboardList == null) {
            billboardList = new ArrayList();
            try {
                Document doc = null;
                String xml = StringUtils.readStream(getContext().getAssets().open("billboard.xml"));
                if (xml != null && xml.length() > 0) {
                    InputSource source = new InputSource(new StringReader(xml));
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    doc = builder.parse(source);
                }
                NodeList categories = doc.getElementsByTagName("category");
                NodeList nodeList;
                for (int i = 0; i < categories.getLength(); i++) {
                    Node node = categories.item(i);
                    if (Node.ELEMENT_NODE == node.getNodeType()) {
                        Category category = new Category(this);
                        nodeList = ((Element) node).getElementsByTagName("key");
                        if (nodeList != null && nodeList.getLength() > 0 && nodeList.item(0).hasChildNodes()) {
                            category.key = nodeList.item(0).getFirstChild().getNodeValue();
                        }
                        nodeList = ((Element) node).getElementsByTagName("value");
                        if (nodeList != null && nodeList.getLength() > 0 && nodeList.item(0).hasChildNodes()) {
                            category.label = nodeList.item(0).getFirstChild().getNodeValue();
                        }
                        billboardList.add(category);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (billboardList != null) {
            // The shared adapter is switched to the billboard rows, then the saved scroll position
            // is restored.
            categoryAdapter.setItems(billboardList);
            listView.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
            scrollToSavedPosition(listView);
        }
    }
    
    /**
     * Set tab icon.
     *
     * @param view
     */
    private void setTabIcons(TabView view) {
        if (view != null) {
            // Adds three tabs in a fixed order (guess, category, recommend), so their indexes 0, 1
            // and 2 match the branches in onTabSelected.
            if (view.getTabCount() >= 0) {
                int id;
                Bitmap selectedIcon, normalIcon;
                id = R.drawable.market_tab_guess_on;
                selectedIcon = BitmapFactory.decodeResource(getResources(), id);
                normalIcon = BitmapFactory.decodeResource(getResources(), R.drawable.market_tab_guess);
                view.addTab(selectedIcon, normalIcon, selectedIcon);
                id = R.drawable.market_tab_cate_on;
                selectedIcon = BitmapFactory.decodeResource(getResources(), id);
                normalIcon = BitmapFactory.decodeResource(getResources(), R.drawable.market_tab_cate);
                view.addTab(selectedIcon, normalIcon, selectedIcon);
                id = R.drawable.market_tab_recom_on;
                selectedIcon = BitmapFactory.decodeResource(getResources(), id);
                normalIcon = BitmapFactory.decodeResource(getResources(), R.drawable.market_tab_recom);
                view.addTab(selectedIcon, normalIcon, selectedIcon);
            }
            // Redraws the strip so the new tab icons appear.
            view.invalidate();
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // The clicked banner is found from the indicator's current page, not from the clicked
        // view, and relies on the page-to-notification order set in loadData.
        int index = pageIndicator.getCurrentPage();
        int count = notificationList != null ? notificationList.size() : 0;
        NotificationIcon notification;
        if (index < 0 || index >= count) {
            notification = null;
        } else {
            notification = (NotificationIcon) notificationList.get(index);
        }
        if (notification != null) {
            String assetName = notification.getAssetName();
            // An asset name starting with "http" is URL-decoded and opened with a VIEW intent;
            // startActivity throws ActivityNotFoundException if no app can handle it.
            if (assetName.startsWith("http")) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(StringUtils.urlDecode(assetName)));
                getContext().startActivity(intent);
            } else {
                // Any other asset name is sent as a novel md id. Its 4377 reply ends in onMessage,
                // which forwards the novel as 1281.
                NetworkRequest request = AppConfig.createRequest("http://api.novel.example/novel/NovelSummaryServlet", 4377, this);
                if (request != null) {
                    request.addParam("md", assetName);
                    AppConfig.sendRequest(request);
                }
            }
        }
    }
    
    /**
     * Cancel loading.
     */
    public final void cancelLoading() {
        // Only the recommendation request is cancelled. The loading footer is hidden but stays
        // attached to the list.
        AppConfig.cancelRequest(4355);
        if (headLoadingLayout != null) {
            headLoadingLayout.setVisibility(View.GONE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }
}
