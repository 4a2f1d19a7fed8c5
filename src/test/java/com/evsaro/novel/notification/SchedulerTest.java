/*
 * Drives the alarms of the Scheduler receiver in Robolectric. alarmIn measures how far off the
 * alarm of an action is, awaitNextCheck waits for the update alarm to be set again near a given
 * number of hours, shelve puts novel 1001 on the shelf read to its 11th chapter, and answering
 * points the app at a one-path local HttpServer. The tests fire alarms by action name, then check
 * the notifications, the shelf's chapter counts, the next update alarm and the BannerCache count.
 * Chapters are added to the stub, or the stub is stopped, between fires, so the order of steps
 * matters.
 */
package com.evsaro.novel.notification;

import static com.evsaro.novel.Start.alarm;
import static com.evsaro.novel.Start.fire;
import static com.evsaro.novel.Start.mainPage;
import static com.evsaro.novel.Start.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.evsaro.novel.R;
import com.evsaro.novel.Start;
import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.features.utils.ReaderSettings;
import com.evsaro.novel.framework.UiActivity;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import stubs.server.NovelServer;

/** The update, sync and boot alarms of the Scheduler receiver. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    /**
     * Action of the update-check alarm; the sync alarm's action is written out where it is used.
     */
    private static final String ALARM = "com.evsaro.novel.notification.alarm";
    private static final long HOUR = 3600000L;

    @Rule
    public final Start.Served served = new Start.Served();

    /** Milliseconds until the alarm of the action goes off; Long.MAX_VALUE when none is set. */
    static long alarmIn(Context context, String action) {
        // The remaining time is the trigger time less now; an alarm set 6 hours ahead gives about
        // 21600000.
        return alarm(context, action) == null ? Long.MAX_VALUE
                : alarm(context, action).getTriggerAtMs() - System.currentTimeMillis();
    }

    /** Waits until the update alarm is set again, about the given hours ahead. */
    private static void awaitNextCheck(Context context, long hours) throws Exception {
        // A one-minute margin covers the time between setting the alarm and this check: for 6
        // hours, the result must fall between 21540000 and 21660000 ms.
        until(() -> Math.abs(alarmIn(context, ALARM) - hours * HOUR) < 60000);
    }

    /** Puts 星河剑歌 on the shelf as a server bookmark read to its 11th and last chapter. */
    private static void shelve(Context context) {
        Novel novel = new Novel();
        novel.novelId = "1001";
        novel.name = "星河剑歌";
        // A total of 11 with chapter index 10 as last read means the novel is read to its end, so
        // any chapter the server adds counts as new.
        novel.totalChapterCount = 11;
        novel.subscribed = true;
        ChapterInfo chapter = new ChapterInfo();
        // The chapter id is 1001 × 16384 + 10 = 16400394.
        chapter.chapterId = novel.lastReadChapter = String.valueOf(1001L * 16384 + 10);
        chapter.title = novel.lastReadChapterTitle = "第11章";
        chapter.sourceUrl = novel.lastReadChapterSource = "http://src.novel.example/book/1001/10";
        NovelCacheManager.getInstance(context).addNovel(novel, null);
        // The novel is added first, then its last-read chapter is saved under its id.
        NovelCacheManager.getInstance(context).saveChapter("1001", chapter);
    }

    /** Points the app's requests at a server that answers the path with the body, and others with 404. */
    private static HttpServer answering(String path, String body) throws Exception {
        // Port 0 lets the system pick a free port; paths other than the one given get the server's
        // 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Setting http.proxyPort to this port is how the app's requests are pointed here; nothing
        // here resets it after the server stops.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    @Test
    public void notifiesNewChaptersOnlyAndSyncs() throws Exception {
        NovelServer server = served.server;
        // The stub's five chapters plus six make 11, the count shelve records, so the first check
        // finds nothing new.
        server.addChapters("1001", 6);
        ActivityController<UiActivity> controller = Start.launcher().setup();
        Activity activity = mainPage(controller.get());
        shelve(activity);
        // The frequency is set before the boot broadcast, so the first check after it re-arms 6
        // hours ahead.
        ReaderSettings.getInstance().setUpdateFrequency(6);

        // The boot broadcast must set both the update and sync alarms to go off within five
        // seconds.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Start.run(300);
        assertTrue(alarmIn(activity, ALARM) <= 5000);
        assertTrue(alarmIn(activity, "com.evsaro.novel.notification.sync") <= 5000);

        // no new chapter: no notification, the next check at the chosen frequency
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        fire(activity, ALARM);
        awaitNextCheck(activity, 6);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // Two more make 13 on the server: one notification naming the 13th chapter, a shelf total
        // of 13, and two new chapters.
        server.addChapters("1001", 2);
        fire(activity, ALARM);
        until(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("星河剑歌", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("已更新至第13章", shadowOf(posted.get(0)).getContentText());
        Novel novel = NovelCacheManager.getInstance(activity).getNovel("1001");
        assertEquals(13, novel.totalChapterCount);
        assertEquals(2, novel.newChapterCount);
        awaitNextCheck(activity, 6);

        // tapping the notification brings the app back with the novel open
        posted.get(0).contentIntent.send();
        // The intent the notification started is handed to the running activity as a new intent; 3
        // seconds later the reader's flipper shows and the notification is gone.
        controller.newIntent(shadowOf(activity.getApplication()).getNextStartedActivity());
        Start.run(3000);
        assertTrue(activity.findViewById(R.id.content_flipper).isShown());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        fire(activity, "com.evsaro.novel.notification.sync");
        BannerCache banners = BannerCache.getInstance(activity);
        until(() -> banners.getCount() >= 4);
        assertEquals(4, banners.getCount()); // the bundled banner and the three downloaded
        // Source 2 is one of the downloaded banners, with version 3.
        assertEquals("3", banners.loadSource(2).getElementsByTagName("version").item(0).getTextContent());

        // the server gone: new chapters go unseen, without a notification, and the check is set again
        server.addChapters("1001", 2);
        // The two added chapters are not seen while the server is down: the total stays 13, and
        // the alarm is set at the new 12-hour frequency.
        server.stop();
        ReaderSettings.getInstance().setUpdateFrequency(12);
        fire(activity, ALARM);
        awaitNextCheck(activity, 12);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(13, NovelCacheManager.getInstance(activity).getNovel("1001").totalChapterCount);
    }

    @Test
    public void checksAtTheChosenFrequencyAfterABadAnswer() throws Exception {
        Activity activity = mainPage(Start.launch());
        shelve(activity);
        ReaderSettings.getInstance().setUpdateFrequency(24);
        // Called directly, with no boot broadcast, scheduleUpdate sets the alarm about 24 hours
        // ahead.
        Scheduler.scheduleUpdate(activity);
        assertTrue(Math.abs(alarmIn(activity, ALARM) - 24 * HOUR) < 60000);

        // an answer that is no update list: the next check is set all the same
        HttpServer busy = answering("/novel/UpdateServlet", "busy");
        fire(activity, ALARM);
        awaitNextCheck(activity, 24);
        // Stopped with no delay, once the check is set again.
        busy.stop(0);
    }

    @Test
    public void notifiesOnWifiWhenTheNextChapterIsNotListed() throws Exception {
        served.server.addChapters("1001", 17);
        Activity activity = mainPage(Start.launch());
        shelve(activity);
        NovelCacheManager cache = NovelCacheManager.getInstance(activity);
        Novel novel = cache.getNovel("1001");
        // The shelf total is raised to 22 to match 5 + 17 on the server, while the last read stays
        // the 11th chapter.
        novel.totalChapterCount = 22;
        cache.updateNovel(novel);
        // A connected Wi-Fi network is registered with the shadow connectivity manager before the
        // check runs.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // read to the 11th of 22: the chapters fetched start at the 13th, so the 12th is not loaded
        served.server.addChapters("1001", 2);
        ReaderSettings.getInstance().setUpdateFrequency(6);
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Start.run(300);
        fire(activity, ALARM);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        // 5 + 17 + 2 = 24 chapters on the stub, so the text names the 24th.
        assertEquals("已更新至第24章", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void clearCommandDropsDownloadedBanners() throws Exception {
        Activity activity = mainPage(Start.launch());
        fire(activity, "com.evsaro.novel.notification.sync");
        BannerCache banners = BannerCache.getInstance(activity);
        // The first sync fills the cache to four banners, the bundled one among them.
        until(() -> banners.getCount() >= 4);

        // a banner list with the clear command: the downloaded images go, the bundled banner stays
        HttpServer clear = answering("/novel/BannerServler", "<root><version>4</version><clearAll>1</clearAll></root>");
        // scheduleSync is called again before the sync alarm is fired a second time.
        Scheduler.scheduleSync(activity);
        fire(activity, "com.evsaro.novel.notification.sync");
        // The clear command takes the count to 0; after markAllStale the bundled banner counts
        // again, giving 1.
        until(() -> banners.getCount() == 0);
        banners.markAllStale();
        assertEquals(1, banners.getCount());
        clear.stop(0);
    }
}
