/*
 * Robolectric tests of the bookshelf tab. They seed the NovelCacheManager singleton through
 * shelve, launch the app and inspect the shelf grid through row. The tests cover order and covers,
 * edit mode and deleting, a signed-in refresh and bookmark removal against the test server, and
 * failures once that server stops. They also cover joining a shelf index moved to external storage
 * with one in the files directory, a looper thread's first task, and how an update time given in
 * UTC is shown.
 */
package com.evsaro.novel.views;

import static com.evsaro.novel.Start.mainPage;
import static com.evsaro.novel.Start.shown;
import static com.evsaro.novel.Start.signIn;
import static com.evsaro.novel.Start.toast;
import static com.evsaro.novel.Start.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.login.LoginManager;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bookshelf tab: shown newest first with covers, reading, edit mode, server bookmarks, refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainShelfViewTest {
    @Rule
    public final Start.Served served = new Start.Served();
    /**
     * The cache singleton is fetched before each test, and again after the index test resets it by
     * reflection.
     */
    private NovelCacheManager cache;

    @Before
    public void shelf() {
        cache = NovelCacheManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a subscribed novel whose groupId is md + 8000 (1001 gives 9001) and whose
     * lastReadChapter is md × 16384 (1001 gives 16400384). hasCover follows whether a bitmap is
     * passed, and addNovel must return true.
     */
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
        assertTrue(cache.addNovel(n, cover));
    }

    /**
     * Child i is matched with adapter position i, which holds only while the grid shows its first
     * item at the top. Returns null when no visible child has that novel id.
     */
    private static View row(GridView shelf, String md) {
        for (int i = 0; i < shelf.getChildCount(); i++) {
            if (md.equals(((Novel) shelf.getItemAtPosition(i)).novelId)) {
                return shelf.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void showsNovelsNewestFirstReadsAndRemovesInEditMode() throws Exception {
        shelve("1001", "星河剑歌", 5, null);
        // 1002 is added second and with a cover; it is expected first on the shelf, and its name
        // label is hidden once the cover is shown, while 1001 without a cover keeps its name.
        shelve("1002", "青锋录", 4, Bitmap.createBitmap(20, 20, Bitmap.Config.RGB_565));
        Activity a = mainPage(Start.launch());
        GridView shelf = (GridView) a.findViewById(R.id.novel_shelf);
        assertTrue(shelf.isShown());
        until(() -> shelf.getCount() == 2);
        assertEquals("1002", ((Novel) shelf.getItemAtPosition(0)).novelId);
        until(() -> row(shelf, "1002").findViewById(R.id.novel_name).getVisibility() == View.GONE);
        assertEquals("星河剑歌", ((TextView) row(shelf, "1001").findViewById(R.id.novel_name)).getText().toString());

        // A long click enters edit mode, where the top setting button reads finished and rows show
        // delete buttons.
        assertTrue(row(shelf, "1002").performLongClick());
        Start.run(500);
        TextView setting = (TextView) a.findViewById(R.id.top_setting);
        assertEquals(a.getString(R.string.finished), setting.getText().toString());
        row(shelf, "1002").findViewById(R.id.novel_delete_button).performClick();
        until(() -> shelf.getCount() == 1);
        assertNull(cache.getNovel("1002"));
        // Tapping the setting button again leaves edit mode and hides the delete buttons.
        setting.performClick();
        Start.run(500);
        assertEquals(a.getString(R.string.setting), setting.getText().toString());
        assertFalse(row(shelf, "1001").findViewById(R.id.novel_delete_button).isShown());

        // The remaining novel sits at position 0, and clicking it opens the reader's
        // content_flipper.
        shelf.performItemClick(row(shelf, "1001"), 0, 0);
        until(() -> shown(a, R.id.content_flipper));
    }

    @Test
    public void signedInRefreshFindsNewChaptersAndDeleteDropsServerBookmark() throws Exception {
        shelve("1001", "星河剑歌", 5, null);
        shelve("1002", "青锋录", 3, null);
        Activity a = mainPage(Start.launch());
        a.findViewById(R.id.top_setting).performClick();
        until(() -> shown(a, R.id.setting_back));
        // Signing in goes through the setting page's login button, with 10001 and reader passed to
        // signIn.
        a.findViewById(R.id.login).performClick();
        until(() -> shown(a, R.id.loginbtn));
        signIn(a, "10001", "reader");
        until(() -> LoginManager.getInstance().getCurrentAccount() != null && !shown(a, R.id.loginbtn));
        a.onBackPressed();
        until(() -> shown(a, R.id.novel_shelf));
        GridView shelf = (GridView) a.findViewById(R.id.novel_shelf);

        // the server has 4 chapters of 1002, the shelf knew 3
        a.findViewById(R.id.top_refresh_shelf).performClick();
        // The refresh must both store newChapterCount 1 in the cache and show it on the row's
        // badge.
        until(() -> cache.getNovel("1002").newChapterCount == 1 && row(shelf, "1002") != null
                && row(shelf, "1002").findViewById(R.id.novel_update_count).isShown());
        assertEquals("1", ((TextView) row(shelf, "1002").findViewById(R.id.novel_update_count)).getText().toString());
        assertFalse(row(shelf, "1001").findViewById(R.id.novel_update_count).isShown());

        // Both novels are first put into account 10001's server bookmarks, so the later listing
        // can show that only the deleted one was dropped.
        Start.get("http://api.wap.example/novel/SaveToBookmarkServlet?uin=10001&md=1001");
        Start.get("http://api.wap.example/novel/SaveToBookmarkServlet?uin=10001&md=1002");
        assertTrue(row(shelf, "1001").performLongClick());
        Start.run(500);
        row(shelf, "1001").findViewById(R.id.novel_delete_button).performClick();
        until(() -> cache.getNovel("1001") == null && shelf.getCount() == 1);
        String marks = Start.get("http://api.reader.example/novel/BookmarkServlet?uin=10001");
        assertFalse(marks.contains("<novelMd>1001<"));
        assertTrue(marks.contains("<novelMd>1002<"));

        // the server gone, the delete fails and the novel stays; a refresh finds nothing
        served.server.stop();
        // Edit mode is still on from the earlier long click, so 1002's delete button is there.
        row(shelf, "1002").findViewById(R.id.novel_delete_button).performClick();
        Start.run(3000);
        assertNotNull(cache.getNovel("1002"));
        assertEquals(1, shelf.getCount());
        // Leaves edit mode first; with the server down the refresh reports that no subscribed
        // novel was updated.
        a.findViewById(R.id.top_setting).performClick();
        a.findViewById(R.id.top_refresh_shelf).performClick();
        until(() -> a.getString(R.string.no_subscribed_novel_updated).equals(toast()));
    }

    @Test
    public void theFirstStartJoinsTheShelfAnEarlierVersionKeptOnTheCard() throws Exception {
        // the earlier version's shelf, indexed on the SD card: 1001 of 3 chapters, 1002 with its first chapter's text
        shelve("1001", "星河剑歌", 3, null);
        shelve("1002", "青锋录", 4, null);
        ChapterInfo first = new ChapterInfo();
        // 16416768 is 1002 × 16384, the lastReadChapter that shelve gives novel 1002.
        first.chapterId = "16416768";
        first.text = "雨下了三天，书铺的老掌柜终于把那本旧册子拿了出来。";
        assertTrue(cache.storeChapters(cache.getNovel("1002"), Collections.singletonList(first)));
        // Moves the index from the files directory to .SOSONovel on external storage, leaving the
        // files directory with no index.
        File index = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".SOSONovel/novel.index");
        assertTrue(index.renameTo(new File(Environment.getExternalStorageDirectory(), ".SOSONovel/novel.index")));
        // this version's shelf: 1001, now of 5 chapters; then the app starts in a new process
        Field instance = NovelCacheManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shelf();
        // The new manager holds only the five-chapter 1001 and is reset once more, so the launch
        // below reads from disk.
        shelve("1001", "星河剑歌", 5, null);
        instance.set(null, null);
        shelf();

        GridView shelf = (GridView) mainPage(Start.launch()).findViewById(R.id.novel_shelf);
        until(() -> shelf.getCount() == 2);
        // The five chapters from the files directory win over the three recorded in the moved
        // index, and 1002's stored chapter text can still be read.
        assertEquals(5, cache.getNovel("1001").totalChapterCount);
        assertEquals(first.text, cache.loadChapterContent("1002", "16416768", true, null).text);
    }

    @Test
    public void theCoverLoaderTakesATaskRightAfterItStarts() throws Exception {
        // Repeated 20 times so that a task lost at start-up has many chances to show.
        for (int i = 0; i < 20; i++) {
            LooperThread loader = new LooperThread();
            loader.start();
            CountDownLatch ran = new CountDownLatch(1);
            // The task is posted right after start(), and the latch proves it runs within 5
            // seconds.
            loader.post(ran::countDown);
            assertTrue(ran.await(5, TimeUnit.SECONDS));
            loader.quitLooper();
        }
    }

    @Test
    public void anUpdateTimeFromTheServerCountsFromUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // UTC+8 as the default zone, so reading the UTC stamp as local time would shift it by 8
        // hours; the old zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            shelve("1002", "青锋录", 3, null);
            Novel n = cache.getNovel("1002");
            n.newChapterCount = 1;
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The update is 150 minutes old, 2.5 hours, written in UTC; the row is expected to
            // show 2小时前.
            n.lastUpdateTime = utc.format(new Date(System.currentTimeMillis() - 150 * 60 * 1000));
            assertTrue(cache.updateNovel(n));
            Activity a = mainPage(Start.launch());
            GridView shelf = (GridView) a.findViewById(R.id.novel_shelf);
            until(() -> row(shelf, "1002") != null && row(shelf, "1002").findViewById(R.id.novel_update_time).isShown());
            assertEquals("2小时前", ((TextView) row(shelf, "1002").findViewById(R.id.novel_update_time)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
