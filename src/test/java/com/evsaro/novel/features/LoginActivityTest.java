/*
 * Walks the settings page's sign-in against the local server: refused and accepted passwords, the
 * prompt to import server bookmarks onto the shelf, the account label and avatar, and sign-out
 * with what it writes to shared preferences. It also covers the drop-down of remembered accounts.
 * Other tests cover the no-network toast, a verification picture for one account, saving the
 * account list after sign-out, and an empty bookmark answer. Each test starts from settings() and
 * waits for the login button before typing.
 */
package com.evsaro.novel.features;

import static com.evsaro.novel.Start.confirm;
import static com.evsaro.novel.Start.dialog;
import static com.evsaro.novel.Start.settings;
import static com.evsaro.novel.Start.shown;
import static com.evsaro.novel.Start.signIn;
import static com.evsaro.novel.Start.tap;
import static com.evsaro.novel.Start.text;
import static com.evsaro.novel.Start.toast;
import static com.evsaro.novel.Start.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.login.LoginManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in page over the sign-in stand-in, reached from the settings page. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final Start.Served served = new Start.Served();

    @Test
    public void signInImportsBookmarksShowsAvatarSignsOutAndForgets() throws Exception {
        // the account keeps a server bookmark at chapter 2 of novel 1001, as the reading page saves it
        Start.get("http://api.wap.example/novel/SaveToBookmarkServlet?uin=10001&md=1001&cmd=" + (1001L * 16384 + 1));
        Activity a = settings();
        a.findViewById(R.id.login).performClick();
        until(() -> shown(a, R.id.loginbtn));

        signIn(a, "10001", "");
        until(() -> toast().equals("请输入帐号和密码"));
        signIn(a, "10001", "wrong");
        until(() -> toast().equals("密码错误"));
        signIn(a, "10001", "reader");
        until(() -> dialog().contains("是否把您的在线书签添加到书架？"));
        // The success toast is already up when the import question appears.
        assertEquals("登录成功", toast());
        confirm();
        until(() -> NovelCacheManager.getInstance(a).getRecentNovels().size() == 1);
        Novel novel = (Novel) NovelCacheManager.getInstance(a).getRecentNovels().get(0);
        assertEquals("星河剑歌", novel.name);
        // The imported shelf entry keeps the server's chapter value unchanged, as a decimal
        // string.
        assertEquals(String.valueOf(1001L * 16384 + 1), novel.lastReadChapter);

        // the settings page shows the account, its avatar (fetched from the account's URL) and sign-out
        a.findViewById(R.id.top_setting).performClick();
        // The avatar is fetched over the network, so its background is polled rather than read
        // once.
        until(() -> a.findViewById(R.id.qqimg).getBackground() != null);
        assertEquals("注销(Reader)", text(a, R.id.login));
        // Lets two seconds pass after the earlier toast so that the sign-out toast can show.
        Start.run(2100);
        a.findViewById(R.id.login).performClick();
        assertTrue(dialog().contains("确定要注销帐号Reader吗？"));
        confirm();
        until(() -> toast().equals("已注销"));
        assertEquals("登录", text(a, R.id.login));
        // Sign-out stores false for the account in the signin file; with the default of true, a
        // missing key would fail this check. The UID becomes an empty string rather than being
        // removed, as the null default shows.
        assertFalse(a.getSharedPreferences("signin", 0).getBoolean("10001", true));
        assertEquals("", a.getSharedPreferences("NOVEL_PREF", 0).getString("UID", null));

        // the sign-in page remembers the account in its drop-down; one tap on × forgets it
        a.findViewById(R.id.login).performClick();
        until(() -> shown(a, R.id.loginbtn));
        EditText user = (EditText) a.findViewById(R.id.username);
        assertEquals("10001", user.getText().toString());
        user.setText("");
        // A tap 5 pixels from the field's right edge opens the drop-down of remembered accounts,
        // which holds one row for 10001.
        tap(user, user.getWidth() - 5, user.getHeight() / 2);
        ListView list = (ListView) a.findViewById(R.id.number_list);
        assertTrue(list.isShown());
        until(() -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("10001", user.getText().toString());
        tap(user, user.getWidth() - 5, user.getHeight() / 2);
        // Tapping the row's clear control forgets the account at once: the list empties and the
        // stored uids become an empty string.
        tap(list.getChildAt(0).findViewById(R.id.clearitem), 2, 2);
        assertEquals(0, list.getCount());
        assertEquals("", a.getSharedPreferences("msf", 0).getString("uids", null));
    }

    @Test
    public void noNetworkThenVerifyPictureWrongAndRightCodeThenPasswordAgain() throws Exception {
        Activity a = settings();
        a.findViewById(R.id.login).performClick();
        until(() -> shown(a, R.id.loginbtn));
        // Start.offline() returns the network info in use before; it is restored below so the next
        // attempt runs online.
        NetworkInfo online = Start.offline();
        signIn(a, "10002", "reader");
        until(() -> toast().equals("没有可用的网络"));
        shadowOf((ConnectivityManager) a.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);

        // Account 10002 is asked for a verification picture, and tapping the picture loads a new
        // one, seen as a different drawable object.
        signIn(a, "10002", "reader");
        ImageView picture = (ImageView) a.findViewById(R.id.verifycode);
        until(() -> picture.isShown() && picture.getDrawable() != null);
        Object first = picture.getDrawable();
        picture.performClick();
        until(() -> picture.getDrawable() != first);
        ((EditText) a.findViewById(R.id.verifyinput)).setText("1111");
        a.findViewById(R.id.loginbtn).performClick();
        until(() -> toast().equals("验证码错误"));
        Start.run(2100);
        ((EditText) a.findViewById(R.id.verifyinput)).setText("2468");
        a.findViewById(R.id.loginbtn).performClick();
        until(() -> shown(a, R.id.setting_back));
        assertEquals("注销(Verifier)", text(a, R.id.login));

        // signed out, the page shows anew without the picture and takes the password again
        a.findViewById(R.id.login).performClick();
        confirm();
        a.findViewById(R.id.login).performClick();
        until(() -> shown(a, R.id.loginbtn));
        assertFalse(picture.isShown());
        signIn(a, "10001", "reader");
        until(() -> shown(a, R.id.setting_back));
        assertEquals("注销(Reader)", text(a, R.id.login));
    }

    @Test
    public void accountsSaveAfterSignOut() throws Exception {
        Activity a = settings();
        a.findViewById(R.id.login).performClick();
        until(() -> shown(a, R.id.loginbtn));
        signIn(a, "10001", "reader");
        until(() -> shown(a, R.id.setting_back));
        a.findViewById(R.id.login).performClick();
        confirm();
        until(() -> toast().equals("已注销"));
        // Saving after sign-out still writes the signed-out account into uids.
        LoginManager.getInstance().saveAccounts();
        assertEquals("10001", a.getSharedPreferences("msf", 0).getString("uids", null));
    }

    @Test
    public void anEmptyBookmarkListAnswerStillLeavesTheSignInPage() throws Exception {
        Activity a = settings();
        a.findViewById(R.id.login).performClick();
        until(() -> shown(a, R.id.loginbtn));
        ((LoginActivity) Start.current(a)).onData(new byte[0], 4367, 0);  // the account's bookmarks: an empty body
        // An empty body for that answer still ends the sign-in and goes back to settings.
        until(() -> shown(a, R.id.setting_back));
    }
}
