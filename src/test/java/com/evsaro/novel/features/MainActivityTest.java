/*
 * Launches the app to its main page, through the guide when needed, and checks two things it does
 * on start. It asks the server for a session id, stored with its time under NOVEL_PREF, and it
 * offers once to add a home-screen shortcut. Before each relaunch the old controller goes through
 * pause, stop and destroy, and main() then builds a fresh activity. Each start therefore runs its
 * checks again over the same preferences.
 */
package com.evsaro.novel.features;

import static com.evsaro.novel.Start.dialog;
import static com.evsaro.novel.Start.mainPage;
import static com.evsaro.novel.Start.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.framework.UiActivity;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The session id and the shortcut prompt of the main page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    static final long DAY = 86400000L;

    @Rule
    public final Start.Served served = new Start.Served();

    /** Launches the app and reaches the main page, through the guide on a first run. */
    static ActivityController<UiActivity> main() throws Exception {
        // setup() creates, starts and resumes the launcher activity before mainPage moves on to
        // the main page.
        ActivityController<UiActivity> c = Start.launcher().setup();
        mainPage(c.get());
        return c;
    }

    @Test
    public void sessionIdIsAskedWhenMissingOrOlderThan15DaysAndKept() throws Exception {
        ActivityController<UiActivity> c = main();
        SharedPreferences prefs = c.get().getSharedPreferences("NOVEL_PREF", 0);
        // The fresh id's time falls within the last day, and the id itself is 32 lowercase hex
        // digits.
        until(() -> prefs.getLong("SID_TIME", 0) > System.currentTimeMillis() - DAY);
        String sid = prefs.getString("SID", "");
        assertTrue(sid.matches("[0-9a-f]{32}"));

        // At 14 days old the id is kept, even after 3 seconds of running; at 16 days old it is
        // replaced by a new one below.
        prefs.edit().putLong("SID_TIME", System.currentTimeMillis() - 14 * DAY).commit();
        c.pause().stop().destroy();
        c = main();
        Start.run(3000);
        assertEquals(sid, prefs.getString("SID", ""));

        prefs.edit().putLong("SID_TIME", System.currentTimeMillis() - 16 * DAY).commit();
        c.pause().stop().destroy();
        main();
        until(() -> prefs.getLong("SID_TIME", 0) > System.currentTimeMillis() - DAY);
        assertTrue(!sid.equals(prefs.getString("SID", "")));
        assertTrue(prefs.getString("SID", "").matches("[0-9a-f]{32}"));
    }

    @Test
    public void shortcutPromptOnTheFirstMainStartPutsTheShortcut() throws Exception {
        main();
        assertEquals("快捷方式\n是否在桌面上添加快捷方式？\n确定\n取消\n", dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The shortcut request is the last broadcast sent.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("小说阅读", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(UiActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void declinedShortcutPromptPutsNothingAndIsNotShownAgain() throws Exception {
        ActivityController<UiActivity> c = main();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.dialog_btn_negative).performClick();
        c.pause().stop().destroy();
        main();
        Start.run(1000);
        // The second start shows no new dialog, since the latest one is still the declined prompt,
        // and no shortcut broadcast is found among those sent.
        assertSame(prompt, ShadowDialog.getLatestDialog());
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertTrue(!"com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction()));
        }
    }
}
