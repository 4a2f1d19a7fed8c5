// Stands in for the missing request callback base of the sign-in service internals.
package com.tencent.qphone.base.account;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IResponseCallback;
import com.tencent.qphone.base.remote.ToServiceMsg;

abstract class BaseRequestCallback implements IResponseCallback {
	public abstract void onResponse(ToServiceMsg to, FromServiceMsg from);

	public void onPush(FromServiceMsg from) {
	}

	public abstract void onSendError(ToServiceMsg to, int code, String msg);

	public abstract void onTimeout(ToServiceMsg to);

	@Override
	public void onResponse(FromServiceMsg from) {
		onResponse(null, from);
	}

	public void onSendFailed(ToServiceMsg to, int code, String msg) {
		onSendError(to, code, msg);
	}
}
