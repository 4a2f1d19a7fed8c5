// Stands in for the missing packet codec of the sign-in service internals: no keys, no crypto;
// a request is its data unchanged.
package com.tencent.qphone.base.util;

public final class CodecWarpper {
	public static void setAccountKey(String uin, byte[] a1, byte[] a2, byte[] d2, byte[] d1, byte[] a2Key,
			byte[] s2, byte[] mainAccount, byte[] loginKey, byte[] nick) {
	}

	public static void removeAccountKey(String uin) {
	}

	public static void setKsid(byte[] ksid) {
	}

	public static byte[] encodeRequest(int seq, String clientId, String cmd, int appId, int subAppId, String uin,
			byte flag, byte[] data) {
		return data;
	}
}
