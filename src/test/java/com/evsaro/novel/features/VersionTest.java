/*
 * Checks the settings page's version check against the served stub. The check helper taps the row
 * and returns the newest dialog once it is a BaseDialog, and text reads a field of that dialog, or
 * null when the field is not shown. The first test takes the default optional update through to
 * the download intent. The second sets the stub's latest answer first to up to date, then to
 * forced, and finally stops the server to get the network-error toast.
 */
package com.evsaro.novel.features;

import static com.evsaro.novel.Start.settings;
import static com.evsaro.novel.Start.toast;
import static com.evsaro.novel.Start.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.views.BaseDialog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The version check of the settings page, each answer shown as its dialog or message. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    /**
     * A new Start.Served per test, so setLatest and stop in one test do not reach the other.
     */
    @Rule
    public final Start.Served served = new Start.Served();

    /** Taps "check for a new version" and waits for a dialog other than the progress one. */
    private static Dialog check(Activity activity) throws Exception {
        activity.findViewById(R.id.check_newversion).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
        // The latest dialog is fetched again after the wait, since it changes while the check
        // runs.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // isShown is false for a hidden view, so a hidden button reads as null; the forced update
        // relies on this for its missing later button.
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void offersOptionalUpdate() throws Exception {
        Activity activity = settings();
        Dialog dialog = check(activity);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.title_app_upgrade), text(dialog, R.id.dialog_caption));
        assertEquals("新版本：翻页更流畅，书架支持按更新时间排序。", text(dialog, R.id.dialog_message));
        assertEquals(activity.getString(R.string.upgrade_later), text(dialog, R.id.dialog_btn_negative));
        // The positive button starts an ACTION_VIEW of the APK link through the application and
        // closes the dialog.
        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.novel.example/download/novel-2.apk", open.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void upToDateForcedAndFailed() throws Exception {
        Activity activity = settings();
        // With setLatest(1, 0), the check ends in the no-upgrade toast and shows no answer dialog.
        served.server.setLatest(1, 0);
        activity.findViewById(R.id.check_newversion).performClick();
        until(() -> toast().equals(activity.getString(R.string.message_no_upgrade)));
        assertFalse(ShadowDialog.getLatestDialog() instanceof BaseDialog);

        // With setLatest(3, 2), the update is forced: the positive button reads upgrade and there
        // is no later button.
        served.server.setLatest(3, 2);
        Dialog dialog = check(activity);
        assertEquals(activity.getString(R.string.upgrade_app), text(dialog, R.id.dialog_btn_positive));
        assertEquals(null, text(dialog, R.id.dialog_btn_negative));
        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        assertEquals("http://www.novel.example/download/novel-2.apk",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        Start.run(2100); // a toast holds back the next one for two seconds
        // Stopping the server makes the third check fail with the network-error toast.
        served.server.stop();
        activity.findViewById(R.id.check_newversion).performClick();
        until(() -> toast().equals(activity.getString(R.string.network_error)));
    }
}
