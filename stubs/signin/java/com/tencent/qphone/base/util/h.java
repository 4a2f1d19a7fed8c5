// Stands in for the missing sign-in session: it checks the account and the password's MD5 against
// signin/accounts.properties and answers through g on a thread of its own, as the service would.
package com.tencent.qphone.base.util;

import android.content.Context;

import com.evsaro.util.NetworkUtils;

import java.math.BigInteger;

import signin.Accounts;

public final class h {
	private final Context context;

	private final g callback;

	/** The account waiting for its verify code. */
	private static volatile String pending;

	public h(Context context, int appId, g callback) {
		this.context = context;
		this.callback = callback;
		Accounts.init(context);
	}

	/** Signs in with the MD5 of the password. */
	public final void a(String uin, byte[] md5) {
		answer(uin, () -> {
			String stored = Accounts.get(uin, "md5");
			if (stored == null) {
				callback.a(uin, 1007, "未发现账户" + uin + "对应的信息");
			} else if (!stored.equalsIgnoreCase(String.format("%032x", new BigInteger(1, md5)))) {
				callback.a(uin, "密码错误");
			} else if (Accounts.get(uin, "code") != null) {
				pending = uin;
				callback.a(uin, Accounts.picture(), "请输入验证码");
			} else {
				signIn(uin);
			}
		});
	}

	/** Answers the verify picture with the typed code. */
	public final void a(String uin, String code) {
		answer(uin, () -> {
			if (!uin.equals(pending)) {
				callback.b(uin, 1007, "登录信息输入有误");
			} else if (!Accounts.get(uin, "code").equalsIgnoreCase(code)) {
				callback.b(uin, 2002, "验证码错误");
			} else {
				signIn(uin);
			}
		});
	}

	/** Asks for a new verify picture. */
	public final void a(String uin) {
		answer(uin, () -> {
			if (!uin.equals(pending)) {
				callback.b(uin, 1007, "登录信息输入有误");
			} else {
				callback.a(uin, Accounts.picture(), "请输入验证码");
			}
		});
	}

	private void signIn(String uin) {
		pending = null;
		Accounts.setSignedIn(uin, true);
		callback.a(Accounts.account(uin, true));
	}

	private void answer(String uin, Runnable reply) {
		if (callback != null) {
			new Thread(() -> {
				if (NetworkUtils.isNetworkAvailable(context)) {
					reply.run();
				} else {
					callback.a(uin);
				}
			}, "signin").start();
		}
	}
}
