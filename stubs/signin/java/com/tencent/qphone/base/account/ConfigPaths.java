// Stands in for the missing config location of the sign-in service internals.
package com.tencent.qphone.base.account;

import com.tencent.qphone.base.util.BaseApplication;

final class ConfigPaths {
	static String getSaveRootPath(BaseApplication app) {
		return app.getFilesDir().getPath();
	}
}
