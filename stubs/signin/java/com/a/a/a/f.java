// Stands in for the missing byte formatter: bytes as hex.
package com.a.a.a;

public final class f {
	public static String a(byte[] data) {
		return com.a.b.a.a_2.a(data);
	}
}
