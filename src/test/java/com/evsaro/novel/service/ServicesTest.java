/*
 * Robolectric tests of two services that share the NovelCacheManager singleton with the app: the
 * expiry cleaner that the main page starts, and a service a client binds to and talks with through
 * Messengers. Each test seeds the cache with shelve, which adds a Novel and stores one chapter,
 * then reads chapters back through kept or text. Both helpers pass a callback that ignores its
 * arguments, and they map a missing chapter to null or to an empty string. The assertions expect
 * the cleaner to drop a stale novel's chapter text while leaving the novel's own record on the
 * shelf.
 */
package com.evsaro.novel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Environment;
import android.os.Messenger;
import com.evsaro.novel.Start;
import com.evsaro.novel.cache.ChapterContent;
import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 18: ClearExpiredDataService at the app's start; NovelService for a bound client. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Milliseconds in a day, 86,400,000; the long literal keeps the products below in long
     * arithmetic when they are subtracted from currentTimeMillis.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * JUnit rule from Start, applied around every test method in this class.
     */
    @Rule
    public final Start.Served served = new Start.Served();

    /** A novel on the shelf, last read at readAt, with its one chapter's text kept. */
    private static void shelve(NovelCacheManager cache, String id, long readAt) {
        Novel novel = new Novel();
        novel.novelId = id;
        // One chapter is claimed, matching the single ChapterInfo with id "0" stored below.
        novel.totalChapterCount = 1;
        novel.lastReadTime = readAt;
        ChapterInfo chapter = new ChapterInfo();
        chapter.chapterId = "0";
        chapter.text = "text of " + id;
        // The novel is added with a null cover before its chapter is stored under the same Novel
        // object.
        cache.addNovel(novel, null);
        cache.storeChapters(novel, Collections.singletonList(chapter));
    }

    /**
     * Reads chapter "0" of the given novel with the flag set to true. A null result, meaning the
     * chapter text is gone, becomes a null return, which is how the tests detect a cleared
     * chapter.
     */
    private static String kept(NovelCacheManager cache, String id) {
        ChapterContent content = cache.loadChapterContent(id, "0", true, (state, data, list) -> { });
        return content == null ? null : content.text;
    }

    @Test
    public void theAppsStartClearsTheTextOfNovelsNotReadForAWeek() throws Exception {
        Activity activity = Start.mainPage(Start.launch());
        // Launching the app makes it ask for a service start; this polls until the shadow
        // application has that request queued.
        Start.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        NovelCacheManager cache = NovelCacheManager.getInstance(activity);
        // Eight days back lies outside the week in the test's name and six days back lies inside
        // it, so only 9001 should lose its text.
        shelve(cache, "9001", System.currentTimeMillis() - 8 * DAY);
        shelve(cache, "9002", System.currentTimeMillis() - 6 * DAY);
        // Proves the text is readable before the cleaner runs, so a null later can only come from
        // the service.
        assertEquals("text of 9001", kept(cache, "9001"));

        // the main page asked for the service; Robolectric, as the host, runs what was asked
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records the intent, so the test checks that it names
        // ClearExpiredDataService and then starts that service itself with the same intent.
        assertEquals(ClearExpiredDataService.class.getName(), asked.getComponent().getClassName());
        // Flags 0, start id 1.
        Robolectric.buildService(ClearExpiredDataService.class, asked).create().startCommand(0, 1);
        // Polled rather than asserted once, so the test does not depend on when the service's work
        // completes.
        Start.until(() -> kept(cache, "9001") == null);
        assertEquals("text of 9002", kept(cache, "9002"));
        assertEquals("9001", cache.getNovel("9001").novelId); // the novel stays on the shelf
        // Tears the main page down through the instrumentation so the activity does not outlive
        // the test.
        ActivityThread.currentActivityThread().getInstrumentation().callActivityOnDestroy(activity);
    }

    @Test
    public void aBoundClientRegistersAndDeletesAllNovels() throws Exception {
        // No activity is launched here; only the cache and the bound service take part.
        NovelCacheManager cache = NovelCacheManager.getInstance(RuntimeEnvironment.getApplication());
        shelve(cache, "9003", System.currentTimeMillis());
        List<Message> replies = new ArrayList<>();
        // Replies are handled on the main looper. Each one is copied with Message.obtain(m)
        // because the looper recycles the original once the callback returns.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m))));
        // The service is created and its onBind result is wrapped in a Messenger, which acts as
        // the client's channel to it.
        Messenger service = new Messenger(Robolectric.buildService(NovelService.class).create().get().onBind(new Intent()));

        // Code 257 carries the client's Messenger in replyTo; the assertions expect one reply of
        // code 259 whose ServiceRequest has action 1.
        Message register = Message.obtain(null, 257);
        register.replyTo = client;
        service.send(register);
        // Runs Start's helper for 100 before the replies are counted, so the send and its reply
        // can be delivered.
        Start.run(100);
        assertEquals(1, replies.size());
        assertEquals(259, replies.get(0).what);
        assertEquals(1, ((ServiceRequest) replies.get(0).obj).action);

        service.send(Message.obtain(null, 258, ServiceRequest.create(3))); // no such action: no answer
        // Action 2 is sent after the unknown action 3, so exactly one new reply, carrying action
        // 2, shows that 3 got no answer at all.
        service.send(Message.obtain(null, 258, ServiceRequest.create(2)));
        Start.run(100);
        assertEquals(2, replies.size());
        assertEquals(259, replies.get(1).what);
        assertEquals(2, ((ServiceRequest) replies.get(1).obj).action);
        // After action 2 the shelf is empty and the chapter text of 9003 can no longer be read.
        assertEquals(0, cache.getNovelCount());
        assertNull(kept(cache, "9003"));
    }

    /**
     * Works like kept but reads chapter cmd of novel 1001. It returns "" instead of null so the
     * polls below can call contains directly.
     */
    private static String text(NovelCacheManager cache, String cmd) {
        ChapterContent content = cache.loadChapterContent("1001", cmd, true, (state, data, list) -> { });
        return content == null ? "" : content.text;
    }

    @Test
    public void aChapterFetchedAgainAfterTheWeekTakesNoOtherOnesPlace() throws Exception {
        NovelCacheManager cache = NovelCacheManager.getInstance(RuntimeEnvironment.getApplication());
        Novel novel = new Novel();
        novel.novelId = "1001";
        // Five chapters are claimed but only two are stored, and the read time is eight days back,
        // so the cleaner treats this novel as expired.
        novel.totalChapterCount = 5;
        novel.lastReadTime = System.currentTimeMillis() - 8 * DAY;
        List<ChapterInfo> kept = new ArrayList<>();
        for (String text : new String[] {"那一夜，北山的天空被一道银光劈开。", "第二天清早，村里的铁匠看了断剑一眼。"}) {
            ChapterInfo chapter = new ChapterInfo();
            // The two chapters get ids 16400384 and 16400385 for loop indices 0 and 1, and a
            // source URL ending in the same index.
            chapter.chapterId = String.valueOf(16400384 + kept.size());
            chapter.sourceUrl = "http://src.novel.example/book/1001/" + kept.size();
            chapter.text = text;
            kept.add(chapter);
        }
        cache.addNovel(novel, null);
        cache.storeChapters(novel, kept);
        Robolectric.buildService(ClearExpiredDataService.class).create().startCommand(0, 1);
        // Waits until the novel's chapter.data file under .SOSONovel/1001 on external storage has
        // been removed.
        Start.until(() -> !new File(Environment.getExternalStorageDirectory(), ".SOSONovel/1001/chapter.data").exists());

        // read again: the second chapter comes anew from the server, then the first is shown
        Start.until(() -> text(cache, "16400385").contains("老铁匠压低声音"));
        // The texts polled for differ from the ones stored, so passing means both chapters were
        // fetched again. It also means that fetching the second chapter first leaves the first
        // chapter's own text under id 16400384.
        Start.until(() -> text(cache, "16400384").contains("沈砚趴在屋顶上数星星"));
    }
}
