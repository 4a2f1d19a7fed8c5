/*
 * Tests the cache classes under Start.Served, which clears the AppInfo, NovelCacheManager and
 * LoginManager statics and starts the stub server behind the JVM proxy. Chapter sources written
 * through one NovelCache must be read back by a new instance on the same Context. A chapter saved
 * after the novel's count has grown must be found. A Novel sent through a Parcel must keep its
 * cover, subscription and score. The two network-facing tests repoint the proxy at a socket that
 * never answers and feed replies straight into onData, so nothing depends on a real reply.
 */
package com.evsaro.novel.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The cache part: chapter records kept across runs, covers, novels handed between pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NovelCacheTest {
    @Rule
    public final Start.Served served = new Start.Served();

    /**
     * Only the fields these tests read are set; every novel here has id "1004".
     */
    private static Novel novel(int chapters) {
        Novel novel = new Novel();
        novel.novelId = "1004";
        novel.totalChapterCount = chapters;
        return novel;
    }

    private static ChapterInfo chapter(int index) {
        ChapterInfo chapter = new ChapterInfo();
        // The chapter id is derived from the index: 1004 × 16384 = 16449536, so chapter(1) is
        // "16449537" and chapter(3) is "16449539".
        chapter.chapterId = String.valueOf(1004 * 16384 + index);
        return chapter;
    }

    /** From here on the app's requests reach a server that takes them and does not answer until it closes. */
    private static ServerSocket silent() throws Exception {
        ServerSocket server = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        return server;
    }

    @Test
    public void anImageChaptersSourcesStayForTheNextRun() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NovelCache store = new NovelCache(app);
        Novel novel = novel(3);
        assertTrue(store.addNovel(novel, null));
        ChapterInfo image = chapter(1);
        assertTrue(store.addChapter(novel, image));
        // the image chapter's reply names its sources, the first without its cmd
        CategoryInfo unnamed = new CategoryInfo();
        unnamed.catUrl = "http://src.novel.example/1004/1";
        CategoryInfo mirror = new CategoryInfo();
        mirror.catId = image.chapterId;
        mirror.catUrl = "http://mirror.example/1004/1";
        // A raw ArrayList is used, so the element read back at the assertion below has to be cast
        // to CategoryInfo.
        image.sourceList = new ArrayList(Arrays.asList(unnamed, mirror));
        assertTrue(store.updateChapter(novel, image));

        // A second NovelCache on the same Context has to read what the first one stored; the test
        // expects the mirror, not the entry without a catId, to come first.
        store = new NovelCache(app);
        assertEquals(mirror.catUrl, ((CategoryInfo) store.getChapter("1004", image.chapterId).sourceList.get(0)).catUrl);
        // Adding a further chapter to the reloaded novel must still succeed.
        assertTrue(store.addChapter(store.findNovel("1004"), chapter(2)));
    }

    @Test
    public void chaptersPastTheCountTheTableWasLoadedWith() {
        // The rule cleared the singleton, so this instance starts fresh for this test.
        NovelCacheManager cache = NovelCacheManager.getInstance(RuntimeEnvironment.getApplication());
        Novel novel = novel(3);
        assertTrue(cache.addNovel(novel, null));
        assertTrue(cache.saveChapters(novel, Collections.singletonList(chapter(0))));
        // The count is raised after the novel was added, and chapter index 3 lies past the earlier
        // count of 3.
        novel.totalChapterCount = 4;  // a fourth chapter came out
        assertTrue(cache.saveChapters(novel, Collections.singletonList(chapter(3))));
        assertEquals(chapter(3).chapterId, cache.getChapterInfo("1004", chapter(3).chapterId).chapterId);
    }

    @Test
    public void aNovelHandedOnInAParcelKeepsItsCoverAndSubscription() {
        Novel novel = novel(3);
        novel.hasCover = true;
        novel.subscribed = true;
        novel.score = 8;
        Parcel parcel = Parcel.obtain();
        novel.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is reset to 0 before reading the Novel
        // back.
        parcel.setDataPosition(0);
        Novel copy = (Novel) Novel.CREATOR.createFromParcel(parcel);
        assertTrue(copy.hasCover && copy.subscribed);
        assertEquals(8, copy.score);
    }

    @Test
    public void aCoverIsShownWhateverItsDigestsLastByteAndTheDefaultCoverKnown() throws Exception {
        Start.launch();
        try (ServerSocket server = silent()) {
            BitmapCache covers = BitmapCache.getInstance();
            Bitmap[] shown = new Bitmap[1];
            // The listener keeps the last bitmap delivered, whatever its key.
            covers.setListener((key, bitmap) -> shown[0] = bitmap);
            // loadBitmap returns a bitmap at once; the bitmap delivered later must not be this
            // same object.
            Bitmap fallback = covers.loadBitmap("9001", "http://img.example/cover/9001.png", false);
            byte[] png = null;
            // Solid 4×4 colours are tried as PNGs until byte 15 of the MD5, the last of 16, is
            // 0x94; the & 0xff is needed because the signed byte would read -108, never 148.
            for (int rgb = 0; png == null || (MessageDigest.getInstance("MD5").digest(png)[15] & 0xff) != 0x94; rgb++) {
                Bitmap cover = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
                // The 0xff000000 alpha keeps each colour opaque while rgb counts up.
                cover.eraseColor(0xff000000 | rgb);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                cover.compress(Bitmap.CompressFormat.PNG, 100, out);
                png = out.toByteArray();
            }
            covers.onData(png, 4359, 0);  // its MD5 ends in 0x94
            assertNotSame(fallback, shown[0]);
            assertEquals(CacheStatus.ECached, covers.getStatus("9001"));

            covers.loadBitmap("9002", "http://img.example/cover/9002.png", false);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.defaultcover)
                    .compress(Bitmap.CompressFormat.JPEG, 100, out);
            covers.onData(out.toByteArray(), 4359, 0);  // the server sent the app's own default cover
            // Bytes encoded from R.drawable.defaultcover are expected to leave the key in EDefault
            // rather than ECached.
            assertEquals(CacheStatus.EDefault, covers.getStatus("9002"));
        }
    }

    @Test
    public void aChapterListReplyWithoutItsCountsEndsTheRequest() throws Exception {
        try (ServerSocket server = silent()) {
            NovelCacheManager cache = NovelCacheManager.getInstance(RuntimeEnvironment.getApplication());
            int[] state = new int[1];
            // The callback must already report state 1 right after the request is accepted.
            assertTrue(cache.requestChapterList("1004", 0, 99, (s, data, list) -> state[0] = s));
            assertEquals(1, state[0]);
            // A root element with no children gives a reply with no counts, and the test expects
            // the callback to move to state 2.
            cache.onData("<?xml version=\"1.0\" encoding=\"utf-8\"?><root></root>".getBytes("UTF-8"), 4362, 0);
            assertEquals(2, state[0]);
        }
    }
}
