/*
 * Shows one novel's detail page with three tabs (description, chapter catalog, recommendations)
 * and starts reading from it. showNovel fills the header from a Novel and, unless the novel is
 * already in NovelCacheManager, requests its first 100 chapters. Network replies arrive in onData,
 * are parsed from XML into DownloadQueue batches or recommendBooks, and are posted as messages to
 * the ChapterLoadHandler. The read button and catalog taps go through resolveReadCommand or
 * saveCachedNovel, then readChapter, which loads content with a NovelCacheCallback;
 * openReaderIfReady dispatches action 8451 with readArgs. Bits in the shared flags field
 * coordinate these asynchronous paths.
 */
package com.evsaro.novel.features;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evsaro.network.DataListener;
import com.evsaro.network.NetworkRequest;
import com.evsaro.novel.R;
import com.evsaro.novel.cache.BitmapCache;
import com.evsaro.novel.cache.BitmapListener;
import com.evsaro.novel.cache.CacheStatus;
import com.evsaro.novel.cache.ChapterContent;
import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.features.utils.AppState;
import com.evsaro.novel.stats.StatsCounters;
import com.evsaro.novel.views.MainMarketView;
import com.evsaro.novel.views.RadioDialog;
import com.evsaro.novel.views.RadioSelectListener;
import com.evsaro.novel.views.ScrollLinearLayout;
import com.evsaro.novel.views.TabSelectListener;
import com.evsaro.novel.views.TabView;
import com.evsaro.novel.views.adapter.NovelAdapter;
import com.evsaro.novel.views.adapter.NovelClickListener;
import com.evsaro.util.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 小说简介页面
 *
 */

public final class NovelCoverActivity extends BasePage implements OnItemClickListener, DataListener, BitmapListener, NovelClickListener, TabSelectListener, RadioSelectListener {
    /**
     * Set only by onDismissed and cleared when a chapter-list request, a recommendation request or
     * readChapter begins. While it is set, openReaderIfReady and NovelCacheCallback do nothing. It
     * is package-private so that the callback can test it.
     */
    static final int FLAG_MASK_DETECTED_NOVEL = 8;
    /**
     * Bits combined in the flags field through addFlags, clearFlags and hasFlag. READING makes a
     * chapter-list reply post MSG_CACHE_SETUP, DIALOG_SHOW stops showReadStart from repeating, and
     * openReaderIfReady requires the ANIMATION bit.
     */
    private static final int FLAG_MASK_READING = 1;
    private static final int FLAG_MASK_READ_START_DIALOG_SHOW = 2;
    private static final int FLAG_MASK_READ_START_ANIMATION = 4;
    /**
     * Message codes posted to handler. MSG_SECTION_SELECTED carries the chosen section position in
     * arg1.
     */
    private final static int MSG_SECTION_SELECTED = 2049;
    /**
     * Used both as a request parameter and as a readArgs key for the novel id, with
     * PARAM_CHAPTER_ID as the chapter key.
     */
    private static final String PARAM_NOVEL_ID = "md";
    private static final String PARAM_CHAPTER_ID = "cmd";
    private static final String PARAM_BACK_SHELF = "backshelf";
    private static final String CHAPTER_LIST_URL = "http://api.novel.example/novel/ChapterListServlet";
    private static final String SUGGESTION_URL = "http://api.novel.example/novel/RecommServlet";
    /**
     * Chapters per catalog section and per chapter-list request. The first batch is always
     * requested as 0 to 99.
     */
    private static final int GROUP_UNIT = 100;
    /**
     * Ids passed to createRequest and cancelRequest, and received back as the request argument of
     * onData.
     */
    private static final int REQUEST_CHAPTER_LIST = 4362;
    private static final int REQUEST_RECOMMENDATION = 4363;
    /**
     * Tab indices. They match the order in which onFirstInit adds the three tabs.
     */
    static final int OPTION_DETAILS = 0;
    static final int OPTION_CATALOG = 1;
    static final int OPTION_RECOMMEND = 2;
    private static final int MSG_CHAPTER_LIST_LOADED = 2050;
    private static final int MSG_SUGGESTION_LOADED = 2051;
    private static final int MSG_REQUEST_FAILED = 2052;
    private static final int MSG_LIST_PARSE_FAILED = 2053;
    private static final int MSG_READ_START = 2054;
    private static final int MSG_CACHE_SETUP = 2055;
    static final int MSG_CONTENT_LOAD_FAILED = 2056;
    private static final int MSG_COVER_READY = 2057;
    private ScrollLinearLayout scrollLayout;
    private TextView topBackView;
    private TextView detailBackShelfView;
    private LayoutInflater inflater;
    private LinearLayout novelCoverEntity;
    private View detailView;
    BookViewHolder detailHolder;
    TabView optionsTab;
    private int currentTab;
    private RelativeLayout detailContent;
    private ScrollView briefView;
    private TextView briefInfo;
    private RelativeLayout catalogView;
    RelativeLayout pickChapterLayout;
    TextView pickSection;
    RadioDialog jumpDialog;
    List chapterSections;
    private RelativeLayout recommendLayout;
    ListView recommendList;
    TextView noRecomTip;
    NovelAdapter recommendAdapter;
    View recommendLoadingLayout;
    View catalogLoadingLayout;
    ListView catalogList;
    ChapterListAdapter chapterAdapter;
    NovelCacheManager novelCache;
    private int flags;
    /**
     * Arguments sent with action 8451. Created once with the current brightness and cleared by
     * restoreState; readChapter overwrites the id keys on each call.
     */
    Bundle readArgs;
    Novel novel;
    List recommendBooks;
    private int totalChapters;
    /**
     * Holds the fetched chapters in DownloadBatch groups keyed by batch start (0, 100, ...).
     * bookId names the novel they belong to, and shownBatchId is the start of the batch in the
     * catalog, or -1 when no batch has been shown.
     */
    DownloadQueue chapterList;
    // number of chapters expected from the pending chapter list request
    private int pendingCount;
    /**
     * The first chapter parsed from any chapter-list reply since showNovel. The read button starts
     * from it for a novel that is not yet cached, and when it is null the button requests the list
     * first.
     */
    private ChapterInfo firstChapter;
    private ChapterInfo selectedChapter;
    Handler handler = new ChapterLoadHandler(this);

