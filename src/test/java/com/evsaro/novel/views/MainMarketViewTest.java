package com.evsaro.novel.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.cache.NovelCacheManager;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import stubs.server.NovelServer;

/** Job 2: the market tab of the main page. Its helpers serve the tests of jobs 3 and 4 too. */
@RunWith(RobolectricTestRunner.class)
public class MainMarketViewTest {

    /**
     * Each test starts with an empty shelf, as a new process would: the shelf's singleton that an
     * earlier test in this JVM left is dropped (before and after each test).
     */
    @Before
    @After
    public void fresh() throws Exception {
        emptyShelf();
    }

    public static void emptyShelf() throws Exception {
        Field shelf = NovelCacheManager.class.getDeclaredField("instance");
        shelf.setAccessible(true);
        shelf.set(null, null);
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Start.run(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The shown page, laid out on a 480x800 screen. */
    public static View page(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return ((ViewFlipper) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getCurrentView();
    }

    public static String texts(Activity a) {
        return Start.texts(page(a), new StringBuilder()).toString();
    }

    /** Launches the app and reaches the main page (the market tab on an empty shelf). */
    public static Activity main() throws InterruptedException {
        Activity a = Start.launch();
        until(() -> page(a).findViewById(R.id.main_options) != null || a.findViewById(R.id.guide_start_app) != null);
        if (a.findViewById(R.id.guide_start_app) != null) {
            a.findViewById(R.id.guide_start_app).performClick();
            until(() -> page(a).findViewById(R.id.main_options) != null);
        }
        return a;
    }

    /** A finger dragged from (x, y) to (x2, y2) over the view. */
    public static void drag(View v, int x, int y, int x2, int y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x + x2) / 2, (y + y2) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    public static void row(Activity a, int listId, int position) {
        ListView list = (ListView) page(a).findViewById(listId);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    public static String toast() {
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg_dialog_text)).getText().toString();
    }

    /** Taps tab 0, 1 or 2 of a tab bar of three: the market's guess, categories, billboards. */
    public static void tab(Activity a, int barId, int index) {
        drag(page(a).findViewById(barId), 80 + 160 * index, 5, 80 + 160 * index, 5);
    }

    static void tab(Activity a, int index) {
        tab(a, R.id.market_options, index);
    }

    @Test
    public void categoriesBillboardsAndBannerOpenTheirPages() throws Exception {
        NovelServer server = Start.serve();
        try {
            Activity a = main();
            assertEquals("玄幻\n武侠\n都市\n言情\n历史\n科幻\n", texts(a));
            tab(a, 2);
            assertEquals("热门榜\n完结榜\n新书榜\n", texts(a));
            tab(a, 0);
            assertEquals("多读几本书，就能为您推荐了\n", texts(a));

            // the bundled banner names novel 1003, whose summary opens its cover
            ((ViewGroup) page(a).findViewById(R.id.scroll_layout)).getChildAt(0).performClick();
            until(() -> texts(a).contains("《雨巷咖啡馆》\n苏晚晴\n"));
            a.onBackPressed();
            until(() -> page(a).findViewById(R.id.market_options) != null);

            tab(a, 1);
            row(a, R.id.list_view, 2);
            until(() -> texts(a).startsWith("返回\n武侠\n书架\n《青锋录》\n"));
            assertTrue(texts(a).contains("《江湖夜雨》\n"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void guessListFollowsTheShelfAndFailsWithToasts() throws Exception {
        NovelServer server = Start.serve();
        try {
            Activity a = main();
            // a novel of category 5 goes on the shelf by starting to read it
            row(a, R.id.list_view, 5);
            until(() -> texts(a).contains("《长安月下》"));
            row(a, R.id.novel_list, 0);
            until(() -> page(a).findViewById(R.id.readbtn) != null);
            page(a).findViewById(R.id.readbtn).performClick();
            until(() -> page(a).findViewById(R.id.content_root) != null);
            for (int id : new int[] {R.id.readbtn, R.id.novel_list, R.id.market_options}) {
                a.onBackPressed();
                until(() -> page(a).findViewById(id) != null);
            }
            tab(a, 0);
            until(() -> texts(a).contains("《青锋录》"));
            String guess = texts(a);
            assertTrue(guess.indexOf("《星河剑歌》") < guess.indexOf("《南风知我意》"));
            assertFalse(guess.contains("《长安月下》"));
            row(a, R.id.list_view, 1);
            until(() -> texts(a).contains("15800人在读"));
            a.onBackPressed();
            until(() -> page(a).findViewById(R.id.market_options) != null);

            server.stop();
            tab(a, 1);
            tab(a, 0);
            until(() -> toast().equals("网络错误，请稍后重试"));
            Start.run(2500);
            ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
            tab(a, 1);
            tab(a, 0);
            until(() -> toast().equals("没有可用的网络"));
        } finally {
            server.stop();
        }
    }
}
