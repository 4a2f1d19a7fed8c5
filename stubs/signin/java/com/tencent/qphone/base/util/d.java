// Stands in for the missing client handle of the sign-in service; the stand-in needs nothing of it.
package com.tencent.qphone.base.util;

import android.content.Context;

public final class d {
	public d(Context context, int appId, c_2 listener) {
	}
}
