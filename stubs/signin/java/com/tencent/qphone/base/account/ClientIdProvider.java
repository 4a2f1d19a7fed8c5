// Stands in for the missing client id of the sign-in service internals.
package com.tencent.qphone.base.account;

final class ClientIdProvider {
	static String getClientId() {
		return "";
	}
}
