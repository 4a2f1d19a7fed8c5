// Stands in for the missing sign-in callback of the sign-in service internals.
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;

public interface AccountCallback {
	void onLoginFailed(String uin, int code, String msg);

	void onPasswordError(String uin, String msg);

	void onVerifyCode(String uin, byte[] picture, String tips);

	void onLoginSuccess(SimpleAccount account);

	void onReceive(FromServiceMsg msg);
}
