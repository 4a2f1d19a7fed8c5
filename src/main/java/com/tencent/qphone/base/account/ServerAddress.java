package com.tencent.qphone.base.account;

import com.tencent.qphone.base.account.ServerInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServerAddress
{
  public static final Object PROTOCOL_HTTP = "http";
  public static final Object PROTOCOL_SOCKET = "socket";
  private String host;
  private int port;
  private String protocol = "socket";
  public byte rank = 1;
  public byte weight = 0;
  public String tag = "";
  
  @Override
  public final String toString()
  {
    return this.protocol + "://" + this.host + ":" + this.port + "#" + this.tag + ":" + this.rank + ":" + this.weight;
  }
  
  /**
   * A protocol other than 0 or 1 keeps the "socket" default. Rank is set to 0 here, unlike the
   * field default of 1.
   */
  public static ServerAddress fromServerInfo(ServerInfo paramServerInfo)
  {
    ServerAddress localServerAddress = new ServerAddress();
    if (paramServerInfo.protocol == 0) {
      localServerAddress.protocol = ((String)PROTOCOL_HTTP);
    } else if (paramServerInfo.protocol == 1) {
      localServerAddress.protocol = ((String)PROTOCOL_SOCKET);
    }
    localServerAddress.host = paramServerInfo.host;
    localServerAddress.port = paramServerInfo.port;
    localServerAddress.tag = "";
    localServerAddress.rank = 0;
    localServerAddress.weight = paramServerInfo.weight;
    return localServerAddress;
  }
  
  /**
   * Reads the toString form back, after lowercasing the whole input. A non-matching string gives
   * an address with a null host, port 0 and default fields, not an exception.
   */
  public static ServerAddress parse(String paramString)
  {
    paramString = paramString.toLowerCase();
    ServerAddress localServerAddress = new ServerAddress();
    Matcher localMatcher = Pattern.compile("([a-zA-Z]+)://([a-zA-Z0-9.]+)(:([0-9]+))?(#([0-9_]*))?(:([0-9]+))?(:([0-9]+))?").matcher(paramString);
    if (localMatcher.matches())
    {
      if (localMatcher.group(1) != null) {
        localServerAddress.protocol = localMatcher.group(1);
      }
      if (localMatcher.group(2) != null) {
        localServerAddress.host = localMatcher.group(2);
      }
      if (localMatcher.group(4) != null) {
        localServerAddress.port = Integer.parseInt(localMatcher.group(4));
      } else {
        // Port defaults to 80 when absent, whatever the protocol.
        localServerAddress.port = 80;
      }
      if (localMatcher.group(6) != null) {
        localServerAddress.tag = localMatcher.group(6);
      }
      if (localMatcher.group(8) != null) {
        // Rank or weight values over 127 throw NumberFormatException, since a byte holds at most
        // 127.
        localServerAddress.rank = Byte.parseByte(localMatcher.group(8));
      }
      if (localMatcher.group(10) != null) {
        localServerAddress.weight = Byte.parseByte(localMatcher.group(10));
      }
    }
    return localServerAddress;
  }
  
  @Override
  public final int hashCode()
  {
    return toString().hashCode();
  }
  
  @Override
  public final boolean equals(Object paramObject)
  {
    if ((paramObject instanceof ServerAddress)) {
      return ((ServerAddress)paramObject).toString().equals(toString());
    }
    return false;
  }
  
  public final String getProtocol()
  {
    return this.protocol;
  }
  
  public final String getHost()
  {
    return this.host;
  }
  
  public final int getPort()
  {
    return this.port;
  }
}
