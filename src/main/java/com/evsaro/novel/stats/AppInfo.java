/*
 * Mutable holder of app and device details whose toString joins ten values into one pipe-separated
 * line; StatsReporter.init fills it and hands that line to the statistics cache as its header.
 */
package com.evsaro.novel.stats;

public final class AppInfo
{
  /**
   * Stays 0 until markReady sets it to 1; no code here clears it.
   */
  private int ready;
  private int type;
  private String platform;
  private String sdkVersion;
  private String deviceModel;
  private String appName;
  private String versionName;
  private String channel;
  private String deviceId;
  private String appTitle;

  /**
   * The order is fixed: ready, type, platform, SDK, device model, app name, version, channel,
   * device id, title. Null fields print as null and values are not escaped, so none may contain a
   * pipe. For example, after init the line starts 1|0|android|.
   */
  @Override
  public final String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(this.ready).append("|");
    sb.append(this.type).append("|");
    sb.append(this.platform).append("|");
    sb.append(this.sdkVersion).append("|");
    sb.append(this.deviceModel).append("|");
    sb.append(this.appName).append("|");
    sb.append(this.versionName).append("|");
    sb.append(this.channel).append("|");
    sb.append(this.deviceId).append("|");
    sb.append(this.appTitle);
    return sb.toString();
  }

  public final void markReady()
  {
    this.ready = 1;
  }

  public final void setPlatform(String platform)
  {
    this.platform = platform;
  }

  public final void setSdkVersion(String sdkVersion)
  {
    this.sdkVersion = sdkVersion;
  }

  public final void setDeviceModel(String deviceModel)
  {
    this.deviceModel = deviceModel;
  }

  public final void setAppTitle(String appTitle)
  {
    this.appTitle = appTitle;
  }

  public final void setAppName(String appName)
  {
    this.appName = appName;
  }

  public final void setVersionName(String versionName)
  {
    this.versionName = versionName;
  }

  public final String getChannel()
  {
    return this.channel;
  }

  public final void setChannel(String channel)
  {
    this.channel = channel;
  }

  public final void setDeviceId(String deviceId)
  {
    this.deviceId = deviceId;
  }
}
