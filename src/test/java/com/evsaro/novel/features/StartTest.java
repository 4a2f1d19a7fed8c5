package com.evsaro.novel.features;

import static com.evsaro.novel.Start.key;
import static com.evsaro.novel.Start.shown;
import static com.evsaro.novel.Start.tab;
import static com.evsaro.novel.Start.texts;
import static com.evsaro.novel.Start.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.framework.UiActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Welcome, guide until a novel is read, main page with its tabs; later runs; back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartTest {
    @Rule
    public final Start.Served served = new Start.Served();

    @Test
    public void welcomeThenGuideUntilANovelIsReadThenMainWithItsTabsAndLaterRunsStraightToMain() throws Exception {
        // Created only, so the welcome page is all that shows.
        ActivityController<UiActivity> first = Start.launcher().create();
        Activity a = first.get();
        assertEquals("小说阅读\n", texts(a));
        first.start().postCreate(null).resume().visible();
        until(() -> shown(a, R.id.guide_start_app));
        a.findViewById(R.id.guide_start_app).performClick();
        until(() -> shown(a, R.id.main_options));
        // the shelf is empty, so the market tab is on and shows the catalogue's categories
        until(() -> texts(a).contains("玄幻\n武侠\n都市\n言情\n历史\n科幻\n"));
        tab(a, R.id.main_options, 0);
        until(() -> shown(a, R.id.novel_shelf));
        // The shelf tab replaces the market's categories.
        assertFalse(texts(a).contains("玄幻"));
        tab(a, R.id.main_options, 2);
        until(() -> texts(a).contains("林远舟\n星河剑歌\n江湖\n"));
        tab(a, R.id.main_options, 1);
        until(() -> texts(a).contains("玄幻"));
        // Back on the main page moves the task back without finishing.
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
        first.pause().stop().destroy();

        // the guide shows again until a novel is opened in the reader, whose first-use overlay marks it shown
        ActivityController<UiActivity> second = Start.launcher().setup();
        // Full start; the guide returns, since no novel has yet been read.
        Activity b = second.get();
        until(() -> shown(b, R.id.guide_start_app));
        b.findViewById(R.id.guide_start_app).performClick();
        until(() -> shown(b, R.id.main_options));
        NovelContentPageTest.open(b, "玄幻", "《星河剑歌》");
        second.pause().stop().destroy();

        // a later run: the welcome page, then the main page without the guide
        Activity c = Start.launch();
        assertEquals("小说阅读\n", texts(c));
        // Either id ends the wait; a guide that came back then fails the assertion.
        until(() -> shown(c, R.id.main_options) || shown(c, R.id.guide_start_app));
        assertNull(c.findViewById(R.id.guide_start_app));
    }
}
