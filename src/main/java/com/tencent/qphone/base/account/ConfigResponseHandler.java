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

/**
 * Handles replies to config and gray-check requests. Send errors, timeouts and pushes are ignored,
 * so a lost request leaves the stored config unchanged.
 */
final class ConfigResponseHandler
  extends BaseRequestCallback
{
  @Override
  public final void onResponse(ToServiceMsg paramToServiceMsg, FromServiceMsg paramFromServiceMsg)
  {
    int i = 0;
    if (paramFromServiceMsg.serviceCmd.equals("ConfigService.ClientReq"))
    {
      UniPacket localUniPacket = new UniPacket((byte)0);
      ((PacketBase)localUniPacket).setEncoding("UTF-8");
      localUniPacket.decode(paramFromServiceMsg.getWupBuffer());
      // Missing keys read as 0. A cmdType other than 16 or 32 stores nothing.
      int result = (Integer)localUniPacket.get("iResult", Integer.valueOf(0));
      int cmdType = (Integer)localUniPacket.get("iCmdType", Integer.valueOf(0));
      String resultLog = "iResult " + result + " iCmdType " + cmdType;
      LogUtil.trace();
      if (cmdType == 16)
      {
        ServerListRes localServerListRes = (ServerListRes)localUniPacket.get("GetServerListResV2", new ServerListRes());
        // Both the normal and the gray list must be non-empty; otherwise nothing is stored, not
        // even the time.
        if ((localServerListRes != null) && (localServerListRes.serverInfos.size() > 0) && (localServerListRes.grayServerInfos.size() > 0))
        {
          ArrayList localArrayList = new ArrayList();
          StringBuffer localStringBuffer = new StringBuffer();
          for (int k = 0; k < localServerListRes.serverInfos.size(); k++)
          {
            ServerInfo localServerInfo = (ServerInfo)localServerListRes.serverInfos.get(k);
            String serverLog = k + ":" + localServerInfo;
            LogUtil.trace();
            ServerAddress localServerAddress = ServerAddress.fromServerInfo(localServerInfo);
            localArrayList.add(localServerAddress);
            // Each entry is joined as "addr;" with its own trailing semicolon. Normal entries come
            // first, then gray ones.
            localStringBuffer.append(localServerAddress.toString() + ";");
          }
          for (; i < localServerListRes.grayServerInfos.size(); i++)
          {
            ServerInfo localServerInfo = (ServerInfo)localServerListRes.grayServerInfos.get(i);
            String serverLog = i + ":" + localServerInfo;
            LogUtil.trace();
            ServerAddress localServerAddress = ServerAddress.fromServerInfo(localServerInfo);
            // Gray entries are marked only by this tag; normal entries keep the empty tag.
            localServerAddress.tag = "00000";
            localArrayList.add(localServerAddress);
            localStringBuffer.append(localServerAddress.toString() + ";");
          }
          // ssoTime is in seconds and lastTime in milliseconds, so 5 becomes 5000. The stored
          // config keeps the seconds.
          GlobalManager.lastTime = localServerListRes.ssoTime * 1000;
          GlobalManager.configStore.setConfig("__loginSdk_ssotime", String.valueOf(localServerListRes.ssoTime));
          // In debug mode the time is still saved, but the list goes neither to config nor to
          // AccountKeyStore.
          if (BaseApplication.debugMode)
          {
            LogUtil.info("GlobalManagerImpl", "debug mode, skip store sso for " + localStringBuffer.toString());
          }
          else
          {
            GlobalManager.configStore.setConfig("__loginSdk_ssolist", localStringBuffer.toString());
            AccountKeyStore.saveServerList(localArrayList);
          }
        }
        else
        {
          LogUtil.trace();
        }
      }
      else if (cmdType == 32)
      {
        SdkConfRes localSdkConfRes = (SdkConfRes)localUniPacket.get("SDKConfRes", new SdkConfRes());
        String confLog = "recv config:" + localSdkConfRes;
        LogUtil.trace();
        if (localSdkConfRes != null)
        {
          // These three values are saved whenever a reply decodes, even if the content below is
          // absent or malformed.
          GlobalManager.configStore.setConfig("__loginSdk_iConfVersionKey", String.valueOf(localSdkConfRes.confVersion));
          GlobalManager.configStore.setConfig("__loginSdk_iConfSdkLastTimeKey", String.valueOf(localSdkConfRes.sdkLastTime));
          GlobalManager.configStore.setConfig("__loginSdk_iConfGetEspLastTimeKe", String.valueOf(localSdkConfRes.espLastTime));
          // Only type 1 content is parsed.
          if (localSdkConfRes.type == 1)
          {
            String content = localSdkConfRes.confContent;
            if ((content != null) && (content.length() != 0))
            {
              // The <MSF> section is cut out of the content before the other sections are read
              String msfConf = "";
              int msfStart = content.indexOf("<MSF>");
              int msfEnd = content.indexOf("</MSF>");
              // A closing tag found before its opening tag counts as missing.
              if ((msfStart != -1) && (msfEnd != -1) && (msfStart < msfEnd))
              {
                msfConf = content.substring("<MSF>".length() + msfStart, msfEnd);
                // indexOf finds the first tag, so removing the MSF block stops any CommConf or
                // APPIDConf tags inside it from being matched. For example, "a<MSF>x</MSF>b"
                // leaves msfConf as "x" and content as "ab".
                content = content.substring(0, msfStart) + content.substring("</MSF>".length() + msfEnd, content.length());
              }
              else
              {
                LogUtil.trace();
              }
              int commStart = content.indexOf("<CommConf>");
              int commEnd = content.indexOf("</CommConf>");
              if ((commStart != -1) && (commEnd != -1) && (commStart < commEnd))
              {
                String commConf = content.substring("<CommConf>".length() + commStart, commEnd);
                int appStart = content.indexOf("<APPIDConf>");
                int appEnd = content.indexOf("</APPIDConf>");
                // Nothing from the content is stored unless both CommConf and APPIDConf are
                // present, each with its closing tag after its opening tag.
                if ((appStart != -1) && (appEnd != -1) && (appStart < appEnd))
                {
                  String appConf = content.substring("<APPIDConf>".length() + appStart, appEnd);
                  // An empty MSF section leaves the previously stored value in place. Empty
                  // AppConf and CommConf below instead overwrite theirs with "".
                  if ((msfConf != null) && (msfConf.length() != 0))
                  {
                    String value = GlobalManager.toHexString(msfConf);
                    String valueLog = "msf " + value;
                    LogUtil.trace();
                    GlobalManager.configStore.setConfig("__loginSdk_iconf_Msf", value);
                  }
                  if ((appConf != null) && (appConf.length() != 0))
                  {
                    String value = GlobalManager.toHexString(appConf);
                    String valueLog = "appid " + value;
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
                    String valueLog = "common " + value;
                    LogUtil.trace();
                    GlobalManager.configStore.setConfig("__loginSdk_iconf_UserCommCon", value);
                  }
                  else
                  {
                    GlobalManager.configStore.setConfig("__loginSdk_iconf_UserCommCon", "");
                  }
                  // UserConf comes from a separate field. If it is absent or empty, the old stored
                  // value is kept.
                  String userContent = localSdkConfRes.userConf;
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
                      String valueLog = "user " + value;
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
    else if (paramFromServiceMsg.serviceCmd.equals("GrayUinPro.Check"))
    {
      // Only result code 1000 is decoded; anything else is logged and dropped. Decode errors are
      // logged, not rethrown.
      if (paramFromServiceMsg.getResultCode() == 1000)
      {
        try
        {
          byte[] arrayOfByte = paramFromServiceMsg.getWupBuffer();
          UniPacket localUniPacket = new UniPacket();
          localUniPacket.decode(arrayOfByte);
          GrayCheckRes localGrayCheckRes = (GrayCheckRes)localUniPacket.get("res", new GrayCheckRes());
          String grayLog = "...role received gray resp uin:" + paramFromServiceMsg.uin + " appid:" + paramFromServiceMsg.appId + " status:" + localGrayCheckRes.status;
          LogUtil.trace();
          // A uin is added only when status is 1, and this code never removes one.
          if (localGrayCheckRes.status == 1) {
            GlobalManager.grayUins.add(paramFromServiceMsg.getUin());
          }
        }
        catch (PacketDecodeException localPacketDecodeException)
        {
          LogUtil.error("GlobalManagerImpl", "...role# gray check error", localPacketDecodeException);
        }
      }
      else
      {
        String failLog = "...role gray check fail " + paramFromServiceMsg;
        LogUtil.trace();
      }
    }
  }
  
  @Override
  public final void onPush(FromServiceMsg paramFromServiceMsg) {}
  
  @Override
  public final void onSendError(ToServiceMsg paramToServiceMsg, int paramInt, String paramString) {}
  
  @Override
  public final void onTimeout(ToServiceMsg paramToServiceMsg) {}
}
