// Stands in for the missing application base of the sign-in SDK.
package com.tencent.qphone.base.util;

import android.app.Application;
import android.content.Context;

public abstract class BaseApplication extends Application {
	public static boolean debugMode = false;

	private static BaseApplication context;

	public BaseApplication() {
		context = this;
	}

	/** The app id of the sign-in service. */
	public abstract int a();

	public abstract f b();

	public final int getAppId() {
		return a();
	}

	/** No sign-in service runs beside the stand-in. */
	public static String getServiceName() {
		return null;
	}

	public static Context getContext() {
		return context;
	}

	/** 0: no limit. */
	public final int getMaxPackageSize() {
		return 0;
	}
}
