package com.evsaro.novel.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.framework.AppInfo;
import com.evsaro.novel.login.LoginManager;
import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.server.NovelServer;

/** Job 6, the bookshelf tab: shown newest first with covers, reading, edit mode, server bookmarks, refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainShelfViewTest {
    private NovelCacheManager cache;

    /** The app's singletons outlive a test in Robolectric's JVM; each test starts as a new process would. */
    @Before
    public void freshProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {AppInfo.class, NovelCacheManager.class, LoginManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField(c == AppInfo.class ? "registry" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        cache = NovelCacheManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private void shelve(String md, String name, int chapters, Bitmap cover) {
        Novel n = new Novel();
        n.novelId = md;
        n.groupId = String.valueOf(Integer.parseInt(md) + 8000);
        n.name = name;
        n.author = "作者";
        n.totalChapterCount = chapters;
        n.lastReadChapter = String.valueOf(Long.parseLong(md) * 16384);
        n.subscribed = true;
        n.hasCover = cover != null;
        assertTrue(cache.saveCover(n, cover));
    }

    static Activity main() throws Exception {
        Activity a = Start.launch();
        Start.run(4000);
        a.findViewById(R.id.guide_start_app).performClick();
        Start.run(3000);
        return a;
    }

    static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Start.run(200);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View row(GridView shelf, String md) {
        for (int i = 0; i < shelf.getChildCount(); i++) {
            if (md.equals(((Novel) shelf.getItemAtPosition(i)).novelId)) {
                return shelf.getChildAt(i);
            }
        }
        return null;
    }

    /** The text of the latest toast (the app's toasts carry their own view). */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? "" : ((TextView) t.getView().findViewById(R.id.msg_dialog_text)).getText().toString();
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void showsNovelsNewestFirstReadsAndRemovesInEditMode() throws Exception {
        NovelServer server = Start.serve();
        try {
            shelve("1001", "星河剑歌", 5, null);
            shelve("1002", "青锋录", 4, Bitmap.createBitmap(20, 20, Bitmap.Config.RGB_565));
            Activity a = main();
            GridView shelf = (GridView) a.findViewById(R.id.novel_shelf);
            assertTrue(shelf.isShown());
            assertEquals("1002", ((Novel) shelf.getItemAtPosition(0)).novelId);
            until(() -> row(shelf, "1002").findViewById(R.id.novel_name).getVisibility() == View.GONE);
            assertEquals("星河剑歌", ((TextView) row(shelf, "1001").findViewById(R.id.novel_name)).getText().toString());

            assertTrue(row(shelf, "1002").performLongClick());
            Start.run(500);
            TextView setting = (TextView) a.findViewById(R.id.top_setting);
            assertEquals(a.getString(R.string.finished), setting.getText().toString());
            row(shelf, "1002").findViewById(R.id.novel_delete_button).performClick();
            until(() -> shelf.getCount() == 1);
            assertNull(cache.getNovel("1002"));
            setting.performClick();
            Start.run(500);
            assertEquals(a.getString(R.string.setting), setting.getText().toString());
            assertFalse(row(shelf, "1001").findViewById(R.id.novel_delete_button).isShown());

            shelf.performItemClick(row(shelf, "1001"), 0, 0);
            until(() -> a.findViewById(R.id.content_flipper) != null && a.findViewById(R.id.content_flipper).isShown());
        } finally {
            server.stop();
        }
    }

    @Test
    public void signedInRefreshFindsNewChaptersAndDeleteDropsServerBookmark() throws Exception {
        NovelServer server = Start.serve();
        try {
            shelve("1001", "星河剑歌", 5, null);
            shelve("1002", "青锋录", 3, null);
            Activity a = main();
            a.findViewById(R.id.top_setting).performClick();
            Start.run(1000);
            a.findViewById(R.id.login).performClick();
            Start.run(1000);
            ((EditText) a.findViewById(R.id.username)).setText("10001");
            ((EditText) a.findViewById(R.id.password)).setText("reader");
            a.findViewById(R.id.loginbtn).performClick();
            until(() -> LoginManager.getInstance().getCurrentAccount() != null
                    && (a.findViewById(R.id.loginbtn) == null || !a.findViewById(R.id.loginbtn).isShown()));
            a.onBackPressed();
            Start.run(1000);
            GridView shelf = (GridView) a.findViewById(R.id.novel_shelf);

            // the server has 4 chapters of 1002, the shelf knew 3
            a.findViewById(R.id.top_refresh_shelf).performClick();
            until(() -> cache.getNovel("1002").newChapterCount == 1 && row(shelf, "1002") != null
                    && row(shelf, "1002").findViewById(R.id.novel_update_count).isShown());
            assertEquals("1", ((TextView) row(shelf, "1002").findViewById(R.id.novel_update_count)).getText().toString());
            assertFalse(row(shelf, "1001").findViewById(R.id.novel_update_count).isShown());

            get("http://api.wap.example/novel/SaveToBookmarkServlet?uin=10001&md=1001");
            get("http://api.wap.example/novel/SaveToBookmarkServlet?uin=10001&md=1002");
            assertTrue(row(shelf, "1001").performLongClick());
            Start.run(500);
            row(shelf, "1001").findViewById(R.id.novel_delete_button).performClick();
            until(() -> cache.getNovel("1001") == null && shelf.getCount() == 1);
            String marks = get("http://api.reader.example/novel/BookmarkServlet?uin=10001");
            assertFalse(marks.contains("<novelMd>1001<"));
            assertTrue(marks.contains("<novelMd>1002<"));

            // the server gone, the delete fails and the novel stays; a refresh finds nothing
            server.stop();
            row(shelf, "1002").findViewById(R.id.novel_delete_button).performClick();
            Start.run(3000);
            assertNotNull(cache.getNovel("1002"));
            assertEquals(1, shelf.getCount());
            a.findViewById(R.id.top_setting).performClick();
            a.findViewById(R.id.top_refresh_shelf).performClick();
            until(() -> a.getString(R.string.no_subscribed_novel_updated).equals(toast()));
        } finally {
            server.stop();
        }
    }
}
