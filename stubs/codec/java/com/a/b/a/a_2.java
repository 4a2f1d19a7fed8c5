// Stands in for the missing hex helper: bytes to upper-case hex and back.
package com.a.b.a;

public final class a_2 {
	public static String a(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
					.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
		}
		return sb.toString();
	}

	public static byte[] a(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int k = 0; k < data.length; k++) {
			data[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
		}
		return data;
	}
}
