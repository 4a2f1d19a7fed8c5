/*
 * Holder for seven request-header values that toString joins into one pipe-separated line in a
 * fixed order; StatsReporter.collectHeaderInfo sets all seven and logs the line.
 */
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

  /**
   * Null fields print as null and values are not escaped, so a pipe inside one would read as an
   * extra separator; a full line always has six separators.
   */
  @Override
  public final String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(this.token).append("|");
    sb.append(this.imsi).append("|");
    sb.append(this.ipAddress).append("|");
    sb.append(this.deviceId).append("|");
    sb.append(this.accountId).append("|");
    sb.append(this.platform).append("|");
    sb.append(this.networkType);
    return sb.toString();
  }

  public final void setToken(String token)
  {
    this.token = token;
  }

  public final void setImsi(String imsi)
  {
    this.imsi = imsi;
  }

  public final void setIpAddress(String ipAddress)
  {
    this.ipAddress = ipAddress;
  }

  public final void setDeviceId(String deviceId)
  {
    this.deviceId = deviceId;
  }

  public final void setAccountId(String accountId)
  {
    this.accountId = accountId;
  }

  public final void setPlatform(String platform)
  {
    this.platform = platform;
  }

  public final void setNetworkType(String networkType)
  {
    this.networkType = networkType;
  }
}
