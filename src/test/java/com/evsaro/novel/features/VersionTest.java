package com.evsaro.novel.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.views.BaseDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.NovelServer;

/** Job 13: the version check of the settings page, each answer shown as its dialog or message. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    /** From the main page: the shelf tab, then its settings button. */
    private static Activity settingsPage() throws Exception {
        Activity activity = FeedbackTest.mainPage();
        View tabs = activity.findViewById(R.id.main_options);
        long now = SystemClock.uptimeMillis();
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        Start.run(300);
        activity.findViewById(R.id.top_setting).performClick();
        Start.run(1000);
        return activity;
    }

    /** Taps "check for a new version" and waits for a dialog other than the progress one. */
    private static Dialog check(Activity activity) throws Exception {
        activity.findViewById(R.id.check_newversion).performClick();
        for (int t = 0; t < 50 && !(ShadowDialog.getLatestDialog() instanceof BaseDialog); t++) {
            Start.run(200);
        }
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void offersOptionalUpdate() throws Exception {
        NovelServer server = Start.serve();
        try {
            Activity activity = settingsPage();
            Dialog dialog = check(activity);
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.title_app_upgrade), text(dialog, R.id.dialog_caption));
            assertEquals("新版本：翻页更流畅，书架支持按更新时间排序。", text(dialog, R.id.dialog_message));
            assertEquals(activity.getString(R.string.upgrade_later), text(dialog, R.id.dialog_btn_negative));
            dialog.findViewById(R.id.dialog_btn_positive).performClick();
            Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("http://www.novel.example/download/novel-2.apk", open.getDataString());
            assertFalse(dialog.isShowing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void upToDateForcedAndFailed() throws Exception {
        NovelServer server = Start.serve();
        try {
            Activity activity = settingsPage();
            server.setLatest(1, 0);
            activity.findViewById(R.id.check_newversion).performClick();
            assertTrue(FeedbackTest.toastShows(activity, R.string.message_no_upgrade));
            assertFalse(ShadowDialog.getLatestDialog() instanceof BaseDialog);

            server.setLatest(3, 2);
            Dialog dialog = check(activity);
            assertEquals(activity.getString(R.string.upgrade_app), text(dialog, R.id.dialog_btn_positive));
            assertEquals(null, text(dialog, R.id.dialog_btn_negative));
            dialog.findViewById(R.id.dialog_btn_positive).performClick();
            assertEquals("http://www.novel.example/download/novel-2.apk",
                    shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

            Start.run(2100); // a toast holds back the next one for two seconds
            server.stop();
            activity.findViewById(R.id.check_newversion).performClick();
            assertTrue(FeedbackTest.toastShows(activity, R.string.network_error));
        } finally {
            server.stop();
        }
    }
}