    public NovelCoverActivity() {
        super(R.layout.novel_cover_page);
    }

    @Override
    protected final void onFirstInit() {
        super.onFirstInit();
        topBackView = (TextView) findView(R.id.top_back);
        topBackView.setOnClickListener(this);
        detailBackShelfView = (TextView) findView(R.id.detail_back_shelf);
        detailBackShelfView.setOnClickListener(this);

        scrollLayout = (ScrollLinearLayout) findView(R.id.scroll_linear_layout);
        novelCoverEntity = (LinearLayout) findView(R.id.novel_cover_entity);
        inflater = LayoutInflater.from(getContext());
        detailView = inflater.inflate(R.layout.novelitem_detail, novelCoverEntity, false);
        novelCoverEntity.addView(detailView);
        // The holder's field names do not match the view ids they are bound to. showNovel writes
        // through the fields, for example the formatted novel name into summary and the author
        // into updateTime.
        detailHolder = new BookViewHolder(this);
        detailHolder.cover = (ImageView) detailView.findViewById(R.id.detail_cover);
        detailHolder.title = (TextView) detailView.findViewById(R.id.detail_cover_novel_name);
        detailHolder.author = (TextView) detailView.findViewById(R.id.detail_cover_novel_author);
        detailHolder.summary = (TextView) detailView.findViewById(R.id.novelname);
        detailHolder.updateTime = (TextView) detailView.findViewById(R.id.author);
        detailHolder.wordCount = (TextView) detailView.findViewById(R.id.source);
        detailHolder.category = (TextView) detailView.findViewById(R.id.type_label);
        detailHolder.latestChapter = (TextView) detailView.findViewById(R.id.type);
        detailHolder.rating = (TextView) detailView.findViewById(R.id.update_status);
        detailHolder.readCount = (TextView) detailView.findViewById(R.id.lastupdate);
        detailHolder.bottomBar = (LinearLayout) detailView.findViewById(R.id.read_layout);
        // The read bar is forced visible on this page; onClick compares the button below to detect
        // the read action.
        detailHolder.bottomBar.setVisibility(View.VISIBLE);
        detailHolder.actionText = (TextView) detailView.findViewById(R.id.readnum);
        detailHolder.actionButton = (Button) detailView.findViewById(R.id.readbtn);
        this.addClickView(detailHolder.actionButton);

        optionsTab = (TabView) this.findView(R.id.detail_options);
        optionsTab.setOnTabSelectedListener(this);
        optionsTab.setBitmaps(R.drawable.market_tab_bg, 0, 0);
        optionsTab.enableAutoWidth();
        // Setup the tab
        if (this.optionsTab != null) {
            if (optionsTab.getTabCount() >= 0) {
                // Tabs are added in OPTION_DETAILS, OPTION_CATALOG, OPTION_RECOMMEND order, and
                // onTabSelected relies on those indices.
                Bitmap onBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.tab_introduction_on);
                Bitmap offBmp = BitmapFactory.decodeResource(getResources(), R.drawable.tab_introduction_off);
                optionsTab.addTab(onBmp, offBmp, onBmp);
                onBmp = BitmapFactory.decodeResource(getResources(), R.drawable.tab_chapters_on);
                offBmp = BitmapFactory.decodeResource(getResources(), R.drawable.tab_chapters_off);
                optionsTab.addTab(onBmp, offBmp, onBmp);
                onBmp = BitmapFactory.decodeResource(getResources(), R.drawable.tab_relative_on);
                offBmp = BitmapFactory.decodeResource(getResources(), R.drawable.tab_relative_off);
                optionsTab.addTab(onBmp, offBmp, onBmp);
            }
            optionsTab.invalidate();
        }
        briefView = (ScrollView) inflater.inflate(R.layout.novel_brief, detailContent, false);
        briefInfo = (TextView) briefView.findViewById(R.id.brief_info);

