/*
 * Drives the market's category and billboard pages in the Robolectric runtime against the local
 * server that the Served rule starts. It checks the list text, the paged loading as the list is
 * dragged upward, opening a novel and the way back. A second test breaks the network in two ways
 * and checks that each attempt returns to the market page with its own toast.
 */
package com.evsaro.novel.features;

import static com.evsaro.novel.Start.drag;
import static com.evsaro.novel.Start.mainPage;
import static com.evsaro.novel.Start.page;
import static com.evsaro.novel.Start.row;
import static com.evsaro.novel.Start.tab;
import static com.evsaro.novel.Start.texts;
import static com.evsaro.novel.Start.toast;
import static com.evsaro.novel.Start.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.cache.Novel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The novels of a category or billboard, page by page as the list scrolls. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPageTest {
    @Rule
    public final Start.Served served = new Start.Served();

    @Test
    public void billboardLoadsPageByPageAndOpensANovel() throws Exception {
        Activity a = mainPage(Start.launch());
        // Tab 2 of the market options holds the billboards, and row 1 opens one of them.
        tab(a, R.id.market_options, 2);
        row(a, R.id.list_view, 1);
        until(() -> texts(a).startsWith("返回\n热门榜\n书架\n") && texts(a).contains("《长安月下》") && texts(a).endsWith("正在加载…\n"));
        ListView list = (ListView) page(a).findViewById(R.id.novel_list);
        // The adapter holds one row more than there are novels, the trailing loading row checked
        // just above, so 4 rows mean 3 novels.
        assertEquals(3, list.getAdapter().getCount() - 1);
        // A drag up from y 300 to y 100 asks for the next page; the count of 7 is 6 novels plus
        // the loading row.
        drag(list, 200, 300, 200, 100);
        until(() -> list.getAdapter().getCount() == 7);
        drag(list, 200, 300, 200, 100);
        // At 8 rows no loading row is left, as the next check and the eight names read below bear
        // out.
        until(() -> list.getAdapter().getCount() == 8);
        page(a);
        assertFalse(texts(a).contains("正在加载…"));
        String names = "";
        for (int i = 0; i < 8; i++) {
            names += ((Novel) list.getItemAtPosition(i)).name + " ";
        }
        assertEquals("星河剑歌 南风知我意 长安月下 青锋录 雨巷咖啡馆 第七颗卫星 江湖夜雨 山海旧梦 ", names);

        list.setSelection(7);
        row(a, R.id.novel_list, 7);
        until(() -> texts(a).contains("《山海旧梦》\n林远舟\n") && texts(a).contains("4100人在读"));
        a.onBackPressed();
        until(() -> texts(a).startsWith("返回\n热门榜\n书架\n"));
        // Coming back from the novel keeps every loaded page, so the list still holds all 8 rows.
        assertEquals(8, list.getAdapter().getCount());
        page(a).findViewById(R.id.subcate_back).performClick();
        // Back from the billboard shows the list of the three boards again.
        until(() -> "热门榜\n完结榜\n新书榜\n".equals(texts(a)));
    }

    @Test
    public void failedOrOfflineLoadShowsWhyAndReturns() throws Exception {
        Activity a = mainPage(Start.launch());
        // With the server stopped the category cannot load: its header shows, then the market page
        // comes back with a network-error toast.
        served.server.stop();
        row(a, R.id.list_view, 1);
        until(() -> texts(a).startsWith("返回\n玄幻\n书架\n"));
        until(() -> page(a).findViewById(R.id.market_options) != null);
        assertEquals("网络错误，请稍后重试", toast());

        // Waits out the first toast so the second one can show, which gives the two counted at the
        // end.
        Start.run(2500);
        Start.offline();
        row(a, R.id.list_view, 2);
        Start.run(100);
        assertTrue(texts(a).startsWith("返回\n武侠\n书架\n"));
        until(() -> page(a).findViewById(R.id.market_options) != null);
        assertEquals("没有可用的网络", toast());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
