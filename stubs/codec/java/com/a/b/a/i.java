// Stands in for the missing equality helper of the app.vpic structs; byte[] by content.
package com.a.b.a;

import java.util.Arrays;

public final class i {
	public static boolean a(int x, int y) {
		return x == y;
	}

	public static boolean a(byte[] x, byte[] y) {
		return Arrays.equals(x, y);
	}

	public static boolean a(Object x, Object y) {
		return x == null ? y == null : x.equals(y);
	}
}