        // detailContent holds one child at a time. showNovel and onTabSelected swap briefView,
        // catalogView or recommendLayout into it.
        detailContent = (RelativeLayout) findView(R.id.detail_content);
        detailContent.addView(briefView);

        recommendAdapter = new NovelAdapter(getContext());
        recommendAdapter.setOnNovelClickListener(this);

        // 更多推荐
        recommendLayout = (RelativeLayout) inflater.inflate(R.layout.recommend, detailContent, false);
        recommendList = (ListView) recommendLayout.findViewById(R.id.recommend_list);
        noRecomTip = (TextView) recommendLayout.findViewById(R.id.no_recom_tip);
        recommendList.setOnItemClickListener(recommendAdapter);
        recommendList.setAdapter(recommendAdapter);
        // 更多推荐加载View
        recommendLoadingLayout = inflater.inflate(R.layout.loadinglayout, null, false);

        catalogView = (RelativeLayout) inflater.inflate(R.layout.novel_catalog, detailContent, false);
        pickChapterLayout = (RelativeLayout) catalogView.findViewById(R.id.pick_chapter_layout);
        pickSection = (TextView) catalogView.findViewById(R.id.pick_section);
        this.addClickView(pickSection);
        catalogList = (ListView) catalogView.findViewById(R.id.catalog_list);
        catalogList.setOnItemClickListener(this);
        // 目录加载View
        catalogLoadingLayout = catalogView.findViewById(R.id.cate_loading_layout);
        chapterAdapter = new ChapterListAdapter(this);

