/*
 * Drives a novel reading screen: it loads a chapter's text from NovelCacheManager or the network,
 * hands it to a PageFlipper for paging, and runs the options bar with its font, reading-mode,
 * brightness, catalog, source and prefetch panels. Most state changes are posted as numeric codes
 * through sendMessage and carried out in onMessage, so loaders, callbacks and the prefetch worker
 * only queue codes such as 1797 (show text) or 1811 (prefetch progress). A PrefetchHandler on its
 * own HandlerThread receives numbered work requests, and pausing it and then queuing a code is how
 * prefetching, catalog loading and stopping are requested. Shared state lives in curNovel,
 * curChapter, currentSource, readMode, panelState and useSavedOffset. onFirstInit finds every view
 * and creates the worker before the other methods use them, restoreState registers the time and
 * battery receiver that onLeave unregisters, and a five-space text marks a chapter shown without
 * content.
 */
package com.evsaro.novel.features;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaro.network.DataListener;
import com.evsaro.network.NetworkRequest;
import com.evsaro.novel.R;
import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.ChapterContent;
import com.evsaro.novel.cache.CategoryInfo;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.features.utils.AutoBufferMode;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.features.utils.AppState;
import com.evsaro.novel.features.utils.FontSize;
import com.evsaro.novel.features.utils.ReadMode;
import com.evsaro.novel.features.utils.ReaderSettings;
import com.evsaro.novel.login.LoginManager;
import com.evsaro.novel.views.CheckDialog;
import com.evsaro.novel.views.FastScrollView;
import com.evsaro.novel.views.PageFlipper;
import com.evsaro.novel.views.ScrollPageLayout;
import com.evsaro.novel.views.VerticalSliderIndicator;
import com.evsaro.util.StringUtils;
import com.tencent.qphone.base.remote.SimpleAccount;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implements DataListener so that the replies to the bookmark request (command 4368) and the
 * chapter-list request (command 4362) come back through onData.
 */
public final class NovelContentPage extends BasePage implements DataListener {
    TextView brightnessText;
    View brightnessPanel;
    private ImageButton brightnessButton;
    /**
     * Brightness now applied, as a fraction where 1.0 is full; applyReadMode sets it from
     * nightBrightness, dayBrightness or the stored percentage, depending on readMode.
     */
    float currentBrightness;
    private SeekBar brightnessSeekBar;
    /**
     * Brightness passed in the opening Bundle under "brightness"; onLeave puts it back, using 0.5
     * when it was never set.
     */
    private float savedBrightness;
    /**
     * Night and daytime modes keep their brightness only in these two fields, which
     * saveReaderSettings updates; normal mode stores its value in ReaderSettings instead.
     */
    private float nightBrightness = 0.25f;
    private float dayBrightness = 1.0f;
    /**
     * 1 is normal, 2 is night and 3 is daytime, as mapped in refreshReaderSettings and
     * saveReaderSettings; the same number is the skin id given to pageFlipper.
     */
    int readMode;
    private ImageButton readModeButton;
    View modePanel;
    View modeLightButton;
    View modeDayButton;
    View modeNightButton;
    /**
     * Mode the catalog list was last themed for, so that applyCatalogTheme restyles it only when
     * readMode has changed since then.
     */
    private int lastCatalogMode;
    ListView sourceListView;
    private SourceAdapter sourceAdapter;
    Dialog sourceDialog;
    private ImageButton sourceOptionButton;
    View sourcePanel;
    private TextView sourceText;
    private View sourceListHead;
    private View sourceListFoot;
    private View contentRoot;
    private View messagePanel;
    private TextView messageText;
    private TextView messageButton;
    /**
     * Top padding of the message panel as laid out, kept so showOptionsBar can reduce it by the
     * bar height and hideOptionsBar can restore it.
     */
    private int messagePadTop;
    private RelativeLayout optionsPanel;
    private ImageButton refreshButton;
    private ImageButton contentReturnButton;
    Dialog jumpDialog;
    Novel curNovel;
    ChapterInfo curChapter;
    /**
     * Chapter remembered when an image page is opened; saveProgress records it as the novel's last
     * read chapter.
     */
    ChapterInfo lastChapter;
    CategoryInfo currentSource;
    /**
     * Novel the latest bookmark request was sent for; onData marks it subscribed when command 4368
     * reports success.
     */
    private Novel bookmarkNovel;
    /**
     * Pages last taken from pageFlipper.getCachedPages whose first page had real text; resetReader
     * hands them to saveChapters.
     */
    private List catalogSnapshot;
    NovelCacheManager novelCache;
    PageFlipper pageFlipper;
    private HandlerThread workerThread;
    PrefetchHandler workerHandler;
    private final int defaultPrefetchCount;
    private final int prefetchStep;
    private final int prefetchLimit;
    /**
     * When true, the 1797 handler opens the chapter at curNovel.lastReadOffset if it is the last
     * read chapter, else at 0; when false, showPage receives -1 instead.
     */
    boolean useSavedOffset;
    boolean fetchPending;
    /**
     * Catalog index that command 16389 jumps to; 559038737 means no jump is waiting.
     */
    private int pendingJumpIndex;
    private TimeBatteryReceiver timeBatteryReceiver;
    private Bitmap background;
    private ImageButton fontButton;
    TextView fontSmallText;
    TextView fontMiddleText;
    TextView fontLargeText;
    View fontPanel;
    private ImageButton catalogOptionButton;
    ListView catalogListView;
    ScrollPageLayout guidePanel;
    /**
     * 0 means the options bar is hidden, 1 that the bar is shown with no panel open, 2 that an
     * option panel is open; goBack steps down through these values one at a time.
     */
    int panelState;
    float fontSizeSmall;
    float fontSizeNormal;
    float fontSizeLarge;
    CatalogAdapter catalogAdapter;
    FastScrollView catalogScrollView;
    private TextView catalogInfoText;
    private TextView catalogRefreshText;
    private TextView catalogCloseText;
    private TextView catalogJumpText;
    View cataloguePanel;
    private VerticalSliderIndicator catalogIndicator;
    private Dialog loginDialog;
    private ImageButton prefetchButton;
    private TextView prefetchText;
    private TextView prefetchChapterText;
    private TextView prefetchProgressText;
    private TextView prefetchResultText;
    private ProgressBar prefetchIndicator;
    ReaderSettings readerSettings;
    View prefetchPanel;
    /**
     * Upper bound for the prefetch progress bar: the chosen prefetch count, which startPrefetch
     * cuts down to the number of chapters left after the current one.
     */
    int prefetchMax;
    CheckDialog autoBufferDialog;

    /**
     * Sets defaults before any view exists: normal reading mode, options bar hidden, saved offsets
     * in use, no jump waiting, and no page animations in or out.
     */
    public NovelContentPage() {
        super(R.layout.novel_content_page, true, true);
        this.readMode = 1;
        this.lastCatalogMode = this.readMode;
        this.panelState = 0;
        this.defaultPrefetchCount = 20;
        this.prefetchStep = 5;
        this.prefetchLimit = 100;
        this.useSavedOffset = true;
        this.fetchPending = false;
        // 559038737 is the same "no chapter" value that findNextIndex and findPreviousIndex
        // return, so onCommand can tell whether a jump is set.
        this.pendingJumpIndex = 559038737;
        this.timeBatteryReceiver = null;
        this.background = null;
        this.prefetchMax = 20;
        this.disableAnimateOut();
        this.setInAnimations(0, 0);
        this.setOutAnimations(0, 0);
    }

    /**
     * Refreshes the catalog first so the index lookup sees the newest chapter list, then opens the
     * following chapter at its saved offset. On the last chapter findNextIndex returns 559038737
     * and nothing is loaded.
     */
    final void nextChapter() {
        this.refreshCatalog();
        this.useSavedOffset = true;
        int next_index = this.findNextIndex(this.curChapter);
        if (559038737 != next_index) {
            this.jumpToCatalogItem(next_index);
        }
    }

    /**
     * Same as nextChapter but clears useSavedOffset, so the 1797 handler passes -1 to showPage
     * instead of a stored offset; on the first chapter nothing is loaded.
     */
    final void previousChapter() {
        this.refreshCatalog();
        this.useSavedOffset = false;
        int prev_index = this.findPreviousIndex(this.curChapter);
        if (559038737 != prev_index) {
            this.jumpToCatalogItem(prev_index);
        }
    }

    // position of the current chapter in the catalog, from 0 to 1
    final float getReadingProgress() {
        // Returns the matching entry's index divided by the list size, e.g. index 5 of 20 chapters
        // gives 0.25; the last chapter gives (size-1)/size, and a chapter that is not in the list,
        // no cached list or no current chapter all give 0.
        float progress = 0.0f;
        if (this.curChapter != null) {
            List chapter_list = this.novelCache.getChapters(this.curNovel);
            if (chapter_list != null) {
                for (int idx = 0; idx < chapter_list.size(); ++idx) {
                    ChapterInfo temp_chapter = (ChapterInfo) chapter_list.get(idx);
                    if (temp_chapter != null && temp_chapter.chapterId != null && temp_chapter.chapterId.equals(this.curChapter.chapterId)) {
                        return (float) idx / chapter_list.size();
                    }
                }
            }
            progress = 0.0f;
        }
        return progress;
    }

    /**
     * Pauses the worker, then queues work code 2; PrefetchHandler decides what that code loads.
     */
    final void loadVisibleCatalog() {
        this.workerHandler.pause();
        this.workerHandler.sendMessage(this.workerHandler.obtainMessage(2));
    }

