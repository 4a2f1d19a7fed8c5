package com.evsaro.novel.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.views.MenuDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.NovelServer;

/** Job 12: BasePage's menu (menu key) with feedback, app square, about and exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Opens the menu with the menu key and picks item i (feedback, app square, about, exit) with the d-pad. */
    static Dialog pick(Activity a, int i) throws InterruptedException {
        key(a, KeyEvent.KEYCODE_MENU);
        Start.run(300);
        Dialog menu = ShadowDialog.getLatestDialog();
        for (int k = 0; k <= i; k++) {
            menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Start.run(300);
        assertFalse(menu.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String texts(Dialog d) {
        return Start.texts(d.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    @Test
    public void menuKeyOpensTheMenuAndItsItemsAct() throws Exception {
        NovelServer server = Start.serve();
        try {
            Activity a = Start.launch();
            StartTest.until(() -> StartTest.shown(a, R.id.guide_start_app));
            a.findViewById(R.id.guide_start_app).performClick();
            StartTest.until(() -> StartTest.shown(a, R.id.main_options));

            key(a, KeyEvent.KEYCODE_MENU);
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(menu instanceof MenuDialog && menu.isShowing());
            key(a, KeyEvent.KEYCODE_MENU);
            assertFalse(menu.isShowing());
            // a held menu key does not open it; back closes it and leaves the app in front
            a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1));
            assertFalse(menu.isShowing());
            key(a, KeyEvent.KEYCODE_MENU);
            key(a, KeyEvent.KEYCODE_BACK);
            assertFalse(menu.isShowing());
            assertFalse(shadowOf(a).isTaskMovedToBack());

            Dialog about = pick(a, 2);
            assertEquals("关于\n小说阅读\n版本：1.0.0\n渠道：1\n确定\n", texts(about));
            about.findViewById(R.id.dialog_btn_positive).performClick();
            assertFalse(about.isShowing());

            Dialog feedback = pick(a, 0);
            assertTrue(feedback instanceof FeedbackDialog && feedback.isShowing());
            feedback.dismiss();

            pick(a, 1);
            StartTest.until(() -> StartTest.shown(a, R.id.app_list));
            key(a, KeyEvent.KEYCODE_BACK);
            StartTest.until(() -> StartTest.shown(a, R.id.main_options));

            Dialog exit = pick(a, 3);
            assertEquals("小说阅读\n确定要退出吗？\n确定\n取消\n", texts(exit));
            exit.findViewById(R.id.dialog_btn_negative).performClick();
            assertFalse(a.isFinishing());
            pick(a, 3).findViewById(R.id.dialog_btn_positive).performClick();
            assertTrue(a.isFinishing());
        } finally {
            server.stop();
        }
    }
}
