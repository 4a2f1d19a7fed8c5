// Stands in for the missing logger of the sign-in service internals: warnings and errors go to
// android.util.Log, the rest is dropped.
package com.tencent.qphone.base.util;

import android.util.Log;

public final class LogUtil {
	public static void log() {
	}

	public static void trace() {
	}

	public static boolean isDebugEnabled() {
		return false;
	}

	public static boolean isErrorEnabled() {
		return true;
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logWarn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void logError(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
