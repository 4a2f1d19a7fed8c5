// Stands in for the missing reply builder of the sign-in service internals; the account goes in
// as the attribute named by the command.
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;

public final class MsgBuilder {
	public static FromServiceMsg buildResponse(String uin, String cmd, int appId, int resultCode, int code,
			String msg, SimpleAccount account, int seq) {
		FromServiceMsg from = new FromServiceMsg(appId, 0, uin, cmd);
		from.setRequestSsoSeq(seq);
		from.setBusinessFail(resultCode, code, msg);
		from.addAttribute(cmd, account);
		return from;
	}
}
