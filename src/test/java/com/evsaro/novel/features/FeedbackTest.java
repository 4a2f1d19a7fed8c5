/*
 * Opens the feedback dialog from the main page's menu and checks what the server records for a
 * send. It also checks which inputs are refused while the dialog stays open, and that a send to a
 * stopped server still closes the dialog with an error toast.
 */
package com.evsaro.novel.features;

import static com.evsaro.novel.Start.mainPage;
import static com.evsaro.novel.Start.menu;
import static com.evsaro.novel.Start.toast;
import static com.evsaro.novel.Start.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.NovelServer;

/** The feedback dialog, opened from the main page's menu. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Rule
    public final Start.Served served = new Start.Served();

    /** Types into the dialog's fields and taps send. */
    private static void send(Dialog dialog, String contact, String message) {
        ((EditText) dialog.findViewById(R.id.contact)).setText(contact);
        ((EditText) dialog.findViewById(R.id.content)).setText(message);
        dialog.findViewById(R.id.dialog_btn_positive).performClick();
    }

    @Test
    public void sendsFeedback() throws Exception {
        NovelServer server = served.server;
        Activity activity = mainPage(Start.launch());
        // Item 0 of the main page's menu opens the feedback dialog.
        Dialog dialog = menu(activity, 0);
        assertTrue(dialog instanceof FeedbackDialog && dialog.isShowing());
        send(dialog, "10001", "字太小了");
        until(() -> toast().equals(activity.getString(R.string.feedback_succ)));
        assertFalse(dialog.isShowing());
        // There is exactly one record. The contact is stored under qq, and under ud the message is
        // followed by the version in parentheses, 1.0.0 here, then a '#' and more text.
        assertEquals(1, server.feedback().size());
        Map<String, String> record = server.feedback().get(0);
        assertEquals("10001", record.get("qq"));
        assertTrue(record.get("ud"), record.get("ud").startsWith("字太小了(1.0.0#"));
    }

    @Test
    public void refusesEmptyFieldsAndShowsFailure() throws Exception {
        Activity activity = mainPage(Start.launch());
        Dialog dialog = menu(activity, 0);
        send(dialog, "", "字太小了");
        until(() -> toast().equals(activity.getString(R.string.feedback_empty_qq)));
        Start.run(2100); // a toast holds back the next one for two seconds
        // A message of spaces only is refused just like an empty one.
        send(dialog, "10001", "  ");
        until(() -> toast().equals(activity.getString(R.string.feedback_empty_message)));
        assertTrue(dialog.isShowing());
        // Neither refused send reached the server.
        assertTrue(served.server.feedback().isEmpty());
        Start.run(2100);
        // With the server gone the send fails, and unlike the refused sends above the dialog
        // closes anyway.
        served.server.stop();
        send(dialog, "10001", "字太小了");
        until(() -> toast().equals(activity.getString(R.string.feedback_err)));
        assertFalse(dialog.isShowing());
    }
}
