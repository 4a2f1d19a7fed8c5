package com.evsaro.novel.features;

import static com.evsaro.novel.Start.mainPage;
import static com.evsaro.novel.Start.shown;
import static com.evsaro.novel.Start.signIn;
import static com.evsaro.novel.Start.toast;
import static com.evsaro.novel.Start.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.features.utils.FontSize;
import com.evsaro.novel.features.utils.ReadMode;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Reading: main page -> a novel's cover -> read; pages, chapters, the ends of the book, sources, the saved place. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NovelContentPageTest {
    @Rule
    public final Start.Served served = new Start.Served();

    /** The activity on screen. */
    static Activity a;

    /**
     * Null while another page is current, such as the cover or the shelf.
     */
    static NovelContentPage page() throws Exception {
        return Start.current(a) instanceof NovelContentPage ? (NovelContentPage) Start.current(a) : null;
    }

    /**
     * "" rather than null, so waits can compare it before the reader shows a chapter.
     */
    static String chapter() throws Exception {
        return page() == null || page().curChapter == null ? "" : page().curChapter.title;
    }

    /** Runs the main looper and draws the window as the screen would, so page flips run their course. */
    static void frames(long ms) throws Exception {
        // 50 ms steps, so 1500 ms is 30 steps. The short real sleep lets work on other threads
        // move on between the looper's simulated steps.
        for (long t = 0; t < ms; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            View root = a.getWindow().getDecorView();
            // Bitmap.createBitmap rejects a zero width or height, so the window must be laid out
            // before frames() runs.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.RGB_565)));
        }
    }

    /**
     * Depth-first; the first shown TextView whose whole text equals the given one. Hidden views
     * are skipped, so labels of pages under the current one never match. Null when none does.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), text);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** Taps the shown text: a list row by its list, anything else by its clickable view. */
    static void tap(View root, String text) throws Exception {
        View v = find(root, text);
        // Climbs from the text to the first list row or clickable ancestor. If the text is not
        // shown, nothing is tapped, but the frames still run.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            // A row goes through its list, so the list's item listener gets the row's position.
            if (c.getParent() instanceof AdapterView) {
                AdapterView list = (AdapterView) c.getParent();
                list.performItemClick(c, list.getPositionForView(c), 0);
                break;
            } else if (c.isClickable()) {
                c.performClick();
                break;
            }
        }
        frames(1500);
    }

    /** A tap at the given fraction of the screen's width, halfway down. */
    static void touch(float part) throws Exception {
        View root = a.getWindow().getDecorView();
        // 0.05 is the left part (back), 0.5 the middle (options), 0.95 the right third (next
        // page).
        Start.tap(root, root.getWidth() * part, root.getHeight() / 2f);
        frames(1500);
    }

    static void key(int code) throws Exception {
        Start.key(a, code);
        frames(1500);
    }

    /** Main page -> category -> the novel's cover -> read: the first chapter is shown. */
    static void read(String category, String title) throws Exception {
        open(mainPage(Start.launch()), category, title);
    }

    /** From the main page on screen, reads the novel: its first opening shows the first-use overlay, a tap hides it. */
    static void open(Activity main, String category, String title) throws Exception {
        a = main;
        until(() -> find(a.getWindow().getDecorView(), category) != null);
        tap(a.getWindow().getDecorView(), category);
        until(() -> find(a.getWindow().getDecorView(), title) != null);
        tap(a.getWindow().getDecorView(), title);
        until(() -> a.findViewById(R.id.readbtn).isShown());
        a.findViewById(R.id.readbtn).performClick();
        // The first chapter's title appears only once its text has come from the server.
        until(() -> !chapter().isEmpty());
        // The overlay shows on a novel's first opening only. StartTest relies on it to mark the
        // guide as seen.
        assertTrue(shown(a, R.id.content_guide_panel));
        a.findViewById(R.id.content_guide_one).performClick();
        frames(500);
        assertFalse(shown(a, R.id.content_guide_panel));
    }

    static void wifi() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The reader buffers the following chapters only on Wi-Fi.
        Shadows.shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The catalog's jump to the chapter numbered n. */
    static void jump(int n) throws Exception {
        touch(0.5f);
        a.findViewById(R.id.content_option_catalog).performClick();
        a.findViewById(R.id.content_catalog_jump).performClick();
        Dialog jump = ShadowDialog.getLatestDialog();
        ((EditText) jump.findViewById(R.id.dialog_catalog_jump_textedit)).setText(String.valueOf(n));
        jump.findViewById(R.id.dialog_catalog_jump_ok).performClick();
        frames(1500);
    }

    /** Turns pages forward until the chapter changes or the end of the book is told by a toast or a dialog. */
    static void forward(String from) throws Exception {
        // At most 5 taps. Any toast or showing dialog ends the loop, so callers reset toasts
        // first; a leftover toast would stop it at once.
        for (int i = 0; i < 5 && chapter().equals(from) && ShadowToast.getLatestToast() == null
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            touch(0.95f);
        }
    }

    /**
     * A small screen, so the first chapter spans several pages.
     */
    @Test
    @Config(qualifiers = "w240dp-h320dp")
    public void readsTurnsPagesAndChaptersAndKeepsThePlace() throws Exception {
        read("玄幻", "《星河剑歌》");
        assertEquals("第一章 坠星之夜", chapter());
        assertEquals(0, page().pageFlipper.getPageStart());
        touch(0.95f);  // the right third turns the page
        int place = page().pageFlipper.getPageStart();
        assertTrue(place > 0);

        touch(0.5f);  // the middle shows the options: large font, night
        a.findViewById(R.id.content_option_font).performClick();
        a.findViewById(R.id.content_font_large).performClick();
        a.findViewById(R.id.content_option_readmode).performClick();
        a.findViewById(R.id.content_mode_night).performClick();
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(place, page().pageFlipper.getPageStart());  // the same text stays on top

        key(KeyEvent.KEYCODE_BACK);  // leaves for the cover page
        until(() -> a.findViewById(R.id.readbtn).isShown());
        Novel novel = NovelCacheManager.getInstance(a).getNovel("1001");
        // "16400384" is 1001 * 16384, the first chapter of novel 1001; chapter n is that plus n -
        // 1.
        assertEquals("16400384", novel.lastReadChapter);
        assertEquals(place, novel.lastReadOffset);
        SharedPreferences prefs = a.getSharedPreferences("NOVEL_PREF", Context.MODE_PRIVATE);
        // Font and mode are stored as enum ordinals, so reordering FontSize or ReadMode changes
        // what saved settings mean.
        assertEquals(FontSize.EFontLarge.ordinal(), prefs.getInt("FONT_SIZE", -1));
        assertEquals(ReadMode.EModeNight.ordinal(), prefs.getInt("READ_MODE", -1));

        a.findViewById(R.id.readbtn).performClick();  // continues at the same place, without the overlay
        until(() -> page() != null && page().pageFlipper.getPageStart() == place);
        assertFalse(shown(a, R.id.content_guide_panel));
        // Volume keys turn pages by default. At most 5 presses, so a chapter that never ends fails
        // at the wait below.
        for (int i = 0; i < 5 && chapter().startsWith("第一章"); i++) {
            key(KeyEvent.KEYCODE_VOLUME_DOWN);  // the last page turns into the next chapter
        }
        until(() -> chapter().equals("第二章 会唱歌的剑"));
        assertEquals(0, page().pageFlipper.getPageStart());
        key(KeyEvent.KEYCODE_VOLUME_UP);  // and back, at the previous chapter's last page
        until(() -> chapter().equals("第一章 坠星之夜"));
        assertTrue(page().pageFlipper.getPageStart() > 0);
    }

    @Test
    public void theEndsOfTheBookAndTheServerBookmark() throws Exception {
        wifi();
        read("玄幻", "《星河剑歌》");
        touch(0.05f);  // nothing before the first page
        assertEquals(a.getString(R.string.the_very_first_page), toast());
        assertEquals("第一章 坠星之夜", chapter());
        // "16400388" is 1001 * 16384 + 4, the fifth and last chapter.
        until(() -> page().pageFlipper.hasPage("16400388"));  // on Wi-Fi the next chapters are buffered
        touch(0.5f);
        a.findViewById(R.id.content_option_prefetch).performClick();
        assertEquals(a.getString(R.string.prefetch_chapter_end) + "第五章 星河之外",
                ((TextView) a.findViewById(R.id.content_prefetch_chaptertext)).getText().toString());
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);

        jump(5);
        until(() -> chapter().equals("第五章 星河之外"));
        // Clears the earlier first-page toast so it cannot stop forward() at once.
        ShadowToast.reset();
        forward("第五章 星河之外");  // past the last chapter of an unfinished novel: sign in to be told of new ones
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        tap(login.getWindow().getDecorView(), a.getString(R.string.login));
        signIn(a, "10001", "reader");
        until(() -> a.findViewById(R.id.novel_shelf) != null && a.findViewById(R.id.novel_shelf).isShown());
        AdapterView shelf = (AdapterView) a.findViewById(R.id.novel_shelf);
        shelf.performItemClick(shelf.getChildAt(0), 0, 0);  // continue reading from the shelf
        until(() -> chapter().equals("第五章 星河之外"));
        ShadowToast.reset();
        forward("第五章 星河之外");  // signed in: kept in the server's bookmarks, then back to the shelf
        assertEquals("《星河剑歌》" + a.getString(R.string.logined_advertise), toast());
        // The bookmark servlet answers in XML; the saved chapter is the fifth.
        until(() -> Start.get("http://api.novel.example/novel/BookmarkServlet?uin=10001").contains("<chapterMd>16400388</chapterMd>"));
        until(() -> a.findViewById(R.id.novel_shelf).isShown());
    }

    @Test
    public void downloadedChaptersStayReadableOfflineAfterTheReaderIsLeft() throws Exception {
        wifi();
        read("玄幻", "《星河剑歌》");
        until(() -> page().pageFlipper.hasPage("16400388"));  // chapters 2 to 5 downloaded
        jump(4);
        until(() -> chapter().equals("第四章 试剑石"));
        key(KeyEvent.KEYCODE_BACK);  // leaves for the cover page, the category, then the main page's shelf
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        until(() -> shown(a, R.id.main_options));
        Start.tab(a, R.id.main_options, 0);
        until(() -> shown(a, R.id.novel_shelf));
        AdapterView shelf = (AdapterView) Start.page(a).findViewById(R.id.novel_shelf);
        // The shelf holds only the novel just read.
        until(() -> shelf.getCount() == 1);
        // Offline from here on, so chapter 2 must come from what the Wi-Fi buffering stored.
        Start.offline();
        shelf.performItemClick(shelf.getChildAt(0), 0, 0);
        until(() -> chapter().equals("第四章 试剑石"));
        jump(2);
        until(() -> chapter().equals("第二章 会唱歌的剑"));
        // get(0) is taken as the shown chapter's text.
        until(() -> ((ChapterInfo) page().pageFlipper.getCachedPages().get(0)).text.contains("老铁匠压低声音"));
    }

    @Test
    public void anotherSourceForTheChapterAndTheEndOfAFinishedNovel() throws Exception {
        read("武侠", "《青锋录》");
        touch(0.5f);
        a.findViewById(R.id.content_option_source).performClick();
        frames(500);
        AdapterView sources = (AdapterView) a.findViewById(R.id.content_source_listview);
        assertEquals(2, sources.getCount());  // the chapter's own site, once, and the other one
        tap(sources, "来源：mirror.example");
        until(() -> ((ChapterInfo) page().pageFlipper.getCachedPages().get(0)).text.contains("江南的雨连着下了三日"));

        // The mirror is reached through the same server, so stopping it makes the switch fail.
        served.server.stop();  // the other site cannot be reached now
        touch(0.5f);
        a.findViewById(R.id.content_option_source).performClick();
        // The source list view from before is reused; the panel is opened again.
        tap(sources, "来源：mirror.example");
        until(() -> toast().equals(a.getString(R.string.error_switch_source)));
        // A new server is put back in the rule's field for the rest of the test.
        served.server = Start.serve();

        jump(4);
        until(() -> chapter().equals("第四章 了结"));
        ShadowToast.reset();
        forward("第四章 了结");  // past the end of a finished novel: told so, then back to the shelf
        assertEquals("《青锋录》" + a.getString(R.string.novel_end_hint), toast());
        until(() -> a.findViewById(R.id.novel_shelf) != null && a.findViewById(R.id.novel_shelf).isShown());
    }

    @Test
    public void downloadButtonOnWifiAfterTheLastChapterAndAChapterListAnswerWithoutCounts() throws Exception {
        wifi();
        read("玄幻", "《星河剑歌》");
        jump(5);  // nothing after the last chapter to download
        until(() -> chapter().equals("第五章 星河之外"));
        ConnectivityManager network = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        jump(2);  // off Wi-Fi, then back on it: the download button shows the panel
        until(() -> chapter().equals("第二章 会唱歌的剑"));
        wifi();
        touch(0.5f);
        a.findViewById(R.id.content_option_prefetch).performClick();
        assertTrue(shown(a, R.id.content_prefetch_panel));

        // An empty root, a chapter list answer with no counts, fed to the page directly, must end
        // in the catalog update error.
        page().onData("<?xml version=\"1.0\" encoding=\"utf-8\"?><root></root>".getBytes("UTF-8"), 4362, 0);
        until(() -> toast().equals(a.getString(R.string.catalog_update_error)));
    }
}
