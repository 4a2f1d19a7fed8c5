// Stands in for the missing transport listener of the sign-in service (the stand-in calls none).
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

public abstract class c_2 {
	public abstract void a(int type, int result, String account, int code, byte[] data, String message);

	public abstract void b_(FromServiceMsg msg);

	public abstract void b(FromServiceMsg msg);

	public abstract void a(String cmd, ToServiceMsg to, FromServiceMsg from);

	public abstract void a(ToServiceMsg to, int errorCode, String msg);

	public abstract void a(ToServiceMsg to);
}
