/*
 * Checks the menu dialog that the menu key opens and closes, then its about, app square and exit
 * items. A second test lays out a bare MenuView beneath a 500-pixel spacer. It checks that a tap
 * near the menu's top edge reaches the listener with the first item's type.
 */
package com.evsaro.novel.features;

import static com.evsaro.novel.Start.dialog;
import static com.evsaro.novel.Start.key;
import static com.evsaro.novel.Start.mainPage;
import static com.evsaro.novel.Start.menu;
import static com.evsaro.novel.Start.shown;
import static com.evsaro.novel.Start.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.views.MenuDialog;
import com.evsaro.novel.views.MenuView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** BasePage's menu (menu key) with app square, about and exit; its feedback item is FeedbackTest's way in. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Rule
    public final Start.Served served = new Start.Served();

    @Test
    public void menuKeyOpensTheMenuAndItsItemsAct() throws Exception {
        Activity a = mainPage(Start.launch());

        key(a, KeyEvent.KEYCODE_MENU);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MenuDialog && menu.isShowing());
        // A second press closes the menu, so the key toggles it.
        key(a, KeyEvent.KEYCODE_MENU);
        assertFalse(menu.isShowing());
        // a held menu key does not open it; back closes it and leaves the app in front
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1));
        assertFalse(menu.isShowing());
        key(a, KeyEvent.KEYCODE_MENU);
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(menu.isShowing());
        // Back closes the menu without moving the task to the back.
        assertFalse(shadowOf(a).isTaskMovedToBack());

        // Item indexes: 1 opens the app square, 2 the about dialog and 3 the exit prompt.
        Dialog about = menu(a, 2);
        assertEquals("关于\n小说阅读\n版本：1.0.0\n渠道：1\n确定\n", dialog());
        about.findViewById(R.id.dialog_btn_positive).performClick();
        assertFalse(about.isShowing());

        menu(a, 1);
        // Back from the app square returns to the main page's options.
        until(() -> shown(a, R.id.app_list));
        key(a, KeyEvent.KEYCODE_BACK);
        until(() -> shown(a, R.id.main_options));

        Dialog exit = menu(a, 3);
        assertEquals("小说阅读\n确定要退出吗？\n确定\n取消\n", dialog());
        // Cancel leaves the activity running, while confirm on a fresh prompt finishes it.
        exit.findViewById(R.id.dialog_btn_negative).performClick();
        assertFalse(a.isFinishing());
        menu(a, 3).findViewById(R.id.dialog_btn_positive).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aMenuBelowItsParentsTopTakesATapOnItsUpperRow() {
        Context c = RuntimeEnvironment.getApplication();
        MenuView menu = new MenuView(c, null);
        menu.addItem(0, 4099, R.string.feedback, R.drawable.menu_feedback);
        menu.addItem(1, 4097, R.string.exit, R.drawable.menu_exit);
        LinearLayout screen = new LinearLayout(c);
        screen.setOrientation(LinearLayout.VERTICAL);
        // A 480 by 500 spacer pushes the menu down to y 500 in an 800-pixel screen, below its
        // parent's top.
        screen.addView(new View(c), new LinearLayout.LayoutParams(480, 500));
        screen.addView(menu);
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        int[] picked = {0};
        menu.setListener(type -> picked[0] = type);
        // The tap at (100, 5) is in the menu's own coordinates, inside its upper row, and picks
        // the item added first, type 4099.
        Start.tap(menu, 100, 5);
        assertEquals(4099, picked[0]);
    }
}
