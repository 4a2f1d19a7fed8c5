// Stands in for the missing cipher of the sign-in service internals; no crypto: data unchanged.
package com.tencent.qphone.base.util;

public final class TeaCodec {
	public final byte[] encrypt(byte[] data, byte[] key) {
		return data;
	}

	public final byte[] decrypt(byte[] data, byte[] key) {
		return data;
	}
}
