/*
 * Drives the novel cover page in Robolectric against the served stub catalogue. The cover helper
 * opens a novel from the main page, and readCmd waits for the reader page and returns the chapter
 * command the cover stored in its readArgs. The first test walks the brief, catalogue and related
 * tabs, then reads and checks the shelf and the last-read chapter. The second stops the server and
 * goes offline to check the failure toasts. The third builds a ScrollLinearLayout by hand to check
 * what a downward drag scrolls.
 */
package com.evsaro.novel.features;

import static com.evsaro.novel.Start.mainPage;
import static com.evsaro.novel.Start.page;
import static com.evsaro.novel.Start.row;
import static com.evsaro.novel.Start.tab;
import static com.evsaro.novel.Start.texts;
import static com.evsaro.novel.Start.toast;
import static com.evsaro.novel.Start.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.views.ScrollLinearLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cover page of a novel, its chapter list and related tabs, reading and the shelf. */
@RunWith(RobolectricTestRunner.class)
public class NovelCoverActivityTest {
    /**
     * A new Start.Served per test; its server field is the stub that the second test stops halfway
     * through.
     */
    @Rule
    public final Start.Served served = new Start.Served();

    /** Opens the cover of the novel at this row of the first category (玄幻). */
    static Activity cover(int position) throws Exception {
        Activity a = mainPage(Start.launch());
        row(a, R.id.list_view, 1);
        // Waiting for a title of the category before tapping the novel list keeps the row tap from
        // landing on a list that has not loaded yet.
        until(() -> texts(a).contains("《山海旧梦》"));
        row(a, R.id.novel_list, position);
        // The cover counts as loaded once its read button exists.
        until(() -> page(a).findViewById(R.id.readbtn) != null);
        return a;
    }

    /** The chapter the cover page sent the reader to. */
    static String readCmd(Activity a, NovelCoverActivity cover) throws Exception {
        until(() -> page(a).findViewById(R.id.content_root) != null);
        // Every read in these tests is of novel 1001, so md is asserted here and only the chapter
        // command is handed back.
        assertEquals("1001", cover.readArgs.getString("md"));
        return cover.readArgs.getString("cmd");
    }

    @Test
    public void coverShowsTheNovelItsChaptersAndRelatedAndReads() throws Exception {
        Activity a = cover(0);
        NovelCoverActivity cover = (NovelCoverActivity) Start.current(a);
        // Waits for the name over the cover image to turn INVISIBLE before the drawable and the
        // page text are asserted.
        until(() -> page(a).findViewById(R.id.detail_cover_novel_name).getVisibility() == View.INVISIBLE);
        assertNotNull(((ImageView) page(a).findViewById(R.id.detail_cover)).getDrawable());
        // The whole page text as one string pins the order of header, info lines and the
        // tab-indented brief.
        assertEquals("返回\n书架\n《星河剑歌》\n林远舟\n分类：\n玄幻\nsrc.novel.example\n连载中\n2012-06-18 共5章\n15800人在读\n开始阅读\n"
                + "\t少年沈砚在坠星之夜拾得一柄会唱歌的断剑，从此踏上寻找星河尽头的旅程。\n", texts(a));
        tab(a, R.id.detail_options, 1);
        // Tab 1 is the catalogue: its five titles follow the read button's text, in order.
        until(() -> texts(a).endsWith("开始阅读\n第一章 坠星之夜\n第二章 会唱歌的剑\n第三章 山门\n第四章 试剑石\n第五章 星河之外\n"));
        tab(a, R.id.detail_options, 2);
        until(() -> texts(a).contains("《长安月下》"));
        String related = texts(a);
        // The related novels must keep this order in the page text.
        assertTrue(related.indexOf("《山海旧梦》") < related.indexOf("《南风知我意》"));
        assertTrue(related.indexOf("《南风知我意》") < related.indexOf("《长安月下》"));

        // start reading: the first chapter; the novel goes on the shelf with its chapter list
        page(a).findViewById(R.id.readbtn).performClick();
        // 16400384 is 1001 × 16384, the id of chapter index 0; SchedulerTest builds the 11th
        // chapter the same way as 1001 × 16384 + 10.
        assertEquals("16400384", readCmd(a, cover));
        NovelCacheManager shelf = NovelCacheManager.getInstance(a);
        // Reading puts the novel on the shelf with all five chapters of the catalogue.
        assertEquals(5, shelf.getChapters(shelf.getNovel("1001")).size());
        a.onBackPressed();
        until(() -> texts(a).contains("15800人在读"));
        tab(a, R.id.detail_options, 1);
        until(() -> texts(a).contains("第三章 山门"));
        row(a, R.id.catalog_list, 2);
        // Row 2 of the catalogue is the third chapter, so its command is 16400384 + 2 = 16400386.
        assertEquals("16400386", readCmd(a, cover));
        // continue reading where the shelf says
        a.onBackPressed();
        until(() -> texts(a).contains("15800人在读"));
        page(a).findViewById(R.id.readbtn).performClick();
        // After a chapter picked from the catalogue, the read button resumes at it rather than at
        // the first chapter, and the shelf keeps it as last read.
        assertEquals("16400386", readCmd(a, cover));
        assertEquals("16400386", shelf.getNovel("1001").lastReadChapter);
    }