        // Stays -1 until a novel is shown. requestChapterList clamps its end index only when this
        // is positive.
        totalChapters = -1;
        catalogList.setAdapter(chapterAdapter);
        novelCache = NovelCacheManager.getInstance(getContext());
        initMenu();
        chapterList = new DownloadQueue(this);
    }

    @Override
    protected final void onRestoreState(Bundle args) {
        // Registers on every restore, so cover bitmaps are reported to this page through
        // onBitmapLoaded.
        BitmapCache.getInstance().setListener(this);
        // Without a "novel" parcelable, the page keeps whatever it showed before.
        if (args != null && args.containsKey("novel")) {
            this.showNovel((Novel) args.getParcelable("novel"));
        }
    }

    @Override
    protected final void restoreState() {
        // Clears every flag and the reader arguments before the base restore, so a read started
        // earlier cannot carry over.
        flags = 0;
        readArgs = null;
        super.restoreState();
    }

    @Override
    public final void onLeave() {
        // Cancels both in-flight requests, hides their loading views, and drops a pending
        // MSG_READ_START so no read-start message fires after leaving.
        super.onLeave();
        this.hideLoadingFor(REQUEST_CHAPTER_LIST);
        this.hideLoadingFor(REQUEST_RECOMMENDATION);
        this.handler.removeMessages(MSG_READ_START);
    }

    @Override
    protected final void onDismissed() {
        // Leaves only FLAG_MASK_DETECTED_NOVEL set, so late cache callbacks and openReaderIfReady
        // become no-ops until a new request or read clears it.
        flags = 0;
        this.addFlags(FLAG_MASK_DETECTED_NOVEL);
        this.handler.removeMessages(MSG_READ_START);
        super.onDismissed();
    }

    /**
     * Resets the page for a novel. It copies n, drops cached chapter batches when the id changes,
     * clears recommendations and the catalog, selects the first tab, fills the header, builds the
     * section labels, and requests the first chapter batch if the novel is not cached.
     */
    private void showNovel(final Novel n) {
        // Set to -1 so that opening the catalog tab loads the first batch again instead of an old
        // batch's start.
        chapterList.shownBatchId = -1;
        if (scrollLayout != null) {
            scrollLayout.resetScroll();
            scrollLayout.setInnerView(briefView);
        }
        // Dropped so that the section picker is rebuilt with this novel's sections on its next
        // use.
        jumpDialog = null;
        if (novel == null) {
            novel = new Novel();
        }
        novel = new Novel(n);
        firstChapter = null;
        // drop the cached chapter groups when another novel is shown
        DownloadQueue queue = this.chapterList;
        String novelId = n.novelId;
        // Batches are kept when the id is empty or equals the queue's current bookId, so showing
        // the same novel again reuses the chapters already fetched.
        if (!TextUtils.isEmpty(novelId) && !novelId.equals(queue.bookId)) {
            int size;
            if (queue.groups != null) {
                size = queue.groups.size();
            } else {
                size = 0;
            }
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    DownloadBatch group = (DownloadBatch) queue.groups.get(i);
                    if (group.chapters != null) {
                        group.chapters.clear();
                    }
                }
                queue.groups.clear();
            }
            queue.bookId = novelId;
        }
        clearRecommendBooks();

        detailContent.removeAllViews();
        detailContent.addView(briefView);
        chapterAdapter.setItems(null);
        optionsTab.setSelectedIndex(0);

        currentTab = 0;
        detailHolder.title.setText(this.novel.name);
        detailHolder.author.setText(this.novel.author);
        // Title and author text are hidden by default and are shown below only when no cached
        // cover bitmap is available to display instead.
        detailHolder.title.setVisibility(View.INVISIBLE);
        detailHolder.author.setVisibility(View.INVISIBLE);
        // The string resource holds a V0 placeholder, which is replaced with the novel name; the
        // reader count below is filled the same way.
        detailHolder.summary.setText(getString(R.string.novel_name).replace("V0", this.novel.name));
        detailHolder.updateTime.setText(this.novel.author);
        if (this.novel.category != null && this.novel.category.length() > 0) {
            detailHolder.category.setVisibility(View.VISIBLE);
            detailHolder.latestChapter.setVisibility(View.VISIBLE);
            detailHolder.latestChapter.setText(this.novel.category);
        } else {
            detailHolder.category.setVisibility(View.GONE);
            detailHolder.latestChapter.setVisibility(View.GONE);
        }
        detailHolder.wordCount.setText(this.novel.preferSourceName);
        if (this.novel.status == 1) {
            detailHolder.rating.setText(R.string.update_finished);
        } else {
            detailHolder.rating.setText(R.string.lastupdate);
        }
        // Keeps the text before the first space of lastUpdateTime plus a space, then appends the
        // update count. When lastUpdateTime is null, has no space (indexOf gives -1), or contains
        // the epoch date checked below, pos is 0 and only the count is shown.
        int pos = 0;
        if (this.novel.lastUpdateTime != null) {
            pos = this.novel.lastUpdateTime.indexOf(" ");
        }
        if (this.novel.lastUpdateTime == null || this.novel.lastUpdateTime.contains("1970-01-01")) {
            pos = 0;
        }
        String update = (pos > 0 ? this.novel.lastUpdateTime.substring(0, pos) + " " : "") + getContext().getString(R.string.update_num, novel.totalChapterCount);
        detailHolder.readCount.setText(update);
        // Shows whatever BitmapCache returns now. onBitmapLoaded posts MSG_COVER_READY when a
        // bitmap for this novel's id arrives.
        Bitmap b = BitmapCache.getInstance().loadBitmapCached(novel.novelId, novel.coverPath);
        detailHolder.cover.setImageBitmap(b);
        CacheStatus cs = BitmapCache.getInstance().getStatus(n.novelId);
        if (TextUtils.isEmpty(n.coverPath) || cs != CacheStatus.ECached) {
            detailHolder.title.setVisibility(View.VISIBLE);
            detailHolder.author.setVisibility(View.VISIBLE);
        }
        detailHolder.actionText.setText(getString(R.string.reader_num).replace("V0", "" + novel.readerCount));
        // A description shorter than 4 characters is treated as absent. Longer ones are shown with
        // a leading tab.
        if (this.novel.desc != null && this.novel.desc.length() >= 4) {
            briefInfo.setText("\t" + this.novel.desc);
        } else {
            briefInfo.setText(this.getResources().getString(R.string.no_desc));
        }
        // Builds one label per 100 chapters; the last section ends at totalChapters. For example,
        // 250 chapters gives (249/100)+1 = 3 sections: 1–100, 101–200 and 201–250. With 100
        // chapters there is one section, 1–100, and with 0 chapters integer division still gives
        // one section, 1–0.
        totalChapters = this.novel.totalChapterCount;
        this.chapterSections = null;
        this.chapterSections = new ArrayList();
        String section;
        for (int i = 0; i < (totalChapters - 1) / GROUP_UNIT + 1; i++) {
            if (i < (totalChapters - 1) / GROUP_UNIT) {
                section = this.getFormattedString(R.string.chapter_section, (i * GROUP_UNIT + 1), ((i + 1) * GROUP_UNIT));
            } else {
                section = this.getFormattedString(R.string.chapter_section, (i * GROUP_UNIT + 1), totalChapters);
            }

            this.chapterSections.add(section);
        }
        pickSection.setText((CharSequence) this.chapterSections.get(0));
        // Fetches the first batch silently (progress false) so that firstChapter is known before
        // the read button is pressed. A cached novel is read from the cache instead.
        if (!this.novelCache.containsNovel(novel.novelId, novel.groupId)) {

            this.requestChapterList(this.novel.novelId, 0, 99, false);
        }
    }

    /**
     * Returns the batch whose start is start and marks it as shown. On a miss it sends a request
     * from start to end with the loading view and returns null, and the reply handled in onData
     * fills the batch later.
     */
    final List getChapterList(String novelId, int start, int end) {
        List chapters = null;
        if (this.chapterList != null) {
            chapters = this.chapterList.getChapters(start);
        }
        if (chapters == null) {
            int begin = 0;
            if (chapters != null) {
                begin = chapters.size();
            }
            begin += start;
            this.requestChapterList(novelId, begin, end, true);
        } else {
            this.chapterList.shownBatchId = start;
        }
        return chapters;
    }

    /**
     * Sends one chapter-list request for indices start to end. progress controls the no-network
     * toast and the catalog loading view. Any earlier chapter-list request is cancelled first, so
     * only one is in flight.
     */
    private void requestChapterList(String novelId, int start, int end, boolean progress) {
        NetworkRequest request;
        if (!AppConfig.isNetworkAvailable()) {
            if (progress) {
                showToast(R.string.no_avail_network);
            }
            return;
        }
        this.clearFlags(FLAG_MASK_DETECTED_NOVEL);
        if (progress) {
            catalogLoadingLayout.setVisibility(View.VISIBLE);
        }
        AppConfig.cancelRequest(REQUEST_CHAPTER_LIST);
        request = AppConfig.createRequest(CHAPTER_LIST_URL, REQUEST_CHAPTER_LIST, this);
        if (request != null) {
            request.addParam(PARAM_NOVEL_ID, novelId);
            request.addParam("begin", "" + start);
            // Clamps end to the last index. For example, with 50 chapters, 0 to 99 becomes 0 to 49
            // and pendingCount is 50. With totalChapters 0 or -1 no clamping happens and 100 are
            // expected.
            if (end >= totalChapters && totalChapters > 0) {
                end = totalChapters - 1;
            }
            request.addParam("end", "" + end);
            // onData rejects a chapter reply with fewer chapter nodes than this count.
            pendingCount = end - start + 1;
            AppConfig.sendRequest(request);
        }
    }

    /**
     * Cancels the given request and hides its loading view. Unknown request ids do nothing.
     */
    private void hideLoadingFor(int request) {
        if (request == REQUEST_CHAPTER_LIST) {
            AppConfig.cancelRequest(REQUEST_CHAPTER_LIST);
            if (catalogLoadingLayout != null) {
                catalogLoadingLayout.setVisibility(View.GONE);
            }
        } else if (request == REQUEST_RECOMMENDATION) {
            AppConfig.cancelRequest(REQUEST_RECOMMENDATION);
            if (recommendLoadingLayout != null) {
                recommendLoadingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onTabSelected(TabView view, int index) {
        // Reselecting the current tab does nothing. opid is the counter code passed to
        // StatsCounters; onClick uses codes 1 and 5.
        if (view == this.optionsTab && this.currentTab != index) {
            this.currentTab = index;
            int opid = 0;
            if (index == OPTION_DETAILS) {
                opid = 4;
                detailContent.removeAllViews();
                detailContent.addView(briefView);
                this.scrollLayout.setInnerView(briefView);
            } else if (index == OPTION_CATALOG) {
                this.hideLoadingFor(REQUEST_RECOMMENDATION);
                detailContent.removeAllViews();
                List chapters;
                // No batch has been shown yet, so the first batch is loaded, from DownloadQueue or
                // the network.
                if (this.chapterList.shownBatchId < 0) {
                    chapters = getChapterList(novel.novelId, 0, 99);
                } else {
                    chapters = getCurrentChapterList();
                }
                // When the batch is not available yet, the adapter keeps its old items, and the
                // loading view shown by requestChapterList stays up until the reply.
                if (chapters != null && chapters.size() > 0) {
                    this.noRecomTip.setVisibility(View.GONE);
                    this.chapterAdapter.setItems(chapters);
                    this.catalogList.setAdapter(this.chapterAdapter);
                    this.chapterAdapter.notifyDataSetChanged();
                }
                // The section picker appears only with more than 100 chapters, because fewer
                // chapters give a single section.
                this.pickChapterLayout.setVisibility(totalChapters > GROUP_UNIT ? View.VISIBLE : View.GONE);
                detailContent.addView(catalogView);
                this.scrollLayout.setInnerView(this.catalogList);
                opid = 2;
            } else if (index == OPTION_RECOMMEND) {
                this.hideLoadingFor(REQUEST_CHAPTER_LIST);
                detailContent.removeAllViews();
                // Recommendations are fetched only when none are held. recommendBooks is emptied
                // by showNovel, so a new novel triggers a new fetch.
                if (this.recommendBooks == null || this.recommendBooks.size() <= 0) {
                    String gid = novel.groupId;
                    if (!AppConfig.isNetworkAvailable()) {
                        this.showToast(R.string.no_avail_network);
                    } else {
                        this.clearFlags(FLAG_MASK_DETECTED_NOVEL);
                        // The footer is removed before it is re-added, so repeated fetches leave
                        // one loading footer, and setAdapter is called after addFooterView as
                        // older ListView versions require.
                        this.recommendList.removeFooterView(recommendLoadingLayout);
                        recommendLoadingLayout.setVisibility(View.VISIBLE);
                        this.recommendList.addFooterView(recommendLoadingLayout, null, false);
                        this.recommendList.setAdapter(recommendAdapter);
                        NetworkRequest request = AppConfig.createRequest(SUGGESTION_URL, REQUEST_RECOMMENDATION, this);
                        if (request != null) {
                            request.addParam("id", gid);
                            request.addParam("aid", "index");
                            AppConfig.sendRequest(request);
                        }
                    }
                    // Empties the shown list while the request is pending.
                    recommendAdapter.setNovels(null);
                }
                this.noRecomTip.setVisibility(View.GONE);
                detailContent.addView(recommendLayout);
                if (this.recommendList != null) {
                    this.recommendList.setSelectionFromTop(0, 0);
                }
                this.scrollLayout.setInnerView(recommendList);
                opid = 3;
            }
            StatsCounters.incrementChapterCount(opid);
        }
    }

    @Override
    public final void onClick(View view) {
        if (view == this.detailHolder.actionButton) {
            StatsCounters.incrementChapterCount(1);
            // Cleared first so that a READING bit left by an earlier press cannot make a plain
            // catalog reply start reading.
            this.clearFlags(FLAG_MASK_READING);
            boolean hasFirstChapter = this.firstChapter != null && this.firstChapter.chapterId != null;
            String chapterId = "";
            // Without a first chapter the list is requested with READING set. onData then posts
            // MSG_CACHE_SETUP instead of MSG_CHAPTER_LIST_LOADED and keeps the progress dialog
            // open.
            if (!hasFirstChapter) {
                if (!AppConfig.isNetworkAvailable()) {
                    this.showToast(R.string.no_avail_network);
                } else {
                    this.addFlags(FLAG_MASK_READING);
                    this.showReadStart();
                    this.requestChapterList(novel.novelId, 0, 99, false);
                }
                return;
            } else {
                chapterId = resolveReadCommand();
            }
            // An empty id means resolveReadCommand has already shown a toast or found no last-read
            // chapter, so nothing is opened.
            if (!TextUtils.isEmpty(chapterId)) {
                this.addFlags(FLAG_MASK_READING);
                this.readChapter(this.novel.novelId, chapterId);
            }
        } else if (view == this.pickSection) {
            StatsCounters.incrementChapterCount(5);
            // The picker dialog is built once per novel and reused. showNovel sets it to null so
            // that the next press rebuilds it with new sections.
            if (this.jumpDialog != null) {
                this.jumpDialog.show();
            } else {
                this.jumpDialog = new RadioDialog(getContext(), this);
                CatalogSectionAdapter adapter = new CatalogSectionAdapter(this);
                jumpDialog.setMessage(R.string.chapter_jumpto);
                jumpDialog.setListeners(this, adapter);
                adapter.setItems(this.chapterSections);
                this.jumpDialog.show();
            }
        } else if (view == topBackView) {
            this.goBack();
        } else if (view == detailBackShelfView) {
            // Asks the host to go to the shelf, passing the backshelf flag with action 8455.
            Bundle b = new Bundle();
            b.putBoolean(PARAM_BACK_SHELF, true);
            this.dispatchAction(8455, b);
        }
    }

    /**
     * Picks the chapter id to read, returning an empty string after a toast on failure. For an
     * uncached novel it checks the SD card and free space, then saves the novel with firstChapter
     * as its last-read chapter, so firstChapter must be non-null. For a cached novel it returns
     * the cached lastReadChapter.
     */
    final String resolveReadCommand() {
        String chapterId = "";
        if (!this.novelCache.containsNovel(novel.novelId, novel.groupId)) {
            if (!AppConfig.getInstance().isSdCardAvailable()) {
                showToast(R.string.no_sdcard_message);
            } else {
                AppConfig.getInstance();
                if (!AppConfig.hasFreeSpace()) {
                    showToast(R.string.no_sdcard_free_space_message);
                } else if (!this.saveCachedNovel(firstChapter.chapterId)) {
                    this.showToast(R.string.error_add_novel);

                } else {
                    chapterId = firstChapter.chapterId;
                }
            }
        } else {

            // Reloads the cached record. If the shown novel has more chapters than the cached one
            // (for example 120 against 100), the record takes the larger count and the shown
            // status, is saved, and its stored chapter files are deleted.
            int oldTotal = novel.totalChapterCount;
            int oldStatus = novel.status;
            novel = novelCache.findNovel(novel.novelId, novel.groupId);
            if (oldTotal > novel.totalChapterCount) {
                novel.totalChapterCount = oldTotal;
                novel.status = oldStatus;
                novelCache.updateNovel(novel);
                novelCache.deleteNovelFiles(novel.novelId);
            }
            // Saves the fetched chapter batches so that the cache has the chapter list for
            // reading.
            chapterList.saveAll();
            chapterId = novel.lastReadChapter;
        }
        return chapterId;
    }

    /**
     * Needs an SD card. It shows the read-start progress, fills readArgs, and asks
     * NovelCacheManager for the chapter with a NovelCacheCallback. If no content or empty text
     * comes back, openReaderIfReady is tried at once; otherwise opening waits for callback event 2
     * or another call of openReaderIfReady.
     */
    final void readChapter(String novelId, String chapterId) {
        if (!AppConfig.getInstance().isSdCardAvailable()) {
            this.showToast(R.string.no_sdcard_message);
        } else {
            this.clearFlags(FLAG_MASK_DETECTED_NOVEL);
            if (!TextUtils.isEmpty(novelId) && !TextUtils.isEmpty(chapterId)) {
                this.showReadStart();

                // Brightness is recorded only when the bundle is first created, and restoreState
                // resets it to null.
                if (this.readArgs == null) {
                    this.readArgs = new Bundle();
                    this.readArgs.putFloat("brightness", AppState.getInstance().getBrightness());
                }
                if (!TextUtils.isEmpty(novelId) && !TextUtils.isEmpty(chapterId)) {
                    this.readArgs.putString(PARAM_NOVEL_ID, novelId);
                    this.readArgs.putString(PARAM_CHAPTER_ID, chapterId);
                }

                ChapterContent content = NovelCacheManager.getInstance(getContext()).loadChapterContent(novelId, chapterId, true,
                        new NovelCacheCallback(this));
                if (content == null || TextUtils.isEmpty(content.text)) {
                    this.openReaderIfReady();
                }
            }
        }
        return;
    }

    /**
     * Stores the novel in NovelCacheManager with chapterId as its last-read chapter. The cover
     * bitmap is stored and hasCover set only when BitmapCache reports ECached for this id. The
     * chapter batches are saved only if addNovel succeeds.
     */
    private boolean saveCachedNovel(String chapterId) {
        boolean success = false;
        novel.lastReadChapter = chapterId;
        novel.hasCover = false;
        BitmapCache bc = BitmapCache.getInstance();
        CacheStatus cs = bc.getStatus(novel.novelId);
        if (CacheStatus.ECached == cs) {
            Bitmap cover = bc.getBitmap(novel.novelId);
            novel.hasCover = true;
            success = this.novelCache.addNovel(novel, cover);
        } else {
            success = this.novelCache.addNovel(novel, null);
        }
        if (success) {
            this.chapterList.saveAll();
        }
        return success;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long rowId) {
        // The adapter class is compared exactly, so only taps on catalogList rows with the plain
        // ChapterListAdapter are handled.
        if (parent.getAdapter().getClass() == ChapterListAdapter.class) {

            selectedChapter = null;
            if (chapterAdapter != null) {
                selectedChapter = (ChapterInfo) chapterAdapter.getItem(position);
            }
            // Follows the same storage checks and cache refresh as resolveReadCommand, but reads
            // the tapped chapter and makes it the last-read chapter of a newly cached novel.
            if (selectedChapter != null && !TextUtils.isEmpty(selectedChapter.chapterId)) {
                if (!this.novelCache.containsNovel(novel.novelId, novel.groupId)) {
                    if (!AppConfig.getInstance().isSdCardAvailable()) {
                        this.showToast(R.string.no_sdcard_message);
                        return;
                    }
                    AppConfig.getInstance();
                    if (!AppConfig.hasFreeSpace()) {
                        this.showToast(R.string.no_sdcard_free_space_message);
                        return;
                    }
                    if (!this.saveCachedNovel(selectedChapter.chapterId)) {
                        this.showToast(R.string.error_add_novel);
                        return;
                    }
                } else {

                    // Make sure the latest chapter count is correct
                    int oldTotal = novel.totalChapterCount;
                    int oldStatus = novel.status;
                    novel = novelCache.findNovel(novel.novelId, novel.groupId);
                    if (oldTotal > novel.totalChapterCount) {
                        novel.totalChapterCount = oldTotal;
                        novel.status = oldStatus;
                        novelCache.updateNovel(novel);
                        novelCache.deleteNovelFiles(novel.novelId);
                    }
                    this.chapterList.saveAll();
                }
                this.readChapter(novel.novelId, selectedChapter.chapterId);
            }
        }
    }

    /**
     * A tapped recommendation replaces the page's contents with that novel.
     */
    @Override
    public final void onNovelClick(Novel n) {
        this.showNovel(n);
    }

    /**
     * status 0 means success; any other status cancels the progress dialog and posts
     * MSG_REQUEST_FAILED. Replies are parsed as UTF-8 XML, and results reach the views only
     * through handler messages. The request id travels in arg1.
     */
    @Override
    public final void onData(byte[] data, int request, int status) {
        if (status == 0) {
            String xml = StringUtils.bytesToString(data, "utf-8");
            if (!TextUtils.isEmpty(xml)) {
                InputSource is = new InputSource(new StringReader(xml));
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    Document doc = builder.parse(is);
                    NodeList list = doc.getElementsByTagName("returnCode");
                    Message msg = Message.obtain();
                    msg.arg1 = request;
                    if (request == REQUEST_CHAPTER_LIST) {
                        list = doc.getElementsByTagName("chapter");
                        // A chapter reply must hold at least pendingCount chapter nodes. For
                        // example, a request for 0 to 99 with 100 chapters expected fails on 95
                        // nodes.
                        if (list == null || list.getLength() < this.pendingCount) {
                            msg.what = MSG_LIST_PARSE_FAILED;
                            this.cancelProgressDialog();
                        } else {
                            int group = -1;
                            for (int i = 0; i < list.getLength(); i++) {

                                org.w3c.dom.Node n = list.item(i);
                                if (Node.ELEMENT_NODE == n.getNodeType()) {
                                    ChapterInfo chapter = NovelCacheManager.parseChapter((Element) n);
                                    // One unparseable chapter fails the whole reply, but chapters
                                    // added before it stay in chapterList.
                                    if (chapter == null) {
                                        msg.what = MSG_LIST_PARSE_FAILED;
                                        handler.sendMessage(msg);
                                        return;
                                    } else if (this.firstChapter == null) {
                                        this.firstChapter = chapter;
                                    }
                                    if (i == 0) {
                                        // The batch key comes from item 0 only: the index of its
                                        // id rounded down to a multiple of 100, so index 157 gives
                                        // batch 100. Every chapter in the reply goes into that
                                        // batch, and the batch becomes the shown one.
                                        group = (ChapterInfo.toChapterIndex(chapter.chapterId) / 100) * 100;
                                    }
                                    this.chapterList.addChapter(group, chapter);
                                }
                            }
                            this.chapterList.shownBatchId = group;
                            msg.what = MSG_CHAPTER_LIST_LOADED;
                            // When a read is waiting for the list, MSG_CACHE_SETUP keeps the
                            // progress dialog for the read flow; otherwise the dialog is closed.
                            if (this.novel != null && this.hasFlag(FLAG_MASK_READING)) {
                                msg.what = MSG_CACHE_SETUP;
                            } else {
                                this.cancelProgressDialog();
                            }
                        }
                    } else if (request == REQUEST_RECOMMENDATION) {
                        list = doc.getElementsByTagName("book");
                        // An empty recommendation reply counts as a parse failure, and the old
                        // list is kept.
                        if (list == null || list.getLength() == 0) {
                            msg.what = MSG_LIST_PARSE_FAILED;
                        } else {
                            this.clearRecommendBooks();
                            for (int i = 0; i < list.getLength(); i++) {
                                org.w3c.dom.Node n = list.item(i);
                                if (Node.ELEMENT_NODE == n.getNodeType()) {
                                    Novel item = MainMarketView.parseNovel((Element) n);
                                    if (this.recommendBooks == null) {
                                        this.recommendBooks = new ArrayList();
                                    }
                                    this.recommendBooks.add(item);
                                }
                            }
                            msg.what = MSG_SUGGESTION_LOADED;
                        }
                    }
                    this.handler.sendMessage(msg);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                    this.cancelProgressDialog();
                    this.handler.sendMessage(this.handler.obtainMessage(MSG_LIST_PARSE_FAILED, request, 0));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            this.cancelProgressDialog();
            this.handler.sendEmptyMessage(MSG_REQUEST_FAILED);
        }
    }

    @Override
    public final void onBitmapLoaded(String id, Bitmap b) {
        // A bitmap for the current novel is posted with MSG_COVER_READY. Bitmaps for any other id
        // post MSG_SUGGESTION_LOADED with arg1 4359 so that the recommendation list can refresh.
        if (novel != null && (novel.novelId.equals(id))) {
            Message msg = Message.obtain();
            msg.what = MSG_COVER_READY;
            msg.obj = b;
            this.handler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.what = MSG_SUGGESTION_LOADED;
            msg.arg1 = 4359;
            this.handler.sendMessage(msg);
        }
    }

    private void clearRecommendBooks() {
        if (this.recommendBooks != null) {
            this.recommendBooks.clear();
        }
    }

    @Override
    public final void onRadioSelected(int position) {
        // Posted with a 200 ms delay, with the chosen section position in arg1.
        Message msg = handler.obtainMessage();
        msg.what = MSG_SECTION_SELECTED;
        msg.arg1 = position;
        handler.sendMessageDelayed(msg, 200);

    }

    /**
     * Returns the batch in view, or a null result from DownloadQueue when shownBatchId has no
     * batch.
     */
    final List getCurrentChapterList() {
        return this.chapterList.getChapters(this.chapterList.shownBatchId);
    }

    final void addFlags(int flags) {
        this.flags |= flags;
    }

    final void clearFlags(int flags) {
        this.flags &= ~flags;
    }

    /**
     * True only when every bit of the mask is set; a mask of 0 always returns true.
     */
    final boolean hasFlag(int flag) {
        return flag == (this.flags & flag);
    }

    /**
     * Runs once until the flags are reset: it shows the progress dialog, posts MSG_READ_START
     * after 1000 ms, and sets the DIALOG_SHOW bit so that a second call in the same read does
     * nothing.
     */
    private void showReadStart() {
        if (!hasFlag(FLAG_MASK_READ_START_DIALOG_SHOW)) {
            this.showProgress(R.string.start_read_message);
            this.handler.sendMessageDelayed(this.handler.obtainMessage(MSG_READ_START), 1000);
            this.addFlags(FLAG_MASK_READ_START_DIALOG_SHOW);
        }
    }

    /**
     * Dispatches action 8451 with readArgs and closes the progress dialog only when the page has
     * not been dismissed, both ids in readArgs are non-empty, and the READ_START_ANIMATION bit is
     * set; otherwise it does nothing, so callers may call it repeatedly.
     */
    final void openReaderIfReady() {
        if (!hasFlag(FLAG_MASK_DETECTED_NOVEL)) {
            if (this.readArgs != null && (!TextUtils.isEmpty(this.readArgs.getString(PARAM_NOVEL_ID)))
                    && !TextUtils.isEmpty(this.readArgs.getString(PARAM_CHAPTER_ID)) && this.hasFlag(FLAG_MASK_READ_START_ANIMATION)) {
                this.cancelProgressDialog();
                this.dispatchAction(8451, this.readArgs);
            }
        }
    }
}
