package com.evsaro.novel.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.NovelServer;

/** Job 10: the feedback dialog, opened from the main page's menu. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /** Launches the app and goes from the welcome page through the guide to the main page. */
    static Activity mainPage() throws Exception {
        return mainPage(Start.launch());
    }

    /** Goes from the welcome page of the launched app through the guide to the main page. */
    public static Activity mainPage(Activity activity) throws Exception {
        for (int t = 0; t < 100 && activity.findViewById(R.id.guide_start_app) == null; t++) {
            Start.run(200);
        }
        activity.findViewById(R.id.guide_start_app).performClick();
        for (int t = 0; t < 100 && (activity.findViewById(R.id.main_options) == null
                || !activity.findViewById(R.id.main_options).isShown()); t++) {
            Start.run(200);
        }
        return activity;
    }

    /** Opens the menu with the menu key and picks its item at the given place with the D-pad. */
    static void pickMenu(Activity activity, int place) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Start.run(300);
        Dialog menu = ShadowDialog.getLatestDialog();
        for (int i = 0; i <= place + 1; i++) {
            int key = i <= place ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_CENTER;
            menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        Start.run(300);
    }

    /** Waits until a toast shows the text of the given string; false when none does. */
    static boolean toastShows(Activity activity, int id) throws Exception {
        for (int t = 0; t < 50; t++) {
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null && Start.texts(toast.getView(), new StringBuilder()).toString().trim()
                    .equals(activity.getString(id))) {
                return true;
            }
            Start.run(200);
        }
        return false;
    }

    /** Types into the dialog's fields and taps send. */
    private static void send(Dialog dialog, String contact, String message) {
        ((EditText) dialog.findViewById(R.id.contact)).setText(contact);
        ((EditText) dialog.findViewById(R.id.content)).setText(message);
        dialog.findViewById(R.id.dialog_btn_positive).performClick();
    }

    @Test
    public void sendsFeedback() throws Exception {
        NovelServer server = Start.serve();
        try {
            Activity activity = mainPage();
            pickMenu(activity, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof FeedbackDialog && dialog.isShowing());
            send(dialog, "10001", "字太小了");
            assertTrue(toastShows(activity, R.string.feedback_succ));
            assertFalse(dialog.isShowing());
            assertEquals(1, server.feedback().size());
            Map<String, String> record = server.feedback().get(0);
            assertEquals("10001", record.get("qq"));
            assertTrue(record.get("ud"), record.get("ud").startsWith("字太小了(1.0.0#"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusesEmptyFieldsAndShowsFailure() throws Exception {
        NovelServer server = Start.serve();
        try {
            Activity activity = mainPage();
            pickMenu(activity, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            send(dialog, "", "字太小了");
            assertTrue(toastShows(activity, R.string.feedback_empty_qq));
            Start.run(2100); // a toast holds back the next one for two seconds
            send(dialog, "10001", "  ");
            assertTrue(toastShows(activity, R.string.feedback_empty_message));
            assertTrue(dialog.isShowing());
            assertTrue(server.feedback().isEmpty());
            Start.run(2100);
            server.stop();
            send(dialog, "10001", "字太小了");
            assertTrue(toastShows(activity, R.string.feedback_err));
            assertFalse(dialog.isShowing());
        } finally {
            server.stop();
        }
    }
}
