// Stands in for the missing message sender of the friend-list helper; no service: nothing is sent.
package com.tencent.qphone.base.core;

import com.tencent.qphone.base.remote.ToServiceMsg;

import java.util.concurrent.atomic.AtomicInteger;

public final class MsgSender {
	private static final AtomicInteger seqCounter = new AtomicInteger();

	public static AtomicInteger getSeqCounter() {
		return seqCounter;
	}

	public static void send(ToServiceMsg to) {
	}
}
