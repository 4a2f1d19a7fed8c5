// Stands in for the missing digest of the sign-in service internals; no crypto: data unchanged.
package com.tencent.qphone.base.util;

public final class CryptoUtil {
	public static byte[] digest(byte[] data) {
		return data;
	}
}
