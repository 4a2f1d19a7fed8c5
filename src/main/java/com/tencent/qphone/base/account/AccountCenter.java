package com.tencent.qphone.base.account;

import android.content.Intent;
import android.os.RemoteException;

import com.tencent.qphone.base.account.LoginStructs.AuthParas;
import com.tencent.qphone.base.account.LoginStructs.AuthandGetKeyResult;
import com.tencent.qphone.base.account.LoginStructs.CustomSig;
import com.tencent.qphone.base.account.LoginStructs.RequestAuth;
import com.tencent.qphone.base.account.LoginStructs.RequestAuthWlogin;
import com.tencent.qphone.base.account.LoginStructs.RequestHeader;
import com.tencent.qphone.base.account.LoginStructs.RequestRefreshVPic;
import com.tencent.qphone.base.account.LoginStructs.RequestVerifyPic;
import com.tencent.qphone.base.account.LoginStructs.RespondAuth;
import com.tencent.qphone.base.account.LoginStructs.RespondCustomSig;
import com.tencent.qphone.base.account.LoginStructs.RespondHeader;
import com.tencent.qphone.base.account.LoginStructs.RespondRefreshVPic;
import com.tencent.qphone.base.account.LoginStructs.RespondReFetchSid;
import com.tencent.qphone.base.account.LoginStructs.RespondVerifyPic;
import com.tencent.qphone.base.account.LoginStructs.ResponseAuthWlogin;
import com.tencent.qphone.base.account.LoginStructs.ResponseNameExchangeUin;
import com.tencent.qphone.base.account.LoginStructs.UserMainAccount;
import com.tencent.qphone.base.account.LoginStructs.UserSimpleInfo;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.RemoteCallback;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.AccountCallback;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.CodecWarpper;
import com.tencent.qphone.base.util.CryptoUtil;
import com.tencent.qphone.base.util.MsgBuilder;
import com.tencent.qphone.base.util.QLog;
import com.tencent.qphone.base.util.TeaCodec;

