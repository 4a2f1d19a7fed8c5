/*
 * Handles replies to config-service and gray-check requests and writes their contents into shared
 * GlobalManager state. A ConfigService.ClientReq reply is decoded as a UTF-8 UniPacket and then
 * handled by its command type. Type 16 carries a server list, which becomes ServerAddress entries
 * saved as a semicolon-joined string and through AccountKeyStore. Type 32 carries SDK
 * configuration, whose tagged sections are cut out and stored hex-encoded under config keys. A
 * GrayUinPro.Check reply may add the sender's uin to GlobalManager.grayUins.
 */
package com.tencent.qphone.base.account;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.LogUtil;
import com.wup.jce.codec.PacketBase;
import com.wup.jce.codec.PacketDecodeException;
import com.wup.jce.codec.UniPacket;
import com.tencent.qphone.base.account.GrayCheckRes;
import com.tencent.qphone.base.account.SdkConfRes;
import com.tencent.qphone.base.account.ServerInfo;
import com.tencent.qphone.base.account.ServerListRes;

import java.util.ArrayList;

final class ConfigResponseHandler
  extends BaseRequestCallback
{
  @Override
  public final void onResponse(ToServiceMsg to, FromServiceMsg from)
  {
    // Counter for the gray-server loop below, which starts from this zero.
    int i = 0;
    if (from.serviceCmd.equals("ConfigService.ClientReq"))
    {
      UniPacket packet = new UniPacket((byte)0);
      ((PacketBase)packet).setEncoding("UTF-8");
      packet.decode(from.getWupBuffer());
      int result = (Integer)packet.get("iResult", Integer.valueOf(0));
      // A missing iCmdType defaults to 0, which matches neither branch, so such a reply stores
      // nothing.
      int cmdType = (Integer)packet.get("iCmdType", Integer.valueOf(0));
      LogUtil.trace();
      if (cmdType == 16)
      {
        ServerListRes serverList = (ServerListRes)packet.get("GetServerListResV2", new ServerListRes());
        // Both the regular and the gray list must be non-empty; if either is empty nothing is
        // written and earlier saved lists stay as they were.
        if ((serverList != null) && (serverList.serverInfos.size() > 0) && (serverList.grayServerInfos.size() > 0))
        {
          ArrayList addresses = new ArrayList();
          StringBuffer ssoList = new StringBuffer();
          for (int k = 0; k < serverList.serverInfos.size(); k++)
          {
            ServerInfo serverInfo = (ServerInfo)serverList.serverInfos.get(k);
            LogUtil.trace();
            ServerAddress address = ServerAddress.fromServerInfo(serverInfo);
            addresses.add(address);
            ssoList.append(address.toString() + ";");
          }
          for (; i < serverList.grayServerInfos.size(); i++)
          {
            ServerInfo serverInfo = (ServerInfo)serverList.grayServerInfos.get(i);
            LogUtil.trace();
            ServerAddress address = ServerAddress.fromServerInfo(serverInfo);
            // Gray entries differ from regular ones only by this tag, since fromServerInfo leaves
            // it empty; because equality compares toString, the same host in both lists gives two
            // distinct entries.
            address.tag = "00000";
            addresses.add(address);
            ssoList.append(address.toString() + ";");
          }
          // The in-memory time is the server value multiplied by 1000 (e.g. 30 becomes 30000),
          // while the raw unscaled value is what gets persisted.
          GlobalManager.lastTime = serverList.ssoTime * 1000;
          // The time is stored even in debug mode; only the server list itself is skipped there.
          GlobalManager.configStore.setConfig("__loginSdk_ssotime", String.valueOf(serverList.ssoTime));
          if (BaseApplication.debugMode)
          {
            LogUtil.info("GlobalManagerImpl", "debug mode, skip store sso for " + ssoList.toString());
          }
          else
          {
            GlobalManager.configStore.setConfig("__loginSdk_ssolist", ssoList.toString());
            AccountKeyStore.saveServerList(addresses);
          }
        }
        else
        {
          LogUtil.trace();
        }
      }
      else if (cmdType == 32)
      {
        SdkConfRes sdkConf = (SdkConfRes)packet.get("SDKConfRes", new SdkConfRes());
        LogUtil.trace();
        if (sdkConf != null)
        {
          // These three values are saved whenever the struct is present, whatever its type, before
          // the type check.
          GlobalManager.configStore.setConfig("__loginSdk_iConfVersionKey", String.valueOf(sdkConf.confVersion));
          GlobalManager.configStore.setConfig("__loginSdk_iConfSdkLastTimeKey", String.valueOf(sdkConf.sdkLastTime));
          GlobalManager.configStore.setConfig("__loginSdk_iConfGetEspLastTimeKe", String.valueOf(sdkConf.espLastTime));
          if (sdkConf.type == 1)
          {
            String content = sdkConf.confContent;
            if ((content != null) && (content.length() != 0))
            {
              // The <MSF> section is cut out of the content before the other sections are read
              String msfConf = "";
              // Example: "A<MSF>m</MSF>B" gives msfConf "m" and content "AB", so tags inside the
              // MSF block cannot be matched by the searches that follow. Only the first opening
              // and first closing tag count; if either is missing or they are out of order,
              // msfConf stays empty and content is unchanged.
              int msfStart = content.indexOf("<MSF>");
              int msfEnd = content.indexOf("</MSF>");
              if ((msfStart != -1) && (msfEnd != -1) && (msfStart < msfEnd))
              {
                msfConf = content.substring("<MSF>".length() + msfStart, msfEnd);
                content = content.substring(0, msfStart) + content.substring("</MSF>".length() + msfEnd, content.length());
              }
              else
              {
                LogUtil.trace();
              }
              int commStart = content.indexOf("<CommConf>");
              int commEnd = content.indexOf("</CommConf>");
              // Nothing below is written, not even the MSF section, unless both CommConf and
              // APPIDConf are found in the remaining content, each with its opening tag before its
              // closing tag.
              if ((commStart != -1) && (commEnd != -1) && (commStart < commEnd))
              {
                String commConf = content.substring("<CommConf>".length() + commStart, commEnd);
                int appStart = content.indexOf("<APPIDConf>");
                int appEnd = content.indexOf("</APPIDConf>");
                if ((appStart != -1) && (appEnd != -1) && (appStart < appEnd))
                {
                  String appConf = content.substring("<APPIDConf>".length() + appStart, appEnd);
                  // An empty MSF section leaves any earlier stored value in place, whereas empty
                  // AppConf and CommConf sections overwrite their keys with an empty string.
                  if ((msfConf != null) && (msfConf.length() != 0))
                  {
                    String value = GlobalManager.toHexString(msfConf);
                    LogUtil.trace();
                    GlobalManager.configStore.setConfig("__loginSdk_iconf_Msf", value);
                  }
                  if ((appConf != null) && (appConf.length() != 0))
                  {
                    String value = GlobalManager.toHexString(appConf);
                    LogUtil.trace();
                    GlobalManager.configStore.setConfig("__loginSdk_iconf_AppConf", value);
                  }
                  else
                  {
                    GlobalManager.configStore.setConfig("__loginSdk_iconf_AppConf", "");
                  }
                  if ((commConf != null) && (commConf.length() != 0))
                  {
                    String value = GlobalManager.toHexString(commConf);
                    LogUtil.trace();
                    GlobalManager.configStore.setConfig("__loginSdk_iconf_UserCommCon", value);
                  }
                  else
                  {
                    GlobalManager.configStore.setConfig("__loginSdk_iconf_UserCommCon", "");
                  }
                  // User settings come from a separate field and are taken only from between
                  // UserConf tags; without those tags nothing is stored and the previous value is
                  // kept.
                  String userContent = sdkConf.userConf;
                  if ((userContent != null) && (userContent.length() != 0))
                  {
                    String userConf = "";
                    int userStart = userContent.indexOf("<UserConf>");
                    int userEnd = userContent.indexOf("</UserConf>");
                    if ((userStart != -1) && (userEnd != -1) && (userStart < userEnd))
                    {
                      userConf = userContent.substring("<UserConf>".length() + userStart, userEnd);
                    }
                    else
                    {
                      LogUtil.trace();
                    }
                    if ((userConf != null) && (userConf.length() != 0))
                    {
                      String value = GlobalManager.toHexString(userConf);
                      LogUtil.trace();
                      GlobalManager.configStore.setConfig("__loginSdk_iconf_UserConf", value);
                    }
                    LogUtil.trace();
                  }
                  else
                  {
                    LogUtil.trace();
                  }
                }
                else
                {
                  LogUtil.trace();
                }
              }
              else
              {
                LogUtil.trace();
              }
            }
            else
            {
              LogUtil.trace();
            }
          }
        }
      }
    }
    else if (from.serviceCmd.equals("GrayUinPro.Check"))
    {
      // Only a reply with result code 1000 is decoded; this packet uses the default UniPacket
      // constructor, without the UTF-8 setup used above.
      if (from.getResultCode() == 1000)
      {
        try
        {
          byte[] buffer = from.getWupBuffer();
          UniPacket packet = new UniPacket();
          packet.decode(buffer);
          GrayCheckRes grayCheck = (GrayCheckRes)packet.get("res", new GrayCheckRes());
          LogUtil.trace();
          // Status 1 adds the uin; any other status leaves grayUins untouched, so nothing here
          // ever removes an entry.
          if (grayCheck.status == 1) {
            GlobalManager.grayUins.add(from.getUin());
          }
        }
        catch (PacketDecodeException e)
        {
          // A decode failure is logged and swallowed, so the uin is simply not added.
          LogUtil.error("GlobalManagerImpl", "...role# gray check error", e);
        }
      }
      else
      {
        LogUtil.trace();
      }
    }
  }
  
  /**
   * Pushes, send errors and timeouts for these requests change no state.
   */
  @Override
  public final void onPush(FromServiceMsg from) {}
  
  @Override
  public final void onSendError(ToServiceMsg to, int code, String msg) {}
  
  @Override
  public final void onTimeout(ToServiceMsg to) {}
}
