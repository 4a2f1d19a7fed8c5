package com.evsaro.novel.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.framework.UiActivity;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import stubs.server.NovelServer;

/** Job 1 and issue 10: welcome, guide on the first run, main page with its tabs; later runs; back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartTest {

    static void until(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 600 && !ok.getAsBoolean(); i++) {
            Start.run(100);
        }
        assertTrue(ok.getAsBoolean());
    }

    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    static String texts(Activity a) {
        return Start.texts(a.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    /** A finger on tab i of the main page's three tabs. */
    static void tap(Activity a, int i) {
        View tabs = a.findViewById(R.id.main_options);
        float x = tabs.getWidth() * (2 * i + 1) / 6f;
        long t = SystemClock.uptimeMillis();
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void welcomeThenGuideOnFirstRunThenMainWithItsTabsAndLaterRunsStraightToMain() throws Exception {
        NovelServer server = Start.serve();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<UiActivity> first = Robolectric.buildActivity(UiActivity.class, intent).create();
            Activity a = first.get();
            assertEquals("小说阅读\n", texts(a));
            first.start().postCreate(null).resume().visible();
            until(() -> shown(a, R.id.guide_start_app));
            a.findViewById(R.id.guide_start_app).performClick();
            until(() -> shown(a, R.id.main_options));
            // the shelf is empty, so the market tab is on and shows the catalogue's categories
            until(() -> texts(a).contains("玄幻\n武侠\n都市\n言情\n历史\n科幻\n"));
            tap(a, 0);
            until(() -> shown(a, R.id.novel_shelf));
            assertFalse(texts(a).contains("玄幻"));
            tap(a, 2);
            until(() -> texts(a).contains("林远舟\n星河剑歌\n江湖\n"));
            tap(a, 1);
            until(() -> texts(a).contains("玄幻"));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(shadowOf(a).isTaskMovedToBack());
            assertFalse(a.isFinishing());
            first.pause().stop().destroy();

            // a later run: the welcome page, then the main page without the guide
            Activity b = Start.launch();
            assertEquals("小说阅读\n", texts(b));
            until(() -> shown(b, R.id.main_options) || shown(b, R.id.guide_start_app));
            assertNull(b.findViewById(R.id.guide_start_app));
            until(() -> texts(b).contains("玄幻"));
        } finally {
            server.stop();
        }
    }
}
