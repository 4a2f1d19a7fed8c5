// Stands in for the missing connection keeper of the sign-in service internals; with no server,
// a send is taken as done.
package com.tencent.qphone.base.account;

import com.tencent.qphone.base.util.BaseApplication;

import java.util.ArrayList;

final class AccountKeyStore {
	final void init(BaseApplication app) {
	}

	final void setMaxPackageSize(int size) {
	}

	final void setSsoList(ArrayList list) {
	}

	final boolean send(String cmd, String uin, int seq, byte[] data, int timeout) {
		return true;
	}

	static void removeAccountKey(String uin) {
	}

	static void saveServerList(ArrayList list) {
	}
}
