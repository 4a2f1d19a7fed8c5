// Stands in for the missing signed-in account of the sign-in service.
package com.tencent.qphone.base.remote;

import java.util.HashMap;

public final class SimpleAccount {
	private final String uin;

	private final String nick;

	private final boolean signedIn;

	private byte[] avatar;

	private final HashMap<String, String> attributes = new HashMap<>();

	public SimpleAccount(String uin, String nick, boolean signedIn) {
		this.uin = uin;
		this.nick = nick;
		this.signedIn = signedIn;
	}

	public final String a() {
		return uin;
	}

	public final String getUin() {
		return uin;
	}

	public final String f() {
		return uin;
	}

	public final String b() {
		return nick;
	}

	public final String getNick() {
		return nick;
	}

	public final boolean e() {
		return signedIn;
	}

	public final byte[] g() {
		return avatar;
	}

	public final void a(byte[] avatar) {
		this.avatar = avatar;
	}

	public final String b(String key) {
		return attributes.get(key);
	}

	public final void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	/** The stand-in keeps no session keys. */
	public final byte[] getD2() {
		return null;
	}
}