import com.a.a.a.c_2;
import com.a.a.a.e;
import com.a.a.a.f;
import com.a.b.a.a_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountCenter
{
  static String mainUin;
  private static String mainUinConfig;
  private static Random random = new Random();
  private static ConcurrentHashMap accountsByUin = new ConcurrentHashMap();
  private static ConcurrentHashMap loadedAccounts = new ConcurrentHashMap();
  private static long lastLoadTime = -1L;
  static ConcurrentHashMap pendingCallbacks = new ConcurrentHashMap();

  static ConcurrentHashMap uinMappings = new ConcurrentHashMap();
  static String UIN_MAPPING_KEY_PREFIX = "__loginSdk_uinMapping";

  private static AccountInfo getAccount(String paramString, boolean bPermitInitCfgList)
  {
    if ((!loadedAccounts.containsKey(paramString)) && (bPermitInitCfgList) && ((lastLoadTime == -1) || (System.currentTimeMillis() - lastLoadTime > 60000)))
    {
      loadAccounts();
    }
    return (AccountInfo)loadedAccounts.get(paramString);
  }

  private static void cacheAccount(AccountInfo paramAccountInfo)
  {
    loadedAccounts.put(paramAccountInfo.getUin(), paramAccountInfo);
  }

  public static void loadAccounts()
  {
    mainUinConfig = GlobalManager.getConfigManager().getConfig("key_account_main");
    String[] arrayOfString = GlobalManager.getConfigManager().getConfigList("key_account_head_");
    if(arrayOfString != null)
    {
      String str1 = "try load accounts " + arrayOfString.length;
      QLog.debug();
      for (int i = 0; i < arrayOfString.length; i++)
      {
        try
        {
          String str2 = "load account:" + arrayOfString[i];
          QLog.debug();
          AccountInfo localAccountInfo = AccountInfo.fromConfig(arrayOfString[i]);
          cacheAccount(localAccountInfo);
          CodecWarpper.setAccountKey(
            localAccountInfo.getUin(), localAccountInfo.getA1(), localAccountInfo.getA2(), localAccountInfo.getD2(),
            localAccountInfo.getD1(), localAccountInfo.getA2Key(), localAccountInfo.getS2(), localAccountInfo.getMainAccount(),
            localAccountInfo.getLoginKey(), localAccountInfo.getNick());

          String str = GlobalManager.getConfigManager().getConfig(UIN_MAPPING_KEY_PREFIX + "_" + localAccountInfo.getUin());
          if ((str != null) && (str.length() > 0))
          {
            uinMappings.put(localAccountInfo.getUin(), str);
          }
        }
        catch (Throwable localThrowable)
        {
          QLog.error("AccountCenter", localThrowable.toString(), localThrowable);
        }
      }
    }
    lastLoadTime = System.currentTimeMillis();
  }

  public static void removeAccount(String paramString)
  {
    loadedAccounts.remove(paramString);
    GlobalManager.getConfigManager().removeConfig("key_account_head_" + paramString);
    AccountKeyStore.removeAccountKey(paramString);
    String str = "del user " + paramString + " succ.";
    QLog.debug();
  }

  private static int sendSyncBroadcast(AccountInfo paramAccountInfo, String paramString)
  {
    if (paramAccountInfo == null) {
      return -1;
    }
    if (!paramAccountInfo.isLoggedIn()) {
      return -2;
    }
    if (!paramAccountInfo.isSyncEnabled()) {
      return -3;
    }
    if (BaseApplication.getServiceName() == null) {
      return -4;
    }
    Intent localIntent = new Intent("com.tencent.msf.intent.account.sync");
    localIntent.putExtra("uin", paramAccountInfo.getUin());
    localIntent.putExtra("service", BaseApplication.getServiceName());
    localIntent.putExtra("package", BaseApplication.getContext().getPackageName());
    localIntent.putExtra("action", paramString);

    localIntent.addFlags(1073741824);
    BaseApplication.getContext().sendBroadcast(localIntent, "com.tencent.msf.permission.account.sync");
    return 1;
  }

  public static ArrayList getAllAccounts()
  {
    if ((loadedAccounts.size() == 0) && ((lastLoadTime == -1) || (System.currentTimeMillis() - lastLoadTime > 60000)))
    {
      loadAccounts();
    }
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = loadedAccounts.entrySet().iterator();
    while (localIterator.hasNext()) {
      localArrayList.add(((AccountInfo)((Map.Entry)localIterator.next()).getValue()).toSimpleAccount());
    }
    return localArrayList;
  }

  public static SimpleAccount getSimpleAccount(String paramString)
  {
    AccountInfo localAccountInfo = getAccount(paramString, true);
    return localAccountInfo == null ? null : localAccountInfo.toSimpleAccount();
  }

  public static byte[] buildRequest(String paramString, HashMap paramHashMap)
  {
    ensureAccount(paramString);

    e localUniPacket = new e((byte)0);
    localUniPacket.b("test");
    localUniPacket.c("cmdstr");
    RequestHeader localRequestHeader = new RequestHeader(9, GlobalManager.seqCounter.incrementAndGet(), 1, paramString, ClientIdProvider.getClientId(), ClientIdProvider.getClientId()+"", "123");
    localUniPacket.a("RequestHeader", localRequestHeader);
    Iterator localIterator = paramHashMap.entrySet().iterator();
    while (localIterator.hasNext())
    {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      localUniPacket.a((String)localEntry.getKey(), localEntry.getValue());
    }
    return localUniPacket.b();
  }

  public static int forwardToService(ToServiceMsg paramToServiceMsg, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws RemoteException
  {
    return MsgSender.send(paramToServiceMsg, paramArrayOfByte1, paramArrayOfByte2);
  }

  public static byte[] buildAuthRequest(String paramString, byte[] paramArrayOfByte1, boolean flag, int flag2, int k, boolean flag1, byte abyte1[])
  {
    e localUniPacket = new e((byte)0);
    localUniPacket.b("test");
    localUniPacket.c("cmdstr");
    ensureAccount(paramString);
    AccountInfo localAccountInfo = (AccountInfo)accountsByUin.get(paramString);
    RequestHeader localRequestHeader;
    if(flag1)
    {
      localRequestHeader = new RequestHeader(12, GlobalManager.seqCounter.incrementAndGet(), 1, paramString, ClientIdProvider.getClientId(), ClientIdProvider.getClientId()+"", "123");
    }
    else
    {
      localRequestHeader = new RequestHeader(14, GlobalManager.seqCounter.incrementAndGet(), localAccountInfo.ssoSeq, paramString, ClientIdProvider.getClientId(), ClientIdProvider.getClientId()+"", "123");
    }

    localUniPacket.a("RequestHeader", localRequestHeader);
    if (flag1)
    {
      AuthParas localAuthParas = new AuthParas();
      localAuthParas.type = 0;
      byte[] arrayOfByte1 = new TeaCodec().encrypt(paramArrayOfByte1, ("REPLACE_WITH_KEY").getBytes());
      localAuthParas.data = arrayOfByte1;
      localUniPacket.a("AuthandGetKeyParas", localAuthParas);
    }
    byte[] arrayOfByte2 = new byte[24];
    int i = (short)paramArrayOfByte1.length;
    if (i > 16) {
      i = 16;
    }
    long l = Long.valueOf(paramString).longValue();
    byte[] arrayOfByte3 = new byte[8];
    arrayOfByte3[4] = (byte)(int)(l >> 24);
    arrayOfByte3[5] = (byte)(int)(l >> 16);
    arrayOfByte3[6] = (byte)(int)(l >> 8);
    arrayOfByte3[7] = (byte)(int)l;
    copyIntoBuffer(arrayOfByte2, 0, paramArrayOfByte1, i);
    copyIntoBuffer(arrayOfByte2, 16, arrayOfByte3, arrayOfByte3.length);
    byte[] arrayOfByte4 = CryptoUtil.digest(arrayOfByte2);
    byte[] localObject2 = createA1(arrayOfByte4, paramString, paramArrayOfByte1, flag2);
    if (flag)
    {
      localAccountInfo.setSyncEnabled(flag);
    }
    localAccountInfo.setKeyDigest(arrayOfByte4);
    if (flag1)
    {
      localUniPacket.a("RequestAuth", new RequestAuth(localObject2));
    }
    else
    {
      byte[] arrayOfByte6 = GlobalManager.getWloginSig(paramString);
      if (arrayOfByte6 == null) {
        arrayOfByte6 = new byte[0];
      }
      localUniPacket.a("RequestAuthWlogin", new RequestAuthWlogin(localObject2, arrayOfByte6, k, abyte1));
    }
    byte[] arrayOfByte5 = localUniPacket.b();
    return arrayOfByte5;
  }

  public static byte[] buildVerifyPicRequest(String paramString1, String paramString2, String paramString3, int i, RemoteCallback paramRemoteCallback)
  {
    e localUniPacket = new e((byte)0);
    localUniPacket.b("test");
    localUniPacket.c("cmdstr");
    AccountInfo localAccountInfo = (AccountInfo)accountsByUin.get(paramString1);
    byte[] arrayOfByte;
    if (localAccountInfo == null)
    {
      if ((paramRemoteCallback instanceof AccountCallback))
      {
        ((AccountCallback)paramRemoteCallback).onLoginFailed(paramString1, 1007, "未发现账户" + paramString1 + "对应的信息");
      }
      else
      {
        FromServiceMsg localFromServiceMsg = MsgBuilder.buildResponse(paramString1, paramString3, i, 1007, 1005, "登录信息输入有误", null, 0);
        try
        {
            paramRemoteCallback.onFailed(localFromServiceMsg);
        }
        catch (RemoteException localRemoteException)
        {
            QLog.error("AccountCenter", localRemoteException.toString(), localRemoteException);
        }
      }

      arrayOfByte = null;
    }
    else
    {
      RequestHeader localRequestHeader = new RequestHeader(1, localAccountInfo.getRequestId(), localAccountInfo.getSessionSeq(), paramString1, ClientIdProvider.getClientId(), ClientIdProvider.getClientId()+"", "123");
      localUniPacket.a("RequestHeader", localRequestHeader);

      RequestVerifyPic localRequestVerifyPic = new RequestVerifyPic(localAccountInfo.getVerifySig(), paramString2);
      localUniPacket.a("RequestVerifyPic", localRequestVerifyPic);
      localUniPacket.a(localAccountInfo.getRequestId());

      arrayOfByte = localUniPacket.b();
    }

    return arrayOfByte;
  }

  public static byte[] buildRefreshPicRequest(String paramString1, String paramString2, int i, RemoteCallback paramRemoteCallback)
  {
    e localUniPacket = new e((byte)0);
    localUniPacket.b("test");
    localUniPacket.c("cmdstr");
    AccountInfo localAccountInfo = (AccountInfo)accountsByUin.get(paramString1);
    byte[] arrayOfByte = null;
    if (localAccountInfo == null)
    {
      if ((paramRemoteCallback instanceof AccountCallback))
      {
        ((AccountCallback)paramRemoteCallback).onLoginFailed(paramString1, 1007, "未发现账户" + paramString1 + "对应的信息");
      }else
      {
        FromServiceMsg localFromServiceMsg = MsgBuilder.buildResponse(paramString1, paramString2, i, 1007, 1005, "登录信息输入有误", null, 0);
        try
        {
            paramRemoteCallback.onFailed(localFromServiceMsg);
        }
        catch (RemoteException localRemoteException)
        {
            QLog.error("AccountCenter", localRemoteException.toString(), localRemoteException);
        }
      }
    }
    else
    {
      RequestHeader localRequestHeader = new RequestHeader(2, localAccountInfo.getRequestId(), localAccountInfo.getSessionSeq(), paramString1, ClientIdProvider.getClientId(), ClientIdProvider.getClientId()+"", "123");
      localUniPacket.a("RequestHeader", localRequestHeader);

      RequestRefreshVPic localRequestRefreshVPic = new RequestRefreshVPic((byte)0);
      localUniPacket.a("RequestRefreshVPic", localRequestRefreshVPic);
      localUniPacket.a(localAccountInfo.getRequestId());
      arrayOfByte = localUniPacket.b();
    }
    return arrayOfByte;
  }

  // Serializes the A1 block (version, random, uin, server time, password data, padding) and encrypts it with the given key.
  private static byte[] createA1(byte[] paramArrayOfByte1, String paramString, byte[] paramArrayOfByte2, int i)
  {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      byte abyte0[] = null;
      try
      {
          localDataOutputStream.writeShort(1);
          localDataOutputStream.writeInt(random.nextInt() >>> 1);
          localDataOutputStream.writeInt(1);
          localDataOutputStream.writeInt(i);
          localDataOutputStream.writeInt(1);
          localDataOutputStream.writeLong(Long.parseLong(paramString));
          int j = (int)(System.currentTimeMillis() / 1000L) + MsgSender.getServerTimeDelta();
          localDataOutputStream.writeInt(j);
          localDataOutputStream.writeInt(0);
          localDataOutputStream.writeByte(0);
          localDataOutputStream.write(paramArrayOfByte2);
          localDataOutputStream.write(new byte[16]);
          localDataOutputStream.writeShort(0);
          localDataOutputStream.flush();
          abyte0 = localByteArrayOutputStream.toByteArray();
          TeaCodec localTeaCodec = new TeaCodec();
          abyte0 = localTeaCodec.encrypt(abyte0, paramArrayOfByte1);
      }
      catch(Exception localIOException)
      {
        QLog.error("AccountCenter", "createA1 error", localIOException);
      }
      finally
      {
          try
          {
              localByteArrayOutputStream.close();
              localDataOutputStream.close();
          }
          catch (Exception localIOException)
          {
          }
      }
      return abyte0;
  }
  private static void copyIntoBuffer(byte[] to, int dstPos, byte[] from, int num)
  {
    System.arraycopy(from, 0, to, dstPos, num);
  }

  private static void copyFromBuffer(byte[] to, byte[] from, int srcPos, int num)
  {
    System.arraycopy(from, srcPos, to, 0, num);
  }
  private static synchronized void ensureAccount(String paramString)
  {
    if (!accountsByUin.containsKey(paramString))
    {
      AccountInfo localAccountInfo = new AccountInfo(paramString);
      accountsByUin.put(paramString, localAccountInfo);
    }
  }

  public static void handleLoginResponse(ToServiceMsg paramToServiceMsg, FromServiceMsg paramFromServiceMsg, RemoteCallback paramRemoteCallback)
  {
    String str = "handler login resp msg " + paramFromServiceMsg;
    QLog.debug();
    if (!paramFromServiceMsg.isSuccess()) {
      return;
    }
    e localUniPacket = new e((byte)0);
    ((c_2)localUniPacket).a("UTF-8");
    localUniPacket.a(paramFromServiceMsg.getWupBuffer());

    RespondHeader localRespondHeader = (RespondHeader)localUniPacket.b("RespondHeader", new RespondHeader());

    if (!accountsByUin.containsKey(localRespondHeader.uin)) {
      ensureAccount(localRespondHeader.uin);
    }
    AccountInfo localAccountInfo = (AccountInfo)accountsByUin.get(localRespondHeader.uin);
    if (localRespondHeader.result == 101)
    {
      AccountCallback localAccountCallback = (paramRemoteCallback instanceof AccountCallback) ? (AccountCallback)paramRemoteCallback : null;
      pendingCallbacks.putIfAbsent(Integer.valueOf(paramFromServiceMsg.getRequestSsoSeq()), paramRemoteCallback);
      byte[] arrayOfByte = new byte[0];
      String str1;
      if (localRespondHeader.cmd == 0)
      {
        RespondAuth localRespondAuth = (RespondAuth)localUniPacket.b("RespondAuth", new RespondAuth());
        localAccountInfo.setAuthData(localRespondAuth.authData);
        localAccountInfo.setSessionSeq(localRespondHeader.getSessionSeq());
        arrayOfByte = localRespondAuth.pic;
        str1 = localRespondAuth.note;
        paramFromServiceMsg.setBusinessFail(2002);
        paramFromServiceMsg.extraData.putByteArray("pic", localRespondAuth.pic);
        paramFromServiceMsg.extraData.putString("notestr", localRespondAuth.note);
      } else  if (localRespondHeader.cmd == 12)
      {
        RespondAuth localRespondAuth = (RespondAuth)localUniPacket.b("RespondAuth", new RespondAuth());
        localAccountInfo.setAuthData(localRespondAuth.authData);
        localAccountInfo.setSessionSeq(localRespondHeader.getSessionSeq());
        arrayOfByte = localRespondAuth.pic;
        str1 = localRespondAuth.note;
        paramFromServiceMsg.setBusinessFail(2002);
        paramFromServiceMsg.extraData.putByteArray("pic", localRespondAuth.pic);
        paramFromServiceMsg.extraData.putString("notestr", localRespondAuth.note);
      } else  if (localRespondHeader.cmd == 1)
      {
        RespondVerifyPic localRespondVerifyPic = (RespondVerifyPic)localUniPacket.b("RespondVerifyPic", new RespondVerifyPic());
        localAccountInfo.setAuthData(localRespondVerifyPic.authData);
        localAccountInfo.setSessionSeq(localRespondHeader.getSessionSeq());
        paramFromServiceMsg.setBusinessFail(2002);
        paramFromServiceMsg.extraData.putByteArray("pic", localRespondVerifyPic.pic);
        arrayOfByte = localRespondVerifyPic.pic;
        str1 = "";
      } else  if (localRespondHeader.cmd == 2)
      {
        RespondRefreshVPic localRespondRefreshVPic = (RespondRefreshVPic)localUniPacket.b("RespondRefreshVPic", new RespondRefreshVPic());
        localAccountInfo.setAuthData(localRespondRefreshVPic.authData);
        localAccountInfo.setSessionSeq(localRespondHeader.getSessionSeq());
        arrayOfByte = localRespondRefreshVPic.pic;
        str1 = localRespondRefreshVPic.note;
        paramFromServiceMsg.setBusinessFail(2002);
        paramFromServiceMsg.extraData.putByteArray("pic", localRespondRefreshVPic.pic);
        paramFromServiceMsg.extraData.putString("notestr", localRespondRefreshVPic.note);

      } else  if (localRespondHeader.cmd == 8)
      {
        paramFromServiceMsg.extraData.putString("uin", localRespondHeader.uin);
        str1 = "";
      } else  if (localRespondHeader.cmd == 13)
      {
        ResponseNameExchangeUin localResponseNameExchangeUin = (ResponseNameExchangeUin)localUniPacket.b("ResponseNameExchangeUin", new ResponseNameExchangeUin());
        localAccountInfo.setAuthData(localResponseNameExchangeUin.authData);
        localAccountInfo.setSessionSeq(localRespondHeader.getSessionSeq());
        arrayOfByte = localResponseNameExchangeUin.pic;
        str1 = localResponseNameExchangeUin.note;
        paramFromServiceMsg.setBusinessFail(2002);
        paramFromServiceMsg.extraData.putByteArray("pic", localResponseNameExchangeUin.pic);
        paramFromServiceMsg.extraData.putString("notestr", localResponseNameExchangeUin.note);
      } else  if (localRespondHeader.cmd == 14)
      {
        ResponseAuthWlogin localResponseAuthWlogin = (ResponseAuthWlogin)localUniPacket.b("ResponseAuthWlogin", new ResponseAuthWlogin());
        byte[] arrayOfByte1 = localResponseAuthWlogin.wloginSig;
        if ((arrayOfByte1 != null) && (arrayOfByte1.length > 0))
        {
          GlobalManager.saveWloginSig(paramFromServiceMsg.uin, arrayOfByte1);
        }
        localAccountInfo.setAuthData(localResponseAuthWlogin.authData);
        localAccountInfo.setSessionSeq(localRespondHeader.getSessionSeq());
        arrayOfByte = localResponseAuthWlogin.pic;
        str1 = localResponseAuthWlogin.note;
        paramFromServiceMsg.setBusinessFail(2002);
        paramFromServiceMsg.extraData.putByteArray("pic", localResponseAuthWlogin.pic);
        paramFromServiceMsg.extraData.putString("notestr", localResponseAuthWlogin.note);

      } else {
        str1 = "";
      }

      localAccountInfo.ssoSeq = paramFromServiceMsg.getRequestSsoSeq();
      localAccountInfo.setRequestId(localUniPacket.f());
      if (localAccountCallback == null) {
        try {
          paramRemoteCallback.onResponse(paramFromServiceMsg);
        } catch (RemoteException localRemoteException1) {
          QLog.error("AccountCenter", localRemoteException1.toString(), localRemoteException1);
        }
      }else {
        localAccountCallback.onVerifyCode(localAccountInfo.getUin(), arrayOfByte, str1);
      }
    } else {
      RemoteCallback localRemoteCallback;
      if (pendingCallbacks.containsKey(Integer.valueOf(paramFromServiceMsg.getRequestSsoSeq()))) {
        localRemoteCallback = (RemoteCallback)pendingCallbacks.remove(Integer.valueOf(paramFromServiceMsg.getRequestSsoSeq()));
        QLog.debug();
      } else {
        localRemoteCallback = paramRemoteCallback;
      }
      AccountCallback localAccountCallback = null;
      BaseRequestCallback localBaseRequestCallback = null;

      if ((localRemoteCallback instanceof AccountCallback)) {
        localAccountCallback = (AccountCallback)localRemoteCallback;
      }
      else if ((localRemoteCallback instanceof BaseRequestCallback))
      {
        localBaseRequestCallback = (BaseRequestCallback)localRemoteCallback;
      }

      if ((localRespondHeader.result == 0) ||  (localRespondHeader.result == 10)) {
        switch (localRespondHeader.cmd) {
          case 0:
            completeLogin(paramFromServiceMsg, localRespondHeader, localRemoteCallback, null);
            break;
          case 1:
            try {
                if(localUniPacket.e().equals("Login.Register")){
                   replyToCaller(paramToServiceMsg, paramFromServiceMsg, localRemoteCallback, localBaseRequestCallback);
                   break;
                }

                ResponseAuthWlogin localResponseAuthWlogin = (ResponseAuthWlogin)localUniPacket.b("ResponseAuthWlogin", new ResponseAuthWlogin());

                if (localResponseAuthWlogin != null) {
                    byte[] arrayOfByte2 = localResponseAuthWlogin.wloginSig;
                    if ((arrayOfByte2 != null) && (arrayOfByte2.length > 0)) {
                        GlobalManager.saveWloginSig(paramFromServiceMsg.uin, arrayOfByte2);
                    }
                }

                HashMap localKeyMap = null;
                if (localUniPacket.a().contains("AuthandGetKeyResult")) {
                    localKeyMap = decodeAuthKeyResult(localUniPacket, localRespondHeader, localAccountInfo);
                }
                applyCustomSigs(localUniPacket, localAccountInfo);
                completeLogin(paramFromServiceMsg, localRespondHeader, localRemoteCallback, localKeyMap);
            }catch (Exception localException) {
                QLog.trace();
            }
            break;
          case 12:
            HashMap  localHashMap = decodeAuthKeyResult(localUniPacket, localRespondHeader, localAccountInfo);
            completeLogin(paramFromServiceMsg, localRespondHeader, localRemoteCallback, localHashMap);
            break;
          case 14:
            byte[] arrayOfByte4 = ((ResponseAuthWlogin)localUniPacket.b("ResponseAuthWlogin", new ResponseAuthWlogin())).wloginSig;
            if ((arrayOfByte4 != null) && (arrayOfByte4.length > 0)) {
                GlobalManager.saveWloginSig(paramFromServiceMsg.uin, arrayOfByte4);
            }
            localAccountInfo.ssoSeq = 0;
            applyCustomSigs(localUniPacket, localAccountInfo);
            completeLogin(paramFromServiceMsg, localRespondHeader, localRemoteCallback, null);
            break;
          case 8:
          case 10:
            saveUinMapping(paramToServiceMsg.getLoginName(), localRespondHeader);
            paramFromServiceMsg.addAttribute(paramFromServiceMsg.serviceCmd, localRespondHeader.uin);
            if (localAccountCallback == null) {
              replyToCaller(paramToServiceMsg, paramFromServiceMsg, localRemoteCallback, localBaseRequestCallback);
            } else {
              localAccountCallback.onReceive(paramFromServiceMsg);
            }
            break;
          case 15:
            try {
              localRemoteCallback.onResponse(paramFromServiceMsg);
            } catch (RemoteException localRemoteException) {
              QLog.error("AccountCenter", localRemoteException.toString(), localRemoteException);
            }
            break;
          case 6:
            RespondReFetchSid localRespondReFetchSid = (RespondReFetchSid)localUniPacket.b("RespondReFetchSid", new RespondReFetchSid());
            if (localRespondReFetchSid != null) {
              localAccountInfo.setSid(new String(localRespondReFetchSid.getSid()));
              paramFromServiceMsg.setServiceCmd("RespondReFetchSid");
              paramFromServiceMsg.addAttribute(paramFromServiceMsg.serviceCmd, localRespondReFetchSid.getSid());
              if (localAccountCallback == null) {
                replyToCaller(paramToServiceMsg, paramFromServiceMsg, localRemoteCallback, localBaseRequestCallback);
              } else {
                localAccountCallback.onReceive(paramFromServiceMsg);
              }

            }

            break;
          case 13:
              saveUinMapping(paramToServiceMsg.getLoginName(), localRespondHeader);
              localAccountInfo.ssoSeq = localRespondHeader.seqNo;
              paramFromServiceMsg.addAttribute(paramFromServiceMsg.serviceCmd, localRespondHeader.uin);
              ResponseNameExchangeUin localResponseNameExchangeUin = (ResponseNameExchangeUin)localUniPacket.b("ResponseNameExchangeUin", new ResponseNameExchangeUin());

              byte[] arrayOfByte3 = localResponseNameExchangeUin.wloginSig;
              if ((arrayOfByte3 != null) && (arrayOfByte3.length > 0)) {
                  GlobalManager.saveWloginSig(paramFromServiceMsg.uin, arrayOfByte3);
              }

              paramFromServiceMsg.addAttribute("__base_tag_sigSession", localResponseNameExchangeUin.sigSession);
              if (localAccountCallback == null) {
                replyToCaller(paramToServiceMsg, paramFromServiceMsg, localRemoteCallback, localBaseRequestCallback);
              } else {
                localAccountCallback.onReceive(paramFromServiceMsg);
              }

            break;
          case 9:
            RespondCustomSig localRespondCustomSig = (RespondCustomSig)localUniPacket.b("RespondCustomSig", new RespondCustomSig());
            ArrayList localArrayList = new ArrayList();
            boolean bIsSoftQ0Succ = false;
            for (int j = 0; j < localRespondCustomSig.sigs.size(); j++) {
              CustomSig localCustomSig = (CustomSig)localRespondCustomSig.sigs.get(j);
              if (localCustomSig.type == 13L) {
                bIsSoftQ0Succ = true;
                TeaCodec localTeaCodec = new TeaCodec();
                byte abyte1[] = localCustomSig.data;
                byte abyte0[] = ((AccountInfo)accountsByUin.get(localRespondHeader.uin)).getA2();
                if(abyte0 == null || abyte0.length == 0)
                {
                    abyte0 = getAccount(localRespondHeader.uin, false).getA2();
                }

                if(abyte0 == null || abyte0.length == 0)
                {
                    QLog.warn("AccountCenter", "A2 is null!");
                    continue;
                }

                byte abyte2[] = CryptoUtil.digest(abyte0);

                if (abyte2 == null || abyte2.length == 0) {
                    QLog.warn("AccountCenter", "dekey A2 is null!");
                    continue;
                }

                byte abyte3[] = localTeaCodec.decrypt(abyte1, abyte2);
                if(abyte3 == null || abyte3.length == 0)
                {
                    QLog.warn("AccountCenter", "D3 decrypt by A2 failed, D3 is " + a_2.a(abyte1));
                    continue;
                }

                // Decrypted layout: 4-byte head, 16-byte key, 2-byte big-endian length, then the payload.
                byte[] arrayOfByte8 = new byte[4];
                byte[] arrayOfByte9 = new byte[16];
                byte[] arrayOfByte10 = new byte[2];
                copyIntoBuffer(arrayOfByte8, 0, abyte3, 4);
                copyFromBuffer(arrayOfByte9, abyte3, 4, 16);
                copyFromBuffer(arrayOfByte10, abyte3, 20, 2);
                int[] arrayOfInt1 = new int[2];
                arrayOfInt1[0] = arrayOfByte10[0] & 0xFF;
                arrayOfInt1[0] <<= 8;
                arrayOfInt1[1] = arrayOfByte10[1] & 0xFF;
                int i1 = 22 + (arrayOfInt1[0] + arrayOfInt1[1]);
                if (abyte3.length != i1) {
                  QLog.warn("AccountCenter", "D3.length is " + abyte3.length + ", but expected to be " + i1);
                }
                else {
                  byte[] arrayOfByte11 = new byte[arrayOfInt1[0] + arrayOfInt1[1]];
                  copyFromBuffer(arrayOfByte11, abyte3, 22, arrayOfInt1[0] + arrayOfInt1[1]);
                  localArrayList.add(f.a(arrayOfByte8) + "," + f.a(arrayOfByte9) + "," + f.a(arrayOfByte11));
                }
              }else{
               localArrayList.add(localCustomSig.toString());
               if (localCustomSig.type == 3L) {
                 paramFromServiceMsg.addAttribute("A8", localCustomSig);
               }
            }
          }
          if (bIsSoftQ0Succ) {
            paramFromServiceMsg.addAttribute(paramFromServiceMsg.serviceCmd, localArrayList);
          }else{
            paramFromServiceMsg.addAttribute(paramFromServiceMsg.serviceCmd, localRespondCustomSig);
          }

          if (localAccountCallback == null) {
            replyToCaller(paramToServiceMsg, paramFromServiceMsg, localRemoteCallback, localBaseRequestCallback);
          } else {
            localAccountCallback.onReceive(paramFromServiceMsg);
          }

          break;
        default:
          replyToCaller(paramToServiceMsg, paramFromServiceMsg, localRemoteCallback, localBaseRequestCallback);
        }
      }
        else if (localRespondHeader.result == 203) {
          String str2 = "密码错误";
          RespondAuth localRespondAuth = (RespondAuth)localUniPacket.b("RespondAuth", new RespondAuth());
          if ((localRespondAuth != null) && (localRespondAuth.note != null)) {
            str2 = localRespondAuth.note;
          }
          paramFromServiceMsg.setBusinessFail(2005, 2005, str2);
          if (localAccountCallback == null)
            replyToCaller(paramToServiceMsg, paramFromServiceMsg, localRemoteCallback, localBaseRequestCallback);
          else {
            localAccountCallback.onPasswordError(paramFromServiceMsg.uin, str2);
          }
        }
        else
        {
            String str2 = "登录失败";
            RespondAuth localRespondAuth = (RespondAuth)localUniPacket.b("RespondAuth", new RespondAuth());
            if ((localRespondAuth != null) && (localRespondAuth.note != null)) {
                str2 = localRespondAuth.note;
            }
            if ((localRespondHeader.cmd == 14) || (localRespondHeader.cmd == 0)) {
                logout(paramFromServiceMsg.uin);
            }
            paramFromServiceMsg.setBusinessFail(localRespondHeader.result, str2);
            if (localAccountCallback == null)
              replyToCaller(paramToServiceMsg, paramFromServiceMsg, localRemoteCallback, localBaseRequestCallback);
            else {
                localAccountCallback.onLoginFailed(paramFromServiceMsg.uin, localRespondHeader.getErrorCode(), str2);
            }
        }
    }
  }

  private static void replyToCaller(ToServiceMsg paramToServiceMsg, FromServiceMsg paramFromServiceMsg, RemoteCallback paramRemoteCallback, BaseRequestCallback paramBaseRequestCallback)
  {
    if (paramBaseRequestCallback != null) {
      paramBaseRequestCallback.onResponse(paramToServiceMsg, paramFromServiceMsg);
    } else {
      try {
        paramRemoteCallback.onResponse(paramFromServiceMsg);
      } catch (RemoteException localRemoteException) {
        QLog.error("AccountCenter", localRemoteException.toString(), localRemoteException);
      }
    }
  }

  private static HashMap decodeAuthKeyResult(e paramUniPacket, RespondHeader paramRespondHeader, AccountInfo paramAccountInfo)
  {
    AuthandGetKeyResult localAuthandGetKeyResult = (AuthandGetKeyResult)paramUniPacket.b("AuthandGetKeyResult", new AuthandGetKeyResult());
    HashMap localHashMap = new HashMap();
    if (localAuthandGetKeyResult.result == 0)
    {
      TeaCodec localTeaCodec = new TeaCodec();
      byte[] localObject1 = localAuthandGetKeyResult.encryptedKey;
      byte[] localObject2 = paramAccountInfo.getS2();
      byte[] localObject3 = localTeaCodec.decrypt(paramRespondHeader.encryptedKey, (byte[])localObject2);
      byte[] localObject4 = new byte[16];
      byte[] localObject5 = new byte[localObject3.length - 16];
      copyIntoBuffer((byte[])localObject4, 0, (byte[])localObject3, 16);
      copyFromBuffer((byte[])localObject5, (byte[])localObject3, 16, localObject3.length - 16);
      paramAccountInfo.setSessionKey((byte[])localObject5);
      byte[] localObject6 = localTeaCodec.decrypt((byte[])localObject1, (byte[])localObject4);
      localHashMap.put("KEY_TYPE.CKEY", a_2.a((byte[])localObject6));
    }
    return localHashMap;
  }

  public static int getSequence(String paramString)
  {
    AccountInfo localAccountInfo = (AccountInfo)accountsByUin.get(paramString);
    return localAccountInfo != null ? localAccountInfo.ssoSeq : -1;
  }

  private static void applyCustomSigs(e paramUniPacket, AccountInfo paramAccountInfo)
  {
    RespondCustomSig localRespondCustomSig = (RespondCustomSig)paramUniPacket.b("RespondCustomSig", new RespondCustomSig());
    if (localRespondCustomSig != null) {
      for (int j = 0; j < localRespondCustomSig.sigs.size(); j++) {
        CustomSig localCustomSig = (CustomSig)localRespondCustomSig.sigs.get(j);
        if (localCustomSig.type == 1L)
          paramAccountInfo.setA2(localCustomSig.data);
      }
    }
    UserMainAccount localUserMainAccount = (UserMainAccount)paramUniPacket.b("UserMainAccount", new UserMainAccount());
    if (localUserMainAccount != null)
      if (localUserMainAccount.type == 2L) {
        paramAccountInfo.setMainAccount(localUserMainAccount.account);
      } else
        paramAccountInfo.setMainAccount(paramAccountInfo.getUin().getBytes());
    UserSimpleInfo localUserSimpleInfo = (UserSimpleInfo)paramUniPacket.b("UserSimpleInfo", new UserSimpleInfo());
    if (localUserSimpleInfo != null) {
      paramAccountInfo.setD1(localUserSimpleInfo.d1);
      paramAccountInfo.setD2(localUserSimpleInfo.d2);
      paramAccountInfo.setKeyDigest(localUserSimpleInfo.keyDigest);
      paramAccountInfo.setNick(localUserSimpleInfo.nick);
    }
  }

  private static void completeLogin(FromServiceMsg paramFromServiceMsg, RespondHeader paramRespondHeader, RemoteCallback paramRemoteCallback, Map paramMap)
  {
    AccountCallback localAccountCallback = (paramRemoteCallback instanceof AccountCallback) ? (AccountCallback)paramRemoteCallback : null;

    AccountInfo localAccountInfo = (AccountInfo)accountsByUin.remove(paramFromServiceMsg.getUin());
    if (localAccountInfo == null) {
      QLog.warn("AccountCenter", "can not find account " + paramFromServiceMsg.getUin() + " info.");
    }else
    {
      cacheAccount(localAccountInfo);
      boolean decodeSucc = decodeUserAuthKey(paramRespondHeader, localAccountInfo);

      if (decodeSucc) {
        long l = System.currentTimeMillis();
        localAccountInfo.setLoggedIn(true);
        localAccountInfo.setLoginTime(l);
        CodecWarpper.setAccountKey(
        localAccountInfo.getUin(), new byte[0], localAccountInfo.getA2(), localAccountInfo.getD2(),
        localAccountInfo.getD1(), localAccountInfo.getA2Key(), localAccountInfo.getS2(), localAccountInfo.getMainAccount(),
        new byte[0], localAccountInfo.getNick());

         saveAccount(localAccountInfo.getUin());

         if ((mainUin != null) && (mainUin.equals(localAccountInfo.getUin())))
         {
           mainUinConfig = localAccountInfo.getUin();
           GlobalManager.getConfigManager().setConfig("key_account_main", mainUinConfig);
         }
         if (localAccountInfo.isSyncEnabled()) {
           int result = sendSyncBroadcast(localAccountInfo, "sync");
           if (result <= 0) {
             String str = "send sync account broadcast failed.result is " + result;
             QLog.debug();
           }
         }

      }
      SimpleAccount localSimpleAccount = localAccountInfo.toSimpleAccount();
      if (paramMap != null) {
        Iterator localIterator = paramMap.entrySet().iterator();
        while (localIterator.hasNext()) {
          Map.Entry localEntry = (Map.Entry)localIterator.next();
          localSimpleAccount.setAttribute((String)localEntry.getKey(), (String)localEntry.getValue());
        }
      }
      if (localAccountCallback == null)
        try {
          paramRemoteCallback.onResponse(MsgBuilder.buildResponse(paramFromServiceMsg.getUin(), paramFromServiceMsg.getServiceCmd(), paramFromServiceMsg.getAppId(), 1000, 1000, "", localSimpleAccount, paramFromServiceMsg.getRequestSsoSeq()));
        }
        catch (RemoteException localRemoteException) {
        QLog.error("AccountCenter", localRemoteException.toString(), localRemoteException);
      } else
        localAccountCallback.onLoginSuccess(localSimpleAccount);
    }
  }

  public static void logout(String paramString)
  {
    AccountInfo localAccountInfo = getAccount(paramString, true);
    if (localAccountInfo != null)
    {
      localAccountInfo.setLoggedIn(false);
      CodecWarpper.removeAccountKey(paramString);
      saveAccount(paramString);
    }
  }

  public static void updateAccount(SimpleAccount paramSimpleAccount)
  {
    String tempBud = paramSimpleAccount.getNick();
    AccountInfo localAccountInfo = getAccount(paramSimpleAccount.getUin(), true);
    if (localAccountInfo != null) {
      if (tempBud != null)
        try {
          byte[] budBytes = tempBud.getBytes("UTF-8");
          localAccountInfo.setNick(budBytes);
        } catch (Exception localException) {
          QLog.error("AccountCenter", localException.toString(), localException);
        }
      localAccountInfo.setD2(paramSimpleAccount.getD2());
      saveAccount(localAccountInfo.getUin());
    }
  }

  private static void saveAccount(String paramString)
  {
    AccountInfo localAccountInfo = getAccount(paramString, true);
    String str = localAccountInfo.serialize();
    GlobalManager.getConfigManager().setConfig("key_account_head_" + localAccountInfo.getUin(), str);

    String str2 = "save account:" + str;
    QLog.debug();
  }

  private static boolean decodeUserAuthKey(RespondHeader paramRespondHeader, AccountInfo paramAccountInfo)
  {
    boolean bAuthOk = false;
    TeaCodec localTeaCodec = new TeaCodec();

    if(paramAccountInfo != null)
    {
        paramAccountInfo.setD1(paramRespondHeader.getD1());

        String str1 = "decode userAuthKey.D1=" + a_2.a(paramAccountInfo.getD1());
        QLog.debug();

        paramAccountInfo.setAuthData(paramRespondHeader.getAuthData());
        byte[] arrayOfByte1 = paramAccountInfo.getS2();
        String str2 = "decode userAuthKey.S2=" + a_2.a(paramAccountInfo.getS2());
        QLog.debug();
        byte[] arrayOfByte2 = localTeaCodec.decrypt(paramRespondHeader.encryptedKey, arrayOfByte1);
        byte[] arrayOfByte3 = new byte[16];
        byte[] arrayOfByte4 = new byte[arrayOfByte2.length - 16];
        copyIntoBuffer(arrayOfByte3, 0, arrayOfByte2, 16);
        copyFromBuffer(arrayOfByte4, arrayOfByte2, 16, arrayOfByte2.length - 16);
        paramAccountInfo.setSessionKey(arrayOfByte4);
        byte[] bytes = localTeaCodec.decrypt(paramRespondHeader.getAuthData(), arrayOfByte3);
        ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(bytes);
        DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
        try{
            int d2Length = -4 + localDataInputStream.readInt();
            if (d2Length < 0 || d2Length > localDataInputStream.available())
            {
                throw new IOException("invalid D2 length " + d2Length);
            }
            byte d2[] = new byte[d2Length];
            localDataInputStream.read(d2);
            paramAccountInfo.setD2(d2);
            byte abyte2[] = new byte[4];
            localDataInputStream.read(abyte2);
            if(paramRespondHeader.result ==10)
            {
                paramAccountInfo.setSid("");
            }else{
                int j = paramRespondHeader.sidLength;
                if(j == 0)
                {
                    j = 24;
                }
                if(j < 0)
                {
                    throw new IOException("invalid sid length " + j);
                }
                byte d3[] = new byte[j];
                localDataInputStream.read(d3);
                paramAccountInfo.setSid(new String(d3));
            }

            byte uinA2Key[] = new byte[16];
            copyIntoBuffer(uinA2Key, 0, abyte2, abyte2.length);
            paramAccountInfo.setA2Key(uinA2Key);
        }catch(IOException localIOException){

        }finally{
            try {
                localByteArrayInputStream.close();
                localDataInputStream.close();
            }
            catch (Exception localException) {
            }
        }
        bAuthOk = true;
    }
    return bAuthOk;
  }

  private static void saveUinMapping(String paramString, RespondHeader paramRespondHeader)
  {
    if (paramString != null) {
      uinMappings.put(paramRespondHeader.uin, paramString);
      GlobalManager.getConfigManager().setConfig(UIN_MAPPING_KEY_PREFIX + "_" + paramRespondHeader.uin, paramString);
    }
  }

  public static void syncAccount(String paramString, byte[] paramArrayOfByte)
  {
    AccountInfo localAccountInfo = getAccount(paramString, true);
    if (localAccountInfo != null) {
      localAccountInfo.setSessionKey(paramArrayOfByte);
      AccountInfo localAccountInfo2 = AccountInfo.fromConfig(localAccountInfo.serialize());
      loadedAccounts.put(localAccountInfo2.getUin(), localAccountInfo2);

      saveAccount(localAccountInfo2.getUin());
      CodecWarpper.setAccountKey(
          localAccountInfo2.getUin(), new byte[0], localAccountInfo2.getA2(), localAccountInfo2.getD2(),
          localAccountInfo2.getD1(), localAccountInfo2.getA2Key(), localAccountInfo2.getS2(), localAccountInfo2.getMainAccount(),
          new byte[0], localAccountInfo2.getNick());

      String str = "sync account " + localAccountInfo2.getUin() + " succ.";
      QLog.debug();
      localAccountInfo2.getUin();
      sendSyncBroadcast(getAccount(paramString, true), "sync");
    }
  }

  public static byte[] getAccountKey(String paramString)
  {
    byte[] arrayOfByte = null;
    if ((paramString != null) && (paramString.length() != 0)) {
      AccountInfo localAccountInfo = getAccount(paramString, true);
      if ((localAccountInfo != null) && (localAccountInfo.isLoggedIn()))
      {
        arrayOfByte = localAccountInfo.getA2();
      }
    }
    return arrayOfByte;
  }
}
