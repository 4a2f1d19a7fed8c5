/*
 * Collects usage statistics through one shared instance kept in ModuleRegistry. init builds an
 * app-info header for a StatisticsCache, logEvent queues timestamped pipe-separated event lines,
 * and release logs every nonzero StatsCounters count plus the elapsed session time before stopping
 * the cache. collectHeaderInfo needs init to have stored a context. As the cache's upload
 * listener, beforeUpload adds common request parameters.
 */
package com.evsaro.novel.stats;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.evsaro.cache.StatisticsCache;
import com.evsaro.cache.UploadCallback;
import com.evsaro.network.NetworkRequest;
import com.evsaro.novel.R;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.framework.BuildInfo;
import com.evsaro.novel.framework.ModuleRegistry;
import com.evsaro.novel.framework.Releasable;
import com.evsaro.novel.login.LoginManager;
import com.evsaro.util.NetworkUtils;
import com.tencent.qphone.base.remote.SimpleAccount;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StatsReporter
  implements UploadCallback, Releasable
{
  private Context context;
  private AppInfo appInfo;
  private HeaderInfo headerInfo;
  /**
   * Set to null by release, after which logEvent and flush do nothing.
   */
  private StatisticsCache logWriter = new StatisticsCache();
  private boolean finished;

  /**
   * Private so instances come only from getInstance. It registers itself as the cache's listener
   * and sets a fixed URL, the parameter name entry and useDefaultPort.
   */
  private StatsReporter()
  {
    this.logWriter.setListener(this);
    this.logWriter.setUrl("http://api.reader.example/client/journal/log_entry.jsp");
    this.logWriter.setParamName("entry");
    this.logWriter.useDefaultPort();
    this.finished = false;
  }

  /**
   * Synchronized so that two first calls cannot each create and register an instance.
   */
  public static synchronized StatsReporter getInstance()
  {
    Releasable module = ModuleRegistry.findModule(StatsReporter.class);
    if (module == null)
    {
      module = new StatsReporter();
      ModuleRegistry.registerModule(module);
    }
    return (StatsReporter)module;
  }

  // channel.ini holds a single "key=value" line; the value is the channel
  public static String readChannel(Context context)
  {
    String channel;
    try
    {
      channel = null;
      InputStream input = context.getAssets().open("channel.ini");
      String content = null;
      if (input != null)
      {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        StringBuffer sb = new StringBuffer();
        while (true)
        {
          String line = reader.readLine();
          if (line == null)
            break;
          // Lines are joined with no separator, so a multi-line file reads as one string.
          sb.append(line);
        }
        content = sb.toString();
      }
      input.close();
      if (content != null)
      {
        if (content.length() > 0)
        {
          // Only exactly one = gives a value: channel=abc yields abc, while abc, a=b=c or channel=
          // yield null. A missing file also yields null through the IOException handler.
          String[] parts = content.split("=");
          if (parts != null)
          {
            if (parts.length == 2)
              channel = parts[1];
          }
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      channel = null;
    }
    return channel;
  }

  public final void collectHeaderInfo()
  {
    if (this.context == null)
      return;
    Context ctx = this.context;
    if (ctx != null)
    {
      this.headerInfo = new HeaderInfo();
      this.headerInfo.setToken("");
      String imsi;
      if (ctx == null)
        imsi = null;
      else
        imsi = ((TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
      if (imsi == null)
        imsi = "";
      this.headerInfo.setImsi(imsi);
      String ip = null;
      if (ctx != null)
      {
        WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null)
        {
          WifiInfo wifiInfo = wifiManager.getConnectionInfo();
          if (wifiInfo != null)
          {
            int address = wifiInfo.getIpAddress();
            // An address of 0 leaves ip empty; for example, 0x0100A8C0 becomes 192.168.0.1.
            if (address != 0)
            {
              // The address is stored with the first octet in the lowest byte
              ip = (0xFF & address) + "." + (0xFF00 & address) / 256 + "."
                  + (0xFF0000 & address) / 65536 + "." + ((address >> 24) & 0xFF);
            }
          }
        }
      }
      if (ip == null)
        ip = "";
      this.headerInfo.setIpAddress(ip);
      // The header's device id slot takes NetworkUtils.getPhoneNumber, or an empty string when
      // that returns null.
      String phoneNumber = NetworkUtils.getPhoneNumber(ctx);
      if (phoneNumber == null)
        phoneNumber = "";
      this.headerInfo.setDeviceId(phoneNumber);
      SimpleAccount account = LoginManager.getInstance().getCurrentAccount();
      // Uses account.a() as the account id only when account.e() returns true; otherwise the id is
      // empty.
      if ((account != null) && (account.e()))
        this.headerInfo.setAccountId(account.a());
      else
        this.headerInfo.setAccountId("");
      this.headerInfo.setPlatform("android");
      this.headerInfo.setNetworkType("N");
    }
    // Each call builds a fresh HeaderInfo and queues its line as event type 2, item 0.
    if (this.headerInfo != null)
      logEvent(2, 0, this.headerInfo.toString());
  }

  /**
   * Returns an empty string before init; afterwards it returns the channel from channel.ini, or 0
   * when none could be read.
   */
  public final String getChannel()
  {
    if (this.appInfo != null)
      return this.appInfo.getChannel();
    return "";
  }

  /**
   * A null context leaves the reporter unconfigured. The header passed to the cache is the AppInfo
   * string at this moment, so later AppInfo changes do not reach it.
   */
  public final void init(Context context)
  {
    if (context == null)
      return;
    this.context = context;
    String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName();
    String filesDir = context.getFilesDir().getAbsolutePath();
    if (this.logWriter != null)
      this.logWriter.setStorageDirs(externalDir, filesDir);
    this.appInfo = new AppInfo();
    if ((this.appInfo != null) && (this.context != null))
    {
      this.appInfo.markReady();
      this.appInfo.setPlatform("android");
      this.appInfo.setSdkVersion(String.valueOf(Build.VERSION.SDK_INT));
      this.appInfo.setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);
      this.appInfo.setAppName(this.context.getString(R.string.app_name));
      String channel = readChannel(this.context);
      this.appInfo.setChannel(channel == null ? "0" : channel);
      this.appInfo.setDeviceId(NetworkUtils.getDeviceId(this.context));
      this.appInfo.setAppTitle(this.context.getString(R.string.app_name));
      // If BuildInfo.getVersion throws, the version name stays null and prints as null in the
      // header.
      StringBuffer versionName;
      try
      {
        versionName = new StringBuffer();
        versionName.append("reader_android_").append(BuildInfo.getVersion());
      }
      catch (Exception e)
      {
        e.printStackTrace();
        versionName = null;
      }
      this.appInfo.setVersionName(versionName != null ? versionName.toString() : null);
    }
    if (this.logWriter != null)
      this.logWriter.setHeader(this.appInfo.toString());
  }

  public final boolean isFinished()
  {
    return this.finished;
  }

  /**
   * Queues type, item, the local time as yyyy-MM-dd HH:mm:ss and the value, joined by pipes; for
   * example, logEvent(3, 2, "app_exit:500") gives 3|2|time|app_exit:500.
   */
  public final void logEvent(int type, int item, String value)
  {
    StringBuffer sb;
    if (this.logWriter != null)
    {
      sb = new StringBuffer();
      sb.append(type).append("|");
      sb.append(item).append("|");
      sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append("|");
      sb.append(value);
      this.logWriter.enqueue(sb.toString());
    }
    else
    {
      return;
    }
  }

  public final void flush()
  {
    if (this.logWriter != null)
      this.logWriter.flush();
  }

  public final void markFinished()
  {
    this.finished = true;
  }

  /**
   * Upload listener hook; it adds AppConfig's common parameters to the request only once init has
   * stored a context.
   */
  @Override
  public final void beforeUpload(NetworkRequest request)
  {
    if ((request != null) && (this.context != null))
      AppConfig.addCommonParams(this.context, request, false);
  }

  /**
   * Logs each nonzero counter under its item number with a per-group type from 104 to 112. It then
   * logs the session time as type 3, item 2, and finally stops and drops the cache. The counters
   * are not reset.
   */
  @Override
  public final void release()
  {
    // Each loop runs over 1-based item numbers, for example 1 to 4 for navCounts and 1 to 11 for
    // pageCounts. The direct array reads below skip range checks, so a loop longer than its array
    // would throw.
    for (int i = 1; i < 5; i++)
    {
      int count = StatsCounters.getNavCount(i);
      if (count > 0)
        logEvent(104, i, "" + count);
    }
    for (int i = 1; i <= 5; i++)
    {
      int count = StatsCounters.readCounts[(i - 1)];
      if (count > 0)
        logEvent(105, i, "" + count);
    }
    for (int i = 1; i < 5; i++)
    {
      int count = StatsCounters.shelfCounts[(i - 1)];
      if (count > 0)
        logEvent(106, i, "" + count);
    }
    for (int i = 1; i < 12; i++)
    {
      int count = StatsCounters.getPageCount(i);
      if (count > 0)
        logEvent(108, i, "" + count);
    }
    for (int i = 1; i <= 5; i++)
    {
      int count = StatsCounters.chapterCounts[(i - 1)];
      if (count > 0)
        logEvent(109, i, "" + count);
    }
    for (int i = 1; i <= 4; i++)
    {
      int count = StatsCounters.fontCounts[(i - 1)];
      if (count > 0)
        logEvent(110, i, "" + count);
    }
    for (int i = 1; i <= 17; i++)
    {
      int count = StatsCounters.themeCounts[(i - 1)];
      if (count > 0)
        logEvent(111, i, "" + count);
    }
    for (int i = 1; i <= 4; i++)
    {
      int count = StatsCounters.bookmarkCounts[(i - 1)];
      if (count > 0)
        logEvent(112, i, "" + count);
    }
    // For example, 90 seconds after reset this queues app_exit:90000.
    logEvent(3, 2, "app_exit:" + StatsCounters.getElapsedTime());
    if (this.logWriter != null)
    {
      this.logWriter.stop();
      this.logWriter = null;
    }
  }
}