    /**
     * Builds the dialog once and reuses it on later calls; its yes button is handled by
     * OpenExternalLinkClickListener and its no button dismisses it.
     */
    final void showSourceBrowserDialog() {
        if (this.sourceDialog == null) {
            this.sourceDialog = new Dialog(this.getContext(), R.style.Dialog);
            this.sourceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View contentView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_source_browser, null, false);
            this.sourceDialog.setContentView(contentView);
            View yesButton = contentView.findViewById(R.id.dialog_source_browser_yes);
            View noButton = contentView.findViewById(R.id.dialog_source_browser_no);
            yesButton.setOnClickListener(new OpenExternalLinkClickListener(this));
            noButton.setOnClickListener(new DismissClickListener(this));
        }
        this.sourceDialog.show();
    }

    /**
     * Reloads the current chapter from the selected source after saving the page start and the
     * chapter's id, title and source URL as the novel's last read position, so the reload opens
     * where the reader was. The source list is refreshed first so the lookup sees current entries;
     * nothing is reloaded while currentSource is null.
     */
    final void reloadCurrentSource() {
        this.showSourceList();
        this.useSavedOffset = true;
        // showSourceList has just refreshed the adapter, so this list matches what the panel
        // shows.
        List sources = ((SourceAdapter) this.sourceListView.getAdapter()).sources;
        if (this.currentSource != null) {
            // index of the current source, 0 if it is not in the list
            int source_index = 0;
            for (int idx = 0; idx < sources.size(); ++idx) {
                if (((CategoryInfo) sources.get(idx)).catUrl.equals(this.currentSource.catUrl)) {
                    source_index = idx;
                    break;
                }
            }

            this.stopPrefetch();
            // A source at index 0, or one whose catUrl is not in the list, goes through
            // loadChapter by novel and chapter id with the cache bypassed; any other index goes
            // through loadChapterFromSource.
            if (source_index != 0) {
                if (this.currentSource != null) {
                    this.curNovel.lastReadOffset = this.pageFlipper.getPageStart();
                    this.curNovel.lastReadChapter = this.curChapter.chapterId;
                    this.curNovel.lastReadChapterTitle = this.curChapter.title;
                    this.curNovel.lastReadChapterSource = this.curChapter.sourceUrl;
                    this.loadChapterFromSource(this.curNovel, this.currentSource);
                }
                return;
            }

            this.curNovel.lastReadOffset = this.pageFlipper.getPageStart();
            this.curNovel.lastReadChapter = this.curChapter.chapterId;
            this.curNovel.lastReadChapterTitle = this.curChapter.title;
            this.curNovel.lastReadChapterSource = this.curChapter.sourceUrl;
            this.loadChapter(this.curNovel.novelId, this.curChapter.chapterId, 2, false);
        }
    }

    /**
     * Creates the jump dialog on first use, then on every call restyles it for night mode
     * (readMode 2) or the day look, since the mode may have changed since the last show. The
     * message shows the catalog item count, e.g. part1 + 120 + part2 for 120 chapters, or 0 when
     * the catalog adapter does not exist yet.
     */
    final void showCatalogJumpDialog() {
        int count = 0;
        if (this.jumpDialog == null) {
            this.jumpDialog = new Dialog(this.getContext(), R.style.Dialog);
            this.jumpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View contentView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_catalog_jump, null, false);
            this.jumpDialog.setContentView(contentView);
            View okButton = contentView.findViewById(R.id.dialog_catalog_jump_ok);
            EditText jumpEdit = (EditText) contentView.findViewById(R.id.dialog_catalog_jump_textedit);
            View cancelButton = contentView.findViewById(R.id.dialog_catalog_jump_cancel);
            // The OK button carries the EditText as its tag so its click listener can read the
            // typed chapter number from the view it receives.
            okButton.setTag(jumpEdit);
            okButton.setOnClickListener(new JumpToChapterClickListener(this));
            cancelButton.setOnClickListener(new DismissCatalogClickListener(this));
            jumpEdit.setOnKeyListener(new JumpToChapterKeyListener(this));
        }

        if (2 == this.readMode) {
            this.jumpDialog.findViewById(R.id.dialog_catalog_jump_root)
                    .setBackgroundResource(R.drawable.dialog_background_night);
            TextView okText = (TextView) this.jumpDialog.findViewById(R.id.dialog_catalog_jump_ok);
            okText.setBackgroundResource(R.drawable.button_status_night);
            okText.setTextColor(this.getResources().getColor(R.color.button_text_dark));
            TextView cancelText = (TextView) this.jumpDialog.findViewById(R.id.dialog_catalog_jump_cancel);
            cancelText.setBackgroundResource(R.drawable.button_status_night);
            cancelText.setTextColor(this.getResources().getColor(R.color.button_text_dark));
            this.jumpDialog.findViewById(R.id.dialog_catalog_jump_divider)
                    .setBackgroundResource(R.color.split_line_dark);
            ((TextView) this.jumpDialog.findViewById(R.id.dialog_catalog_jump_message))
                    .setTextColor(this.getResources().getColor(R.color.content_dialog_text_night));
            ((TextView) this.jumpDialog.findViewById(R.id.dialog_catalog_jump_label))
                    .setTextColor(this.getResources().getColor(R.color.content_dialog_text_night));
        } else {
            this.jumpDialog.findViewById(R.id.dialog_catalog_jump_root)
                    .setBackgroundResource(R.drawable.dialog_background);
            TextView okText = (TextView) this.jumpDialog.findViewById(R.id.dialog_catalog_jump_ok);
            okText.setBackgroundResource(R.drawable.button_status);
            okText.setTextColor(this.getResources().getColor(R.color.button_text));
            TextView cancelText = (TextView) this.jumpDialog.findViewById(R.id.dialog_catalog_jump_cancel);
            cancelText.setTextColor(this.getResources().getColor(R.color.button_text));
            cancelText.setBackgroundResource(R.drawable.button_status);
            this.jumpDialog.findViewById(R.id.dialog_catalog_jump_divider)
                    .setBackgroundResource(R.color.split_line);
            ((TextView) this.jumpDialog.findViewById(R.id.dialog_catalog_jump_message))
                    .setTextColor(this.getResources().getColor(R.color.content_dialog_text));
            ((TextView) this.jumpDialog.findViewById(R.id.dialog_catalog_jump_label))
                    .setTextColor(this.getResources().getColor(R.color.content_dialog_text));
        }

        if (this.catalogAdapter != null) {
            count = this.catalogAdapter.getCount();
        }
        ((TextView) this.jumpDialog.findViewById(R.id.dialog_catalog_jump_message))
                .setText(this.getResources().getString(R.string.catalog_jump_dialog_title_part1) + count
                        + this.getResources().getString(R.string.catalog_jump_dialog_title_part2));
        this.jumpDialog.show();
        // Message 1809 toggles the soft keyboard so the number field can be typed into right away.
        this.sendMessage(1809, null);
    }

    /**
     * Reuses one CheckDialog: type 0 shows the prompt whose buttons report 16391 and 16392, type 1
     * the prompt whose buttons report 16393 and 16394, all handled in onDialogButton. Any other
     * type shows the dialog as it was last set up.
     */
    final void showAutoBufferDialog(int dialog_type) {
        if (this.autoBufferDialog == null) {
            this.autoBufferDialog = new CheckDialog(this.getContext(), this);
        }

        if (dialog_type == 0) {
            this.autoBufferDialog.showCheckDialog(R.string.open_autobuffer, R.string.autobuffer_gosetting_confirm,
                    R.string.nomore_hint);
            this.autoBufferDialog.setButtonValues(16391, 16392);
        } else if (dialog_type == 1) {
            this.autoBufferDialog.showCheckDialog(R.string.trig_autobuffer, R.string.prefetch_2g3g_confirm,
                    R.string.alwasy_autobuffer);
            this.autoBufferDialog.setButtonValues(16393, 16394);
        }
        this.autoBufferDialog.show();
    }

    /**
     * Stops prefetching and makes the tapped source current, then opens the chapter from its start
     * by setting lastReadOffset to 0. Position 0 reloads through loadChapter with load type 2 and
     * the cache allowed, other positions fetch through loadChapterFromSource; both close every
     * panel and the options bar. A position past the list end only stops prefetching.
     */
    final void switchSource(int position) {
        this.stopPrefetch();
        List sources = ((SourceAdapter) this.sourceListView.getAdapter()).sources;
        if (position < sources.size()) {
            CategoryInfo source = (CategoryInfo) sources.get(position);
            this.currentSource = source;
            if (position != 0) {
                if (source != null) {
                    this.curNovel.lastReadOffset = 0L;
                    this.loadChapterFromSource(this.curNovel, source);
                    this.hideAllPanels();
                    this.hideOptionsBar();
                }
            } else {
                this.curNovel.lastReadOffset = 0L;
                this.loadChapter(this.curNovel.novelId, this.curChapter.chapterId, 2, true);
                this.hideAllPanels();
                this.hideOptionsBar();
            }
        }
    }

    /**
     * Returns the cached catalog entry at index, or null when the index is out of range, no list
     * is cached, or the entry is null or has no chapterId.
     */
    final ChapterInfo getCatalogChapter(int index) {
        List chapter_list = this.novelCache.getChapters(this.curNovel);
        if (chapter_list != null && index >= 0 && index < chapter_list.size()) {
            ChapterInfo chapter = (ChapterInfo) chapter_list.get(index);
            if (chapter != null && chapter.chapterId != null) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * Finds the chapter by chapterId and returns the entry after it. A match on the last entry
     * does not return, so the scan runs on and ends with null, as it does for a null chapter or no
     * cached list.
     */
    final ChapterInfo getNextChapter(ChapterInfo chapter) {
        ChapterInfo next_chapter = null;
        if (chapter != null) {
            List chapter_list = this.novelCache.getChapters(this.curNovel);
            if (chapter_list != null) {
                for (int idx = 0; idx < chapter_list.size(); ++idx) {
                    ChapterInfo temp_chapter = (ChapterInfo) chapter_list.get(idx);
                    if (temp_chapter != null && temp_chapter.chapterId != null && temp_chapter.chapterId.equals(chapter.chapterId)
                            && idx + 1 < chapter_list.size()) {
                        return (ChapterInfo) chapter_list.get(idx + 1);
                    }
                }
            }
            next_chapter = null;
        }
        return next_chapter;
    }

    /**
     * Runs once: gets the cache and settings singletons, starts the worker thread, finds every
     * view and wires its listener. The order matters, because refreshReaderSettings near the end
     * styles the catalog buttons, message text, mode buttons, seek bar and font buttons, so all of
     * them and the font dimensions must be set before it runs.
     */
    @Override
    protected final void onFirstInit() {
        super.onFirstInit();
        this.novelCache = NovelCacheManager.getInstance(this.getContext());
        this.readerSettings = ReaderSettings.getInstance();
        // The worker handler is built on this thread's looper, so the thread is started first;
        // HandlerThread.getLooper waits until that looper exists.
        this.workerThread = new HandlerThread("novel_content_worker");
        this.workerThread.start();
        this.workerHandler = new PrefetchHandler(this, this.workerThread.getLooper());
        this.contentRoot = this.findView(R.id.content_root);
        this.optionsPanel = (RelativeLayout) this.findView(R.id.content_options);
        this.optionsPanel.setOnTouchListener(new PageTouchListener(this));
        this.messagePanel = this.findView(R.id.image_content_message);
        if (this.messagePanel != null) {
            this.messagePadTop = this.messagePanel.getPaddingTop();
            this.messageText = (TextView) this.messagePanel.findViewById(R.id.image_content_message_text);
            this.messageButton = (TextView) this.messagePanel.findViewById(R.id.image_content_message_button);
            this.messageButton.setOnClickListener(new ImagePageClickListener(this));
        }

        // pageFlipper is still null here, so this only hides the options panel, sets panelState 0,
        // enters full screen and resets the message panel padding.
        this.hideOptionsBar();

        this.pageFlipper = (PageFlipper) this.findView(R.id.content_flipper);

        this.contentReturnButton = (ImageButton) this.findView(R.id.content_return);
        this.contentReturnButton.setOnClickListener(new CloseReaderClickListener(this));

        this.fontButton = (ImageButton) this.findView(R.id.content_option_font);
        this.fontPanel = this.findView(R.id.content_font_panel);
        this.fontButton.setOnClickListener(new FontPanelClickListener(this));

        this.fontSmallText = (TextView) this.findView(R.id.content_font_small);
        this.fontMiddleText = (TextView) this.findView(R.id.content_font_middle);
        this.fontLargeText = (TextView) this.findView(R.id.content_font_large);

        // A missing dimension leaves that size at 0.0 and only prints the stack trace.
        try {
            this.fontSizeSmall = this.getContext().getResources().getDimension(R.dimen.font_size_small);
            this.fontSizeNormal = this.getContext().getResources().getDimension(R.dimen.font_size_normal);
            this.fontSizeLarge = this.getContext().getResources().getDimension(R.dimen.font_size_large);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FontSizeClickListener fontClickListener = new FontSizeClickListener(this);
        this.fontSmallText.setOnClickListener(fontClickListener);
        this.fontMiddleText.setOnClickListener(fontClickListener);
        this.fontLargeText.setOnClickListener(fontClickListener);

        this.brightnessButton = (ImageButton) this.findView(R.id.content_option_brightness);
        this.brightnessPanel = this.findView(R.id.content_brightness_panel);
        this.brightnessButton.setOnClickListener(new BrightnessClickListener(this));

        this.brightnessSeekBar = (SeekBar) this.findView(R.id.content_brightness_seekbar);

        // The seek bar runs from 0 to 95 and its progress is the brightness percent minus 5, e.g.
        // 0.5 gives 45 and 1.0 gives 95. currentBrightness is still 0 on first run, which gives -5
        // here; applyReadMode sets the real value later.
        int max_brightness = 95;
        this.brightnessSeekBar.setMax(max_brightness);
        int progress = (int) (this.currentBrightness * 100f) - (100 - max_brightness);
        this.brightnessSeekBar.setProgress(progress);

        this.brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
        this.brightnessText = (TextView) this.findView(R.id.content_brightness_textview);

        this.readModeButton = (ImageButton) this.findView(R.id.content_option_readmode);
        this.modePanel = this.findView(R.id.content_mode_panel);
        this.modeDayButton = this.findView(R.id.content_mode_day);
        this.modeNightButton = this.findView(R.id.content_mode_night);
        this.modeLightButton = this.findView(R.id.content_mode_intenselight);
        this.readModeButton.setOnClickListener(new ModePanelClickListener(this));

        ModeClickListener modeClickListener = new ModeClickListener(this);
        this.modeDayButton.setOnClickListener(modeClickListener);

        this.modeLightButton.setOnClickListener(modeClickListener);
        this.modeNightButton.setOnClickListener(modeClickListener);

        this.pageFlipper.setTouchListener(new NoopTouchListener(this));
        this.pageFlipper.setFlipCallback(new ChapterTurnListener(this));
        this.pageFlipper.setFlipListener(new NavigationListener(this));
        this.pageFlipper.setPageCallback(new ChapterLoadListener(this));

        this.catalogOptionButton = (ImageButton) this.findView(R.id.content_option_catalog);
        this.catalogOptionButton.setOnClickListener(new CatalogClickListener(this));
        this.cataloguePanel = this.findView(R.id.content_catalog_panel);
        this.cataloguePanel.setOnTouchListener(new ConsumeTouchListener(this));

        this.catalogIndicator = (VerticalSliderIndicator) this.findView(R.id.content_catalog_indicator);
        this.catalogIndicator.hide();
        this.catalogScrollView = (FastScrollView) this.cataloguePanel.findViewById(R.id.content_fast_scroll_view);
        this.catalogInfoText = (TextView) this.cataloguePanel.findViewById(R.id.content_catalog_novelinfo);
        this.catalogScrollView.setListener(new CatalogScrollListener(this));
        this.catalogCloseText = (TextView) this.cataloguePanel.findViewById(R.id.content_catalog_close);
        this.catalogCloseText.setOnClickListener(new CatalogCloseClickListener(this));
        this.catalogJumpText = (TextView) this.cataloguePanel.findViewById(R.id.content_catalog_jump);
        this.catalogJumpText.setOnClickListener(new CatalogJumpClickListener(this));
        this.catalogRefreshText = (TextView) this.cataloguePanel.findViewById(R.id.content_catalog_refresh);
        this.catalogRefreshText.setOnClickListener(new CatalogRefreshClickListener(this));

        this.sourceText = (TextView) this.findView(R.id.content_source_textview);
        this.sourceText.setOnClickListener(new SourceTextClickListener(this));
        this.sourceOptionButton = (ImageButton) this.findView(R.id.content_option_source);

        this.sourcePanel = this.findView(R.id.content_source_panel);
        this.sourceListHead = this.sourcePanel.findViewById(R.id.content_source_listhead);
        this.sourceListFoot = this.sourcePanel.findViewById(R.id.content_source_listfoot);
        this.sourceOptionButton.setOnClickListener(new SourcePanelClickListener(this));

        this.refreshButton = (ImageButton) this.findView(R.id.content_option_refresh);
        this.refreshButton.setOnClickListener(new ReloadSourceClickListener(this));

        this.prefetchButton = (ImageButton) this.findView(R.id.content_option_prefetch);
        this.prefetchPanel = this.findView(R.id.content_prefetch_panel);
        this.prefetchButton.setOnClickListener(new DownloadClickListener(this));

        this.prefetchText = (TextView) this.findView(R.id.content_prefetch_textview);
        this.prefetchProgressText = (TextView) this.findView(R.id.content_prefetch_progress);
        this.prefetchIndicator = (ProgressBar) this.findView(R.id.content_prefetch_indicator);
        this.prefetchChapterText = (TextView) this.findView(R.id.content_prefetch_chaptertext);
        this.prefetchResultText = (TextView) this.findView(R.id.content_prefetch_result);

        // A plain white background is set first; the mode's background bitmap is applied to the
        // flipper and catalog by refreshReaderSettings below.
        this.contentRoot.setBackgroundColor(Color.WHITE);
        this.contentRoot.setOnTouchListener(new FlipperTouchListener(this));

        this.hideAllPanels();
        this.hideOptionsBar();

        this.refreshReaderSettings();

        this.guidePanel = (ScrollPageLayout) this.findView(R.id.content_guide_panel);
        // The guide shows only on the first opening; markGuideShown runs before it appears, so
        // later openings skip it even if this one is left early.
        if (!this.readerSettings.isGuideShown()) {
            this.readerSettings.markGuideShown();
            this.guidePanel.setVisibility(View.VISIBLE);
            ImageView firstGuide = (ImageView) this.guidePanel.findViewById(R.id.content_guide_one);
            firstGuide.setImageResource(R.drawable.content_guide_two);
            firstGuide.setOnClickListener(new HideImageClickListener(this, firstGuide));
        } else {
            this.guidePanel.setVisibility(View.INVISIBLE);
        }

        // Created here but registered only in restoreState and unregistered in onLeave.
        this.timeBatteryReceiver = new TimeBatteryReceiver(this);
    }

    /**
     * Re-applies this page's brightness, tells AppConfig the page is active and registers the
     * receiver for battery and time broadcasts. Each call must be matched by onLeave, which
     * unregisters the receiver.
     */
    @Override
    protected final void restoreState() {
        super.restoreState();

        AppConfig helper = AppConfig.getInstance();

        // A value of 0 means no brightness has been set for this page yet, so AppState keeps its
        // current value.
        if (this.currentBrightness != 0f) {
            AppState.getInstance().setBrightness(this.currentBrightness);
        }

        helper.onPageActive();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);

        this.getContext().registerReceiver(this.timeBatteryReceiver, filter);
    }

    /**
     * Puts back the brightness that came with the opening Bundle, or 0.5 when none came, and
     * unregisters the receiver; Android throws if restoreState did not register it first. Worker
     * and cache loads are then stopped and the flipper's bitmaps freed.
     */
    @Override
    public final void onLeave() {
        super.onLeave();
        AppConfig helper = AppConfig.getInstance();

        if (this.savedBrightness == 0f) {
            this.savedBrightness = 0.5f;
        }

        AppState.getInstance().setBrightness(this.savedBrightness);
        helper.onPageInactive();
        this.getContext().unregisterReceiver(this.timeBatteryReceiver);
        this.stopPendingLoad();
        this.novelCache.cancelPending();
        if (this.pageFlipper != null) {
            this.pageFlipper.clearBitmaps();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        AppConfig.getInstance().onPageActive();
    }

    /**
     * Besides closing dialogs, saves the reading progress and marks the page inactive in
     * AppConfig.
     */
    @Override
    public final void dismissDialogs() {
        super.dismissDialogs();
        this.saveProgress();
        AppConfig.getInstance().onPageInactive();
    }

    /**
     * Quits the worker thread's looper; after this, messages sent to workerHandler are no longer
     * delivered.
     */
    @Override
    protected final void clearContentView() {
        super.clearContentView();
        Looper worker_looper = this.workerThread.getLooper();
        if (worker_looper != null) {
            worker_looper.quit();
        }
    }

    /**
     * Checks storage on any setting change; without an SD card the reader shows a toast and closes
     * through closeReader.
     */
    @Override
    protected final void onSettingChanged(int key) {
        super.onSettingChanged(key);

        if (!AppConfig.getInstance().isSdCardAvailable()) {
            this.showToast(R.string.no_sdcard_message);
            this.closeReader();
        }
    }

    /**
     * Writes the flipper's state back to ReaderSettings: the text size is matched by exact float
     * equality against the three dimensions, with no match saving normal, and skin id 1, 2 or 3
     * becomes normal, night or daytime mode. The brightness now set in AppState is read back; only
     * normal mode stores it in settings as a whole percent, e.g. 0.5 becomes 50, while night and
     * daytime keep it in their fields. Does nothing before pageFlipper is found.
     */
    private void saveReaderSettings() {
        if (this.pageFlipper != null) {
            float fontSize = this.pageFlipper.getTextSize();

            FontSize fontEnum = FontSize.EFontNormal;

            if (this.fontSizeLarge == fontSize) {
                fontEnum = FontSize.EFontLarge;
            } else if (this.fontSizeNormal == fontSize) {
                fontEnum = FontSize.EFontNormal;
            } else if (this.fontSizeSmall == fontSize) {
                fontEnum = FontSize.EFontSmall;
            }

            this.readerSettings.setFontSize(fontEnum);

            int readmode = this.pageFlipper.getSkinId();

            ReadMode modeEnum = ReadMode.EModeNormal;

            if (1 == readmode) {
                modeEnum = ReadMode.EModeNormal;
            } else if (2 == readmode) {
                modeEnum = ReadMode.EModeNight;
            } else if (3 == readmode) {
                modeEnum = ReadMode.EModeDaytime;
            }

            this.readerSettings.setReadMode(modeEnum);

            if (1 == readmode) {
                this.currentBrightness = AppState.getInstance().getBrightness();
                this.readerSettings.setBrightness((int) (this.currentBrightness * 100.0f));

                Log.d("NovelContentPage", "mBrightnessCur: " + this.currentBrightness);
            } else if (2 == readmode) {
                this.currentBrightness = AppState.getInstance().getBrightness();
                this.nightBrightness = this.currentBrightness;
            } else if (3 == readmode) {
                this.currentBrightness = AppState.getInstance().getBrightness();
                this.dayBrightness = this.currentBrightness;
            }

            this.readerSettings.save();
        }
    }

    /**
     * Opening with arguments takes the same path as restoring saved state.
     */
    @Override
    protected final void openNovelPage(Bundle args) {
        this.onRestoreState(args);
    }

    /**
     * Opens the chapter named by the "md" and "cmd" extras at its saved offset. When the cache has
     * no info for that chapter, a progress dialog is shown and the catalog is requested for that
     * single index, with ChapterLoadCallback taking over; an empty md or an index below 0 requests
     * nothing. Without extras, the current chapter is reloaded if there is one.
     */
    @Override
    protected final void onRestoreState(Bundle extras) {
        super.onRestoreState(extras);
        this.useSavedOffset = true;
        this.refreshReaderSettings();
        if (extras != null) {
            final String md = extras.getString("md");
            final String cmd = extras.getString("cmd");
            if (this.novelCache.getChapterInfo(md, cmd) == null) {
                int chap_id = ChapterInfo.toChapterIndex(cmd);

                if (!TextUtils.isEmpty(md) && chap_id >= 0) {
                    this.showProgress(0);
                    this.novelCache.requestChapterList(md, chap_id, chap_id, new ChapterLoadCallback(this, md, chap_id));
                }
            } else {
                this.loadChapter(md, cmd, 0, true);  // the chapter is cached, load its page directly
            }

            if (extras.containsKey("brightness")) {
                this.savedBrightness = extras.getFloat("brightness");
                // A passed brightness of 0 is raised to 0.05, so onLeave does not set the screen
                // to brightness 0.
                if (this.savedBrightness == 0f) {
                    this.savedBrightness = 0.05f;
                }
            }
        } else if (this.curNovel != null && this.curChapter != null) {
            this.loadChapter(this.curNovel.novelId, this.curChapter.chapterId, 0, true);
        }
    }

    /**
     * Reverse of saveReaderSettings: sets the flipper's text size, volume-key paging and skin from
     * ReaderSettings, then its flip animation mode. A font or mode value outside the three known
     * ones falls back to normal; nothing happens until pageFlipper exists.
     */
    private void refreshReaderSettings() {
        if (this.pageFlipper != null) {
            float fontSize = this.fontSizeNormal;
            FontSize fontEnum = this.readerSettings.getFontSize();

            if (FontSize.EFontLarge == fontEnum) {
                fontSize = this.fontSizeLarge;
            } else if (FontSize.EFontNormal == fontEnum) {
                fontSize = this.fontSizeNormal;
            } else if (FontSize.EFontSmall == fontEnum) {
                fontSize = this.fontSizeSmall;
            }

            this.pageFlipper.setTextSize(fontSize);
            this.pageFlipper.setKeyFlipEnabled(this.readerSettings.isVolumeKeyPaging());

            ReadMode mode_setting = this.readerSettings.getReadMode();
            int modeNumber = 1;
            if (ReadMode.EModeNormal == mode_setting) {
                modeNumber = 1;
            } else if (ReadMode.EModeNight == mode_setting) {
                modeNumber = 2;
            } else if (ReadMode.EModeDaytime == mode_setting) {
                modeNumber = 3;
            }
            this.applyReadMode(modeNumber);
            this.updateFlipperMode();
        }
    }

    /**
     * Applies reading mode 1, 2 or 3: decodes the matching background bitmap, gives it to the
     * flipper as the skin, restyles the catalog buttons, scroll thumb, indicator, message panel,
     * catalog background, font and mode buttons, then sets the brightness kept for that mode.
     */
    final void applyReadMode(int mode) {
        this.background = null;

        if (mode == 1) {
            this.background = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.content_bg_day);
        } else if (mode == 2) {
            this.background = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.content_bg_night);
        } else if (mode == 3) {
            this.background = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.content_bg_light);
        }

        this.pageFlipper.setSkin(mode, this.background);
        this.readMode = mode;

        switch (this.readMode) {
            // Mode 3 sets black message text and falls through to share mode 1's day styling; the
            // readMode check inside keeps mode 1's own text color from replacing that black.
            case 3:
                this.messageText.setTextColor(Color.BLACK);
            case 1: {
                this.catalogCloseText.setBackgroundResource(R.drawable.button_status);
                this.catalogCloseText.setTextColor(this.getResources().getColor(R.color.button_text));
                this.catalogJumpText.setBackgroundResource(R.drawable.button_status);
                this.catalogJumpText.setTextColor(this.getResources().getColor(R.color.button_text));
                this.catalogRefreshText.setBackgroundResource(R.drawable.button_status);
                this.catalogRefreshText.setTextColor(this.getResources().getColor(R.color.button_text));
                this.catalogScrollView.setThumb(this.getResources().getDrawable(R.drawable.content_catalog_seek_thumb));
                this.catalogIndicator.setColors(this.getResources().getColor(R.color.progress_background), this.getResources().getColor(R.color.progress_indicator));

                if (this.readMode == 1) {
                    this.messageText.setTextColor(this.getResources().getColor(R.color.content_body_color));
                }

                this.messageButton.setBackgroundResource(R.drawable.button_status);
                this.messageButton.setTextColor(this.getResources().getColor(R.color.button_text));
                break;
            }
            case 2: {
                this.catalogCloseText.setBackgroundResource(R.drawable.button_night_status);
                this.catalogCloseText.setTextColor(this.getResources().getColor(R.color.button_text_night));
                this.catalogJumpText.setBackgroundResource(R.drawable.button_night_status);
                this.catalogJumpText.setTextColor(this.getResources().getColor(R.color.button_text_night));
                this.catalogRefreshText.setBackgroundResource(R.drawable.button_night_status);
                this.catalogRefreshText.setTextColor(this.getResources().getColor(R.color.button_text_night));
                this.catalogScrollView.setThumb(this.getResources().getDrawable(R.drawable.content_catalog_seek_thumb_night));
                this.catalogIndicator.setColors(this.getResources().getColor(R.color.progress_background_night), this.getResources().getColor(R.color.progress_indicator_night));
                this.messageText.setTextColor(this.getResources().getColor(R.color.content_body_color_night));
                this.messageButton.setBackgroundResource(R.drawable.button_night_status);
                this.messageButton.setTextColor(this.getResources().getColor(R.color.button_text_night));
                break;
            }
        }

        // A nine-patch background is drawn stretched to the panel's current size, a plain bitmap
        // is used as it is; getWidth and getHeight are 0 while the panel has not been laid out.
        if (this.background.getNinePatchChunk() == null) {
            this.cataloguePanel.setBackgroundDrawable(new BitmapDrawable(this.getResources(), this.background));
        } else {
            NinePatch nineImage = new NinePatch(this.background, this.background.getNinePatchChunk(), null);
            NinePatchDrawable drawable = new NinePatchDrawable(nineImage);
            drawable.setBounds(0, 0, this.cataloguePanel.getWidth(), this.cataloguePanel.getHeight());
            this.cataloguePanel.setBackgroundDrawable(drawable);
        }

        this.updateFontButtons();

        if (2 == this.readMode) {
            this.modeDayButton.setBackgroundResource(R.drawable.content_mode_day_sel);
            this.modeNightButton.setBackgroundResource(R.drawable.content_mode_night_press);
            this.modeLightButton.setBackgroundResource(R.drawable.content_mode_light_sel);
        } else if (1 == this.readMode) {
            this.modeDayButton.setBackgroundResource(R.drawable.content_mode_day_press);
            this.modeNightButton.setBackgroundResource(R.drawable.content_mode_night_sel);
            this.modeLightButton.setBackgroundResource(R.drawable.content_mode_light_sel);
        } else if (3 == this.readMode) {
            this.modeDayButton.setBackgroundResource(R.drawable.content_mode_day_sel);
            this.modeNightButton.setBackgroundResource(R.drawable.content_mode_night_sel);
            this.modeLightButton.setBackgroundResource(R.drawable.content_mode_light_press);
        }

        this.applyCatalogTheme();

        // Night mode uses nightBrightness with the same minus-5 seek mapping, e.g. the default
        // 0.25 gives progress 20; daytime uses dayBrightness, default 1.0 and progress 95. Normal
        // mode reads the stored percent and raises 0 or less to 0.05, while its seek bar uses the
        // raw percent minus 5.
        if (2 == this.readMode) {
            this.currentBrightness = this.nightBrightness;
            this.brightnessSeekBar.setProgress((int) (this.currentBrightness * 100f) - 5);
            AppState.getInstance().setBrightness(this.currentBrightness);
        } else {
            int max_brightness = 95;
            if (3 == this.readMode) {
                this.currentBrightness = this.dayBrightness;
                int progress = (int) (this.currentBrightness * 100f) - (100 - max_brightness);
                this.brightnessSeekBar.setProgress(progress);
                AppState.getInstance().setBrightness(this.currentBrightness);
            } else if (1 == this.readMode) {
                this.currentBrightness = this.readerSettings.getBrightness() / 100.0f;
                if (this.currentBrightness <= 0) {
                    this.currentBrightness = 0.05f;
                }
                this.brightnessSeekBar.setProgress(this.readerSettings.getBrightness() - (100 - max_brightness));
                AppState.getInstance().setBrightness(this.currentBrightness);
            }
        }
    }

    /**
     * Animation enabled in settings selects flip mode 2, disabled selects mode 1; nothing happens
     * before pageFlipper exists.
     */
    private void updateFlipperMode() {
        if (this.pageFlipper != null) {
            if (this.readerSettings.isAnimationEnabled()) {
                this.pageFlipper.setFlipMode(2);
            } else {
                this.pageFlipper.setFlipMode(1);
            }
        }
    }

    /**
     * Loads and shows a chapter: hides the message panel, saves current settings, cancels worker
     * and cache work, makes the chapter current, then queues 1797 with its text. Offline only
     * cached text is used, and with none a no-network toast is shown along with the five-space
     * text. Online, the cache call gets a ContentLoadCallback carrying loadType; text it returns
     * at once is shown now, otherwise the empty string is queued, which the 1797 handler turns
     * into five spaces.
     */
    void loadChapter(String novelId, String chapterId, int loadType, boolean useCache) {
        this.setMessagePanelVisible(false);
        this.saveReaderSettings();
        if (novelId == null || novelId.equals("") || chapterId == null || chapterId.equals("")) {
            this.sendMessage(1796, null);
        }

        this.stopPendingLoad();
        this.novelCache.cancelPending();
        this.updateCurrentChapter(novelId, chapterId);
        this.fetchPending = false;
        if (!AppConfig.isNetworkAvailable()) {
            ChapterContent cachedChapter = this.novelCache.loadChapterContent(novelId, chapterId, true, null);
            if ((cachedChapter == null) || (TextUtils.isEmpty(cachedChapter.text))) {
                this.sendMessage(1815, null);
                this.sendMessage(1797, "     ");
            } else {
                this.sendMessage(1797, cachedChapter.text);
            }
        } else {
            ChapterContent cachedChapter = this.novelCache.loadChapterContent(novelId, chapterId, useCache, new ContentLoadCallback(this, loadType));
            if (cachedChapter != null) {
                this.sendMessage(1797, cachedChapter.text);
            } else {
                this.sendMessage(1797, "");
            }
        }
    }

    /**
     * Remembers the current chapter as lastChapter so saveProgress can record it, then opens the
     * image servlet page for the URL-encoded address through an ACTION_VIEW intent. An empty url
     * does nothing.
     */
    void openImagePage(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (this.curNovel != null) {
                if (this.curChapter != null) {
                    this.lastChapter = this.curChapter;
                }
            }

            String encodedUrl = Uri.encode(url);
            String pageUrl = "http://api.novel.example/novel/ImageChapterServlet?url=" + encodedUrl;
            this.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)));
        }
    }

    /**
     * Points curNovel and curChapter at the cache entries for the ids and copies the chapter's
     * source URL into currentSource, creating it when needed; a null chapter leaves the previous
     * catUrl. The ids are also stored as "md" and "cmd" page state, the same keys onRestoreState
     * reads.
     */
    final void updateCurrentChapter(String novel_md, String chapter_cmd) {
        Log.d("NovelContentPage", "updateCurNovelChapter: md " + novel_md + " cmd: " + chapter_cmd);
        this.curNovel = this.novelCache.getNovel(novel_md);
        this.curChapter = this.novelCache.getChapterInfo(novel_md, chapter_cmd);
        if (this.currentSource == null) {
            this.currentSource = new CategoryInfo();
        }

        if (this.curChapter != null) {
            this.currentSource.catUrl = this.curChapter.sourceUrl;
        }
        this.putStateString("md", novel_md);
        this.putStateString("cmd", chapter_cmd);
    }

    /**
     * Asks the cache for the novel's chapter from the given source, with SourceLoadCallback
     * receiving the result. The flipper's pages are cleared first, so offline the page shows only
     * the five-space text and a no-network toast.
     */
    private void loadChapterFromSource(Novel novel, CategoryInfo source) {
        this.setMessagePanelVisible(false);
        this.saveReaderSettings();
        this.workerHandler.pause();
        this.novelCache.cancelPending();
        this.pageFlipper.resetPages();

        if (!AppConfig.isNetworkAvailable()) {
            this.sendMessage(1815, null);
            this.sendMessage(1797, "     ");
        } else {
            this.useSavedOffset = true;
            this.novelCache.requestChapter(novel, source, new SourceLoadCallback(this));
        }
    }

    /**
     * Back closes one layer at a time: an open panel, then the options bar, and only when both are
     * gone does it save state, reset the reader and leave through the base page.
     */
    @Override
    protected final boolean goBack() {
        boolean handled = true;
        if (2 == this.panelState) {
            this.hideAllPanels();
            this.panelState = 1;
        } else if (1 == this.panelState) {
            this.hideOptionsBar();
            this.panelState = 0;
        } else if (this.panelState == 0) {
            this.resetReader();
            handled =  super.goBack();
        } else {
            // Any panelState other than 0, 1 or 2 is left to the base page.
            handled = super.goBack();
        }
        return handled;
    }

    /**
     * Tears the session down in an order that matters: progress is saved while curNovel is still
     * set, the page snapshot is taken before pages are reset, and queued 1808 and 1797 messages
     * are removed so no queued text is paged in after curNovel and curChapter become null.
     * Settings are saved last, from the flipper's state.
     */
    private void resetReader() {
        this.hideAllPanels();
        this.hideOptionsBar();

        this.saveProgress();
        this.stopPendingLoad();
        this.saveCatalogSnapshot();

        this.novelCache.saveChapters(this.curNovel, this.catalogSnapshot);

        this.removeMessages(1808);
        this.removeMessages(1797);
        this.curNovel = null;
        this.curChapter = null;

        this.pageFlipper.resetPages();
        this.saveReaderSettings();
    }

    /**
     * Keeps the flipper's cached pages only when there is at least one and the first has real
     * text, so an offline or empty load does not replace an earlier snapshot with the five-space
     * text.
     */
    final void saveCatalogSnapshot() {
        List chapters = this.pageFlipper.getCachedPages();
        if ((chapters.size() > 0) && !((ChapterInfo) chapters.get(0)).text.equals("     ")) {
            this.catalogSnapshot = chapters;
        }
    }

    /**
     * Resets and leaves at once, whatever panels are open, and returns the base page's result.
     */
    final boolean closeReader() {
        this.resetReader();
        return super.goBack();
    }

    /**
     * D-pad keys are reported as handled without any action; Menu toggles the options bar only on
     * its first press, ignoring auto-repeat; every other key goes to the flipper, whose answer
     * becomes the result, or false when there is no flipper. Events other than down and up return
     * false.
     */
    @Override
    protected final boolean onKeyEvent(int event_type, int keycode, KeyEvent key_event) {
        boolean handled = true;
        if (event_type == KeyEvent.ACTION_DOWN) {
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    break;
                case KeyEvent.KEYCODE_MENU: {
                    int repeat_count = key_event.getRepeatCount();
                    Log.d("onKeyEvent", "repeat count: " + repeat_count);

                    if (repeat_count <= 0) {
                        Log.d("NovelContentPage", "menu event");

                        if (this.isOptionsVisible() == true) {
                            this.hideAllPanels();
                            this.hideOptionsBar();
                        } else {
                            this.hideAllPanels();
                            this.showOptionsBar();
                        }
                    }

                    break;
                }
                default: {
                    if (null != this.pageFlipper) {
                        handled = this.pageFlipper.onKeyDown(keycode, null);
                    } else {
                        handled = false;
                    }
                    break;
                }
            }
        } else if (KeyEvent.ACTION_UP == event_type) {
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    break;
                default: {
                    if (null != this.pageFlipper) {
                        handled = this.pageFlipper.onKeyUp(keycode, null);
                    } else {
                        handled = false;
                    }
                    break;
                }
            }
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Central dispatcher for the page's numeric messages; the helper methods at the end of the
     * class post most of these codes, and unknown codes go to the base page.
     */
    @Override
    protected final void onMessage(int message_what, Object msg_obj) {
        switch (message_what) {
            case 1793: {
                this.pageFlipper.resetPages();
                break;
            }
            case 1794: {
                this.showProgress(0);
                break;
            }
            case 1795: {
                this.cancelProgressDialog();
                break;
            }
            case 1796: {
                break;
            }
            // Shows chapter text: re-applies settings, resets the prefetch panel, enables the
            // prefetch button, pages the text in and may start prefetching. Nothing is shown while
            // curNovel is null, as after resetReader; null or empty text becomes the five-space
            // text.
            case 1797: {
                this.refreshReaderSettings();

                if (this.curNovel != null) {
                    this.prefetchProgressText.setText(" ");
                    this.prefetchIndicator.setMax(this.prefetchMax);
                    this.prefetchIndicator.setProgress(0);
                    this.prefetchText.setText(" ");
                    this.prefetchChapterText.setText(" ");
                    this.prefetchResultText.setVisibility(View.INVISIBLE);
                    String content_text = (String) msg_obj;
                    if (content_text == null || content_text.equals("")) {
                        content_text = "     ";
                    }

                    AutoBufferMode auto_buffer_setting = this.readerSettings.getAutoBufferMode();
                    // Prefetch stays usable for real text when auto-buffer is on in any form, or
                    // when it is off but its prompt is still enabled; the five-space text disables
                    // the button.
                    if (!content_text.equals("     ") && (auto_buffer_setting != AutoBufferMode.EDisable || this.readerSettings.isPrefetchPromptEnabled())) {
                        this.prefetchButton.setEnabled(true);
                    } else {
                        this.prefetchButton.setEnabled(false);
                    }

                    String chapter_title = "";
                    String chapter_cmd = "";
                    if (this.curChapter != null) {
                        chapter_title = this.curChapter.title;
                        chapter_cmd = this.curChapter.chapterId;
                    }

                    this.pageFlipper.setBookKey(this.curNovel.novelId);
                    if (!this.useSavedOffset) {
                        this.pageFlipper.showPage(content_text, -1, chapter_title, chapter_cmd);
                    } else {
                        // The saved offset only applies to the chapter it was saved for, e.g.
                        // offset 3500 saved for chapter A opens chapter B at 0.
                        int scroll_pos = (int) this.curNovel.lastReadOffset;
                        if (!chapter_cmd.equals(this.curNovel.lastReadChapter)) {
                            scroll_pos = 0;
                        }

                        this.pageFlipper.showPage(content_text, scroll_pos, chapter_title, chapter_cmd);
                    }

                    // auto-buffer: the next chapters are prefetched when the setting allows it
                    if (!content_text.equals("     ") && (auto_buffer_setting == AutoBufferMode.EAlwaysOn
                            || auto_buffer_setting == AutoBufferMode.EWifiOnly && AppConfig.isWifi())) {
                        this.startPrefetch(false);
                    }
                }

                break;
            }
            case 1798: {
                this.refreshCatalog();
                break;
            }
            case 1799: {
                this.showProgress(0);
                break;
            }
            case 1800: {
                this.cancelProgressDialog();
                break;
            }
            case 1801: {
                String message = this.getContext().getString(R.string.error_load_catalog);
                this.showToast(message);
                break;
            }
            case 1802: {
                this.showProgress(0);
                break;
            }
            case 1803: {
                this.cancelProgressDialog();
                break;
            }
            case 1804: {
                String message = this.getContext().getString(R.string.error_switch_source);
                this.showToast(message);
                break;
            }
            case 1805: {
                if (msg_obj != null) {
                    int jump_position = ((Integer) msg_obj).intValue();
                    this.jumpToCatalogItem(jump_position);
                }

                break;
            }
            case 1806: {
                if (this.pageFlipper != null) {
                    this.pageFlipper.resetPages();
                }

                break;
            }
            case 1807: {
                this.showToast(R.string.prefetch_error_toast);
                break;
            }
            // Queues prefetched chapter text in the flipper under the novel's id, using five
            // spaces for empty text; title and id stay empty strings when no chapter came with it.
            case 1808: {
                if (msg_obj != null) {
                    PrefetchedChapter prefetched = (PrefetchedChapter) msg_obj;
                    String chapter_title = "";
                    String chapter_cmd = "";
                    if (prefetched.chapter != null) {
                        chapter_title = prefetched.chapter.title;
                        chapter_cmd = prefetched.chapter.chapterId;
                    }

                    if (prefetched.text == null || prefetched.text.equals("")) {
                        prefetched.text = "     ";
                    }

                    this.pageFlipper.preloadPage(prefetched.novel.novelId, prefetched.text, chapter_title, chapter_cmd);
                }

                break;
            }
            case 1809: {
                this.toggleSoftInput();
                break;
            }
            case 1810: {
                this.closeReader();
                break;
            }
            case 1811: {
                // Prefetch progress: shows start/end, e.g. 7/20, and sets the bar to the same
                // numbers. The result text is red-colored for state 2, success-colored for state 1
                // and hidden otherwise; state 0 shows the in-progress label, other states the
                // finished label followed by the chapter title.
                if (msg_obj != null) {
                    PrefetchProgress progress = (PrefetchProgress) msg_obj;
                    this.prefetchProgressText.setText(" " + progress.start + "/" + progress.end);
                    this.prefetchResultText.setText("  " + progress.text);

                    switch (progress.state) {
                        case 2: {
                            this.prefetchResultText.setTextColor(this.getResources().getColor(R.color.content_prefetch_color_error));
                            this.prefetchResultText.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 1: {
                            this.prefetchResultText.setTextColor(this.getResources().getColor(R.color.content_prefetch_color_succ));
                            this.prefetchResultText.setVisibility(View.VISIBLE);
                            break;
                        }
                        default: {
                            this.prefetchResultText.setVisibility(View.INVISIBLE);
                            break;
                        }
                    }

                    this.prefetchIndicator.setMax(progress.end);
                    this.prefetchIndicator.setProgress(progress.start);
                    this.prefetchText.setText(this.getResources().getString(R.string.prefetch_text_left) +
                            progress.end + this.getResources().getString(R.string.novel_unit));

                    if (progress.state == 0) {
                        this.prefetchChapterText.setText(this.getResources().getString(R.string.prefetch_chapter_ing));
                    } else {
                        this.prefetchChapterText.setText(this.getResources().getString(R.string.prefetch_chapter_end) + progress.chapterTitle);
                    }
                }

                break;
            }
            // Tells the user to switch source and opens the options bar with the source panel
            // toggled, which also refreshes the source list when it opens.
            case 1812: {
                this.showToast(R.string.please_switch_source);
                this.showOptionsBar();
                this.toggleSourcePanel();
                break;
            }
            // Registers the data prepared for the novel with the flipper's pager.
            case 1814: {
                if (msg_obj != null) {
                    PrefetchedChapter prefetched = (PrefetchedChapter) msg_obj;
                    this.pageFlipper.registerPager(prefetched.novel.novelId, prefetched.data);
                }

                break;
            }
            case 1815: {
                this.showToast(R.string.no_avail_network);
                break;
            }
            // Reached at the end of the book. For a book whose status is not 1, a logged-out user
            // gets a login dialog whose buttons send 16387 or 16388, and a logged-in user gets a
            // toast plus a bookmark request under command 4368 whose reply arrives in onData; with
            // status 1 only the toast is shown.
            case 1816: {
                if (this.curNovel != null) {  // the end of the book was reached on the reading page
                    if (this.curNovel.status != 1) {  // book is not ended
                        SimpleAccount account = LoginManager.getInstance().getCurrentAccount();
                        if (account == null) {  // only a logged-in user may add a bookmark, so ask to log in
                            String hint_text = this.getResources().getString(R.string.parenthesis_left) + this.curNovel.name + this.getResources().getString(R.string.parenthesis_right) + this.getResources().getString(R.string.to_login_advertise);
                            // An earlier login dialog is dismissed so only one is on screen; the
                            // new one uses night styling when readMode is 2.
                            if (this.loginDialog != null) {
                                this.loginDialog.dismiss();
                            }

                            String title = this.getResources().getString(R.string.login_hint);
                            this.loginDialog = this.showCustomDialog(title, hint_text, 16387, R.string.login, 16388, R.string.cancel, 2 == this.readMode ? true : false);
                            this.loginDialog.setOnKeyListener(new VolumeKeyDialogListener(this));
                        } else {
                            this.showLoginToast();
                            if (this.curNovel != null && this.curChapter != null && this.curNovel.status != 1) {
                                NetworkRequest bookmark_request = AppConfig.createRequest("http://api.novel.example/novel/SaveToBookmarkServlet", 4368, this);
                                if (bookmark_request != null) {
                                    SimpleAccount user = LoginManager.getInstance().getCurrentAccount();
                                    if (user != null) {
                                        bookmark_request.addParam("uin", user.a());
                                        bookmark_request.addParam("md", this.curNovel.novelId);
                                        bookmark_request.addParam("cmd", this.curChapter.chapterId);
                                        bookmark_request.addParam("url", this.curChapter.sourceUrl);
                                        bookmark_request.addParam("id", this.curNovel.groupId);
                                        String novel_name = StringUtils.urlEncode(this.curNovel.name);
                                        bookmark_request.addParam("nn", novel_name);
                                        AppConfig.sendRequest(bookmark_request);
                                        this.bookmarkNovel = this.curNovel;
                                    }
                                }
                            }
                        }
                    } else {  // book is ended
                        this.showLoginToast();
                    }
                }

                break;
            }
            case 1817: {
                this.showToast(R.string.the_very_first_page);
                break;
            }
            // Posted by showLoginToast: saves progress, resets the reader and dispatches action
            // 8455 with "bookmark" set to false.
            case 1818: {
                this.saveProgress();
                Bundle args = new Bundle();
                args.putBoolean("bookmark", false);
                this.resetReader();
                this.dispatchAction(8455, args);
                break;
            }
            // The count of added chapters arrives as a boxed Integer and is formatted into the
            // toast.
            case 1819: {
                int added_count = ((Integer) msg_obj).intValue();
                String message = this.getFormattedString(R.string.new_chapter_added, new Object[]{added_count});
                this.showToast(message);
                break;
            }
            // Catalog refresh result from onData: with new chapters, loads the chapter found to
            // match the current one in the new list at its saved offset, then refreshes the
            // catalog; with none, or a null result, shows the nothing-new toast.
            case 1821: {
                this.cancelProgressDialog();
                com.evsaro.novel.features.ChapterInfo info = (com.evsaro.novel.features.ChapterInfo) msg_obj;
                if (info != null && info.newCount > 0) {
                    int new_count = info.newCount;
                    String message = this.getFormattedString(R.string.catalog_update_new_count, new Object[]{new_count});
                    this.showToast(message);  // toast the new chapter amount
                    if (this.curNovel != null) {
                        this.loadChapter(this.curNovel.novelId, info.cmd, 0, true);
                        this.refreshCatalog();  // new chapters were added, refresh the catalog
                    }
                } else {
                    this.showToast(R.string.catalog_update_nothing);
                }
                break;
            }
            case 1822: {
                this.cancelProgressDialog();
                this.showToast(R.string.catalog_update_error);
                break;
            }
            // Shows the message panel, which loadChapter and loadChapterFromSource hide again at
            // their start.
            case 1820: {
                this.setMessagePanelVisible(true);
                break;
            }
            default: {
                super.onMessage(message_what, msg_obj);
                break;
            }
        }
    }

    /**
     * Changes visibility only when the panel, its text and its button were all found in
     * onFirstInit.
     */
    private void setMessagePanelVisible(boolean visible) {
        if (this.messagePanel != null) {
            if (this.messageText != null) {
                if (this.messageButton != null) {
                    if (visible) {
                        this.messagePanel.setVisibility(View.VISIBLE);
                    } else {
                        this.messagePanel.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Returns the index just before the chapter's entry in the cached catalog, e.g. a match at 4
     * gives 3. A match at index 0, a null chapter or no cached list give 559038737.
     */
    int findPreviousIndex(ChapterInfo chapter) {
        int prev_index = 559038737;  // 559038737 marks "no such chapter"

        if (chapter != null) {
            List chapter_list = this.novelCache.getChapters(this.curNovel);
            if (chapter_list != null) {
                int idx = 0;
                for (; idx < chapter_list.size(); ++idx) {
                    ChapterInfo temp_chapter = (ChapterInfo) chapter_list.get(idx);
                    if (temp_chapter != null && temp_chapter.chapterId != null) {
                        if (temp_chapter.chapterId.equals(chapter.chapterId) && idx - 1 >= 0) {
                            prev_index = idx - 1;
                            break;
                        }
                    }
                }
            }
        }

        return prev_index;
    }

    /**
     * Resets all three buttons to the unselected look, then marks the one whose dimension exactly
     * equals the flipper's text size; with no exact match none is marked.
     */
    final void updateFontButtons() {
        this.fontLargeText.setBackgroundResource(R.drawable.content_font_large_sel);
        this.fontMiddleText.setBackgroundResource(R.drawable.content_font_middle_sel);
        this.fontSmallText.setBackgroundResource(R.drawable.content_font_small_sel);

        if (this.pageFlipper.getTextSize() == this.fontSizeLarge) {
            this.fontLargeText.setBackgroundResource(R.drawable.content_font_large_press);
        } else if (this.pageFlipper.getTextSize() == this.fontSizeNormal) {
            this.fontMiddleText.setBackgroundResource(R.drawable.content_font_middle_press);
        } else if (this.pageFlipper.getTextSize() == this.fontSizeSmall) {
            this.fontSmallText.setBackgroundResource(R.drawable.content_font_small_press);
        }
    }

    /**
     * Returns the index just after the chapter's first matching entry, e.g. a match at 4 of 10
     * gives 5, and 559038737 when the match is the last entry, there is no match, the chapter is
     * null or no list is cached.
     */
    int findNextIndex(ChapterInfo chapter) {
        int next_index = 559038737;  // 559038737 marks "no such chapter"

        if (chapter != null) {
            List chapter_list = this.novelCache.getChapters(this.curNovel);
            if (chapter_list != null) {
                int idx = 0;
                for (; idx < chapter_list.size(); ++idx) {
                    ChapterInfo temp_chapter = (ChapterInfo) chapter_list.get(idx);
                    if (temp_chapter != null && temp_chapter.chapterId != null) {
                        if (temp_chapter.chapterId.equals(chapter.chapterId)) {
                            next_index = idx + 1;
                            if (next_index < chapter_list.size()) {
                                next_index = idx + 1;
                            } else {
                                next_index = 559038737;
                            }
                            break;
                        }
                    }
                }
            }
        }

        return next_index;
    }

    @Override
    public final void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Opening a panel first hides all others, so at most one is open through this path, and sets
     * panelState 2. Closing the open panel sets panelState 1 unless another panel is still
     * visible, which keeps goBack's layer count right; a null panel does nothing.
     */
    void toggleOptionPanel(View panel) {
        if (null != panel) {
            if (panel.getVisibility() == View.VISIBLE) {
                panel.setVisibility(View.GONE);

                if (this.prefetchPanel.getVisibility() == View.VISIBLE ||
                        this.fontPanel.getVisibility() == View.VISIBLE ||
                        this.modePanel.getVisibility() == View.VISIBLE ||
                        this.brightnessPanel.getVisibility() == View.VISIBLE ||
                        this.sourcePanel.getVisibility() == View.VISIBLE ||
                        this.cataloguePanel.getVisibility() == View.VISIBLE) {
                    this.panelState = 2;
                } else {
                    this.panelState = 1;
                }
            } else {
                this.hideAllPanels();
                panel.setVisibility(View.VISIBLE);
                this.panelState = 2;
            }
        }
    }

    /**
     * The source list is refreshed only when this toggle has just opened the panel.
     */
    final void toggleSourcePanel() {
        this.toggleOptionPanel(this.sourcePanel);
        if (this.sourcePanel.getVisibility() == View.VISIBLE) {
            this.showSourceList();
        }
    }

    /**
     * Hides all six option panels but leaves the options bar as it is, so panelState becomes 1.
     */
    final void hideAllPanels() {
        this.prefetchPanel.setVisibility(View.GONE);
        this.fontPanel.setVisibility(View.GONE);
        this.modePanel.setVisibility(View.GONE);
        this.brightnessPanel.setVisibility(View.GONE);
        this.sourcePanel.setVisibility(View.GONE);
        this.cataloguePanel.setVisibility(View.GONE);
        this.panelState = 1;
    }

    /**
     * Cuts text wider than max_width to the characters that fit in max_width minus the width of
     * "..", then appends "..". E.g. limit 100 px, ".." 8 px and text 150 px: breakText fits
     * characters into 92 px. Null becomes the empty string and text that fits is returned
     * unchanged.
     */
    private static String ellipsizeText(String text, float max_width, Paint text_paint) {
        if (text == null) {
            text = "";
        } else {
            int ellipsis_width = (int) text_paint.measureText("..");
            int text_width = (int) text_paint.measureText(text);

            int width_limit = (int) max_width;
            if (text_width > width_limit) {
                int text_length = text_paint.breakText(text, true, width_limit - ellipsis_width, null);
                text = text.substring(0, text_length) + "..";
            }
        }

        return text;
    }

    /**
     * Shows the bar with panelState 1, hides the flipper's header and shows "from" plus the site
     * name of currentSource, or of the chapter's own source URL when there is none, shortened to
     * the source_maxwidth dimension. With a nonzero bar height it leaves full screen, lowers the
     * visible message panel's top padding by that height and offsets the pages by it.
     */
    final void showOptionsBar() {
        this.optionsPanel.setVisibility(View.VISIBLE);
        this.panelState = 1;

        if (this.pageFlipper != null) {
            this.pageFlipper.setHeaderShown(false);
        }

        if (this.curChapter != null) {
            float max_width = this.getResources().getDimension(R.dimen.source_maxwidth);
            if (this.currentSource == null) {
                String full_text = this.getContext().getResources().getString(R.string.from_source) + extractSiteName(this.curChapter.sourceUrl);
                String source_text = ellipsizeText(full_text, max_width, this.sourceText.getPaint());
                this.sourceText.setText(source_text);
            } else {
                String full_text = this.getContext().getResources().getString(R.string.from_source) + extractSiteName(this.currentSource.catUrl);
                String source_text = ellipsizeText(full_text, max_width, this.sourceText.getPaint());
                this.sourceText.setText(source_text);
            }
        }

        int bar_height = AppConfig.getInstance().getBarHeight();
        Log.d("NovelContentPage", "Bar height is " + bar_height);

        if (bar_height != 0) {
            this.setFullScreen(false);
            if (this.messagePanel != null && this.messagePanel.getVisibility() == View.VISIBLE) {
                this.messagePanel.setPadding(this.messagePanel.getPaddingLeft(), this.messagePadTop - bar_height,
                    this.messagePanel.getPaddingRight(), this.messagePanel.getPaddingBottom());
            }

            if (this.pageFlipper != null) {
                this.pageFlipper.setPageOffset(bar_height);
            }
        }
    }

    final boolean isOptionsVisible() {
        boolean visible = false;
        if (this.optionsPanel.getVisibility() == View.VISIBLE) {
            visible = true;
        }

        return visible;
    }

    /**
     * Reverses showOptionsBar: hides the bar, sets panelState 0, refreshes the flip mode and
     * header, restores full screen, the message panel's original top padding and a page offset of
     * 0.
     */
    final void hideOptionsBar() {
        this.optionsPanel.setVisibility(View.INVISIBLE);
        this.panelState = 0;
        if (this.pageFlipper != null) {
            this.updateFlipperMode();
            this.pageFlipper.setHeaderShown(true);
        }

        this.setFullScreen(true);
        if (this.messagePanel != null) {
            if (this.messagePanel.getVisibility() == View.VISIBLE) {
                this.messagePanel.setPadding(this.messagePanel.getPaddingLeft(), this.messagePadTop,
                    this.messagePanel.getPaddingRight(), this.messagePanel.getPaddingBottom());
            }
        }

        if (this.pageFlipper != null) {
            this.pageFlipper.setPageOffset(0);
        }
    }

    /**
     * Creates the source list, its adapter and item listener on the first call; later calls
     * refresh the adapter's sources and notify the list. The head, foot and divider drawables are
     * set on every call.
     */
    final void showSourceList() {
        if (this.sourceListView != null && this.sourceAdapter != null) {
            this.sourceAdapter.refreshSources();
            this.sourceAdapter.notifyDataSetChanged();
        } else {
            this.sourceListView = (ListView) this.sourcePanel.findViewById(R.id.content_source_listview);
            this.sourceAdapter = new SourceAdapter(this);
            this.sourceListView.setAdapter(this.sourceAdapter);
            this.sourceListView.setOnItemClickListener(new SourceItemClickListener(this));

            // setOverScrollMode is not available on every platform version
            Method overscroll_method = null;
            try {
                overscroll_method = AbsListView.class.getMethod("setOverScrollMode", new Class[]{Integer.TYPE});
            } catch (NoSuchMethodException e) {
            }

            // overscroll_method stays null when NoSuchMethodException is thrown, and any failure
            // of the call itself is ignored, so the list then keeps its default over-scroll
            // behavior.
            if (overscroll_method != null) {
                try {
                    overscroll_method.invoke(this.sourceListView, new Integer(View.OVER_SCROLL_NEVER));
                } catch (Exception e) {

                }
            }
        }

        this.sourceListFoot.setBackgroundResource(R.drawable.content_sourcelist_bg_foot);
        this.sourceListHead.setBackgroundResource(R.drawable.content_sourcelist_bg_head);
        this.sourceListView.setDivider(this.getResources().getDrawable(R.drawable.content_sourcelist_bg_divider));
    }

    /**
     * Opens catalog entry jump_position after refreshing the adapter's items. Out-of-range
     * positions show a toast and return false. An entry with a chapterId is loaded at offset 0 and
     * the panels are closed; an entry not loaded yet triggers a catalog request around it, with
     * CatalogLoadCallback continuing the jump. Both of those cases return true.
     */
    final boolean jumpToCatalogItem(int jump_position) {
        boolean jump_status = false;
        this.saveCatalogSnapshot();
        CatalogAdapter catalog_adapter = (CatalogAdapter) catalogListView.getAdapter();
        catalog_adapter.refreshItems();
        List catalogs = catalog_adapter.items;
        if (jump_position < 0 || jump_position >= catalogs.size()) {
            this.showToast(R.string.catalog_out_of_range);
        } else {
            ChapterInfo chapter = (ChapterInfo) catalogs.get(jump_position);
            if (chapter != null && chapter.chapterId != null) {
                if (chapter != null && chapter.chapterId != null) {
                    this.pageFlipper.resetPages();
                    curNovel.lastReadOffset = 0;
                    this.loadChapter(this.curNovel.novelId, chapter.chapterId, 1, true);
                    this.curChapter = chapter;
                    this.hideAllPanels();
                    this.hideOptionsBar();
                }
            } else {
                // the chapter is not loaded yet, fetch the catalog around it
                CatalogLoadCallback callback = new CatalogLoadCallback(this, jump_position);
                // Window of up to 10 entries on each side, e.g. with 100 items, position 95 asks
                // for 85 to 99 and position 5 for 0 to 15; the end is held at or below the last
                // index.
                int end = this.catalogListView.getCount();
                int start = 0;
                if (jump_position - 10 >= 0) {
                    start = jump_position - 10;
                }

                if (jump_position + 10 < end) {
                    end = jump_position + 10;
                } else {
                    end = end - 1;
                }

                Log.d("NovelContentPage", "get catalog start: " + start + " end: " + end);
                this.stopPendingLoad();
                this.novelCache.cancelPending();
                this.novelCache.requestChapterList(this.curNovel.novelId, start, end, callback);
            }

            jump_status = true;
        }

        return jump_status;
    }

    /**
     * Builds the catalog list, adapter and item listener on the first call and themes them; later
     * calls reload the items. The header shows the novel's name in brackets followed by its
     * author. Does nothing without a current novel.
     */
    final void refreshCatalog() {
        if (this.curNovel != null) {
            if (this.catalogListView != null && this.catalogAdapter != null) {
                this.catalogAdapter.refreshItems();
                this.catalogAdapter.notifyDataSetChanged();
            } else {
                this.catalogListView = (ListView) this.cataloguePanel.findViewById(R.id.content_catalog_listview);
                this.catalogAdapter = new CatalogAdapter(this);
                this.catalogListView.setAdapter(this.catalogAdapter);

                this.catalogListView.setOnItemClickListener(new CatalogItemClickListener(this));
                this.applyCatalogTheme();
            }

            Log.d("ReaderDebug", "mCatalogAdapter: " + this.catalogAdapter.getCount());
            this.catalogInfoText.setText(
                    this.getResources().getString(R.string.parenthesis_left) + this.curNovel.name +
                    this.getResources().getString(R.string.parenthesis_right) + this.curNovel.author);
        }
    }

    /**
     * Restyles the header color and list divider for night or day only when the list exists and
     * readMode differs from the last themed mode; the indicator is hidden on every call.
     */
    private void applyCatalogTheme() {
        if (this.catalogListView != null) {
            if (this.lastCatalogMode != this.readMode) {
                this.lastCatalogMode = this.readMode;
                if (2 == this.lastCatalogMode) {
                    this.catalogInfoText.setTextColor(this.getResources().getColor(R.color.content_cataloghead_color_night));
                    this.catalogListView.setDivider(this.getResources().getDrawable(R.drawable.content_catalog_inter_night));
                } else {
                    this.catalogInfoText.setTextColor(this.getResources().getColor(R.color.content_cataloghead_color));
                    this.catalogListView.setDivider(this.getResources().getDrawable(R.drawable.content_catalog_inter));
                }
            }
        }

        this.catalogIndicator.hide();
    }

    /**
     * Records lastChapter as the last read chapter only when both lastChapter and curChapter are
     * set, and stores the page start as the offset only when they are the same chapter. The read
     * time and a new-chapter count of 0 are written whenever a novel is current, then the novel is
     * saved to the cache.
     */
    private void saveProgress() {
        if (this.curNovel != null) {
            if (this.lastChapter != null && this.curChapter != null) {
                this.curNovel.lastReadChapter = this.lastChapter.chapterId;
                this.curNovel.lastReadChapterTitle = this.lastChapter.title;
                this.curNovel.lastReadChapterSource = this.lastChapter.sourceUrl;
                if (this.lastChapter.chapterId.equals(this.curChapter.chapterId)) {
                    this.curNovel.lastReadOffset = this.pageFlipper.getPageStart();
                }
            }

            this.curNovel.lastReadTime = System.currentTimeMillis();
            this.curNovel.newChapterCount = 0;
            this.novelCache.updateNovel(this.curNovel);
        }
    }

    /**
     * Shows a centered custom toast with the novel's name and either the finished-book hint
     * (status 1) or the logged-in hint, then queues 1818, whose handler closes the reader, through
     * dispatchMessage with 2000. curNovel must be set when this is called.
     */
    private void showLoginToast() {
        LoginManager.getInstance().getCurrentAccount();
        View contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.content_login_toast, null);
        TextView message1 = (TextView) contentView.findViewById(R.id.content_login_toast_text1);
        message1.setVisibility(View.GONE);
        TextView message2 = (TextView) contentView.findViewById(R.id.content_login_toast_text2);  // the second part of actual msg
        String advertise_link = this.getString(R.string.parenthesis_left) + this.curNovel.name + this.getString(R.string.parenthesis_right);

        if (this.curNovel.status == 1) {
            message2.setText(advertise_link + this.getString(R.string.novel_end_hint));
        } else {
            message2.setText(advertise_link + this.getString(R.string.logined_advertise));
        }

        Toast toast = new Toast(this.getContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(contentView);
        toast.show();
        this.dispatchMessage(1818, null, 2000);
    }

    static String extractSiteName(String content_site) {
        String source_name = "";

        if (content_site == null) {
            source_name = "";
        } else {
            int domain_pos = 0;
            int protocol_site = content_site.indexOf("://");
            if (protocol_site < 0) {
                domain_pos = 0;
            } else {
                domain_pos = protocol_site + 3;
            }

            int domain_end_pos = content_site.indexOf("/", domain_pos);
            if (domain_end_pos < 0) {
                domain_end_pos = content_site.length();
            }

            String full_domain = content_site.substring(domain_pos, domain_end_pos);
            domain_pos = full_domain.indexOf("www.");
            if (domain_pos < 0) {
                domain_pos = 0;
            } else {
                domain_pos += 4;
            }

            source_name = full_domain.substring(domain_pos);
            if (source_name.length() > 10) {
                // long names keep only the last two domain labels
                domain_pos = source_name.lastIndexOf(".");
                if (source_name.indexOf(".") != domain_pos) {
                    domain_pos = source_name.lastIndexOf(".", domain_pos - 1);
                    source_name = source_name.substring(domain_pos + 1);
                }
            }
        }

        return source_name;
    }

    /**
     * 16385 opens the chapter's source page through an ACTION_VIEW intent, 16387 (the login
     * dialog's button) resets the reader and dispatches action 8453, 16389 performs the waiting
     * catalog jump once and clears it, and 16395 opens the chapter's image page. Other commands
     * are ignored.
     */
    @Override
    protected final void onCommand(int command) {
        switch (command) {
            case 16385: {
                if (this.curChapter != null) {
                    String url_content = this.curChapter.sourceUrl;
                    Intent intent_open = new Intent(Intent.ACTION_VIEW);
                    intent_open.setData(Uri.parse(url_content));
                    this.getContext().startActivity(intent_open);
                }

                break;
            }
            case 16387: {
                Bundle args = new Bundle();
                args.putBoolean("dismissBackAnimation", true);
                this.resetReader();
                this.dispatchAction(8453, args);
                break;
            }
            case 16389: {
                if (559038737 != this.pendingJumpIndex) {
                    this.jumpToCatalogItem(this.pendingJumpIndex);
                    this.pendingJumpIndex = 559038737;
                }

                break;
            }
            case 16395: {
                if (this.curChapter != null) {
                    this.openImagePage(this.curChapter.sourceUrl);
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Pauses the worker, then queues code 4; load, jump and leave paths call it before starting or
     * ending cache work.
     */
    private void stopPendingLoad() {
        this.workerHandler.pause();
        this.workerHandler.sendMessage(this.workerHandler.obtainMessage(4));
    }

    /**
     * Starts prefetching after the current chapter: the count is 20 when use_default_count is
     * true, else the settings value, capped at the chapters left. E.g. 100 chapters, current index
     * 95 and count 20 give 100 - 95 - 1 = 4. The worker's progress is reset before code 5 is
     * queued; nothing happens without a current novel and chapter.
     */
    private void startPrefetch(boolean use_default_count) {
        if (this.curNovel != null) {
            if (this.curChapter != null) {
                int new_prefetch_max = 20;
                if (!use_default_count) {
                    new_prefetch_max = this.readerSettings.getPrefetchCount();
                }
                this.prefetchMax = new_prefetch_max;

                int remainder = this.curNovel.totalChapterCount - ChapterInfo.toChapterIndex(this.curChapter.chapterId);
                remainder = remainder - 1;
                this.prefetchMax = remainder >= this.prefetchMax?this.prefetchMax:remainder;
                this.prefetchIndicator.setMax(this.prefetchMax);
                this.fetchPending = false;
                this.workerHandler.resetProgress();
                this.workerHandler.sendMessage(this.workerHandler.obtainMessage(5));  // prefetch
            }
        }
    }

    /**
     * Pauses the worker and queues code 7; source changes call this before loading anything.
     */
    final void stopPrefetch() {
        this.workerHandler.pause();
        this.workerHandler.sendMessage(this.workerHandler.obtainMessage(7));
    }

    /**
     * A successful 4368 reply marks the bookmarked novel subscribed and saves it. A successful
     * 4362 reply is parsed as XML; its totalNum, or the returnCode when totalNum is absent, is
     * compared with the stored chapter count, and a larger total updates the cache. Success posts
     * 1821 with the result, while a failed code, empty body, parse error or non-numeric total
     * posts 1822.
     */
    public final void onData(byte[] data, int cmd, int retcode) {
        if (4368 == cmd) {  // bookmark saved
            if (retcode == 0) {
                this.bookmarkNovel.subscribed = true;
                this.novelCache.updateNovel(this.bookmarkNovel);
            }
        } else if (4362 == cmd) {  // catalog
            if (retcode == 0) {
                String content = StringUtils.bytesToString(data, "utf-8");
                if (TextUtils.isEmpty(content)) {
                    this.sendMessage(1822, null);
                } else {
                    com.evsaro.novel.features.ChapterInfo chapter_info = new com.evsaro.novel.features.ChapterInfo((byte) 0);
                    boolean worked;

                    try {
                        InputSource input = new InputSource(new StringReader(content));
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // Entity references are not expanded while the reply is parsed.
                        factory.setExpandEntityReferences(false);
                        Document doc = factory.newDocumentBuilder().parse(input);

                        NodeList temp_nodes = doc.getElementsByTagName("returnCode");
                        String return_code = temp_nodes != null && temp_nodes.getLength() > 0
                                && temp_nodes.item(0).hasChildNodes()
                                ? temp_nodes.item(0).getFirstChild().getNodeValue() : "";

                        // a missing totalNum falls back to the return code
                        temp_nodes = doc.getElementsByTagName("totalNum");
                        // Integer.valueOf throws NumberFormatException when the chosen value is
                        // not a number, which is caught below and leads to 1822.
                        int total_num = Integer.valueOf(temp_nodes != null && temp_nodes.getLength() > 0
                                && temp_nodes.item(0).hasChildNodes()
                                ? temp_nodes.item(0).getFirstChild().getNodeValue() : return_code);

                        // Without a current novel, chapter and cache nothing is saved, but worked
                        // is still set and 1821 is posted with the unchanged result object.
                        if (this.curNovel != null && this.curChapter != null && this.novelCache != null) {
                            Novel novel = this.curNovel;
                            ChapterInfo chapter = this.curChapter;
                            NovelCacheManager cache = this.novelCache;
                            // E.g. 120 stored and 125 reported: newCount becomes 5, the stored
                            // total 125, the novel's cached files are deleted and the listed
                            // chapters saved, with cmd set to the entry matching the current
                            // chapter by id, title or source URL. An equal or smaller total leaves
                            // the cache untouched.
                            if (total_num > novel.totalChapterCount) {
                                chapter_info.newCount = total_num - novel.totalChapterCount;
                                novel.totalChapterCount = total_num;
                                cache.updateNovel(novel);
                                cache.deleteNovelFiles(novel.novelId);
                                NodeList chapter_nodes = doc.getElementsByTagName("chapter");
                                int length = chapter_nodes.getLength();
                                List chapters = new ArrayList(20);
                                for (int idx = 0; idx < length; idx++) {
                                    Node temp_node = chapter_nodes.item(idx);
                                    if (Node.ELEMENT_NODE == temp_node.getNodeType()) {
                                        ChapterInfo parsed = NovelCacheManager.parseChapter((Element) temp_node);
                                        if (TextUtils.equals(chapter.chapterId, parsed.chapterId) || TextUtils.equals(chapter.title, parsed.title)
                                                || TextUtils.equals(chapter.sourceUrl, parsed.sourceUrl)) {
                                            chapter_info.cmd = parsed.chapterId;
                                        }
                                        chapters.add(parsed);
                                    }
                                    if (!chapters.isEmpty()) {
                                        cache.saveChapters(novel.novelId, chapters);
                                    }
                                }
                            }
                        }
                        worked = true;
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                        worked = false;
                    } catch (SAXException ex) {
                        ex.printStackTrace();
                        worked = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        worked = false;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        worked = false;
                    }

                    if (worked) {
                        this.sendMessage(1821, chapter_info);
                    } else {
                        this.sendMessage(1822, null);
                    }
                }
            } else {
                this.sendMessage(1822, null);
            }
        }
    }

    /**
     * Requests the catalog from 10 before to 9 after the chapter's index, 20 entries, e.g. index
     * 50 asks for 40 to 59, cancelling any earlier 4362 request first. Worker and cache loads are
     * stopped and a progress dialog shown; the reply arrives in onData. Empty ids or a null
     * request do nothing.
     */
    public final void fetchChapterList(String novel_md, String cmd) {
        if (!TextUtils.isEmpty(novel_md)) {
            if (!TextUtils.isEmpty(cmd)) {
                NetworkRequest server_request = AppConfig.createRequest("http://api.novel.example/novel/ChapterListServlet", 4362, this);
                if (server_request != null) {
                    int chapter_pos = ChapterInfo.toChapterIndex(cmd);
                    server_request.addParam("md", novel_md);
                    server_request.addParam("begin", String.valueOf(chapter_pos - 10));
                    server_request.addParam("end", String.valueOf(chapter_pos + 10 - 1));
                    AppConfig.cancelRequest(4362);
                    AppConfig.sendRequest(server_request);
                    this.stopPendingLoad();
                    this.novelCache.cancelPending();
                    this.showProgress(0);
                }
            }
        }
    }

    /**
     * 16393 with the box checked turns auto-buffer always on, saves it and prefetches with the
     * settings count; unchecked, it prefetches 20 chapters once and toggles the prefetch panel.
     * 16391 and 16392 turn off the auto-buffer hint when checked, and 16391 also dispatches action
     * 8454. The options bar is shown after every button.
     */
    @Override
    public final void onDialogButton(int command) {
        if (16393 == command) {
            if (this.autoBufferDialog.isSyncToSettingChecked()) {
                this.readerSettings.setAutoBufferMode(AutoBufferMode.EAlwaysOn);
                this.readerSettings.save();
                this.startPrefetch(false);
            } else {
                this.startPrefetch(true);
                this.toggleOptionPanel(this.prefetchPanel);
            }
        } else if (16391 == command) {
            if (this.autoBufferDialog.isSyncToSettingChecked()) {
                this.readerSettings.disableAutoBufferHint();
            }

            Bundle action = new Bundle();
            action.putBoolean("dismissBackAnimation", true);
            this.dispatchAction(8454, action);
        } else if (16392 == command) {
            if (this.autoBufferDialog.isSyncToSettingChecked()) {
                this.readerSettings.disableAutoBufferHint();
            }
        }

        super.onDialogButton(command);
        this.showOptionsBar();
    }

    /**
     * Posts prefetch progress for the 1811 branch of onMessage, which updates the prefetch panel.
     */
    static void sendStatus(NovelContentPage page, PrefetchProgress progress) {
        page.sendMessage(1811, progress);
    }

    /**
     * Posts prepared data for the 1814 branch, which registers it with the flipper's pager.
     */
    static void sendChapter(NovelContentPage page, PrefetchedChapter chapter) {
        page.sendMessage(1814, chapter);
    }

    /**
     * Posts 1807, which shows the prefetch error toast.
     */
    static void onPrefetchFailedEnd(NovelContentPage page) {
        page.sendMessage(1807, null);
    }

    /**
     * This and the next two methods post 1799, 1800 and 1801: progress dialog on, progress dialog
     * off, and the catalog error toast.
     */
    final void showCatalogProgress() {
        this.sendMessage(1799, null);
    }

    final void onCatalogResponse() {
        this.sendMessage(1800, null);
    }

    final void showCatalogError() {
        this.sendMessage(1801, null);
    }

    /**
     * Posts the index boxed as an Integer so the 1805 branch can jump to it; a null object skips
     * the jump.
     */
    final void openCatalogItem(int index) {
        this.sendMessage(1805, Integer.valueOf(index));
    }

    /**
     * Posts 1793, which clears the flipper's pages.
     */
    final void onContentRequestSent() {
        this.sendMessage(1793, null);
    }

    final void showContentProgress() {
        this.sendMessage(1794, null);
    }

    final void onContentResponse() {
        this.sendMessage(1795, null);
    }

    final void showContent(String text) {
        this.sendMessage(1797, text);
    }

    /**
     * Posts 1820, which shows the message panel.
     */
    final void showImageContent() {
        this.sendMessage(1820, null);
    }

    final void askToSwitchSource() {
        this.sendMessage(1812, null);
    }

    final void onSourceRequestSent() {
        this.sendMessage(1802, null);
    }

    final void onSourceResponse() {
        this.sendMessage(1803, null);
    }

    final void showSourceError() {
        this.sendMessage(1804, null);
    }

    /**
     * An empty source result is reported as a finished request, closing the progress dialog,
     * followed by the switch-source error toast.
     */
    final void onSourceEmpty() {
        this.onSourceResponse();
        this.showSourceError();
    }

    /**
     * Posts 1798, which refreshes the catalog.
     */
    final void refreshNavigation() {
        this.sendMessage(1798, null);
    }

    /**
     * Posts 1816, which starts the end-of-book login or bookmark flow.
     */
    final void showEndOfBook() {
        this.sendMessage(1816, null);
    }

    /**
     * Posts 1817, which shows the first-page toast.
     */
    final void showStartOfBook() {
        this.sendMessage(1817, null);
    }

}
