/*
 * Exercises the settings page in Robolectric: each test opens it with Start.settings, taps rows,
 * and checks both the row labels and the NOVEL_PREF shared preferences they write. The pick helper
 * answers the newest radio-list dialog by clicking one of its rows. One test covers the local
 * rows, reset, share, the version check without a network, and the guide. Another signs in with an
 * online bookmark so that the update-frequency and clear-cache rows become enabled. The last
 * checks the login row for a stored, signed-out account.
 */
package com.evsaro.novel.features;

import static com.evsaro.novel.Start.confirm;
import static com.evsaro.novel.Start.dialog;
import static com.evsaro.novel.Start.settings;
import static com.evsaro.novel.Start.shown;
import static com.evsaro.novel.Start.signIn;
import static com.evsaro.novel.Start.text;
import static com.evsaro.novel.Start.toast;
import static com.evsaro.novel.Start.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.login.LoginManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import signin.Accounts;

/** The settings page, opened from the shelf tab's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * A new Start.Served per test, so the stub server and its bookmarks start fresh.
     */
    @Rule
    public final Start.Served served = new Start.Served();

    static void pick(int position) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.radio_list);
        // The row view is built from the adapter because performItemClick needs a view; the
        // position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void rowsStoreResetShareCheckGuideAndBack() throws Exception {
        Activity a = settings();
        SharedPreferences prefs = a.getSharedPreferences("NOVEL_PREF", 0);
        // Signed out, the update-frequency row starts disabled; the signed-in test finds it
        // enabled.
        assertFalse(a.findViewById(R.id.setting_frequency).isEnabled());
        a.findViewById(R.id.auto_buffer_layout).performClick();
        // Choice 2 of the pre-download dialog stores 2 in AUTO_BUFFER and labels the row as off.
        pick(2);
        assertEquals("章节预下载 (关闭)", text(a, R.id.auto_buffer));
        // Each of these three rows flips a flag: from the values the reset restores, true, true
        // and false, to false, false and true.
        a.findViewById(R.id.animation_layout).performClick();
        a.findViewById(R.id.volume_layout).performClick();
        a.findViewById(R.id.screen_layout).performClick();
        assertEquals(2, prefs.getInt("AUTO_BUFFER", -1));
        // Each default passed to getBoolean is the opposite of the value expected, so a flag that
        // was never written fails the assert.
        assertEquals("false false true", prefs.getBoolean("ANIMATION", true) + " "
                + prefs.getBoolean("VOLUME_KEY", true) + " " + prefs.getBoolean("KEEP_SCREEN_ON", false));
        a.findViewById(R.id.reset).performClick();
        confirm();
        // Signed out, reset leaves the flags at true, true and false, and AUTO_BUFFER and
        // LOOP_HOURS at 0; the signed-in test sees LOOP_HOURS reset to 12 instead.
        assertEquals("true true false 0 0", prefs.getBoolean("ANIMATION", false) + " " + prefs.getBoolean("VOLUME_KEY", false)
                + " " + prefs.getBoolean("KEEP_SCREEN_ON", true) + " " + prefs.getInt("AUTO_BUFFER", 0)
                + " " + prefs.getString("LOOP_HOURS", null));
        // AUTO_BUFFER 0 is labelled as Wi-Fi only.
        assertEquals("章节预下载 (仅Wi-Fi)", text(a, R.id.auto_buffer));

        // share: the system's send targets are listed; picking one sends the text to it
        ResolveInfo mail = new ResolveInfo();
        // A made-up mail app is registered as a handler of ACTION_SEND with text/plain, so the
        // share dialog lists it by its label, Mail.
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Send";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        mail.activityInfo.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        a.findViewById(R.id.share).performClick();
        until(() -> dialog().contains("Mail"));
        pick(0);
        // Picking row 0 starts the send intent aimed at that package, with the share link in
        // EXTRA_TEXT.
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("com.example.mail", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://wap.novelreader.example"));

        // check for a new version without any network: only a toast (VersionTest follows the answers)
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // The active network is saved, then both it and all networks are taken away, and it is put
        // back afterwards so the guide and back steps run online again.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        a.findViewById(R.id.check_newversion).performClick();
        until(() -> toast().equals("没有可用的网络"));
        shadowOf(cm).setActiveNetworkInfo(online);

        // The guide opens from settings, and its start button leads back to settings; the back
        // button then returns to the page that holds top_setting.
        a.findViewById(R.id.user_guidance).performClick();
        until(() -> shown(a, R.id.guide_start_app));
        a.findViewById(R.id.guide_start_app).performClick();
        until(() -> shown(a, R.id.setting_back));
        a.findViewById(R.id.setting_back).performClick();
        until(() -> shown(a, R.id.top_setting));
    }

    @Test
    public void signedInFrequencyResetAndClearCache() throws Exception {
        // Stores an online bookmark of account 10001 for novel 1001 at chapter 1001 × 16384 before
        // the page opens, so signing in finds one bookmark to offer.
        Start.get("http://api.wap.example/novel/SaveToBookmarkServlet?uin=10001&md=1001&cmd=" + (1001L * 16384));
        Activity a = settings();
        SharedPreferences prefs = a.getSharedPreferences("NOVEL_PREF", 0);
        // With an empty shelf, the clear row is disabled.
        assertFalse(a.findViewById(R.id.clear).isEnabled());
        a.findViewById(R.id.login).performClick();
        until(() -> shown(a, R.id.loginbtn));
        signIn(a, "10001", "reader");
        until(() -> dialog().contains("是否把您的在线书签添加到书架？"));
        confirm();
        // Confirming the offer puts the bookmarked novel on the shelf as its one recent novel.
        until(() -> NovelCacheManager.getInstance(a).getRecentNovels().size() == 1);
        // Signing in leaves the settings page, so top_setting opens it again.
        a.findViewById(R.id.top_setting).performClick();
        until(() -> shown(a, R.id.setting_back));

        // Signed in, the frequency reads every 12 hours; choice 0 picks 6, which is stored as the
        // string "6".
        assertEquals("更新检查 (每12小时)", text(a, R.id.setting_frequency));
        assertTrue(a.findViewById(R.id.setting_frequency).isEnabled());
        a.findViewById(R.id.setting_frequency).performClick();
        pick(0);
        assertEquals("更新检查 (每6小时)", text(a, R.id.setting_frequency));
        assertEquals("6", prefs.getString("LOOP_HOURS", null));
        a.findViewById(R.id.reset).performClick();
        confirm();
        assertEquals("12", prefs.getString("LOOP_HOURS", null));

        // Clearing empties the recent novels and disables the clear row again.
        assertTrue(a.findViewById(R.id.clear).isEnabled());
        a.findViewById(R.id.clear).performClick();
        confirm();
        assertEquals(0, NovelCacheManager.getInstance(a).getRecentNovels().size());
        assertFalse(a.findViewById(R.id.clear).isEnabled());
    }

    @Test
    public void theLoginRowOfASignedOutAccountOpensTheSignInPage() throws Exception {
        Activity a = settings();
        // the sign-in service keeps the account, signed out
        LoginManager.getInstance().addAccount(Accounts.account("10001", false));
        a.findViewById(R.id.login).performClick();
        until(() -> shown(a, R.id.loginbtn));
    }
}
