/*
 * Drains GlobalManager.sendQueue on one background thread, encoding each message and handing it to
 * the account sender. When the last server-list check is missing or older than
 * GlobalManager.getTimeout, it requests the list first. It also queues one gray-list check for
 * each new nonzero uin. An encode result of null, a uin in grayUins, or any throwable is reported
 * to the message's callback, and the message is removed from sendingMsgMap. Sending is retried
 * until the sender accepts the message or the message's timeout, counted from enqueue, has passed.
 */
package com.tencent.qphone.base.account;

import android.os.RemoteException;

import com.tencent.qphone.base.BaseSettings;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.CodecWarpper;
import com.tencent.qphone.base.util.LogUtil;
import com.tencent.qphone.base.util.MsfUtils;

import configservice.GrayUinCheckReq;

final class SendThread extends Thread {
	@Override
	public final void run() {
		while (true) {
			try {
				ToServiceMsg to = (ToServiceMsg) GlobalManager.sendQueue
						.take();
				if (to != null)
					try {
						// Start of the retry window, stamped by addToSendQueue.
						long queuedTime = to.extraData
								.getLong("__extraAddSendQueueTime");

						// With a 12-hour interval, a check made at time T fires again for the
						// first message taken after T plus 12 hours.
						if ((GlobalManager.lastSsoCheckTime == 0L)
								|| (System.currentTimeMillis()
										- GlobalManager.lastSsoCheckTime > GlobalManager
											.getTimeout())) {
							try {
								GlobalManager.requestServerList(to.uin);
							} catch (Exception e) {
								LogUtil.logError("GlobalManagerImpl", e.toString(), e);
							}

						}

						byte[] data;
						if (to.getWupBuffer() != null) {
							data = to.getWupBuffer();
							// The codec holds one ksid, so it is set before each encode; a uin
							// without a stored ksid uses whatever was set last, initially the
							// empty array.
							if (GlobalManager.ksidMap.containsKey(to.getUin())) {
								CodecWarpper.setKsid((byte[]) GlobalManager.ksidMap
										.get(to.getUin()));
							}
							data = CodecWarpper.encodeRequest(to.getRequestSsoSeq(),
									ClientIdProvider.getClientId(), to.serviceCmd,
									GlobalManager.appId, GlobalManager.appId,
									to.getUin(), (byte) 0, data);
						} else {
							// Messages without a wup buffer are sent with an empty payload.
							data = new byte[0];
						}
						// A null encode result is reported as code 1007, and the message is no
						// longer counted as pending.
						if (data == null) {
							if ((to.callback instanceof BaseRequestCallback)) {
								((BaseRequestCallback) to.callback).onSendFailed(to,
										1007, "组包错误");
							} else {
								FromServiceMsg resp = MsfUtils.createFailResponse(to,
										1007, 1007, "组包错误", null);
								try {
									to.callback.onResponse(resp);
								} catch (RemoteException e) {
									LogUtil.logError("GlobalManagerImpl", e.toString(), e);
								}
							}GlobalManager.removeSendingMsg(to.getRequestSsoSeq());
							continue;
						}if (GlobalManager.grayUins.contains(to.uin)) {
							LogUtil.logWarn("GlobalManagerImpl", "error, " + to.uin
									+ " not in gray list");
							if ((to.callback instanceof BaseRequestCallback)) {
								((BaseRequestCallback) to.callback).onSendFailed(to,
										2008, "号码不在灰度名单中");
							} else {
								FromServiceMsg resp = MsfUtils.createFailResponse(to,
										1007, 2008, "号码不在灰度名单中", null);
								try {
									to.callback.onResponse(resp);
								} catch (RemoteException e1) {
									LogUtil.logError("GlobalManagerImpl", e1.toString(), e1);
								}
							}GlobalManager.removeSendingMsg(to.getRequestSsoSeq());
							continue;
						}

						LogUtil.log();

						// ask the config service once per uin whether it is in the gray list
						if ((!to.uin.equals("0"))
								&& (!to.extraData.getBoolean("grayCheck", false))) {
							String uin = to.uin;
							int appId = to.getAppId();
							if ((!uin.equals("0"))
									&& (!GlobalManager.grayCheckedUins
											.contains(uin))) {
								// Added before queueing, so even if this check fails it is not
								// sent again for the same uin.
								GlobalManager.grayCheckedUins.add(uin);

								com.a.a.a.e packet = new com.a.a.a.e((byte) 0);
								// Each check consumes two seqs, one for the packet and one for the
								// message.
								packet.a(GlobalManager.seqCounter
										.incrementAndGet());
								packet.b("KQQ.ConfigService.ConfigServantObj");
								packet.c("ClientReq");

								GrayUinCheckReq reqPacket = new GrayUinCheckReq();
								reqPacket.appId = appId;
								reqPacket.uin = uin;
								packet.a("req", reqPacket);
								ConfigResponseHandler configCallback = new ConfigResponseHandler();
								ToServiceMsg grayToMsg = new ToServiceMsg("",
										uin, "GrayUinPro.Check");
								grayToMsg.setAppId(GlobalManager.app
										.getAppId());
								grayToMsg
										.setRequestSsoSeq(GlobalManager.seqCounter
												.incrementAndGet());
								grayToMsg.setWupBuffer(packet.b());
								grayToMsg.setTimeout(30000L);
								grayToMsg.callback = configCallback;
								// The check goes through addToSendQueue and is sent by this thread
								// after the current message.
								GlobalManager.enqueueMsg(grayToMsg);

								LogUtil.log();
							}
						}
						// Each attempt waits up to sendTimeout and failed attempts sleep
						// retryInterval. With a 30000 ms timeout and enqueue at time 0, an attempt
						// at 29900 is still made but none after 30000.
						boolean sent = false;
						while ((!sent)
								&& (System.currentTimeMillis()
										- queuedTime <= to.getTimeout())) {
							sent = GlobalManager.getSender().send(
									to.getServiceCmd(), to.getUin(), to.getRequestSsoSeq(), data,
									GlobalManager.sendTimeout);
							if (!sent) {
								try {
									Thread.sleep(BaseSettings.retryInterval);
								} catch (Exception e) {
									LogUtil.logError("GlobalManagerImpl", e.toString(), e);
								}
							}
						}
					} catch (Throwable e) {
						// Any throwable from encoding or sending is reported as code 1009 with the
						// exception text, and the message is dropped from both the pending map and
						// the queue.
						LogUtil.logError("GlobalManagerImpl", e.toString(), e);

						String errorMsg = e.toString();
						GlobalManager.removeSendingMsg(to.getRequestSsoSeq());

						if ((to.callback instanceof BaseRequestCallback)) {
							((BaseRequestCallback) to.callback).onSendFailed(to,
									1009, errorMsg);
						} else {
							FromServiceMsg resp = MsfUtils.createFailResponse(to,
									1009, 1009, "发送错误", errorMsg);
							try {
								to.callback.onResponse(resp);
							} catch (RemoteException e1) {
								LogUtil.logError("GlobalManagerImpl", e1.toString(), e1);
							}
						}
						GlobalManager.sendQueue.remove(to);
					}

				// The 10 ms pause limits the loop to about 100 messages per second.
				Thread.sleep(10L);
			} catch (Throwable e) {
				LogUtil.logError("GlobalManagerImpl", e.toString(), e);
			}
		}
	}
}
