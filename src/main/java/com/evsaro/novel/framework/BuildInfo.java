package com.evsaro.novel.framework;

/**
 * 版本构建信息
 */
public final class BuildInfo {
  /**
   * 获取版本号，与AppInfo.getVersion相同
   */
  public static String getVersion() {
    return AppInfo.getVersion();
  }
}
