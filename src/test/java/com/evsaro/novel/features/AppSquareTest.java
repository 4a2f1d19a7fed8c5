/*
 * Tests the app square reached through item 1 of the main page's menu. Before any download it must
 * show the three bundled apps with 24-pixel icons. Once the exapp alarm fires and ExAppCache
 * reports isStale, the list must show three apps with 48-pixel icons, and a tap on a row must
 * start an ACTION_VIEW intent. A relaunch after clearing Scheduler's static appRecommendParser
 * must still list three apps.
 */
package com.evsaro.novel.features;

import static com.evsaro.novel.Start.mainPage;
import static com.evsaro.novel.Start.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.framework.UiActivity;
import com.evsaro.novel.notification.ExAppCache;
import com.evsaro.novel.notification.Scheduler;
import java.lang.reflect.Field;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app square, opened from the main page's menu. */
@RunWith(RobolectricTestRunner.class)
public class AppSquareTest {
    @Rule
    public final Start.Served served = new Start.Served();

    /** Opens the square from the menu and returns its list. */
    private static ListView openSquare(Activity activity) throws Exception {
        // Start.menu steps the D-pad right i + 1 times, and item 1 is the square.
        menu(activity, 1);
        ListView list = activity.findViewById(R.id.app_list);
        assertTrue(list.isShown());
        return list;
    }

    /**
     * The icon's bitmap width tells the 24-pixel bundled icon from the 48-pixel downloaded one;
     * the drawable is assumed to be a BitmapDrawable.
     */
    private static int iconWidth(ListView list, int position) {
        ImageView icon = list.getChildAt(position).findViewById(R.id.app_icon);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void showsRecommendedApps() throws Exception {
        Activity activity = mainPage(Start.launch());
        // before the app list is downloaded: the bundled list, with the bundled icons
        ListView list = openSquare(activity);
        assertEquals("天气小助手\n每天早上告诉你要不要带伞。\n随手记账\n一笔一笔，记下每天的花销。\n单词卡片\n每天十个单词，积少成多。\n",
                Start.texts(list, new StringBuilder()).toString());
        assertEquals(24, iconWidth(list, 0));
        activity.findViewById(R.id.app_square_back).performClick();
        Start.run(500);

        // the alarm set at start fetches the list and its icons into the cache
        Start.fire(activity, "com.evsaro.novel.notification.exapp");
        // until runs the app until the condition holds, so this waits for the fetch the alarm
        // started.
        Start.until(() -> ExAppCache.getInstance(activity).isStale());
        list = openSquare(activity);
        assertEquals(3, list.getCount());
        assertEquals(48, iconWidth(list, 1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.apps.example/ledger", open.getDataString());
    }

    @Test
    public void listsTheBundledAppsOnceAfterARestart() throws Exception {
        // a new process: no app list downloaded yet
        Field cache = Scheduler.class.getDeclaredField("appRecommendParser");
        cache.setAccessible(true);
        // Setting the static to null makes the next launch behave like a new process.
        cache.set(null, null);
        ActivityController<UiActivity> controller = Start.launcher().setup();
        mainPage(controller.get());
        // The first activity is taken through the rest of its lifecycle before a second launch
        // opens the square.
        controller.pause().stop().destroy();
        assertEquals(3, openSquare(mainPage(Start.launch())).getCount());
    }
}
