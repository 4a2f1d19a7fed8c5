// Stands in for the missing account list of the sign-in service: the remembered accounts, most
// recent sign-in first, and sign-out, both kept across runs.
package com.tencent.qphone.base.a;

import java.util.ArrayList;

import signin.Accounts;

public final class e {
	public static ArrayList b() {
		return Accounts.list();
	}

	public static void a(String uin) {
		Accounts.setSignedIn(uin, false);
	}
}
