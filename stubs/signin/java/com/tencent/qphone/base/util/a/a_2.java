// Stands in for the missing account service: an avatar request is answered, on a thread of its
// own, with the URL that signin/accounts.properties gives for the account, or not at all.
package com.tencent.qphone.base.util.a;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.util.d;

import signin.Accounts;

public final class a_2 {
	private final int appId;

	private final com.tencent.qphone.base.util.a_2 listener;

	private a_2(int appId, com.tencent.qphone.base.util.a_2 listener) {
		this.appId = appId;
		this.listener = listener;
	}

	public static a_2 a(int appId, com.tencent.qphone.base.util.a_2 listener, d client) {
		return new a_2(appId, listener);
	}

	public final void a(String fromUin, String toUin) {
		String url = Accounts.get(fromUin, "avatar");
		if (url != null) {
			FromServiceMsg msg = new FromServiceMsg(appId, 0, fromUin, "CImgService.GetUserDefineAvatar");
			msg.addAttribute(msg.serviceCmd, url);
			new Thread(() -> listener.a(msg), "signin").start();
		}
	}
}
