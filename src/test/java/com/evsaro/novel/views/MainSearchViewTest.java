/*
 * Robolectric tests of the search tab, covering hot keywords, suggestions as the user types, a
 * result list that loads further results, a search with no match, and the saved history. searchTab
 * launches the app, taps tab 2 of the main bar and returns the controller, so a test can end one
 * run and start another that reads the saved history. words reads the item_word label of every
 * visible row, so list contents can be compared as one string. A second test stops the server to
 * check a failed search and then works the history's rules directly through the SearchHistory
 * singleton.
 */
package com.evsaro.novel.views;

import static com.evsaro.novel.Start.mainPage;
import static com.evsaro.novel.Start.tap;
import static com.evsaro.novel.Start.toast;
import static com.evsaro.novel.Start.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.cache.SearchHistory;
import com.evsaro.novel.framework.UiActivity;
import java.io.File;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The search tab: hot keywords, suggestions, results page by page, a miss, the history. */
@RunWith(RobolectricTestRunner.class)
public class MainSearchViewTest {
    @Rule
    public final Start.Served served = new Start.Served();

    /** Starts a run of the app and opens its search tab. */
    static ActivityController<UiActivity> searchTab() throws Exception {
        // setup() takes the activity through create, start and resume; the returned controller
        // lets the first test stop and destroy this run later.
        ActivityController<UiActivity> run = Start.launcher().setup();
        Start.tab(mainPage(run.get()), R.id.main_options, 2);
        Start.run(1000);
        return run;
    }

    /**
     * Each row's label is followed by '|', so an empty list gives "" and three rows give three
     * separators.
     */
    private static String words(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.item_word)).getText()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void hotWordsSuggestionsPagesMissAndHistoryAcrossRuns() throws Exception {
        ActivityController<UiActivity> run = searchTab();
        Activity a = run.get();
        GridView hot = (GridView) a.findViewById(R.id.search_gv);
        // Eight hot keywords load; the first one is used as a search below.
        until(() -> hot.getCount() == 8);
        assertEquals("林远舟", ((TextView) hot.getChildAt(0)).getText().toString());

        EditText input = (EditText) a.findViewById(R.id.search_input);
        ListView smartbox = (ListView) a.findViewById(R.id.smartbox_listview);
        input.setText("星");
        until(() -> "星河剑歌|第七颗卫星|".equals(words(smartbox)));

        // Clicking a hot keyword searches for it directly.
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        TextView tip = (TextView) a.findViewById(R.id.result_tip);
        until(() -> tip.isShown());
        assertEquals("“林远舟”共有4个结果", tip.getText().toString());
        ListView results = (ListView) a.findViewById(R.id.result_list);
        // ListView.getCount includes footers, so 4 here means 3 results plus the load-more footer.
        // After the drag from y 280 up to y 30 the footer is gone and 4 counts all four results
        // the tip announced.
        assertEquals(1, results.getFooterViewsCount());
        assertEquals(4, results.getCount());
        Start.drag(results, 100, 280, 100, 30);
        until(() -> results.getFooterViewsCount() == 0 && results.getCount() == 4);

        // Returns from the results to the search box before a second search.
        a.findViewById(R.id.search_back).performClick();
        input.setText("无此书");
        a.findViewById(R.id.search_image).performClick();
        TextView none = (TextView) a.findViewById(R.id.no_result_tip);
        until(() -> none.isShown());
        assertEquals("没有找到与“无此书”相关的小说", none.getText().toString());
        // Ends the run completely, so the next searchTab builds a new activity that must read the
        // history from its file.
        run.pause().stop().destroy();

        // the next run: the history, newest first, then the item that clears it
        a = searchTab().get();
        ListView history = (ListView) a.findViewById(R.id.smartbox_listview);
        // A tap on the empty input shows the history in the smartbox list.
        tap(a.findViewById(R.id.search_input), 5, 5);
        Start.run(500);
        // Newest first: 无此书 was searched after 林远舟, and 星 is absent because it was only typed,
        // never searched. The third row is the clear action.
        assertEquals("无此书|林远舟|清除搜索历史|", words(history));
        history.performItemClick(history.getChildAt(2), 2, 2);
        tap(a.findViewById(R.id.search_input), 5, 5);
        Start.run(500);
        assertFalse(history.isShown());
        // Clearing deletes history.dat in the files directory rather than leaving an empty file.
        assertFalse(new File(a.getFilesDir(), "history.dat").exists());
    }

    @Test
    public void failedSearchAndHistoryRules() throws Exception {
        Activity a = searchTab().get();
        // Stopping the server makes the search below fail with the network-error toast.
        served.server.stop();
        ((EditText) a.findViewById(R.id.search_input)).setText("江湖");
        a.findViewById(R.id.search_image).performClick();
        until(() -> a.getString(R.string.network_error).equals(toast()));
        assertFalse(a.findViewById(R.id.result_tip).isShown());

        // a repeat moves to the front, trimmed and without a copy; ten at most; a blank one is refused
        SearchHistory history = SearchHistory.getInstance();
        // The failed search is still recorded in the history.
        assertEquals(Arrays.asList("江湖"), history.getItems());
        for (int i = 1; i <= 10; i++) {
            history.addQuery("书" + i);
        }
        // Adding 书1 to 书10 fills the ten places and pushes 江湖 out. " 书3 " is then trimmed, moved
        // to the front without a duplicate and accepted, while an all-blank query returns false
        // and changes nothing.
        assertTrue(history.addQuery(" 书3 "));
        assertFalse(history.addQuery("  "));
        assertEquals(Arrays.asList("书3", "书10", "书9", "书8", "书7", "书6", "书5", "书4", "书2", "书1"), history.getItems());
    }
}
