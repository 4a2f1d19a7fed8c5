package com.evsaro.novel.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evsaro.novel.stats.StatsReporter;
import com.evsaro.util.Logger;
import com.tencent.qphone.base.util.BaseApplication;

/**
 * 应用信息：模块注册对象、版本号和渠道号
 */
public final class AppInfo {

  /**
   * 模块注册对象，由UiActivity创建
   */
  private static ModuleRegistry registry = null;

  /**
   * 应用包信息
   */
  private static PackageInfo packageInfo = null;

  /**
   * 渠道号
   */
  private static String channelId = null;

  static ModuleRegistry getModuleRegistry() {
    return registry;
  }

  /**
   * Only classes in this package can replace the registry.
   */
  static void setModuleRegistry(ModuleRegistry newRegistry) {
    registry = newRegistry;
  }

  /**
   * 获取Context：UiActivity存在时用它，否则（如只有Scheduler在运行）用Application
   */
  private static Context getContext() {
    Context context = ModuleRegistry.getAppContext();
    return context != null ? context : BaseApplication.getContext();
  }

  private static synchronized PackageInfo getPackageInfo() {
    // Looked up once; a failed lookup leaves it null, so the next call tries again.
    Context context = packageInfo == null ? getContext() : null;
    if (context != null) {
      try {
        packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
        // A lookup failure is only logged, and callers then get "" or 0.
        Logger.debug(e.toString());
      }
    }
    return packageInfo;
  }

  /**
   * 获取版本号
   */
  public static String getVersion() {
    return getVersionName();
  }

  public static String getVersionName() {
    PackageInfo info = getPackageInfo();
    return info != null ? info.versionName : "";
  }

  public static int getVersionCode() {
    PackageInfo info = getPackageInfo();
    return info != null ? info.versionCode : 0;
  }

  /**
   * 获取渠道号：channel.ini中"key=value"的value
   */
  public static synchronized String getChannelId() {
    Context context = channelId == null ? getContext() : null;
    if (context != null) {
      String channel = StatsReporter.readChannel(context);
      // A missing channel is cached as "" and never read again; with no context at all, null is
      // returned.
      channelId = channel != null ? channel : "";
    }
    return channelId;
  }
}
