/*
 * Drives the second step of a login. The reply to a preliminary request supplies a server time
 * difference, which is applied before the original request is filled with an auth payload and sent
 * again through GlobalManager. Every failure path (send error, timeout, failed reply or a payload
 * build error) is reported to the request's action listener as a failed FromServiceMsg.
 */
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

final class LoginRequestCallback
  extends BaseRequestCallback
{
  /**
   * These are the inputs to AccountCenter.buildAuthRequest; nothing in this class sets them, so
   * they must be assigned before a response arrives.
   */
  byte[] extraData;
  boolean hasTgt;
  boolean isNewFlow;
  ToServiceMsg request;
  byte[] tgtBytes;
  int sdkVersion;
  int appId;
  
  public LoginRequestCallback(ToServiceMsg request)
  {
    this.request = request;
  }
  
  @Override
  public final void onSendError(ToServiceMsg to, int code, String msg)
  {
    notifyFailure(this.request, 1009, "发送请求失败");
  }
  
  @Override
  public final void onTimeout(ToServiceMsg to)
  {
    notifyFailure(this.request, 1002, "等待应答超时");
  }
  
  @Override
  public final void onResponse(ToServiceMsg to, FromServiceMsg from)
  {
    // A failed reply skips resending and forwards the server's business code and message
    // unchanged.
    if (from.isSuccess())
    {
      UniPacket packet = new UniPacket((byte)0);
      ((PacketBase)packet).setEncoding("UTF-8");
      packet.decode(from.getWupBuffer());
      TimeDiff timeDiff = (TimeDiff)packet.get("RespondGetServerTime", new TimeDiff());
      // The time difference is applied first, before the auth payload is built and the request is
      // resent.
      MsgSender.applyTimeDiff(timeDiff.getTimeDiff());
      try
      {
        // The same ToServiceMsg is reused: its WUP buffer is replaced and it is sent again, so its
        // listener stays the one that gets notified.
        ToServiceMsg msg = this.request;
        byte[] authRequest = AccountCenter.buildAuthRequest(msg.getUin(), this.tgtBytes, this.hasTgt, this.appId, this.sdkVersion, this.isNewFlow, this.extraData);
        msg.putWupBuffer(authRequest);
        GlobalManager.sendMsg(this.request);
        return;
      }
      catch (Exception e)
      {
        LogUtil.error(MsgSender.logTag, "create login msg error ", e);
        notifyFailure(this.request, 1009, "发送请求失败");
        return;
      }
    }
    notifyFailure(this.request, from.getBusinessFailCode(), from.getBusinessFailMsg());
  }
  
  private static void notifyFailure(ToServiceMsg to, int code, String msg)
  {
    // The reply is built with result 1001 plus the given code and message, and it reuses the
    // request's uin, app id, command and SSO sequence.
    FromServiceMsg failure = ServiceMsgUtil.buildFromServiceMsg(to.getUin(), to.appId, to.getServiceCmd(), 1001, code, msg, null, to.getRequestSsoSeq());
    // Local listeners get the code and message directly; other listeners receive the built message
    // through onReceive, where a RemoteException is only logged.
    if ((to.actionListener instanceof LocalActionListener))
    {
      ((LocalActionListener)to.actionListener).onActionFailed(to.getUin(), failure.getBusinessFailCode(), failure.getBusinessFailMsg());
      return;
    }
    try
    {
      to.actionListener.onReceive(failure);
      return;
    }
    catch (RemoteException e)
    {
      LogUtil.error(MsgSender.logTag, e.toString(), e);
    }
  }
}
