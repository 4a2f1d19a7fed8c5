// Stands in for the missing logger of AccountCenter: warnings and errors go to android.util.Log.
package com.tencent.qphone.base.util;

import android.util.Log;

public final class QLog {
	public static void debug() {
	}

	public static void trace() {
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
