/*
 * Robolectric tests of the market tab on the main page, driven through Start's helpers that launch
 * the app, tap tabs and rows, and read the visible texts. The expected values show that texts
 * joins each visible string followed by a newline. The tests cover the three sub-tabs, the banner,
 * a category list and a guess list built from the shelf. They also check the toasts shown when the
 * server is stopped or the device is offline, and when a guess answer cannot be parsed.
 */
package com.evsaro.novel.views;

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
import android.view.ViewGroup;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The market tab of the main page. */
@RunWith(RobolectricTestRunner.class)
public class MainMarketViewTest {
    @Rule
    public final Start.Served served = new Start.Served();

    /** Taps tab 0, 1 or 2 of the market: guess, categories, billboards. */
    static void tab(Activity a, int index) {
        // The index refers to the market_options bar, not to the main page's own tabs.
        Start.tab(a, R.id.market_options, index);
    }

    @Test
    public void categoriesBillboardsAndBannerOpenTheirPages() throws Exception {
        Activity a = mainPage(Start.launch());
        // The market opens on its categories list before any tab is tapped.
        assertEquals("玄幻\n武侠\n都市\n言情\n历史\n科幻\n", texts(a));
        tab(a, 2);
        assertEquals("热门榜\n完结榜\n新书榜\n", texts(a));
        tab(a, 0);
        assertEquals("多读几本书，就能为您推荐了\n", texts(a));

        // the bundled banner names novel 1003, whose summary opens its cover
        ((ViewGroup) page(a).findViewById(R.id.scroll_layout)).getChildAt(0).performClick();
        until(() -> texts(a).contains("《雨巷咖啡馆》\n苏晚晴\n"));
        a.onBackPressed();
        // Waiting for market_options confirms the market page is back before the next tap.
        until(() -> page(a).findViewById(R.id.market_options) != null);

        tab(a, 1);
        // Row 2 opens the 武侠 category, as the header expected below shows.
        row(a, R.id.list_view, 2);
        // a row shows its name and author over the cover until its cover is loaded and the row bound again
        until(() -> texts(a).matches("返回\n武侠\n书架\n(青锋录\n沈一苇\n)?《青锋录》\n[\\s\\S]*"));
        // A second novel of the category is listed as well.
        assertTrue(texts(a).contains("《江湖夜雨》\n"));
    }

    @Test
    public void guessListFollowsTheShelfAndFailsWithToasts() throws Exception {
        Activity a = mainPage(Start.launch());
        // a novel of category 5 goes on the shelf by starting to read it
        row(a, R.id.list_view, 5);
        until(() -> texts(a).contains("《长安月下》"));
        // Opens the first novel of the category and starts reading it; reaching content_root is
        // what puts the novel on the shelf.
        row(a, R.id.novel_list, 0);
        until(() -> page(a).findViewById(R.id.readbtn) != null);
        page(a).findViewById(R.id.readbtn).performClick();
        until(() -> page(a).findViewById(R.id.content_root) != null);
        // Backs out one page at a time, each time waiting for the id of the page that should come
        // back: the cover, the category list, then the market.
        for (int id : new int[] {R.id.readbtn, R.id.novel_list, R.id.market_options}) {
            a.onBackPressed();
            until(() -> page(a).findViewById(id) != null);
        }
        tab(a, 0);
        until(() -> texts(a).contains("《青锋录》"));
        String guess = texts(a);
        // The guess list orders 星河剑歌 before 南风知我意 and leaves out the novel already on the shelf.
        assertTrue(guess.indexOf("《星河剑歌》") < guess.indexOf("《南风知我意》"));
        assertFalse(guess.contains("《长安月下》"));
        row(a, R.id.list_view, 1);
        // Opening a guessed novel shows its reader count.
        until(() -> texts(a).contains("15800人在读"));
        a.onBackPressed();
        until(() -> page(a).findViewById(R.id.market_options) != null);

        // With the server stopped, switching away and back to tab 0 requests the guess list again,
        // and that failure must show the network-error toast.
        served.server.stop();
        tab(a, 1);
        tab(a, 0);
        until(() -> toast().equals("网络错误，请稍后重试"));
        // Time passes between the two failures before the device is put offline for the second
        // one.
        Start.run(2500);
        Start.offline();
        tab(a, 1);
        tab(a, 0);
        until(() -> toast().equals("没有可用的网络"));
    }

    @Test
    public void aGuessAnswerThatCannotBeReadEndsAsAFailure() throws Exception {
        Activity a = mainPage(Start.launch());
        MainMarketView market = (MainMarketView) page(a).findViewById(R.id.list_view).getParent();
        // onData is fed an answer whose chapterNum is not a number, with 4355 and 0 passed as
        // given; the failure must surface as the same network-error toast.
        market.onData("<books><book><md>1001</md><chapterNum>五</chapterNum></book></books>".getBytes("UTF-8"), 4355, 0);
        until(() -> toast().equals("网络错误，请稍后重试"));
    }
}
