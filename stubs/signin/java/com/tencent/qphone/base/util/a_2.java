// Stands in for the missing service result listener: util.a.a_2 answers an avatar request here.
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.FromServiceMsg;

public abstract class a_2 {
	public abstract void a(FromServiceMsg msg);
}
