// Stands in for the missing action listener base of the friend-list helper; a reply received
// goes to onResponse.
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IActionListener;
import com.tencent.qphone.base.remote.ToServiceMsg;

public abstract class BaseActionListener implements IActionListener {
	public abstract void onResponse(FromServiceMsg msg);

	public abstract void onErrorResponse(FromServiceMsg msg);

	public abstract void onServerResponse(FromServiceMsg msg);

	public abstract void onServerMessage(String serverName, ToServiceMsg to, FromServiceMsg from);

	public abstract void onRequestResult(int requestSeq, int connType, String serverName, int result,
			byte[] wupBuffer, String errorInfo);

	public abstract void onSendFailed(ToServiceMsg to, int reason, String errorInfo);

	public abstract void onSend(ToServiceMsg to);

	@Override
	public void onReceive(FromServiceMsg msg) {
		onResponse(msg);
	}

	@Override
	public void onResponseReceived(FromServiceMsg msg) {
		onResponse(msg);
	}
}
