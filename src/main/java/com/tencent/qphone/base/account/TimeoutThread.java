/*
 * Wakes every 500 ms so timeoutScheduler can expire overdue messages through timeoutCallback. It
 * blocks on waitLock while sendingMsgMap is empty, until addToSendQueue notifies it.
 */
package com.tencent.qphone.base.account;

import com.tencent.qphone.base.util.LogUtil;

final class TimeoutThread extends Thread {
	@Override
	public final void run() {
		while (true) {
			synchronized (GlobalManager.waitLock) {
				// Checked under waitLock so that a notify from addToSendQueue cannot arrive unseen
				// between this check and the wait.
				if (GlobalManager.sendingMsgMap.size() == 0) {
					GlobalManager.timeoutWaiting.set(true);
					try {
						GlobalManager.waitLock.wait();
					} catch (InterruptedException e) {
						LogUtil.logError("GlobalManagerImpl", e.toString(), e);
					}
					GlobalManager.timeoutWaiting.set(false);
				}
			}

			GlobalManager.timeoutScheduler
					.checkTimeouts(GlobalManager.timeoutCallback);
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				LogUtil.logError("GlobalManagerImpl", e.toString(), e);
			}
		}
	}
}
