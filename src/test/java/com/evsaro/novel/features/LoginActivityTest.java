package com.evsaro.novel.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.login.LoginManager;
import java.net.URL;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import stubs.server.NovelServer;

/** Job 8: the sign-in page over the sign-in stand-in, reached from the settings page. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private NovelServer server;

    /** Each test runs as a fresh process: the sign-in and shelf singletons (uids, novels) start anew. */
    @Before
    @After
    public void freshProcess() throws Exception {
        server = stop(server);
    }

    static NovelServer stop(NovelServer server) throws Exception {
        for (Class<?> singleton : new Class<?>[] {LoginManager.class, NovelCacheManager.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        if (server != null) {
            server.stop();
        }
        return null;
    }

    static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Start.run(100);
        }
        return done.getAsBoolean();
    }

    static boolean shown(Activity a, int id) {
        View view = a.findViewById(id);
        return view != null && view.isShown();
    }

    static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.msg_dialog_text)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Launches the app, passes the guide, taps the shelf tab and its settings button. */
    static Activity settings() throws Exception {
        Activity a = Start.launch();
        assertTrue(until(() -> shown(a, R.id.guide_start_app)));
        a.findViewById(R.id.guide_start_app).performClick();
        assertTrue(until(() -> a.findViewById(R.id.main_options).getWidth() > 0));
        touch(a.findViewById(R.id.main_options), 5, 10);
        a.findViewById(R.id.top_setting).performClick();
        assertTrue(until(() -> shown(a, R.id.setting_back)));
        return a;
    }

    /** Types the account and password and taps the sign-in button; waits out the last toast first. */
    static void signIn(Activity a, String uin, String password) throws Exception {
        Start.run(2100);
        ((EditText) a.findViewById(R.id.username)).setText(uin);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.loginbtn).performClick();
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? Start.texts(d.getWindow().getDecorView(), new StringBuilder()).toString() : "";
    }

    @Test
    public void signInImportsBookmarksShowsAvatarSignsOutAndForgets() throws Exception {
        server = Start.serve();
        // the account keeps a server bookmark at chapter 2 of novel 1001, as the reading page saves it
        new URL("http://api.wap.example/novel/SaveToBookmarkServlet?uin=10001&md=1001&cmd="
                + (1001L * 16384 + 1)).openStream().readAllBytes();
        Activity a = settings();
        a.findViewById(R.id.login).performClick();
        assertTrue(until(() -> shown(a, R.id.loginbtn)));

        signIn(a, "10001", "");
        assertTrue(until(() -> toast().equals("请输入帐号和密码")));
        signIn(a, "10001", "wrong");
        assertTrue(until(() -> toast().equals("密码错误")));
        signIn(a, "10001", "reader");
        assertTrue(until(() -> dialogText().contains("是否把您的在线书签添加到书架？")));
        assertEquals("登录成功", toast());
        confirm();
        assertTrue(until(() -> NovelCacheManager.getInstance(a).getRecentNovels().size() == 1));
        Novel novel = (Novel) NovelCacheManager.getInstance(a).getRecentNovels().get(0);
        assertEquals("星河剑歌", novel.name);
        assertEquals(String.valueOf(1001L * 16384 + 1), novel.lastReadChapter);

        // the settings page shows the account, its avatar (fetched from the account's URL) and sign-out
        a.findViewById(R.id.top_setting).performClick();
        assertTrue(until(() -> a.findViewById(R.id.qqimg).getBackground() != null));
        assertEquals("注销(Reader)", text(a, R.id.login));
        Start.run(2100);
        a.findViewById(R.id.login).performClick();
        assertTrue(dialogText().contains("确定要注销帐号Reader吗？"));
        confirm();
        assertTrue(until(() -> toast().equals("已注销")));
        assertEquals("登录", text(a, R.id.login));
        assertFalse(a.getSharedPreferences("signin", 0).getBoolean("10001", true));
        assertEquals("", a.getSharedPreferences("NOVEL_PREF", 0).getString("UID", null));

        // the sign-in page remembers the account in its drop-down; one tap on × forgets it
        a.findViewById(R.id.login).performClick();
        assertTrue(until(() -> shown(a, R.id.loginbtn)));
        EditText user = (EditText) a.findViewById(R.id.username);
        assertEquals("10001", user.getText().toString());
        user.setText("");
        touch(user, user.getWidth() - 5, user.getHeight() / 2);
        ListView list = (ListView) a.findViewById(R.id.number_list);
        assertTrue(list.isShown());
        assertTrue(until(() -> list.getChildCount() == 1));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("10001", user.getText().toString());
        touch(user, user.getWidth() - 5, user.getHeight() / 2);
        touch(list.getChildAt(0).findViewById(R.id.clearitem), 2, 2);
        assertEquals(0, list.getCount());
        assertEquals("", a.getSharedPreferences("msf", 0).getString("uids", null));
    }

    @Test
    public void noNetworkThenVerifyPictureWrongAndRightCodeThenPasswordAgain() throws Exception {
        server = Start.serve();
        Activity a = settings();
        a.findViewById(R.id.login).performClick();
        assertTrue(until(() -> shown(a, R.id.loginbtn)));
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        signIn(a, "10002", "reader");
        assertTrue(until(() -> toast().equals("没有可用的网络")));
        shadowOf(cm).setActiveNetworkInfo(online);

        signIn(a, "10002", "reader");
        ImageView picture = (ImageView) a.findViewById(R.id.verifycode);
        assertTrue(until(() -> picture.isShown() && picture.getDrawable() != null));
        Object first = picture.getDrawable();
        picture.performClick();
        assertTrue(until(() -> picture.getDrawable() != first));
        ((EditText) a.findViewById(R.id.verifyinput)).setText("1111");
        a.findViewById(R.id.loginbtn).performClick();
        assertTrue(until(() -> toast().equals("验证码错误")));
        Start.run(2100);
        ((EditText) a.findViewById(R.id.verifyinput)).setText("2468");
        a.findViewById(R.id.loginbtn).performClick();
        assertTrue(until(() -> shown(a, R.id.setting_back)));
        assertEquals("注销(Verifier)", text(a, R.id.login));

        // signed out, the page shows anew without the picture and takes the password again
        a.findViewById(R.id.login).performClick();
        confirm();
        a.findViewById(R.id.login).performClick();
        assertTrue(until(() -> shown(a, R.id.loginbtn)));
        assertFalse(picture.isShown());
        signIn(a, "10001", "reader");
        assertTrue(until(() -> shown(a, R.id.setting_back)));
        assertEquals("注销(Reader)", text(a, R.id.login));
    }
}
