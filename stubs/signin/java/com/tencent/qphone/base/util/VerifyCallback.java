// Stands in for the missing verify-code callback of the sign-in service internals.
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.FromServiceMsg;

public interface VerifyCallback {
	void onVerifySuccess(FromServiceMsg msg);

	void onVerifyCode(int seq, int wupRequestId, String sid, int appSeq, byte[] picture, String note);

	void onVerifyFailed(FromServiceMsg msg);
}
