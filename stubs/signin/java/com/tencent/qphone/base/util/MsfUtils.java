// Stands in for the missing helpers of the sign-in service internals.
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public final class MsfUtils {
	public static Properties loadProperties(String path) throws IOException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(path)) {
			properties.load(in);
		}
		return properties;
	}

	public static FromServiceMsg createFailResponse(ToServiceMsg to, int resultCode, int code, String msg,
			String detail) {
		return MsgBuilder.buildResponse(to.getUin(), to.getServiceCmd(), to.getAppId(), resultCode, code, msg, null,
				to.getRequestSsoSeq());
	}
}
