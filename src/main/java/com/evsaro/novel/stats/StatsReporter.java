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
  private StatisticsCache logWriter = new StatisticsCache();
  private boolean finished;

  private StatsReporter()
  {
    this.logWriter.setListener(this);
    this.logWriter.setUrl("http://api.reader.example/client/journal/log_entry.jsp");
    this.logWriter.setParamName("entry");
    this.logWriter.useDefaultPort();
    this.finished = false;
  }

  public static synchronized StatsReporter getInstance()
  {
    Releasable localReleasable = ModuleRegistry.findModule(StatsReporter.class);
    if (localReleasable == null)
    {
      localReleasable = new StatsReporter();
      ModuleRegistry.registerModule(localReleasable);
    }
    return (StatsReporter)localReleasable;
  }

  // channel.ini holds a single "key=value" line; the value is the channel
  public static String readChannel(Context paramContext)
  {
    String str2;
    try
    {
      str2 = null;
      InputStream localInputStream = paramContext.getAssets().open("channel.ini");
      String str1 = null;
      if (localInputStream != null)
      {
        BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream));
        StringBuffer localStringBuffer = new StringBuffer();
        while (true)
        {
          String str3 = localBufferedReader.readLine();
          if (str3 == null)
            break;
          localStringBuffer.append(str3);
        }
        str1 = localStringBuffer.toString();
      }
      localInputStream.close();
      if (str1 != null)
      {
        int i = str1.length();
        str2 = null;
        if (i > 0)
        {
          String[] arrayOfString = str1.split("=");
          str2 = null;
          if (arrayOfString != null)
          {
            int j = arrayOfString.length;
            str2 = null;
            if (j == 2)
              str2 = arrayOfString[1];
          }
        }
      }
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      str2 = null;
    }
    return str2;
  }

  public final void collectHeaderInfo()
  {
    if (this.context == null)
      return;
    Context localContext = this.context;
    if (localContext != null)
    {
      this.headerInfo = new HeaderInfo();
      this.headerInfo.setToken("");
      String str1;
      if (localContext == null)
        str1 = null;
      else
        str1 = ((TelephonyManager)localContext.getSystemService("phone")).getSubscriberId();
      if (str1 == null)
        str1 = "";
      this.headerInfo.setImsi(str1);
      String str2 = null;
      if (localContext != null)
      {
        WifiManager localWifiManager = (WifiManager)localContext.getSystemService("wifi");
        if (localWifiManager != null)
        {
          WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
          if (localWifiInfo != null)
          {
            int i = localWifiInfo.getIpAddress();
            if (i != 0)
            {
              // The address is stored with the first octet in the lowest byte
              String str4 = (0xFF & i) + ".";
              String str5 = str4 + (0xFF00 & i) / 256 + ".";
              String str6 = str5 + (0xFF0000 & i) / 65536 + ".";
              str2 = str6 + ((i >> 24) & 0xFF);
            }
          }
        }
      }
      if (str2 == null)
        str2 = "";
      this.headerInfo.setIpAddress(str2);
      String str3 = NetworkUtils.getPhoneNumber(localContext);
      if (str3 == null)
        str3 = "";
      this.headerInfo.setDeviceId(str3);
      SimpleAccount localSimpleAccount = LoginManager.getInstance().getCurrentAccount();
      if ((localSimpleAccount != null) && (localSimpleAccount.e()))
        this.headerInfo.setAccountId(localSimpleAccount.a());
      else
        this.headerInfo.setAccountId("");
      this.headerInfo.setPlatform("android");
      this.headerInfo.setNetworkType("N");
    }
    if (this.headerInfo != null)
      logEvent(2, 0, this.headerInfo.toString());
  }

  public final String getChannel()
  {
    if (this.appInfo != null)
      return this.appInfo.getChannel();
    return "";
  }

  public final void init(Context paramContext)
  {
    if (paramContext == null)
      return;
    this.context = paramContext;
    String str = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + paramContext.getPackageName();
    String filesDir = paramContext.getFilesDir().getAbsolutePath();
    if (this.logWriter != null)
      this.logWriter.setStorageDirs(str, filesDir);
    this.appInfo = new AppInfo();
    if ((this.appInfo != null) && (this.context != null))
    {
      this.appInfo.markReady();
      this.appInfo.setPlatform("android");
      this.appInfo.setSdkVersion(String.valueOf(Build.VERSION.SDK_INT));
      this.appInfo.setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);
      this.appInfo.setAppName(this.context.getString(R.string.app_name));
      String str1 = readChannel(this.context);
      this.appInfo.setChannel(str1 == null ? "0" : str1);
      String str2 = NetworkUtils.getDeviceId(this.context);
      this.appInfo.setDeviceId(str2);
      this.appInfo.setAppTitle(this.context.getString(R.string.app_name));
      StringBuffer localStringBuffer;
      try
      {
        localStringBuffer = new StringBuffer();
        localStringBuffer.append("reader_android_").append(BuildInfo.getVersion());
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        localStringBuffer = null;
      }
      this.appInfo.setVersionName(localStringBuffer != null ? localStringBuffer.toString() : null);
    }
    if (this.logWriter != null)
      this.logWriter.setHeader(this.appInfo.toString());
  }

  public final boolean isFinished()
  {
    return this.finished;
  }

  public final void logEvent(int paramInt1, int paramInt2, String paramString)
  {
    StringBuffer localStringBuffer;
    if (this.logWriter != null)
    {
      localStringBuffer = new StringBuffer();
      localStringBuffer.append(paramInt1).append("|");
      localStringBuffer.append(paramInt2).append("|");
      localStringBuffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append("|");
      localStringBuffer.append(paramString);
      this.logWriter.enqueue(localStringBuffer.toString());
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

  @Override
  public final void beforeUpload(NetworkRequest paramNetworkRequest)
  {
    if ((paramNetworkRequest != null) && (this.context != null))
      AppConfig.addCommonParams(this.context, paramNetworkRequest, false);
  }

  @Override
  public final void release()
  {
    for (int i = 1; i < 5; i++)
    {
      int m = StatsCounters.getNavCount(i);
      if (m > 0)
        logEvent(104, i, "" + m);
    }
    for (int j = 1; j <= 5; j++)
    {
      int l = StatsCounters.readCounts[(j - 1)];
      if (l > 0)
        logEvent(105, j, "" + l);
    }
    for (int k = 1; k < 5; k++)
    {
      int i1 = StatsCounters.shelfCounts[(k - 1)];
      if (i1 > 0)
        logEvent(106, k, "" + i1);
    }
    for (int i2 = 1; i2 < 12; i2++)
    {
      int i3 = StatsCounters.getPageCount(i2);
      if (i3 > 0)
        logEvent(108, i2, "" + i3);
    }
    for (int i4 = 1; i4 <= 5; i4++)
    {
      int i5 = StatsCounters.chapterCounts[(i4 - 1)];
      if (i5 > 0)
        logEvent(109, i4, "" + i5);
    }
    for (int i6 = 1; i6 <= 4; i6++)
    {
      int i7 = StatsCounters.fontCounts[(i6 - 1)];
      if (i7 > 0)
        logEvent(110, i6, "" + i7);
    }
    for (int i8 = 1; i8 <= 17; i8++)
    {
      int i9 = StatsCounters.themeCounts[(i8 - 1)];
      if (i9 > 0)
        logEvent(111, i8, "" + i9);
    }
    for (int i10 = 1; i10 <= 4; i10++)
    {
      int i11 = StatsCounters.bookmarkCounts[(i10 - 1)];
      if (i11 > 0)
        logEvent(112, i10, "" + i11);
    }
    logEvent(3, 2, "app_exit:" + StatsCounters.getElapsedTime());
    if (this.logWriter != null)
    {
      this.logWriter.stop();
      this.logWriter = null;
    }
  }
}
