// Stands in for the missing SDK config reply of the config service.
package com.tencent.qphone.base.account;

final class SdkConfRes {
	int confVersion;

	int sdkLastTime;

	int espLastTime;

	int type;

	String confContent;

	String userConf;
}
