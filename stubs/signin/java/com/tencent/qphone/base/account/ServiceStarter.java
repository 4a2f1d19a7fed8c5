// Stands in for the missing service start of the sign-in service internals; no service to start.
package com.tencent.qphone.base.account;

final class ServiceStarter {
	static void prepare() {
	}

	static void start() {
	}
}
