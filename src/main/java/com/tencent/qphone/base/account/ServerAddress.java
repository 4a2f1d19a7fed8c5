/*
 * Holds one server endpoint: protocol, host and port, plus the tag, rank and weight used in stored
 * server lists. It is built either from a decoded ServerInfo or by parsing its own toString form.
 * Equality and hashing both go through that string, so two addresses are equal exactly when all
 * six fields print alike.
 */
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
  /**
   * Defaults apply when parse does not match or a ServerInfo has an unknown protocol code:
   * protocol socket, rank 1, weight 0 and an empty tag, with host left null and port 0.
   */
  private String protocol = "socket";
  public byte rank = 1;
  public byte weight = 0;
  public String tag = "";
  
  @Override
  public final String toString()
  {
    return this.protocol + "://" + this.host + ":" + this.port + "#" + this.tag + ":" + this.rank + ":" + this.weight;
  }
  
  public static ServerAddress fromServerInfo(ServerInfo info)
  {
    ServerAddress address = new ServerAddress();
    // Protocol code 0 maps to http and 1 to socket; any other code keeps the socket default. Rank
    // is set to 0 here, not the field default of 1.
    if (info.protocol == 0) {
      address.protocol = ((String)PROTOCOL_HTTP);
    } else if (info.protocol == 1) {
      address.protocol = ((String)PROTOCOL_SOCKET);
    }
    address.host = info.host;
    address.port = info.port;
    address.tag = "";
    address.rank = 0;
    address.weight = info.weight;
    return address;
  }
  
  public static ServerAddress parse(String text)
  {
    // The whole string, host included, is lowercased before matching, so stored hosts are always
    // lower case.
    text = text.toLowerCase();
    ServerAddress address = new ServerAddress();
    // Port, tag, rank and weight are each optional, and a missing port becomes 80. A rank or
    // weight above 127 makes Byte.parseByte throw. Text that does not match returns the defaults
    // instead of null or an error.
    Matcher matcher = Pattern.compile("([a-zA-Z]+)://([a-zA-Z0-9.]+)(:([0-9]+))?(#([0-9_]*))?(:([0-9]+))?(:([0-9]+))?").matcher(text);
    if (matcher.matches())
    {
      if (matcher.group(1) != null) {
        address.protocol = matcher.group(1);
      }
      if (matcher.group(2) != null) {
        address.host = matcher.group(2);
      }
      if (matcher.group(4) != null) {
        address.port = Integer.parseInt(matcher.group(4));
      } else {
        address.port = 80;
      }
      if (matcher.group(6) != null) {
        address.tag = matcher.group(6);
      }
      if (matcher.group(8) != null) {
        address.rank = Byte.parseByte(matcher.group(8));
      }
      if (matcher.group(10) != null) {
        address.weight = Byte.parseByte(matcher.group(10));
      }
    }
    return address;
  }
  
  @Override
  public final int hashCode()
  {
    // Hashing the same string that equals compares keeps the two consistent for use in sets and
    // maps.
    return toString().hashCode();
  }
  
  @Override
  public final boolean equals(Object other)
  {
    if ((other instanceof ServerAddress)) {
      return ((ServerAddress)other).toString().equals(toString());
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
