// Stands in for the missing second reply builder of the sign-in service internals.
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;

public final class ServiceMsgUtil {
	public static FromServiceMsg buildFromServiceMsg(String uin, int appId, String cmd, int resultCode, int code,
			String msg, SimpleAccount account, int seq) {
		return MsgBuilder.buildResponse(uin, cmd, appId, resultCode, code, msg, account, seq);
	}
}
