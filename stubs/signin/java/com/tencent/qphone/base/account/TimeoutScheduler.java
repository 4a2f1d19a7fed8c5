// Stands in for the missing timeout queue of the sign-in service internals; with no server, no
// request waits for a reply.
package com.tencent.qphone.base.account;

import com.tencent.qphone.base.remote.ToServiceMsg;

final class TimeoutScheduler {
	final void schedule(ToServiceMsg to, long deadline) {
	}

	final void checkTimeouts(TimeoutCallback callback) {
	}
}