    @Test
    public void failedRelatedAndOfflineReadShowWhy() throws Exception {
        Activity a = cover(0);
        // Stopping the server before the related tab is opened makes that load fail with the
        // network-error toast.
        served.server.stop();
        tab(a, R.id.detail_options, 2);
        until(() -> "网络错误，请稍后重试".equals(toast()));
        // Running the clock 2.5 seconds lets the first toast pass, as a toast holds back the next
        // one for two seconds.
        Start.run(2500);
        Start.offline();
        a.onBackPressed();
        until(() -> texts(a).startsWith("返回\n玄幻\n"));
        // Back in the category list, row 1 opens another novel's cover, told apart by its reader
        // count.
        row(a, R.id.novel_list, 1);
        until(() -> texts(a).contains("4100人在读"));
        page(a).findViewById(R.id.readbtn).performClick();
        until(() -> "没有可用的网络".equals(toast()));
        // The failed read leaves the page in place, with 《山海旧梦》 still in its text.
        assertTrue(texts(a).contains("《山海旧梦》"));
    }

    @Test
    public void aSwipeDownInAScrolledBriefLeavesTheHeaderCollapsed() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        ScrollLinearLayout layout = new ScrollLinearLayout(c, null);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A 100-pixel header sits above the brief, which takes the rest by weight; the 3000-pixel
        // child makes the brief scrollable.
        layout.addView(new View(c), new LinearLayout.LayoutParams(480, 100));
        ScrollView brief = new ScrollView(c);
        View text = new View(c);
        text.setMinimumHeight(3000);
        brief.addView(text);
        layout.addView(brief, new LinearLayout.LayoutParams(480, 0, 1));
        layout.setInnerView(brief);
        // Measured at exactly 480 × 700, then laid out to 800 high.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        // The brief is scrolled to 1500 of its 3000, so it can still move both ways.
        layout.scrollTo(0, 100);  // the header swiped away
        brief.scrollTo(0, 1500);

        // A 200-pixel drag downwards, from y 300 to y 500, at x 200.
        Start.drag(layout, 200, 300, 200, 500);
        // Running the clock 700 ms and calling computeScroll applies any pending scroll of the
        // layout before the checks.
        Start.run(700);
        layout.computeScroll();
        // The brief took the drag and is still above zero from 1500, while the layout stays at
        // 100, the header still collapsed.
        assertTrue(brief.getScrollY() > 0);
        assertEquals(100, layout.getScrollY());
    }
}
