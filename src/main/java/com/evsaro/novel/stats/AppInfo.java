package com.evsaro.novel.stats;

public final class AppInfo
{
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

  @Override
  public final String toString()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append(this.ready).append("|");
    localStringBuffer.append(this.type).append("|");
    localStringBuffer.append(this.platform).append("|");
    localStringBuffer.append(this.sdkVersion).append("|");
    localStringBuffer.append(this.deviceModel).append("|");
    localStringBuffer.append(this.appName).append("|");
    localStringBuffer.append(this.versionName).append("|");
    localStringBuffer.append(this.channel).append("|");
    localStringBuffer.append(this.deviceId).append("|");
    localStringBuffer.append(this.appTitle);
    return localStringBuffer.toString();
  }

  public final void markReady()
  {
    this.ready = 1;
  }

  public final void setPlatform(String paramString)
  {
    this.platform = paramString;
  }

  public final void setSdkVersion(String paramString)
  {
    this.sdkVersion = paramString;
  }

  public final void setDeviceModel(String paramString)
  {
    this.deviceModel = paramString;
  }

  public final void setAppTitle(String paramString)
  {
    this.appTitle = paramString;
  }

  public final void setAppName(String paramString)
  {
    this.appName = paramString;
  }

  public final void setVersionName(String paramString)
  {
    this.versionName = paramString;
  }

  public final String getChannel()
  {
    return this.channel;
  }

  public final void setChannel(String paramString)
  {
    this.channel = paramString;
  }

  public final void setDeviceId(String paramString)
  {
    this.deviceId = paramString;
  }
}
