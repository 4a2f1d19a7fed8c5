/*
 * Keeps the process's accounts and runs the login exchange with the server. Accounts live in two
 * maps: accountsByUin holds the records that requests in progress work on, and loadedAccounts
 * holds records loaded from the config manager or finished by completeLogin, which moves a record
 * from the first map to the second. The build* methods produce request bytes for the auth,
 * verify-picture and refresh-picture steps. handleLoginResponse decodes each reply by header
 * result and cmd, updates the account, and reports to a RemoteCallback, AccountCallback or
 * BaseRequestCallback. Saved and completed accounts have their key material pushed to
 * CodecWarpper.setAccountKey, and logout removes it again.
 */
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
  /**
   * Package-visible and only read here: when completeLogin finishes a login for this uin, that uin
   * is written as the "key_account_main" config.
   */
  static String mainUin;
  /**
   * Holds the "key_account_main" value. loadAccounts reads it and completeLogin overwrites it.
   */
  private static String mainUinConfig;
  /**
   * Supplies the random field written into each A1 block by createA1.
   */
  private static Random random = new Random();
  /**
   * Records for logins still in progress, keyed by uin string. ensureAccount creates them, request
   * builders and reply handling read them, and completeLogin removes them.
   */
  private static ConcurrentHashMap accountsByUin = new ConcurrentHashMap();
  /**
   * Records read from config or completed by completeLogin, keyed by uin. getAccount,
   * getAllAccounts, saveAccount and logout read this map, not accountsByUin.
   */
  private static ConcurrentHashMap loadedAccounts = new ConcurrentHashMap();
  /**
   * Holds -1 until the first loadAccounts, then the time of the last load in milliseconds. A cache
   * miss reloads config at most once per 60000 ms.
   */
  private static long lastLoadTime = -1L;
  /**
   * Maps Integer request SSO sequence to the callback that received a verification step (result
   * 101), so a later reply with the same sequence reaches that caller.
   */
  static ConcurrentHashMap pendingCallbacks = new ConcurrentHashMap();

  /**
   * Maps uin to the login name it was resolved from. Each entry is also persisted under
   * UIN_MAPPING_KEY_PREFIX + "_" + uin so loadAccounts can restore it.
   */
  static ConcurrentHashMap uinMappings = new ConcurrentHashMap();
  static String UIN_MAPPING_KEY_PREFIX = "__loginSdk_uinMapping";

  /**
   * Reloads config only when all three hold: the uin is missing, reload is permitted, and either
   * no load has happened or the last one is over 60000 ms old. For example, a miss 30 s after a
   * load returns null without reading config. The method returns null when the uin is still
   * absent.
   */
  private static AccountInfo getAccount(String uin, boolean bPermitInitCfgList)
  {
    if ((!loadedAccounts.containsKey(uin)) && (bPermitInitCfgList) && ((lastLoadTime == -1) || (System.currentTimeMillis() - lastLoadTime > 60000)))
    {
      loadAccounts();
    }
    return (AccountInfo)loadedAccounts.get(uin);
  }

  private static void cacheAccount(AccountInfo account)
  {
    loadedAccounts.put(account.getUin(), account);
  }

  /**
   * Rebuilds every stored account from the "key_account_head_" config list, caches it, registers
   * its keys with CodecWarpper and restores its login-name mapping. An entry that throws is logged
   * and skipped, and the loop goes on.
   */
  public static void loadAccounts()
  {
    mainUinConfig = GlobalManager.getConfigManager().getConfig("key_account_main");
    String[] configs = GlobalManager.getConfigManager().getConfigList("key_account_head_");
    if(configs != null)
    {
      QLog.debug();
      for (int i = 0; i < configs.length; i++)
      {
        try
        {
          QLog.debug();
          // AccountInfo.fromConfig is the counterpart of serialize, as syncAccount's round trip
          // shows. An entry with the same uin replaces the cached record.
          AccountInfo account = AccountInfo.fromConfig(configs[i]);
          cacheAccount(account);
          CodecWarpper.setAccountKey(
            account.getUin(), account.getA1(), account.getA2(), account.getD2(),
            account.getD1(), account.getA2Key(), account.getS2(), account.getMainAccount(),
            account.getLoginKey(), account.getNick());

          // Restores the uin-to-login-name link written by saveUinMapping. A null or empty value
          // leaves no mapping.
          String loginName = GlobalManager.getConfigManager().getConfig(UIN_MAPPING_KEY_PREFIX + "_" + account.getUin());
          if ((loginName != null) && (loginName.length() > 0))
          {
            uinMappings.put(account.getUin(), loginName);
          }
        }
        catch (Throwable ex)
        {
          QLog.error("AccountCenter", ex.toString(), ex);
        }
      }
    }
    // Set even when the config list is null. This way repeated misses do not reread config within
    // the next 60 s.
    lastLoadTime = System.currentTimeMillis();
  }

  /**
   * Forgets a stored account: it is removed from loadedAccounts, its config entry and
   * AccountKeyStore. An in-progress record in accountsByUin and the uinMappings entry are left as
   * they are.
   */
  public static void removeAccount(String uin)
  {
    loadedAccounts.remove(uin);
    GlobalManager.getConfigManager().removeConfig("key_account_head_" + uin);
    AccountKeyStore.removeAccountKey(uin);
    QLog.debug();
  }

  /**
   * Return codes: -1 no account, -2 not logged in, -3 sync disabled, -4 no service name, 1
   * broadcast sent. Callers treat a result of zero or below as not sent.
   */
  private static int sendSyncBroadcast(AccountInfo account, String action)
  {
    if (account == null) {
      return -1;
    }
    if (!account.isLoggedIn()) {
      return -2;
    }
    if (!account.isSyncEnabled()) {
      return -3;
    }
    if (BaseApplication.getServiceName() == null) {
      return -4;
    }
    Intent intent = new Intent("com.tencent.msf.intent.account.sync");
    intent.putExtra("uin", account.getUin());
    intent.putExtra("service", BaseApplication.getServiceName());
    intent.putExtra("package", BaseApplication.getContext().getPackageName());
    intent.putExtra("action", action);

    // Only receivers registered at runtime get the intent; receivers declared in a manifest are
    // not started. The permission argument further limits delivery to receivers holding that
    // permission.
    intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
    BaseApplication.getContext().sendBroadcast(intent, "com.tencent.msf.permission.account.sync");
    return 1;
  }

  /**
   * Reloads config only when the cache is empty and the 60 s window allows it. The result holds
   * SimpleAccount copies of loadedAccounts entries only, so logins still in progress are not
   * listed.
   */
  public static ArrayList getAllAccounts()
  {
    if ((loadedAccounts.size() == 0) && ((lastLoadTime == -1) || (System.currentTimeMillis() - lastLoadTime > 60000)))
    {
      loadAccounts();
    }
    ArrayList accounts = new ArrayList();
    Iterator it = loadedAccounts.entrySet().iterator();
    while (it.hasNext()) {
      accounts.add(((AccountInfo)((Map.Entry)it.next()).getValue()).toSimpleAccount());
    }
    return accounts;
  }

  public static SimpleAccount getSimpleAccount(String uin)
  {
    AccountInfo account = getAccount(uin, true);
    return account == null ? null : account.toSimpleAccount();
  }

  /**
   * Makes sure an in-progress record exists for uin, then builds a header with first value 9 and a
   * fresh global sequence. Each params entry is added under its key, so every key must be a String
   * or the cast throws.
   */
  public static byte[] buildRequest(String uin, HashMap params)
  {
    ensureAccount(uin);

    e packet = new e((byte)0);
    packet.b("test");
    packet.c("cmdstr");
    RequestHeader header = new RequestHeader(9, GlobalManager.seqCounter.incrementAndGet(), 1, uin, ClientIdProvider.getClientId(), ClientIdProvider.getClientId()+"", "123");
    packet.a("RequestHeader", header);
    Iterator it = params.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry entry = (Map.Entry)it.next();
      packet.a((String)entry.getKey(), entry.getValue());
    }
    return packet.b();
  }

  /**
   * Delegates to MsgSender.send and returns its result unchanged. RemoteException reaches the
   * caller.
   */
  public static int forwardToService(ToServiceMsg to, byte[] key, byte[] data)
    throws RemoteException
  {
    return MsgSender.send(to, key, data);
  }

  /**
   * Builds the first auth request. The new flow uses header value 12 with third value 1 and adds
   * an AuthandGetKeyParas block holding tgt encrypted by TeaCodec. The other flow uses header
   * value 14 with the account's ssoSeq and a RequestAuthWlogin carrying the stored wlogin
   * signature. In both flows a 24-byte key source (tgt prefix plus uin) is digested. The digest
   * encrypts the A1 block and is stored on the account.
   */
  public static byte[] buildAuthRequest(String uin, byte[] tgt, boolean hasTgt, int appId, int sdkVersion, boolean isNewFlow, byte extra[])
  {
    e packet = new e((byte)0);
    packet.b("test");
    packet.c("cmdstr");
    ensureAccount(uin);
    // ensureAccount above guarantees this lookup is non-null.
    AccountInfo account = (AccountInfo)accountsByUin.get(uin);
    RequestHeader header;
    if(isNewFlow)
    {
      header = new RequestHeader(12, GlobalManager.seqCounter.incrementAndGet(), 1, uin, ClientIdProvider.getClientId(), ClientIdProvider.getClientId()+"", "123");
    }
    else
    {
      // ssoSeq was saved from the previous reply by handleLoginResponse. Case 14 of that method
      // resets it to 0.
      header = new RequestHeader(14, GlobalManager.seqCounter.incrementAndGet(), account.ssoSeq, uin, ClientIdProvider.getClientId(), ClientIdProvider.getClientId()+"", "123");
    }

    packet.a("RequestHeader", header);
    if (isNewFlow)
    {
      AuthParas authParas = new AuthParas();
      authParas.type = 0;
      authParas.data = new TeaCodec().encrypt(tgt, ("REPLACE_WITH_KEY").getBytes());
      packet.a("AuthandGetKeyParas", authParas);
    }
    byte[] keySource = new byte[24];
    // At most 16 bytes of tgt go into the key source, and a shorter tgt leaves zeros. With a
    // 10-byte tgt, bytes 0..9 are tgt and bytes 10..15 stay 0.
    int copyLength = (short)tgt.length;
    if (copyLength > 16) {
      copyLength = 16;
    }
    // A non-numeric uin throws NumberFormatException here. Only the low 32 bits are written,
    // big-endian, into bytes 4..7, and bytes 0..3 stay zero. For example, uin 123456789
    // (0x075BCD15) gives 00 00 00 00 07 5B CD 15.
    long uinValue = Long.valueOf(uin).longValue();
    byte[] uinBytes = new byte[8];
    uinBytes[4] = (byte)(int)(uinValue >> 24);
    uinBytes[5] = (byte)(int)(uinValue >> 16);
    uinBytes[6] = (byte)(int)(uinValue >> 8);
    uinBytes[7] = (byte)(int)uinValue;
    copyIntoBuffer(keySource, 0, tgt, copyLength);
    // The 8 uin bytes fill offsets 16..23, so the 24-byte source is tgt prefix, zero gap, then
    // uin.
    copyIntoBuffer(keySource, 16, uinBytes, uinBytes.length);
    byte[] keyDigest = CryptoUtil.digest(keySource);
    // The tgt bytes also become the password data inside the A1 block, which the key digest
    // encrypts.
    byte[] a1 = createA1(keyDigest, uin, tgt, appId);
    // This only turns sync on. A false hasTgt leaves the existing setting unchanged.
    if (hasTgt)
    {
      account.setSyncEnabled(hasTgt);
    }
    // Stored so the account keeps the digest used for this request. applyCustomSigs may later
    // replace it with the value from UserSimpleInfo.
    account.setKeyDigest(keyDigest);
    if (isNewFlow)
    {
      packet.a("RequestAuth", new RequestAuth(a1));
    }
    else
    {
      // With no saved signature, an empty array is sent instead of null.
      byte[] wloginSig = GlobalManager.getWloginSig(uin);
      if (wloginSig == null) {
        wloginSig = new byte[0];
      }
      packet.a("RequestAuthWlogin", new RequestAuthWlogin(a1, wloginSig, sdkVersion, extra));
    }
    return packet.b();
  }

  /**
   * Needs the in-progress record created by an earlier auth request. When it is absent, the
   * callback is told of error 1007 and null is returned. Otherwise the header uses value 1 with
   * the request id and session seq that handleLoginResponse stored on the 101 reply, plus the
   * account's verify sig and the user's code.
   */
  public static byte[] buildVerifyPicRequest(String uin, String code, String cmd, int appId, RemoteCallback callback)
  {
    e packet = new e((byte)0);
    packet.b("test");
    packet.c("cmdstr");
    AccountInfo account = (AccountInfo)accountsByUin.get(uin);
    byte[] request;
    if (account == null)
    {
      // An AccountCallback gets onLoginFailed. Any other callback gets a built failure message
      // through onFailed, so callback must not be null on this path.
      if ((callback instanceof AccountCallback))
      {
        ((AccountCallback)callback).onLoginFailed(uin, 1007, "未发现账户" + uin + "对应的信息");
      }
      else
      {
        FromServiceMsg response = MsgBuilder.buildResponse(uin, cmd, appId, 1007, 1005, "登录信息输入有误", null, 0);
        try
        {
            callback.onFailed(response);
        }
        catch (RemoteException ex)
        {
            QLog.error("AccountCenter", ex.toString(), ex);
        }
      }

      request = null;
    }
    else
    {
      RequestHeader header = new RequestHeader(1, account.getRequestId(), account.getSessionSeq(), uin, ClientIdProvider.getClientId(), ClientIdProvider.getClientId()+"", "123");
      packet.a("RequestHeader", header);

      RequestVerifyPic verifyPic = new RequestVerifyPic(account.getVerifySig(), code);
      packet.a("RequestVerifyPic", verifyPic);
      packet.a(account.getRequestId());

      request = packet.b();
    }

    return request;
  }

  /**
   * Same lookup and failure reporting as buildVerifyPicRequest. It asks for a new picture with
   * header value 2 and a RequestRefreshVPic of value 0.
   */
  public static byte[] buildRefreshPicRequest(String uin, String cmd, int appId, RemoteCallback callback)
  {
    e packet = new e((byte)0);
    packet.b("test");
    packet.c("cmdstr");
    AccountInfo account = (AccountInfo)accountsByUin.get(uin);
    byte[] request = null;
    if (account == null)
    {
      if ((callback instanceof AccountCallback))
      {
        ((AccountCallback)callback).onLoginFailed(uin, 1007, "未发现账户" + uin + "对应的信息");
      }else
      {
        FromServiceMsg response = MsgBuilder.buildResponse(uin, cmd, appId, 1007, 1005, "登录信息输入有误", null, 0);
        try
        {
            callback.onFailed(response);
        }
        catch (RemoteException ex)
        {
            QLog.error("AccountCenter", ex.toString(), ex);
        }
      }
    }
    else
    {
      RequestHeader header = new RequestHeader(2, account.getRequestId(), account.getSessionSeq(), uin, ClientIdProvider.getClientId(), ClientIdProvider.getClientId()+"", "123");
      packet.a("RequestHeader", header);

      RequestRefreshVPic refreshPic = new RequestRefreshVPic((byte)0);
      packet.a("RequestRefreshVPic", refreshPic);
      packet.a(account.getRequestId());
      request = packet.b();
    }
    return request;
  }

  // Serializes the A1 block (version, random, uin, server time, password data, padding) and encrypts it with the given key.
  private static byte[] createA1(byte[] key, String uin, byte[] passwordData, int appId)
  {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      byte a1[] = null;
      try
      {
          out.writeShort(1);
          // The unsigned shift clears the sign bit, so the random field is never negative.
          out.writeInt(random.nextInt() >>> 1);
          out.writeInt(1);
          out.writeInt(appId);
          out.writeInt(1);
          // Written as a full 64-bit value, unlike the key source, which keeps only 32 bits of
          // uin.
          out.writeLong(Long.parseLong(uin));
          // Local seconds since the epoch plus MsgSender's server delta, so the field follows
          // server time. The sum is kept as an int.
          int serverTime = (int)(System.currentTimeMillis() / 1000L) + MsgSender.getServerTimeDelta();
          out.writeInt(serverTime);
          out.writeInt(0);
          out.writeByte(0);
          out.write(passwordData);
          // Sixteen zero bytes and a zero short close the block after the password data.
          out.write(new byte[16]);
          out.writeShort(0);
          out.flush();
          a1 = bytes.toByteArray();
          // The serialized block is encrypted with the digest from buildAuthRequest. A write
          // failure is logged and null is returned.
          a1 = new TeaCodec().encrypt(a1, key);
      }
      catch(Exception ex)
      {
        QLog.error("AccountCenter", "createA1 error", ex);
      }
      finally
      {
          try
          {
              bytes.close();
              out.close();
          }
          catch (Exception ex)
          {
          }
      }
      return a1;
  }
  /**
   * Copies num bytes from the start of from into to at dstPos.
   */
  private static void copyIntoBuffer(byte[] to, int dstPos, byte[] from, int num)
  {
    System.arraycopy(from, 0, to, dstPos, num);
  }

  /**
   * Copies num bytes from srcPos in from into the start of to.
   */
  private static void copyFromBuffer(byte[] to, byte[] from, int srcPos, int num)
  {
    System.arraycopy(from, srcPos, to, 0, num);
  }
  /**
   * Synchronized so that two threads cannot both create a record for the same uin. An existing
   * record is kept, so state saved by earlier replies (ssoSeq, request id, auth data) survives
   * repeated requests.
   */
  private static synchronized void ensureAccount(String uin)
  {
    if (!accountsByUin.containsKey(uin))
    {
      accountsByUin.put(uin, new AccountInfo(uin));
    }
  }

  /**
   * Handles every login-family reply. A transport failure returns with no callback at all.
   * Otherwise the body is decoded as UTF-8 and RespondHeader is read, and header.result selects
   * the branch: 101 is a verification step, 0 or 10 is success handled by cmd, 203 is a wrong
   * password, and anything else is a failure.
   */
  public static void handleLoginResponse(ToServiceMsg to, FromServiceMsg from, RemoteCallback callback)
  {
    QLog.debug();
    if (!from.isSuccess()) {
      return;
    }
    e packet = new e((byte)0);
    ((c_2)packet).a("UTF-8");
    packet.a(from.getWupBuffer());

    RespondHeader header = (RespondHeader)packet.b("RespondHeader", new RespondHeader());

    if (!accountsByUin.containsKey(header.uin)) {
      // Replies can name a uin no request was built for, so a record is created here. The account
      // lookup below then never yields null.
      ensureAccount(header.uin);
    }
    AccountInfo account = (AccountInfo)accountsByUin.get(header.uin);
    // A verification step stores the new auth data and session seq on the account and fills "pic"
    // and "notestr" for the caller. Business fail 2002 is set for every cmd except 8 and unknown
    // ones.
    if (header.result == 101)
    {
      AccountCallback accountCallback = (callback instanceof AccountCallback) ? (AccountCallback)callback : null;
      // putIfAbsent keeps the first callback registered for a sequence, even if the verify step
      // repeats under the same sequence.
      pendingCallbacks.putIfAbsent(Integer.valueOf(from.getRequestSsoSeq()), callback);
      byte[] picture = new byte[0];
      String note;
      if (header.cmd == 0)
      {
        RespondAuth auth = (RespondAuth)packet.b("RespondAuth", new RespondAuth());
        account.setAuthData(auth.authData);
        account.setSessionSeq(header.getSessionSeq());
        picture = auth.pic;
        note = auth.note;
        from.setBusinessFail(2002);
        from.extraData.putByteArray("pic", auth.pic);
        from.extraData.putString("notestr", auth.note);
      } else  if (header.cmd == 12)
      {
        RespondAuth auth = (RespondAuth)packet.b("RespondAuth", new RespondAuth());
        account.setAuthData(auth.authData);
        account.setSessionSeq(header.getSessionSeq());
        picture = auth.pic;
        note = auth.note;
        from.setBusinessFail(2002);
        from.extraData.putByteArray("pic", auth.pic);
        from.extraData.putString("notestr", auth.note);
      } else  if (header.cmd == 1)
      {
        RespondVerifyPic verifyPic = (RespondVerifyPic)packet.b("RespondVerifyPic", new RespondVerifyPic());
        account.setAuthData(verifyPic.authData);
        account.setSessionSeq(header.getSessionSeq());
        from.setBusinessFail(2002);
        from.extraData.putByteArray("pic", verifyPic.pic);
        picture = verifyPic.pic;
        note = "";
      } else  if (header.cmd == 2)
      {
        RespondRefreshVPic refreshPic = (RespondRefreshVPic)packet.b("RespondRefreshVPic", new RespondRefreshVPic());
        account.setAuthData(refreshPic.authData);
        account.setSessionSeq(header.getSessionSeq());
        picture = refreshPic.pic;
        note = refreshPic.note;
        from.setBusinessFail(2002);
        from.extraData.putByteArray("pic", refreshPic.pic);
        from.extraData.putString("notestr", refreshPic.note);

      } else  if (header.cmd == 8)
      {
        // cmd 8 carries no picture, so only the uin is passed on, and the picture stays an empty
        // array.
        from.extraData.putString("uin", header.uin);
        note = "";
      } else  if (header.cmd == 13)
      {
        ResponseNameExchangeUin nameExchange = (ResponseNameExchangeUin)packet.b("ResponseNameExchangeUin", new ResponseNameExchangeUin());
        account.setAuthData(nameExchange.authData);
        account.setSessionSeq(header.getSessionSeq());
        picture = nameExchange.pic;
        note = nameExchange.note;
        from.setBusinessFail(2002);
        from.extraData.putByteArray("pic", nameExchange.pic);
        from.extraData.putString("notestr", nameExchange.note);
      } else  if (header.cmd == 14)
      {
        ResponseAuthWlogin authWlogin = (ResponseAuthWlogin)packet.b("ResponseAuthWlogin", new ResponseAuthWlogin());
        byte[] wloginSig = authWlogin.wloginSig;
        if ((wloginSig != null) && (wloginSig.length > 0))
        {
          // A non-empty wlogin signature is saved under from.uin so the next RequestAuthWlogin can
          // send it.
          GlobalManager.saveWloginSig(from.uin, wloginSig);
        }
        account.setAuthData(authWlogin.authData);
        account.setSessionSeq(header.getSessionSeq());
        picture = authWlogin.pic;
        note = authWlogin.note;
        from.setBusinessFail(2002);
        from.extraData.putByteArray("pic", authWlogin.pic);
        from.extraData.putString("notestr", authWlogin.note);

      } else {
        note = "";
      }

      // These feed the next step: ssoSeq goes into a later buildAuthRequest header, and the
      // request id goes into buildVerifyPicRequest and buildRefreshPicRequest.
      account.ssoSeq = from.getRequestSsoSeq();
      account.setRequestId(packet.f());
      // A plain callback receives the FromServiceMsg with its extras. An AccountCallback gets
      // onVerifyCode with the picture bytes and note instead.
      if (accountCallback == null) {
        try {
          callback.onResponse(from);
        } catch (RemoteException ex) {
          QLog.error("AccountCenter", ex.toString(), ex);
        }
      }else {
        accountCallback.onVerifyCode(account.getUin(), picture, note);
      }
    } else {
      RemoteCallback receiver;
      // A reply whose sequence was stored on a 101 step goes to the callback that saw that step,
      // replacing the one passed in. remove makes each stored callback serve once.
      if (pendingCallbacks.containsKey(Integer.valueOf(from.getRequestSsoSeq()))) {
        receiver = (RemoteCallback)pendingCallbacks.remove(Integer.valueOf(from.getRequestSsoSeq()));
        QLog.debug();
      } else {
        receiver = callback;
      }
      AccountCallback accountCallback = null;
      BaseRequestCallback requestCallback = null;

      // Exactly one of these two stays non-null only when receiver has that type. Otherwise
      // replyToCaller falls back to receiver.onResponse.
      if ((receiver instanceof AccountCallback)) {
        accountCallback = (AccountCallback)receiver;
      }
      else if ((receiver instanceof BaseRequestCallback))
      {
        requestCallback = (BaseRequestCallback)receiver;
      }

      // Results 0 and 10 both count as success. With 10, decodeUserAuthKey stores an empty sid.
      if ((header.result == 0) ||  (header.result == 10)) {
        switch (header.cmd) {
          case 0:
            completeLogin(from, header, receiver, null);
            break;
          case 1:
            try {
                // A reply where packet.e() equals "Login.Register" is handed back unchanged, with
                // no account completion.
                if(packet.e().equals("Login.Register")){
                   replyToCaller(to, from, receiver, requestCallback);
                   break;
                }

                ResponseAuthWlogin authWlogin = (ResponseAuthWlogin)packet.b("ResponseAuthWlogin", new ResponseAuthWlogin());

                if (authWlogin != null) {
                    byte[] wloginSig = authWlogin.wloginSig;
                    if ((wloginSig != null) && (wloginSig.length > 0)) {
                        GlobalManager.saveWloginSig(from.uin, wloginSig);
                    }
                }

                HashMap keys = null;
                // The key result is decoded only when packet.a() lists it. Otherwise completeLogin
                // gets null keys and adds no extra attributes.
                if (packet.a().contains("AuthandGetKeyResult")) {
                    keys = decodeAuthKeyResult(packet, header, account);
                }
                // Custom signatures must be applied before completeLogin, because completeLogin
                // hands A2, D1, D2 and the main account to CodecWarpper.
                applyCustomSigs(packet, account);
                completeLogin(from, header, receiver, keys);
            }catch (Exception ex) {
                QLog.trace();
            }
            break;
          case 12:
            // The new-flow reply decodes the key result without checking that it is present,
            // unlike case 1.
            HashMap  keys = decodeAuthKeyResult(packet, header, account);
            completeLogin(from, header, receiver, keys);
            break;
          case 14:
            byte[] wloginSig = ((ResponseAuthWlogin)packet.b("ResponseAuthWlogin", new ResponseAuthWlogin())).wloginSig;
            if ((wloginSig != null) && (wloginSig.length > 0)) {
                GlobalManager.saveWloginSig(from.uin, wloginSig);
            }
            // Reset so that a later old-flow auth request header starts again from sequence 0.
            account.ssoSeq = 0;
            applyCustomSigs(packet, account);
            completeLogin(from, header, receiver, null);
            break;
          case 8:
          case 10:
            // A resolved login name is remembered for header.uin, and the uin is attached under
            // the current service command.
            saveUinMapping(to.getLoginName(), header);
            from.addAttribute(from.serviceCmd, header.uin);
            if (accountCallback == null) {
              replyToCaller(to, from, receiver, requestCallback);
            } else {
              accountCallback.onReceive(from);
            }
            break;
          case 15:
            try {
              // Passed straight to receiver without inspecting the body.
              receiver.onResponse(from);
            } catch (RemoteException ex) {
              QLog.error("AccountCenter", ex.toString(), ex);
            }
            break;
          case 6:
            RespondReFetchSid reFetchSid = (RespondReFetchSid)packet.b("RespondReFetchSid", new RespondReFetchSid());
            if (reFetchSid != null) {
              account.setSid(new String(reFetchSid.getSid()));
              // The service command is renamed before the attribute is added, so the sid is stored
              // under "RespondReFetchSid".
              from.setServiceCmd("RespondReFetchSid");
              from.addAttribute(from.serviceCmd, reFetchSid.getSid());
              if (accountCallback == null) {
                replyToCaller(to, from, receiver, requestCallback);
              } else {
                accountCallback.onReceive(from);
              }

            }

            break;
          case 13:
              saveUinMapping(to.getLoginName(), header);
              // The header's seqNo becomes the account's ssoSeq for the following old-flow auth
              // request.
              account.ssoSeq = header.seqNo;
              from.addAttribute(from.serviceCmd, header.uin);
              ResponseNameExchangeUin nameExchange = (ResponseNameExchangeUin)packet.b("ResponseNameExchangeUin", new ResponseNameExchangeUin());

              byte[] exchangeWloginSig = nameExchange.wloginSig;
              if ((exchangeWloginSig != null) && (exchangeWloginSig.length > 0)) {
                  GlobalManager.saveWloginSig(from.uin, exchangeWloginSig);
              }

              // The sigSession value is attached under a fixed key for the caller to read.
              from.addAttribute("__base_tag_sigSession", nameExchange.sigSession);
              if (accountCallback == null) {
                replyToCaller(to, from, receiver, requestCallback);
              } else {
                accountCallback.onReceive(from);
              }

            break;
          case 9:
            RespondCustomSig customSigs = (RespondCustomSig)packet.b("RespondCustomSig", new RespondCustomSig());
            ArrayList sigTexts = new ArrayList();
            // Set once any type 13 entry is seen, even if its decryption fails below. In that case
            // the text list is attached without that entry.
            boolean bIsSoftQ0Succ = false;
            for (int j = 0; j < customSigs.sigs.size(); j++) {
              CustomSig sig = (CustomSig)customSigs.sigs.get(j);
              if (sig.type == 13L) {
                bIsSoftQ0Succ = true;
                TeaCodec tea = new TeaCodec();
                byte d3[] = sig.data;
                // The in-progress record exists because of the ensureAccount call at the top. When
                // it has no A2, the stored record is tried without reloading config.
                byte a2[] = ((AccountInfo)accountsByUin.get(header.uin)).getA2();
                if(a2 == null || a2.length == 0)
                {
                    a2 = getAccount(header.uin, false).getA2();
                }

                if(a2 == null || a2.length == 0)
                {
                    QLog.warn("AccountCenter", "A2 is null!");
                    continue;
                }

                // The digest of A2, not A2 itself, is the TeaCodec key for the type 13 data.
                byte a2Digest[] = CryptoUtil.digest(a2);

                if (a2Digest == null || a2Digest.length == 0) {
                    QLog.warn("AccountCenter", "dekey A2 is null!");
                    continue;
                }

                byte decrypted[] = tea.decrypt(d3, a2Digest);
                if(decrypted == null || decrypted.length == 0)
                {
                    QLog.warn("AccountCenter", "D3 decrypt by A2 failed, D3 is " + a_2.a(d3));
                    continue;
                }

                // Decrypted layout: 4-byte head, 16-byte key, 2-byte big-endian length, then the payload.
                byte[] head = new byte[4];
                byte[] key = new byte[16];
                byte[] lengthBytes = new byte[2];
                copyIntoBuffer(head, 0, decrypted, 4);
                copyFromBuffer(key, decrypted, 4, 16);
                copyFromBuffer(lengthBytes, decrypted, 20, 2);
                int[] lengthParts = new int[2];
                lengthParts[0] = lengthBytes[0] & 0xFF;
                lengthParts[0] <<= 8;
                lengthParts[1] = lengthBytes[1] & 0xFF;
                // The two bytes form a big-endian length. For example, 0x01 0x02 gives 256 + 2 =
                // 258, so a valid buffer is 22 + 258 = 280 bytes long. Any other size is logged
                // and the entry is dropped.
                int expectedLength = 22 + (lengthParts[0] + lengthParts[1]);
                if (decrypted.length != expectedLength) {
                  QLog.warn("AccountCenter", "D3.length is " + decrypted.length + ", but expected to be " + expectedLength);
                }
                else {
                  byte[] payload = new byte[lengthParts[0] + lengthParts[1]];
                  copyFromBuffer(payload, decrypted, 22, lengthParts[0] + lengthParts[1]);
                  // Each part is passed through f.a and the three results are joined with commas.
                  sigTexts.add(f.a(head) + "," + f.a(key) + "," + f.a(payload));
                }
              }else{
               sigTexts.add(sig.toString());
               if (sig.type == 3L) {
                 // A type 3 signature is attached separately under "A8", in addition to its text
                 // in the list.
                 from.addAttribute("A8", sig);
               }
            }
          }
          // When any type 13 entry was seen, callers get the string list. Otherwise they get the
          // whole RespondCustomSig object.
          if (bIsSoftQ0Succ) {
            from.addAttribute(from.serviceCmd, sigTexts);
          }else{
            from.addAttribute(from.serviceCmd, customSigs);
          }

          if (accountCallback == null) {
            replyToCaller(to, from, receiver, requestCallback);
          } else {
            accountCallback.onReceive(from);
          }

          break;
        default:
          // Any other cmd is forwarded to the caller as received.
          replyToCaller(to, from, receiver, requestCallback);
        }
      }
        else if (header.result == 203) {
          // A fixed message is used unless the reply's RespondAuth carries a note. Both the error
          // code and the subcode are 2005.
          String message = "密码错误";
          RespondAuth auth = (RespondAuth)packet.b("RespondAuth", new RespondAuth());
          if ((auth != null) && (auth.note != null)) {
            message = auth.note;
          }
          from.setBusinessFail(2005, 2005, message);
          if (accountCallback == null)
            replyToCaller(to, from, receiver, requestCallback);
          else {
            accountCallback.onPasswordError(from.uin, message);
          }
        }
        else
        {
            // For cmd 14 or 0, the account is logged out (flag cleared, codec keys removed, flag
            // saved) before the failure is reported. header.result becomes the business error
            // code.
            String message = "登录失败";
            RespondAuth auth = (RespondAuth)packet.b("RespondAuth", new RespondAuth());
            if ((auth != null) && (auth.note != null)) {
                message = auth.note;
            }
            if ((header.cmd == 14) || (header.cmd == 0)) {
                logout(from.uin);
            }
            from.setBusinessFail(header.result, message);
            if (accountCallback == null)
              replyToCaller(to, from, receiver, requestCallback);
            else {
                accountCallback.onLoginFailed(from.uin, header.getErrorCode(), message);
            }
        }
    }
  }

  /**
   * A BaseRequestCallback receives both the request and the reply. Any other callback gets
   * onResponse, and its RemoteException is logged.
   */
  private static void replyToCaller(ToServiceMsg to, FromServiceMsg from, RemoteCallback callback, BaseRequestCallback requestCallback)
  {
    if (requestCallback != null) {
      requestCallback.onResponse(to, from);
    } else {
      try {
        callback.onResponse(from);
      } catch (RemoteException ex) {
        QLog.error("AccountCenter", ex.toString(), ex);
      }
    }
  }

  /**
   * Returns an empty map unless the key result reports 0. It decrypts header.encryptedKey with the
   * account's S2. The first 16 bytes become the key that decrypts CKEY, and the rest become the
   * session key. For example, 40 decrypted bytes give a 16-byte key and a 24-byte session key.
   * Fewer than 16 bytes make the array size negative and the call throws.
   */
  private static HashMap decodeAuthKeyResult(e packet, RespondHeader header, AccountInfo account)
  {
    AuthandGetKeyResult keyResult = (AuthandGetKeyResult)packet.b("AuthandGetKeyResult", new AuthandGetKeyResult());
    HashMap keys = new HashMap();
    if (keyResult.result == 0)
    {
      TeaCodec tea = new TeaCodec();
      byte[] encryptedKey = keyResult.encryptedKey;
      byte[] s2 = account.getS2();
      byte[] decrypted = tea.decrypt(header.encryptedKey, s2);
      byte[] key = new byte[16];
      byte[] sessionKey = new byte[decrypted.length - 16];
      copyIntoBuffer(key, 0, decrypted, 16);
      copyFromBuffer(sessionKey, decrypted, 16, decrypted.length - 16);
      account.setSessionKey(sessionKey);
      byte[] ckey = tea.decrypt(encryptedKey, key);
      // CKEY is stored as the string a_2.a returns, because completeLogin casts every map value to
      // String.
      keys.put("KEY_TYPE.CKEY", a_2.a(ckey));
    }
    return keys;
  }

  /**
   * Looks only at in-progress records, so it returns -1 once completeLogin has moved the account
   * to loadedAccounts or if no request was built.
   */
  public static int getSequence(String uin)
  {
    AccountInfo account = (AccountInfo)accountsByUin.get(uin);
    return account != null ? account.ssoSeq : -1;
  }

  /**
   * Copies signatures and profile data from the reply onto the account. With several type 1
   * signatures, the last one sets A2. Main account comes from UserMainAccount when its type is 2,
   * otherwise from the uin's bytes. UserSimpleInfo supplies D1, D2, key digest and nick.
   */
  private static void applyCustomSigs(e packet, AccountInfo account)
  {
    RespondCustomSig customSigs = (RespondCustomSig)packet.b("RespondCustomSig", new RespondCustomSig());
    if (customSigs != null) {
      for (int j = 0; j < customSigs.sigs.size(); j++) {
        CustomSig sig = (CustomSig)customSigs.sigs.get(j);
        if (sig.type == 1L)
          account.setA2(sig.data);
      }
    }
    UserMainAccount mainAccount = (UserMainAccount)packet.b("UserMainAccount", new UserMainAccount());
    if (mainAccount != null)
      if (mainAccount.type == 2L) {
        account.setMainAccount(mainAccount.account);
      } else
        account.setMainAccount(account.getUin().getBytes());
    UserSimpleInfo simpleInfo = (UserSimpleInfo)packet.b("UserSimpleInfo", new UserSimpleInfo());
    if (simpleInfo != null) {
      account.setD1(simpleInfo.d1);
      account.setD2(simpleInfo.d2);
      account.setKeyDigest(simpleInfo.keyDigest);
      account.setNick(simpleInfo.nick);
    }
  }

  /**
   * Finishes a successful login. The in-progress record for from.getUin() is moved into
   * loadedAccounts, and its auth key is decoded. When decoding succeeds, the account is marked
   * logged in, its keys are pushed to CodecWarpper, it is saved, and the main-account config and
   * sync broadcast are updated. When no record is found, only a warning is logged and no callback
   * runs.
   */
  private static void completeLogin(FromServiceMsg from, RespondHeader header, RemoteCallback callback, Map keys)
  {
    AccountCallback accountCallback = (callback instanceof AccountCallback) ? (AccountCallback)callback : null;

    AccountInfo account = (AccountInfo)accountsByUin.remove(from.getUin());
    if (account == null) {
      QLog.warn("AccountCenter", "can not find account " + from.getUin() + " info.");
    }else
    {
      // Must come before saveAccount, which finds the account through getAccount in
      // loadedAccounts.
      cacheAccount(account);
      boolean decodeSucc = decodeUserAuthKey(header, account);

      if (decodeSucc) {
        long loginTime = System.currentTimeMillis();
        account.setLoggedIn(true);
        account.setLoginTime(loginTime);
        // Unlike loadAccounts, this passes empty arrays in the A1 and login-key slots.
        CodecWarpper.setAccountKey(
        account.getUin(), new byte[0], account.getA2(), account.getD2(),
        account.getD1(), account.getA2Key(), account.getS2(), account.getMainAccount(),
        new byte[0], account.getNick());

         saveAccount(account.getUin());

         if ((mainUin != null) && (mainUin.equals(account.getUin())))
         {
           mainUinConfig = account.getUin();
           GlobalManager.getConfigManager().setConfig("key_account_main", mainUinConfig);
         }
         if (account.isSyncEnabled()) {
           // A failed broadcast (result 0 or below) is only logged and does not affect the login
           // result.
           int result = sendSyncBroadcast(account, "sync");
           if (result <= 0) {
             QLog.debug();
           }
         }

      }
      // The caller gets a SimpleAccount even when decoding failed. Entries from keys, such as CKEY
      // from decodeAuthKeyResult, are added as attributes.
      SimpleAccount simpleAccount = account.toSimpleAccount();
      if (keys != null) {
        Iterator it = keys.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry entry = (Map.Entry)it.next();
          simpleAccount.setAttribute((String)entry.getKey(), (String)entry.getValue());
        }
      }
      if (accountCallback == null)
        try {
          // Plain callbacks get a built reply with codes 1000 carrying the SimpleAccount and the
          // original request sequence.
          callback.onResponse(MsgBuilder.buildResponse(from.getUin(), from.getServiceCmd(), from.getAppId(), 1000, 1000, "", simpleAccount, from.getRequestSsoSeq()));
        }
        catch (RemoteException ex) {
        QLog.error("AccountCenter", ex.toString(), ex);
      } else
        accountCallback.onLoginSuccess(simpleAccount);
    }
  }

  /**
   * Keeps the stored record but marks it logged out, removes its codec keys and saves the flag, so
   * getAccountKey then returns null for it.
   */
  public static void logout(String uin)
  {
    AccountInfo account = getAccount(uin, true);
    if (account != null)
    {
      account.setLoggedIn(false);
      CodecWarpper.removeAccountKey(uin);
      saveAccount(uin);
    }
  }

  /**
   * The nick is replaced only when non-null, stored as UTF-8 bytes. D2 is replaced with whatever
   * the SimpleAccount holds. An unknown uin changes nothing.
   */
  public static void updateAccount(SimpleAccount simpleAccount)
  {
    String nick = simpleAccount.getNick();
    AccountInfo account = getAccount(simpleAccount.getUin(), true);
    if (account != null) {
      if (nick != null)
        try {
          account.setNick(nick.getBytes("UTF-8"));
        } catch (Exception ex) {
          QLog.error("AccountCenter", ex.toString(), ex);
        }
      account.setD2(simpleAccount.getD2());
      saveAccount(account.getUin());
    }
  }

  /**
   * Looks the account up through getAccount, so it must be in loadedAccounts or loadable from
   * config. The serialized form is stored under "key_account_head_" + uin, the key that
   * loadAccounts reads and removeAccount deletes.
   */
  private static void saveAccount(String uin)
  {
    AccountInfo account = getAccount(uin, true);
    String config = account.serialize();
    GlobalManager.getConfigManager().setConfig("key_account_head_" + account.getUin(), config);

    QLog.debug();
  }

  /**
   * Decodes the header's key material with S2: the first 16 decrypted bytes form the key for the
   * auth data, and the rest become the session key. The decrypted auth data is a 4-byte length
   * that counts itself, then D2, 4 A2-key bytes, then the sid. Returns false only for a null
   * account.
   */
  private static boolean decodeUserAuthKey(RespondHeader header, AccountInfo account)
  {
    boolean bAuthOk = false;
    TeaCodec tea = new TeaCodec();

    if(account != null)
    {
        account.setD1(header.getD1());

        String d1Log = "decode userAuthKey.D1=" + a_2.a(account.getD1());
        QLog.debug();

        account.setAuthData(header.getAuthData());
        byte[] s2 = account.getS2();
        String s2Log = "decode userAuthKey.S2=" + a_2.a(account.getS2());
        QLog.debug();
        byte[] decrypted = tea.decrypt(header.encryptedKey, s2);
        byte[] key = new byte[16];
        byte[] sessionKey = new byte[decrypted.length - 16];
        copyIntoBuffer(key, 0, decrypted, 16);
        copyFromBuffer(sessionKey, decrypted, 16, decrypted.length - 16);
        account.setSessionKey(sessionKey);
        byte[] authData = tea.decrypt(header.getAuthData(), key);
        ByteArrayInputStream bytesIn = new ByteArrayInputStream(authData);
        DataInputStream in = new DataInputStream(bytesIn);
        try{
            // Subtracting 4 removes the length field's own size. For example, a stored value of 36
            // yields a 32-byte D2. Negative values, or values beyond the remaining bytes, raise an
            // IOException, which leaves D2 and the later fields unchanged.
            int d2Length = -4 + in.readInt();
            if (d2Length < 0 || d2Length > in.available())
            {
                throw new IOException("invalid D2 length " + d2Length);
            }
            byte d2[] = new byte[d2Length];
            in.read(d2);
            account.setD2(d2);
            byte a2KeyHead[] = new byte[4];
            in.read(a2KeyHead);
            // A result of 10 carries no sid. Otherwise header.sidLength bytes are read, and a
            // length of 0 means 24.
            if(header.result ==10)
            {
                account.setSid("");
            }else{
                int sidLength = header.sidLength;
                if(sidLength == 0)
                {
                    sidLength = 24;
                }
                if(sidLength < 0)
                {
                    throw new IOException("invalid sid length " + sidLength);
                }
                byte d3[] = new byte[sidLength];
                in.read(d3);
                account.setSid(new String(d3));
            }

            // The A2 key is 16 bytes: the 4 bytes read above followed by 12 zeros.
            byte uinA2Key[] = new byte[16];
            copyIntoBuffer(uinA2Key, 0, a2KeyHead, a2KeyHead.length);
            account.setA2Key(uinA2Key);
        }catch(IOException ex){

        }finally{
            try {
                bytesIn.close();
                in.close();
            }
            catch (Exception ex) {
            }
        }
        bAuthOk = true;
    }
    return bAuthOk;
  }

  /**
   * A null login name is ignored. Otherwise the mapping is kept in memory and in config, so
   * loadAccounts can restore it.
   */
  private static void saveUinMapping(String loginName, RespondHeader header)
  {
    if (loginName != null) {
      uinMappings.put(header.uin, loginName);
      GlobalManager.getConfigManager().setConfig(UIN_MAPPING_KEY_PREFIX + "_" + header.uin, loginName);
    }
  }

  /**
   * Sets a new session key, then serializes and reparses the record so a fresh instance replaces
   * the cached one. It then saves the record, registers its keys with empty A1 and login-key
   * slots, and broadcasts a sync. Unknown uins are ignored.
   */
  public static void syncAccount(String uin, byte[] sessionKey)
  {
    AccountInfo account = getAccount(uin, true);
    if (account != null) {
      account.setSessionKey(sessionKey);
      AccountInfo reloaded = AccountInfo.fromConfig(account.serialize());
      loadedAccounts.put(reloaded.getUin(), reloaded);

      saveAccount(reloaded.getUin());
      CodecWarpper.setAccountKey(
          reloaded.getUin(), new byte[0], reloaded.getA2(), reloaded.getD2(),
          reloaded.getD1(), reloaded.getA2Key(), reloaded.getS2(), reloaded.getMainAccount(),
          new byte[0], reloaded.getNick());

      QLog.debug();
      reloaded.getUin();
      // The broadcast is built from the record just put into loadedAccounts.
      sendSyncBroadcast(getAccount(uin, true), "sync");
    }
  }

  /**
   * Gives A2 only for a non-empty uin whose account is logged in. Otherwise, including after
   * logout, it returns null.
   */
  public static byte[] getAccountKey(String uin)
  {
    byte[] a2 = null;
    if ((uin != null) && (uin.length() != 0)) {
      AccountInfo account = getAccount(uin, true);
      if ((account != null) && (account.isLoggedIn()))
      {
        a2 = account.getA2();
      }
    }
    return a2;
  }
}
