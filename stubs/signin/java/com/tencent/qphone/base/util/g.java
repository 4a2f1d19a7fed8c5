// Stands in for the missing sign-in result callback that h answers through.
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;

public abstract class g {
	/** Sign-in failed (e.g. unknown account). */
	public abstract void a(String uin, int errno, String msg);

	/** No network. */
	public abstract void a(String uin);

	/** The verify code failed. */
	public abstract void b(String uin, int errno, String msg);

	/** Wrong password. */
	public abstract void a(String uin, String msg);

	/** A verify picture to answer with h.a(uin, code). */
	public abstract void a(String uin, byte[] picture, String tips);

	/** Signed in. */
	public abstract void a(SimpleAccount account);

	/** Custom signatures (the stand-in sends none). */
	public abstract void a_(FromServiceMsg msg);
}
