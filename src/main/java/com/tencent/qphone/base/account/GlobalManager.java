/*
 * Holds the process-wide client state: it loads stored per-account ids and saved config, starts
 * the send and timeout threads, then queues outgoing messages and routes their responses back to
 * callbacks. init must finish before sendMsg is used, because sendMsg throws until initialized is
 * set as init's last step. addToSendQueue is the single entry to sendQueue for SendThread. For
 * messages that need a callback it also records them in sendingMsgMap and timeoutScheduler, and it
 * wakes TimeoutThread through waitLock. Replies come back through dispatchResponse, which
 * separates verify-code challenges and verify failures from normal replies. seqCmdMap and
 * seqCallbackMap tie a verify round trip back to its original command and callback.
 */
package com.tencent.qphone.base.account;

import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.tencent.msf.boot.config.NativeConfigStore;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IResponseCallback;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.CodecWarpper;
import com.tencent.qphone.base.util.GlobalListener;
import com.tencent.qphone.base.util.LogUtil;
import com.tencent.qphone.base.util.MsfUtils;
import com.tencent.qphone.base.util.VerifyCallback;

import configservice.SdkConfReq;
import configservice.ServerListReq;
import verifycode.RespondAuth;
import verifycode.RespondHeader;
import verifycode.RespondRefreshVPic;
import verifycode.RespondVerifyPic;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class GlobalManager {
	static BaseApplication app;
	static int appId;
	/**
	 * Set to true only as the last step of init; sendMsg rejects every message while it is false.
	 */
	static AtomicBoolean initialized;
	static GlobalListener listener;

	/**
	 * Milliseconds of the last server-list request, persisted under "__loginSdk_checkssotime"; 0
	 * means no check yet, which makes SendThread request the list for its next message.
	 */
	static long lastSsoCheckTime = 0L;
	static long lastTime = 0L;
	private static String imei;
	/**
	 * One handler receives the replies to both ConfigService requests queued by requestServerList.
	 */
	private static ConfigResponseHandler configCallback = new ConfigResponseHandler();

	static NativeConfigStore configStore = null;

	/**
	 * Maps uin to ksid bytes, filled from the "msf_id2" file and by saveKsid; SendThread hands the
	 * entry for a message's uin to the codec before encoding.
	 */
	static ConcurrentHashMap ksidMap = new ConcurrentHashMap();
	/**
	 * Maps the seq allocated for a verify-code challenge to the service command of the request
	 * that raised it; the entry is removed when the verify reply or failure arrives.
	 */
	private static ConcurrentHashMap seqCmdMap = new ConcurrentHashMap();
	/**
	 * Maps the same challenge seq to the callback of the original request, so the verify outcome
	 * reaches it even if the reply carries another callback.
	 */
	private static ConcurrentHashMap seqCallbackMap = new ConcurrentHashMap();
	/**
	 * Performs the network sends; init gives it the maximum package size and the stored SSO
	 * address list.
	 */
	static AccountKeyStore sender;
	/**
	 * Messages awaiting a reply, keyed by request SSO seq; while it is empty TimeoutThread blocks
	 * on waitLock.
	 */
	static ConcurrentHashMap sendingMsgMap = new ConcurrentHashMap();
	/**
	 * Bounded to 1000 entries; addToSendQueue uses offer and throws when the queue is full instead
	 * of blocking the caller.
	 */
	static LinkedBlockingQueue sendQueue = new LinkedBlockingQueue(1000);
	private static String imsi = "";
	private static String networkOperatorName = "";
	/**
	 * Per-attempt timeout in milliseconds passed to sender.send; the total retry window is the
	 * message's own timeout.
	 */
	public static int sendTimeout = 10000;
	/**
	 * Starts at a random value from 0 to 999, so the first incrementAndGet yields a seq from 1 to
	 * 1000.
	 */
	public static final AtomicInteger seqCounter = new AtomicInteger(new Random().nextInt(1000));
	static SendThread sendThread = new SendThread();
	static TimeoutThread timeoutThread = new TimeoutThread();
	/**
	 * TimeoutThread sets timeoutWaiting while it waits on waitLock, so addToSendQueue notifies
	 * only when a waiter exists.
	 */
	static Object waitLock = new Object();
	static AtomicBoolean timeoutWaiting = new AtomicBoolean();

	static TimeoutScheduler timeoutScheduler = new TimeoutScheduler();
	static AtomicInteger timeoutSeq = new AtomicInteger();

	static AtomicBoolean sendFlag = new AtomicBoolean(true);
	static TimeoutCallback timeoutCallback = new TimeoutCallbackImpl();

	/**
	 * When false, sendMsg logs and drops each message and returns -1.
	 */
	public static AtomicBoolean miniSdkEnabled = new AtomicBoolean(true);

	/**
	 * Stamps each tracked message with a running "__extraTimeoutSeq" value in its extraData.
	 */
	private static final AtomicInteger timeoutSeqCounter = new AtomicInteger();
	/**
	 * SendThread fails a message with code 2008 before any network send when its uin is in this
	 * set.
	 */
	static HashSet grayUins = new HashSet();
	/**
	 * Uins that already had a gray check queued, so SendThread sends at most one check per uin for
	 * the life of the process.
	 */
	static HashSet grayCheckedUins = new HashSet();

	static {
		initialized = new AtomicBoolean();
	}

	/**
	 * Returns what com.a.b.a.a_2.a yields for the UTF-8 bytes of data, or null when that throws; a
	 * null data argument also ends in null.
	 */
	static String toHexString(String data) {
		String hexData = null;
		try {
			hexData = com.a.b.a.a_2.a(data.getBytes("UTF-8"));
		} catch (Exception e) {
			LogUtil.logError("GlobalManagerImpl", "Str2HexStr error " + e, e);
		}
		return hexData;
	}

	public static void init(BaseApplication application, int applicationId,
			GlobalListener globalListener) {
		LogUtil.log();

		loadKsidFromFile(application);

		sender = new AccountKeyStore();

		LogUtil.log();
		sender.init(application);

		configStore = new NativeConfigStore(application);
		configStore.setSaveRootPath(ConfigPaths.getSaveRootPath(application));

		LogUtil.log();
		configStore.loadConfig(application, false);
		LogUtil.log();

		AccountCenter.loadAccounts();
		ServiceStarter.prepare();

		app = application;
		appId = applicationId;
		listener = globalListener;

		sender.setMaxPackageSize(app.getMaxPackageSize());

		sendThread.start();
		timeoutThread.start();

		String config = configStore.getConfig("__loginSdk_checkssotime");

		// A missing or empty stored time becomes "0", meaning never checked; a non-numeric value
		// makes parseLong throw out of init.
		config = (config == null) || (config.length() == 0) ? "0" : config;
		lastSsoCheckTime = Long.parseLong(config);

		config = configStore.getConfig("__loginSdk_checkssotime");

		if (config != null) {
			config.length();
		}

		config = configStore.getConfig("__loginSdk_ssolist");
		config = (config == null) || (config.length() == 0) ? "" : config;

		// The stored list is semicolon-separated and empty segments are skipped, so "A;;B" yields
		// two parsed addresses.
		String[] addresses = config.split(";");
		ArrayList ssoList = new ArrayList();

		for (String address : addresses) {
			if (address.length() > 0) {
				ServerAddress sa = ServerAddress.parse(address);

				ssoList.add(sa);
			}
		}

		sender.setSsoList(ssoList);

		// "phone" is the platform's telephony service name.
		TelephonyManager tm = (TelephonyManager) application
				.getSystemService("phone");
		try {
			imsi = tm.getSubscriberId();
			networkOperatorName = tm.getNetworkOperatorName();
		} catch (Exception e) {
			LogUtil.logError("GlobalManagerImpl", "get imsi error " + e, e);
		}
		// Only the first five IMSI digits are kept, which under the IMSI standard are the country
		// and network codes; for example "460001234567890" becomes "46000". A null IMSI becomes
		// "".
		if (imsi == null)
			imsi = "";
		else if (imsi.length() > 5) {
			imsi = imsi.substring(0, 5);
		}

		LogUtil.log();
		// If getDeviceId throws or returns null or empty, a random 15-digit id is used instead, so
		// imei is never empty after init.
		try {
			setImei(tm.getDeviceId());
		} catch (Exception e) {
			LogUtil.logError("GlobalManagerImpl", "get imei error " + e, e);
			setImei(generateRandomImei());
		}
		if ((imei == null) || (imei.length() == 0)) {
			setImei(generateRandomImei());
		}

		ServiceStarter.start();

		PostInitTask.run();

		// Set last so that sendMsg accepts messages only after the sender, config, identifiers and
		// threads are all ready.
		initialized.set(true);

		LogUtil.log();
	}

	/**
	 * Each of the 15 digits comes from its own Random and can be 0, so the result can start with
	 * zeros.
	 */
	private static String generateRandomImei() {
		StringBuffer digits = new StringBuffer();
		for (int i = 0; i < 15; i++) {
			digits.append(new Random().nextInt(10));
		}
		return digits.toString();
	}

	/**
	 * Returns null when no ksid was loaded or saved for this uin.
	 */
	public static byte[] getKsid(String uin) {
		return (byte[]) ksidMap.get(uin);
	}

	/**
	 * Properties keys are uins and values are encoded ksids. Empty values and empty decodings are
	 * skipped, and an exception keeps whatever was read so far. Shares the class lock with
	 * saveKsid, so a load and a save never interleave.
	 */
	private static synchronized void loadKsidFromFile(BaseApplication application) {
		try {
			File file = new File(application.getFilesDir(), "msf_id2");
			if (file.exists()) {
				Properties p = MsfUtils.loadProperties(file.getPath());
				Enumeration uins = p.keys();
				while (uins.hasMoreElements()) {
					String uin = (String) uins.nextElement();
					String value = p.getProperty(uin);
					if ((value != null) && (value.length() > 0)) {
						byte[] ksid = com.a.b.a.a_2.a(value);
						if ((ksid != null) && (ksid.length > 0)) {
							ksidMap.put(uin, ksid);
							LogUtil.log();
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.logError("GlobalManagerImpl", "read ksid error " + e, e);
		}
		// Runs on every path, so the codec starts with an empty ksid until SendThread sets one for
		// each message's uin.
		CodecWarpper.setKsid(new byte[0]);
	}

	/**
	 * Needs init to have set app. It reloads the whole file, adds or replaces this uin's entry and
	 * rewrites the file. The in-memory map is updated only when the file exists after the create
	 * attempt.
	 */
	public static synchronized void saveKsid(String uin, byte[] ksid) {
		try {
			File file = new File(app.getFilesDir(), "msf_id2");
			if (!file.exists()) {
				file.createNewFile();
			}
			if (file.exists()) {
				Properties p = MsfUtils.loadProperties(file.getPath());
				p.put(uin, com.a.b.a.a_2.a(ksid));
				ksidMap.put(uin, ksid);
				FileOutputStream fos = new FileOutputStream(file, false);
				p.store(fos, "");
				fos.close();
				LogUtil.log();
			} else {
				LogUtil.log();
			}
		} catch (Exception e) {
			LogUtil.logError("GlobalManagerImpl", "write ksid error " + e, e);
		}
	}

	public static AccountKeyStore getSender() {
		return sender;
	}

	public static BaseApplication getApp() {
		return app;
	}

	public static int getAppId() {
		return appId;
	}

	/**
	 * Messages with an empty service name are queued locally and the return is their request SSO
	 * seq; forwarded or suppressed messages return -1. A full queue surfaces as the
	 * RuntimeException from addToSendQueue.
	 */
	static int sendMsg(ToServiceMsg to) throws RemoteException {
		int seq = -1;

		if (!initialized.get()) {
			throw new RuntimeException("must init GlobalManager at fitst");
		}
		if (!miniSdkEnabled.get()) {
			LogUtil.logWarn("GlobalManagerImpl", "mini sdk is suspended. " + to
					+ " skipped.");
		} else {
			// messages without a service name are sent directly from here
			if (to.getServiceName().equals("")) {
				addToSendQueue(to);
				return to.getRequestSsoSeq();
			}

			if (!miniSdkEnabled.get()){
				LogUtil.logWarn("GlobalManagerImpl", "mini sdk is suspended.");
			}else{
				RemoteServiceProxy.send(to);
			}

		}

		return seq;
	}

	/**
	 * The caller's appSeq becomes the SSO seq and the sendingMsgMap key, so it should not collide
	 * with another pending request. The empty service name makes sendMsg queue the message
	 * locally, and the call returns appSeq.
	 */
	public static int sendRequest(int appSeq, int appId, String uin,
			String cmd, byte[] data, IResponseCallback cb)
			throws RemoteException {
		// The empty service name routes the message through addToSendQueue inside sendMsg.
		ToServiceMsg to = new ToServiceMsg("", uin, cmd, (byte) 0);
		to.setRequestSsoSeq(appSeq);
		to.setAppId(appId);
		to.setWupBuffer(data);
		to.setTimeout(30000L);
		to.callback = cb;
		to.setNeedCallback();

		return sendMsg(to);
	}

	/**
	 * Called synchronously from SendThread. It queues two ConfigService.ClientReq packets, the
	 * server-list request (iCmdType 16) and the SDK config request (iCmdType 32), each with a 60 s
	 * timeout. It then records and persists the check time.
	 */
	public static void requestServerList(String uin) {
		com.a.a.a.e packet = new com.a.a.a.e((byte) 0);
		packet.a(0);
		packet.b("KQQ.ConfigService.ConfigServantObj");
		packet.c("ClientReq");
		packet.a("iCmdType", Integer.valueOf(16));
		ServerListReq req = new ServerListReq();
		ArrayList uins = new ArrayList();
		uins.add(uin);
		req.uins = uins;
		// The server expects seconds, so 1700000000123 ms is sent as 1700000000.
		req.lastCheckTime = (int) (lastSsoCheckTime / 1000L);
		req.imsi = imsi;
		packet.a("GetServerListReq", req);

		byte[] data = packet.b();
		ToServiceMsg to = new ToServiceMsg("", uin, "ConfigService.ClientReq",
				(byte) 0);
		to.setRequestSsoSeq(seqCounter.incrementAndGet());
		to.setAppId(appId);
		to.setWupBuffer(data);
		to.setTimeout(60000L);
		to.callback = configCallback;
		// A full queue throws here before lastSsoCheckTime is updated, so SendThread retries the
		// check with its next message.
		addToSendQueue(to);

		data = buildConfigRequest();
		to = new ToServiceMsg("", uin, "ConfigService.ClientReq", (byte) 0);
		to.setRequestSsoSeq(seqCounter.incrementAndGet());
		to.setAppId(appId);
		to.setWupBuffer(data);
		to.setTimeout(60000L);
		to.callback = configCallback;
		addToSendQueue(to);
		// Updated before SendThread takes the two queued packets, so their own processing does not
		// trigger another server-list request.
		lastSsoCheckTime = System.currentTimeMillis();
		configStore.setConfig("__loginSdk_checkssotime",
				String.valueOf(lastSsoCheckTime));
		LogUtil.log();
	}

	/**
	 * The three stored counters default to 0 when missing or empty, and a non-numeric value throws
	 * NumberFormatException. The uin list covers every account known to AccountCenter.
	 */
	private static byte[] buildConfigRequest() {
		com.a.a.a.e packet = new com.a.a.a.e((byte) 0);
		packet.b("KQQ.ConfigService.ConfigServantObj");
		packet.c("ClientReq");
		packet.a("iCmdType", Integer.valueOf(32));
		SdkConfReq req = new SdkConfReq();
		String config = configStore.getConfig("__loginSdk_iConfVersionKey");
		int confVersion = Integer.parseInt((config == null)
				|| (config.length() == 0) ? "0" : config);
		config = configStore.getConfig("__loginSdk_iConfSdkLastTimeKey");
		int confSdkLastTime = Integer.parseInt((config == null)
				|| (config.length() == 0) ? "0" : config);
		config = configStore.getConfig("__loginSdk_iConfGetEspLastTimeKe");
		int confGetEspLastTime = Integer.parseInt((config == null)
				|| (config.length() == 0) ? "0" : config);

		req.confVersion = confVersion;
		req.confSdkLastTime = confSdkLastTime;
		req.confGetEspLastTime = confGetEspLastTime;
		ArrayList accounts = AccountCenter.getAllAccounts();
		ArrayList uins = new ArrayList();
		for (SimpleAccount account : (ArrayList<SimpleAccount>)accounts) {
			uins.add(account.getUin());
		}
		req.uins = uins;

		packet.a("SDKConfReq", req);
		return packet.b();
	}

	/**
	 * The enqueue time stamped here starts SendThread's retry window. Callback-needing messages
	 * are registered as pending and scheduled before being offered, so TimeoutThread can see them
	 * before they are sent.
	 */
	private static void addToSendQueue(ToServiceMsg to) {
		to.extraData.putLong("__extraAddSendQueueTime", System.currentTimeMillis());
		if (to.isNeedCallback()) {
			LogUtil.log();
			sendingMsgMap.put(to.getRequestSsoSeq(), to);
			to.extraData.putInt("__extraTimeoutSeq",
					timeoutSeqCounter.incrementAndGet());

			// The deadline is absolute; a 30000 ms timeout added at time 1000 expires at 31000.
			timeoutScheduler.schedule(to, to.getTimeout()
					+ System.currentTimeMillis());

			// wake the timeout thread if it is waiting for pending messages
			synchronized (waitLock) {
				// TimeoutThread checks the map size and sets timeoutWaiting while holding
				// waitLock. A message put before that check keeps the thread awake, and one put
				// after it finds the flag set, so the wake-up cannot be lost.
				if (timeoutWaiting.get())
					waitLock.notify();
			}
		} else {
			LogUtil.log();
		}

		// offer never blocks; beyond 1000 queued messages the caller gets a RuntimeException.
		if (!sendQueue.offer(to))
			throw new RuntimeException("send queue is full!");
	}

	/**
	 * Lets SendThread queue its gray-check messages through the same path as every other message.
	 */
	static void enqueueMsg(ToServiceMsg to) {
		addToSendQueue(to);
	}

	/**
	 * Returns null when nothing is pending under seq; the int is boxed to match the Integer keys
	 * stored by addToSendQueue.
	 */
	public static ToServiceMsg removeSendingMsg(int seq) {
		ToServiceMsg to = (ToServiceMsg) sendingMsgMap.remove(Integer.valueOf(seq));
		LogUtil.log();
		return to;
	}

	/**
	 * to.callback must be set. Successful replies to commands ending in ".__verify" go through
	 * onResponse so the original command and callback are restored. Failures with code -10000 are
	 * verify challenges, code -10007 is a verify failure, and any other code is passed through
	 * unchanged.
	 */
	public static void dispatchResponse(ToServiceMsg to,
			FromServiceMsg from) {
		if (from.isSuccess()) {
			if (to.serviceCmd.endsWith(".__verify"))
				onResponse(from, to.callback);
			else
				try {
					to.callback.onResponse(from);
				} catch (RemoteException e) {
					LogUtil.logError("GlobalManagerImpl", e.toString(), e);
				}
		} else {
			int code = from.getBusinessFailCode();
			if (code == -10000)
				handleVerifyCode(to, from, to.callback);
			else if (code == -10007)
				handleCallbackFailure(from, to.callback);
			else
				try {
					to.callback.onResponse(from);
				} catch (RemoteException e) {
					LogUtil.logError("GlobalManagerImpl", e.toString(), e);
				}
		}
	}

	public static void onResponse(FromServiceMsg resp, IResponseCallback cb) {
		// The original command replaces the reply's command, and it becomes null when no entry
		// exists for this seq.
		resp.setServiceCmd((String) seqCmdMap.remove(Integer.valueOf(resp
				.getRequestSsoSeq())));
		IResponseCallback receiver = cb;
		// A callback stored with the challenge takes precedence over cb.
		if (seqCallbackMap.containsKey(resp.getRequestSsoSeq())) {
			receiver = (IResponseCallback) seqCallbackMap.remove(Integer
					.valueOf(resp.getRequestSsoSeq()));
			LogUtil.log();
		}
		if ((receiver instanceof VerifyCallback))
			((VerifyCallback) receiver).onVerifySuccess(resp);
		else
			try {
				receiver.onResponse(resp);
			} catch (RemoteException e) {
				LogUtil.logError("GlobalManagerImpl", e.toString(), e);
			}
	}

	/**
	 * Decodes the challenge in UTF-8 from the reply buffer, and header.respType picks the body.
	 * Type 0 carries a picture and a note, type 1 only a picture, and type 2 a refreshed picture
	 * and a note. Each known type marks the response with business failure 2002.
	 */
	public static void handleVerifyCode(ToServiceMsg to,
			FromServiceMsg from, IResponseCallback cb) {
		int appReqSeq = 0;
		FromServiceMsg resp = new FromServiceMsg(from.getAppId(),
				from.getRequestId(), from.getUin(), from.getServiceCmd());
		resp.setRequestSsoSeq(from.getRequestSsoSeq());
		com.a.a.a.e packet = new com.a.a.a.e((byte) 0);
		((com.a.a.a.c_2) packet).a("UTF-8");
		packet.a(from.getWupBuffer());
		RespondHeader header = (RespondHeader) packet
				.b("RespondHeader", new RespondHeader());
		String sid = null;
		switch (header.respType) {
		case 0:
			RespondAuth auth = (RespondAuth) packet.b("RespondAuth",
					new RespondAuth());
			sid = auth.sid;
			appReqSeq = header.getSeqNo();
			resp.setBusinessFail(2002);
			resp.extraData.putByteArray("pic", auth.pic);
			resp.extraData.putString("notestr", auth.note);
			break;
		case 1:
			RespondVerifyPic verifyPic = (RespondVerifyPic) packet.b(
					"RespondVerifyPic", new RespondVerifyPic());
			sid = verifyPic.sid;
			appReqSeq = header.getSeqNo();
			resp.setBusinessFail(2002);
			resp.extraData.putByteArray("pic", verifyPic.pic);
			break;
		case 2:
			RespondRefreshVPic refreshPic = (RespondRefreshVPic) packet.b(
					"RespondRefreshVPic", new RespondRefreshVPic());
			sid = refreshPic.sid;
			appReqSeq = header.getSeqNo();
			resp.setBusinessFail(2002);
			resp.extraData.putByteArray("pic", refreshPic.pic);
			resp.extraData.putString("notestr", refreshPic.note);
			break;
		// An unknown respType leaves sid null, the app seq 0 and the failure code unchanged.
		default:
		}

		resp.extraData.putInt("verifyAppSeq", appReqSeq);
		resp.extraData.putString("verifySid", sid);
		resp.extraData.putInt("wupRequestId", header.requestId);
		LogUtil.log();
		// A fresh seq keys the original command and callback, so the verify reply or failure that
		// returns with it reaches onResponse or handleCallbackFailure correctly.
		int seq = seqCounter.incrementAndGet();
		seqCmdMap.put(Integer.valueOf(seq), to.serviceCmd);
		// putIfAbsent keeps an earlier callback if the same seq is already present.
		seqCallbackMap.putIfAbsent(Integer.valueOf(seq), cb);
		if ((cb instanceof VerifyCallback))
			((VerifyCallback) cb).onVerifyCode(seq, resp.extraData.getInt("wupRequestId"),
					resp.extraData.getString("verifySid"),
					resp.extraData.getInt("verifyAppSeq"),
					resp.extraData.getByteArray("pic"),
					resp.extraData.getString("notestr"));
		else
			try {
				// A plain callback sees the new seq, the key under which the original command and
				// callback are stored.
				resp.setRequestSsoSeq(seq);
				cb.onResponse(resp);
			} catch (RemoteException e) {
				LogUtil.logError("GlobalManagerImpl", e.toString(), e);
			}
	}

	/**
	 * Same lookup as onResponse, except that the command is replaced only when an entry exists,
	 * and a VerifyCallback receives onVerifyFailed.
	 */
	public static void handleCallbackFailure(FromServiceMsg resp,
			IResponseCallback cb) {
		if (seqCmdMap.containsKey(resp.getRequestSsoSeq())) {
			resp.setServiceCmd((String) seqCmdMap.remove(Integer.valueOf(resp
					.getRequestSsoSeq())));
		}
		IResponseCallback receiver = cb;
		if (seqCallbackMap.containsKey(resp.getRequestSsoSeq())) {
			receiver = (IResponseCallback) seqCallbackMap.remove(Integer
					.valueOf(resp.getRequestSsoSeq()));
		}
		if ((receiver instanceof VerifyCallback))
			((VerifyCallback) receiver).onVerifyFailed(resp);
		else
			try {
				receiver.onResponse(resp);
			} catch (RemoteException e) {
				LogUtil.logError("GlobalManagerImpl", e.toString(), e);
			}
	}

	private static void setImei(String value) {
		imei = value;
		LogUtil.log();
	}

	public static String getImei() {
		return imei;
	}

	// interval between server list checks
	public static int getTimeout() {
		// 30000 ms is 30 seconds in debug mode, and 43200000 ms is 12 hours otherwise.
		return BaseApplication.debugMode ? 30000 : 43200000;
	}

	public static NativeConfigStore getConfigManager() {
		return configStore;
	}

	/**
	 * Stored per uin in the config store as an encoded string under the prefix plus the uin;
	 * returns null when nothing is stored.
	 */
	static byte[] getWloginSig(String uin) {
		String sig = configStore.getConfig("__loginSdk_wloginSig_" + uin);
		return sig == null ? null : com.a.b.a.a_2.a(sig);
	}

	/**
	 * The inverse of getWloginSig, and it overwrites any earlier value for the uin.
	 */
	static void saveWloginSig(String uin, byte[] sig) {
		configStore.setConfig("__loginSdk_wloginSig_" + uin, com.a.b.a.a_2.a(sig));
	}
}
