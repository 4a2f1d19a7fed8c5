package com.tencent.qphone.base.account;

import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.LocalActionListener;
import com.tencent.qphone.base.util.LogUtil;
import com.tencent.qphone.base.util.ServiceMsgUtil;
import com.wup.jce.codec.PacketBase;
import com.wup.jce.codec.UniPacket;
import app.vpic.TimeDiff;

/**
 * Callback for the first step of login. A successful reply carries the server time; after that,
 * the same request is refilled with the auth payload and sent again.
 */
final class LoginRequestCallback
  extends BaseRequestCallback
{
  /**
   * These fields are read only when the first reply succeeds, so they must be set before then.
   */
  byte[] extraData;
  boolean hasTgt;
  boolean isNewFlow;
  ToServiceMsg request;
  byte[] tgtBytes;
  int sdkVersion;
  int appId;
  
  public LoginRequestCallback(ToServiceMsg paramToServiceMsg)
  {
    this.request = paramToServiceMsg;
  }
  
  /**
   * Send errors and timeouts ignore the message passed in and always report on the request held
   * here.
   */
  @Override
  public final void onSendError(ToServiceMsg paramToServiceMsg, int paramInt, String paramString)
  {
    notifyFailure(this.request, 1009, "发送请求失败");
  }
  
  @Override
  public final void onTimeout(ToServiceMsg paramToServiceMsg)
  {
    notifyFailure(this.request, 1002, "等待应答超时");
  }
  
  @Override
  public final void onResponse(ToServiceMsg paramToServiceMsg, FromServiceMsg paramFromServiceMsg)
  {
    if (paramFromServiceMsg.isSuccess())
    {
      UniPacket localUniPacket = new UniPacket((byte)0);
      ((PacketBase)localUniPacket).setEncoding("UTF-8");
      localUniPacket.decode(paramFromServiceMsg.getWupBuffer());
      TimeDiff localTimeDiff = (TimeDiff)localUniPacket.get("RespondGetServerTime", new TimeDiff());
      // The server time difference is applied before the auth payload is built.
      MsgSender.applyTimeDiff(localTimeDiff.getTimeDiff());
      try
      {
        ToServiceMsg localToServiceMsg = this.request;
        byte[] arrayOfByte = AccountCenter.buildAuthRequest(localToServiceMsg.getUin(), this.tgtBytes, this.hasTgt, this.appId, this.sdkVersion, this.isNewFlow, this.extraData);
        localToServiceMsg.putWupBuffer(arrayOfByte);
        GlobalManager.sendMsg(this.request);
        return;
      }
      catch (Exception localException)
      {
        // Any failure while building or sending the auth request is reported with the same code as
        // a send error.
        LogUtil.error(MsgSender.logTag, "create login msg error ", localException);
        notifyFailure(this.request, 1009, "发送请求失败");
        return;
      }
    }
    notifyFailure(this.request, paramFromServiceMsg.getBusinessFailCode(), paramFromServiceMsg.getBusinessFailMsg());
  }
  
  /**
   * Builds a reply with result code 1001 and the given business code. Local listeners get
   * onActionFailed; others get onReceive. A RemoteException there is only logged, so the caller
   * hears nothing.
   */
  private static void notifyFailure(ToServiceMsg paramToServiceMsg, int paramInt, String paramString)
  {
    FromServiceMsg localFromServiceMsg = ServiceMsgUtil.buildFromServiceMsg(paramToServiceMsg.getUin(), paramToServiceMsg.appId, paramToServiceMsg.getServiceCmd(), 1001, paramInt, paramString, null, paramToServiceMsg.getRequestSsoSeq());
    if ((paramToServiceMsg.actionListener instanceof LocalActionListener))
    {
      ((LocalActionListener)paramToServiceMsg.actionListener).onActionFailed(paramToServiceMsg.getUin(), localFromServiceMsg.getBusinessFailCode(), localFromServiceMsg.getBusinessFailMsg());
      return;
    }
    try
    {
      paramToServiceMsg.actionListener.onReceive(localFromServiceMsg);
      return;
    }
    catch (RemoteException localRemoteException)
    {
      LogUtil.error(MsgSender.logTag, localRemoteException.toString(), localRemoteException);
    }
  }
}
