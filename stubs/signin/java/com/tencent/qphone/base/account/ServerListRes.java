// Stands in for the missing server list reply of the config service.
package com.tencent.qphone.base.account;

import java.util.ArrayList;

final class ServerListRes {
	ArrayList serverInfos = new ArrayList();

	ArrayList grayServerInfos = new ArrayList();

	/** Seconds. */
	long ssoTime;
}
