package com.evsaro.novel.stats;

public final class HeaderInfo
{
  private String token;
  private String imsi;
  private String ipAddress;
  private String deviceId;
  private String accountId;
  private String platform;
  private String networkType;

  @Override
  public final String toString()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append(this.token).append("|");
    localStringBuffer.append(this.imsi).append("|");
    localStringBuffer.append(this.ipAddress).append("|");
    localStringBuffer.append(this.deviceId).append("|");
    localStringBuffer.append(this.accountId).append("|");
    localStringBuffer.append(this.platform).append("|");
    localStringBuffer.append(this.networkType);
    return localStringBuffer.toString();
  }

  public final void setToken(String paramString)
  {
    this.token = paramString;
  }

  public final void setImsi(String paramString)
  {
    this.imsi = paramString;
  }

  public final void setIpAddress(String paramString)
  {
    this.ipAddress = paramString;
  }

  public final void setDeviceId(String paramString)
  {
    this.deviceId = paramString;
  }

  public final void setAccountId(String paramString)
  {
    this.accountId = paramString;
  }

  public final void setPlatform(String paramString)
  {
    this.platform = paramString;
  }

  public final void setNetworkType(String paramString)
  {
    this.networkType = paramString;
  }
}
