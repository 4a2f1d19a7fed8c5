// Stands in for the missing sender of AccountCenter: it keeps the server time difference and,
// with no service, forwards nothing.
package com.tencent.qphone.base.account;

import com.tencent.qphone.base.remote.ToServiceMsg;

final class MsgSender {
	static String logTag = "MsgSender";

	private static int serverTimeDelta;

	static int send(ToServiceMsg to, byte[] key, byte[] data) {
		return -1;
	}

	static int getServerTimeDelta() {
		return serverTimeDelta;
	}

	static void applyTimeDiff(int timeDiff) {
		serverTimeDelta = timeDiff;
	}
}
