// Stands in for the missing proxy to a named service; no such service runs.
package com.tencent.qphone.base.account;

import com.tencent.qphone.base.remote.ToServiceMsg;

final class RemoteServiceProxy {
	static void send(ToServiceMsg to) {
	}
}
