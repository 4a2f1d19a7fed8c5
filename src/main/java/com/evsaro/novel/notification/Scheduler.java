/*
 * BroadcastReceiver that runs background fetches on alarm, sync, app-recommendation and boot
 * broadcasts, and receives the replies itself as a DataListener. An alarm broadcast sends up to
 * ten favorite novel ids as request 4354. The reply updates each changed novel's chapter counts,
 * calls deleteNovelFiles, requests its chapter list around the first new chapter and re-arms the
 * alarm from LOOP_HOURS. Sync fetches requests 4358 and 4373 into the static BannerCache, and
 * exapp fetches 4379 into the ExAppCache. Static helpers arm and cancel one alarm per action, and
 * post or cancel per-novel update notifications.
 */
package com.evsaro.novel.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.evsaro.network.DataListener;
import com.evsaro.network.NetworkRequest;
import com.evsaro.network.TaskManager;
import com.evsaro.novel.R;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.framework.AppInfo;
import com.evsaro.novel.framework.UiActivity;
import com.evsaro.novel.stats.StatsCounters;
import com.evsaro.util.Logger;
import com.evsaro.util.StringUtils;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Scheduler extends BroadcastReceiver implements DataListener
{
    /**
     * Static, so both caches outlive any one receiver instance and are shared with the static
     * getters below.
     */
    private static BannerCache categoryBannerParser;
    private static ExAppCache appRecommendParser;
    
    /**
     * Set by onReceive; onData and isWifiConnected read it, so they need onReceive to have run on
     * this instance.
     */
    Context context;
    private TaskManager networkClient;
    /**
     * Static and single-slot: a second requestUpdate before the reply replaces the first listener,
     * and the listener is cleared after one report.
     */
    private static ProgressListener updateCallback;
    /**
     * Number of novels changed by the latest 4354 reply.
     */
    private int updatedCount;
    
    /**
     * Returns false when no Wi-Fi network info is available, and true while Wi-Fi is connected or
     * connecting.
     */
    static boolean isWifiConnected(Scheduler scheduler)
    {
        NetworkInfo networkInfo = ((ConnectivityManager)scheduler.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null ? networkInfo.isConnectedOrConnecting() : false;
    }
    
    /**
     * A null task, or a receiver with no client yet, drops the request; otherwise common
     * parameters are added before it is submitted.
     */
    private void sendRequest(NetworkRequest task)
    {
        if (task != null && this.networkClient != null)
        {
            AppConfig.addCommonParams(this.context, task, false);
            this.networkClient.submit(task);
        }
    }
    
    /**
     * Only a reply with err 0 and non-empty data is parsed. For other replies, only request 4354
     * reports failure (onProgress(1, 0)) and re-arms the alarm; failures of the other ids are
     * dropped.
     */
    @Override
    public void onData(byte[] data, int id, int err)
    {
        if (err == 0 && data != null && data.length > 0)
        {
            String xmlSrc = StringUtils.bytesToString(data, "utf-8");
            
            if (!TextUtils.isEmpty(xmlSrc))
            {
                try
                {
                    InputSource inputSource = new InputSource(new StringReader(xmlSrc));
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try
                    {
                        // Keep external entities out of server responses.
                        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    }
                    catch (ParserConfigurationException pce)
                    {
                        // The parser lacks these features and keeps its defaults.
                    }
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(inputSource);
                    
                    // Text of the first version element, or "" when there is none; only the cache
                    // stores use it.
                    String version = "";
                    
                    NodeList list = doc.getElementsByTagName("version");
                    if (list != null && list.getLength() > 0 && list.item(0).hasChildNodes())
                    {
                        version = list.item(0).getFirstChild().getNodeValue();
                    }
                    
                    if (4354 == id)
                    {
                        this.updatedCount = 0;
                        list = doc.getElementsByTagName("book");
                        
                        int count = 0;
                        
                        if (list != null)
                        {
                            count = list.getLength();
                        }
                        
                        // A book is skipped when md, title or updateTime is missing or empty, when
                        // the novel is not cached, when it was never read (empty lastReadChapter),
                        // or when its chapter count is unchanged.
                        for (int i=0; i<count; ++i)
                        {
                            Node node = list.item(i);
                            
                            if (Node.ELEMENT_NODE != node.getNodeType())
                            {
                                continue;
                            }
                            else
                            {
                                Element element = (Element)node;
                                
                                if (element != null)
                                {
                                    String novelId = "";
                                    NodeList nl = element.getElementsByTagName("md");
                                    
                                    if (nl != null && nl.getLength() > 0 && nl.item(0).hasChildNodes())
                                    {
                                        novelId = nl.item(0).getFirstChild().getNodeValue();
                                    }
                                    
                                    if (TextUtils.isEmpty(novelId)) continue;
                                    
                                    String novelTitle = "";
                                    nl = element.getElementsByTagName("title");
                                    
                                    if (nl != null && nl.getLength() > 0 && nl.item(0).hasChildNodes())
                                    {
                                        novelTitle = nl.item(0).getFirstChild().getNodeValue();
                                    }
                                    
                                    if (TextUtils.isEmpty(novelTitle)) continue;
                                    
                                    int totalNum = 0;
                                    nl = element.getElementsByTagName("chapterNum");
                                    
                                    if (nl != null && nl.getLength() > 0 && nl.item(0).hasChildNodes())
                                    {
                                        // Non-numeric text throws into the outer catch and the
                                        // whole reply is treated as failed, though novels updated
                                        // earlier in the loop stay saved. A missing chapterNum
                                        // counts as 0.
                                        totalNum = Integer.valueOf(nl.item(0).getFirstChild().getNodeValue());
                                    }
                                    
                                    String updateTime = "";
                                    nl = element.getElementsByTagName("updateTime");
                                    
                                    if (nl != null && nl.getLength() > 0 && nl.item(0).hasChildNodes())
                                    {
                                        updateTime = nl.item(0).getFirstChild().getNodeValue();
                                    }
                                    
                                    if (TextUtils.isEmpty(updateTime)) continue;
                                    
                                    NovelCacheManager ncm = NovelCacheManager.getInstance(this.context);
                                    
                                    if (ncm == null) continue;
                                    
                                    Novel novel = ncm.getNovel(novelId);
                                    
                                    if (novel == null) continue;
                                    
                                    if (TextUtils.isEmpty(novel.lastReadChapter) || totalNum == novel.totalChapterCount)
                                    {
                                        continue;
                                    }
                                    
                                    this.updatedCount += 1;
                                    // For example, a stored total of 100 with a reply of 105 adds
                                    // 5 new chapters and sets the total to 105. A reply of 98 adds
                                    // none but still sets the total to 98 and counts the novel as
                                    // updated.
                                    int diff = totalNum - novel.totalChapterCount;
                                    novel.newChapterCount += (diff > 0? diff : 0);
                                    novel.totalChapterCount = totalNum;
                                    novel.lastUpdateTime = updateTime;
                                    
                                    ncm.updateNovel(novel);
                                    
                                    ncm.deleteNovelFiles(novel.novelId);
                                    
                                    // With total 105 and 5 new chapters, lastIndex is 100, so
                                    // chapters 90 to 109 are requested. When lastIndex is below
                                    // 10, start goes negative and is passed on unchanged.
                                    int lastIndex = novel.totalChapterCount - novel.newChapterCount;
                                    int start = lastIndex - 10;
                                    int end = lastIndex + 9;
                                    
                                    this.requestPreloads(novelId, start, end, NovelCacheManager.getInstance(this.context), novelTitle, totalNum, i);
                                }
                            }
                        }
                        
                        // The listener receives 0 and the count only once, after every book has
                        // been handled.
                        if (updateCallback != null)
                        {
                            updateCallback.onProgress(0, this.updatedCount);
                            updateCallback = null;
                        }
                        
                        scheduleFromPrefs(this.context);
                    }
                    else if (4358 == id)
                    {
                        // Request 4358 is stored in the banner cache under 2 and request 4373
                        // under 1.
                        Scheduler.categoryBannerParser.storeSource(2, data, version, doc);
                    }
                    else if (4373 == id)
                    {
                        Scheduler.categoryBannerParser.storeSource(1, data, version, doc);
                    }
                    else if (4379 == id)
                    {
                        appRecommendParser.storeSource(data, version, doc);
                    }
                }
                catch (Exception e)
                {
                    // For request 4354 this reports onProgress(1, 0) if the listener is still set,
                    // and the recursion ends because null data takes the failure branch.
                    Logger.error(e.toString());
                    e.printStackTrace();
                    // An unreadable answer is taken as a failed one.
                    this.onData(null, id, -1);
                }
            }
        }
        else
        {
            if (4354 == id)
            {
                if (updateCallback != null)
                {
                    updateCallback.onProgress(1, 0);
                    updateCallback = null;
                }
                
                scheduleFromPrefs(this.context);
            }
        }
    }
    
    /**
     * Nothing is requested for an empty id or a null cache manager.
     */
    private void requestPreloads(
            String novelId,
            int start,
            int end,
            NovelCacheManager ncm,
            String novelTitle,
            int totalCount,
            int novelNumber)
    {
        if (!TextUtils.isEmpty(novelId))
        {
            if (ncm != null)
            {
                ncm.requestChapterList(
                        novelId,
                        start,
                        end,
                        new NovelLoadCallback(this, ncm, novelId, novelTitle, totalCount, novelNumber)
                );
            }
        }
    }

    /**
     * Null intent or context is ignored. The caches are created if needed and given this
     * receiver's client when they lack one, so caches made by the static getters pick up a client
     * here. context is stored before dispatch because onData needs it.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (null != intent && null != context)
        {
            if (categoryBannerParser == null)
            {
                categoryBannerParser = new BannerCache(context);
            }
            
            if (categoryBannerParser.getNetworkClient() == null)
            {
                categoryBannerParser.setNetworkClient(getNetworkClient());
            }
            
            if (appRecommendParser == null)
            {
                appRecommendParser = new ExAppCache(context);
            }
            
            if (appRecommendParser.getNetworkClient() == null)
            {
                appRecommendParser.setNetworkClient(getNetworkClient());
            }
            
            this.context = context;
            
            String action = intent.getAction();
            
            if ("com.evsaro.novel.notification.alarm".equals(action))
            {
                NovelCacheManager ncm = NovelCacheManager.getInstance(context);
                
                if (ncm != null)
                {
                    List<Novel> novels = ncm.getFavoriteNovels();
                    int count = 0;
                    
                    if (novels != null)
                    {
                        count = novels.size();
                    }
                    
                    // With no favorites, no request is sent and the alarm is only re-armed.
                    if (count > 0)
                    {
                        NetworkRequest networkTask = this.getNetworkClient().obtainTask(
                                "http://api.wap.novel.example/novel/UpdateServlet",
                                80,
                                4354,
                                0,
                                this);
                        int size = 0;
                        String mds = "";
                        
                        // Ids are comma-joined and capped at ten; skipped entries do not count.
                        // For example, ids "a", "", "b" give "a,b".
                        for (Novel novel : novels)
                        {
                            if (novel == null || novel.novelId == null || novel.novelId.length() <= 0)
                            {
                                continue;
                            }
                            
                            mds += (mds.length() > 0? "," : "");
                            mds += novel.novelId;
                            size += 1;
                            
                            if (size >= 10)
                            {
                                break;
                            }
                        }
                        
                        networkTask.addParam("mds", mds);
                        this.sendRequest(networkTask);
                    }
                    else
                    {
                        scheduleFromPrefs(context);
                    }
                }
                
            }
            else if ("com.evsaro.novel.notification.sync".equals(action))
            {
                TaskManager networkClient = getNetworkClient();
                networkClient.cancelTasks(4358);
                NetworkRequest task = networkClient.obtainTask(
                        "http://api.wap.novel.example/novel/CategoryServlet",
                        80,
                        4358,
                        0,
                        this);
                this.sendRequest(task);
                
                // Send banner fetch task.
                networkClient = this.getNetworkClient();
                networkClient.cancelTasks(4373);
                task = networkClient.obtainTask(
                        "http://api.wap.novel.example/novel/BannerServler",
                        80,
                        4373,
                        0,
                        this);
                
                if (task != null)
                {
                    // Only the banner request carries the code and app version parameters.
                    task.addParam("code", "novels");
                    task.addParam("version", AppInfo.getVersion());
                    this.sendRequest(task);
                }
            }
            else if ("com.evsaro.novel.notification.exapp".equals(action))
            {
                TaskManager networkClient = getNetworkClient();
                networkClient.cancelTasks(4379);
                NetworkRequest task = networkClient.obtainTask(
                        "http://api.wap.novel.example/novel/AppRecommendServlet",
                        80,
                        4379,
                        0,
                        this);
                this.sendRequest(task);
            }
            else if (Intent.ACTION_BOOT_COMPLETED.equals(action))
            {
                // After boot, both the alarm and the sync fire 5 seconds later.
                Scheduler.scheduleAlarm(context, 5000, "com.evsaro.novel.notification.alarm");
                Scheduler.scheduleAlarm(context, 5000, "com.evsaro.novel.notification.sync");
            }
        }
    }
    
    /**
     * The earlier alarm for the action is always cancelled first, so a delay of 0 or less just
     * cancels. Otherwise the alarm fires at wall-clock time now + delay.
     */
    private static void scheduleAlarm(Context context, long delay, String action)
    {
        if (null == context) return;
        
        PendingIntent pIntent = buildAlarmIntent(context, action);
        
        if (delay > 0)
        {
            AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            
            if (null != manager && pIntent != null)
            {
                if (delay > 0)
                {
                    manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pIntent);
                }
            }
        }
    }
    
    /**
     * LOOP_HOURS holds hours as text. "6" gives 6 × 3600000 = 21600000 ms, computed as a long so
     * it cannot overflow int. "0" cancels without re-arming, an empty value arms nothing, and
     * non-numeric text throws.
     */
    public static void scheduleFromPrefs(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("NOVEL_PREF", Context.MODE_PRIVATE);
        
        if (null != prefs)
        {
            String value = prefs.getString("LOOP_HOURS", "");
            
            if (!TextUtils.isEmpty(value))
            {
                long timeout = Integer.valueOf(value) * DateUtils.HOUR_IN_MILLIS;
                Scheduler.scheduleAlarm(context, timeout, "com.evsaro.novel.notification.alarm");
            }
        }
    }
    
    /**
     * Cancels the pending alarm and sends the alarm action at once; the listener is reported after
     * that request is answered.
     */
    public static void requestUpdate(Context context, ProgressListener cb)
    {
        updateCallback = cb;
        buildAlarmIntent(context, "com.evsaro.novel.notification.alarm");
        Intent intent = new Intent("com.evsaro.novel.notification.alarm");
        context.sendBroadcast(intent);
    }
    
    /**
     * The explicit cancel keeps the alarm off when LOOP_HOURS is empty, because scheduleFromPrefs
     * then does nothing.
     */
    public static void scheduleUpdate(final Context context)
    {
        Scheduler.buildAlarmIntent(context, "com.evsaro.novel.notification.alarm");
        scheduleFromPrefs(context);
    }
    
    public static void scheduleAppRecommend(final Context context)
    {
        // Fires the app-recommendation fetch after 10 ms.
        scheduleAlarm(context, 10, "com.evsaro.novel.notification.exapp");
    }
    
    public static void scheduleSync(Context context)
    {
        scheduleAlarm(context, 5000, "com.evsaro.novel.notification.sync");
    }
    
    /**
     * The same class, action and request code 0 give back the same PendingIntent, so cancelling it
     * removes the earlier alarm for that action only; alarms for different actions stay
     * independent.
     */
    private static PendingIntent buildAlarmIntent(Context context, String action)
    {
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        context = context.getApplicationContext();
        Intent scheduledIntent = new Intent(context, Scheduler.class);
        scheduledIntent.setAction(action);
        
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, scheduledIntent, 0);
        manager.cancel(pIntent);
        return pIntent;
    }
    
    /**
     * Returns early for null arguments or a count of 0 or less. Each offset gets its own pending
     * intent (offset + 16) and notification id (offset + 3856). For example, offset 2 uses 18 and
     * 3858, and FLAG_UPDATE_CURRENT refreshes the extras of a reused intent.
     */
    static void showUpdateNotification(Context context, final String novelId, String novelTitle, int count, int offset)
    {
        if (null == context || null == novelId || null == novelTitle || count <= 0)
        {
            return;
        }
        
        context = context.getApplicationContext();
        
        if (null == context)
        {
            return;
        }
        
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        String notificationText = context.getString(R.string.app_name);
        final long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.icon, notificationText, when);
        
        Intent notificationIntent = new Intent(context, UiActivity.class);
        notificationIntent.setAction("com.evsaro.novel.notification");
        Bundle bundle = new Bundle();
        bundle.putInt("offset", offset);
        bundle.putString("md", novelId);
        notificationIntent.putExtras(bundle);
        PendingIntent contentIntent = PendingIntent.getActivity(context, offset + 16, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // "$0" in the message text is replaced by the count.
        notification.setLatestEventInfo(context, novelTitle, context.getString(R.string.novel_update_message).replace("$0", count + ""), contentIntent);
        notification.defaults = Notification.DEFAULT_ALL;
        notificationManager.notify(offset + 3856, notification);
        StatsCounters.incrementReadCount(1);
    }
    
    /**
     * Takes the same offset that was passed to showUpdateNotification, since both add 3856.
     */
    public static void cancelNotification(Context context, int notifyId)
    {
        if (null != context)
        {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notifyId + 3856);
        }
    }
    
    public static boolean isNotificationAction(String action)
    {
        if ("com.evsaro.novel.notification".equals(action))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * A cache made here has no network client until onReceive assigns one.
     */
    public static BannerCache getCategoryBannerParser(Context context)
    {
        if (Scheduler.categoryBannerParser == null)
        {
            Scheduler.categoryBannerParser = new BannerCache(context);
        }
        
        return Scheduler.categoryBannerParser;
    }
    
    public static ExAppCache getAppRecommendParser(Context context)
    {
        if (appRecommendParser == null)
        {
            appRecommendParser = new ExAppCache(context);
        }
        
        return appRecommendParser;
    }
    
    /**
     * Each Scheduler instance has its own TaskManager, created on first use.
     */
    private TaskManager getNetworkClient()
    {
        if (null == this.networkClient)
        {
            this.networkClient = new TaskManager();
        }
        
        return this.networkClient;
    }
}
