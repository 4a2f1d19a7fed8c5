// Stands in for the missing struct writer: per field its tag byte, then the value (big-endian;
// String and byte[] as int length plus bytes). A null is left out, so e reads the tag as absent.
package com.a.b.a;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class g {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public final byte[] a() {
		return out.toByteArray();
	}

	public final void a(int value, int tag) {
		out.write(tag);
		number(value, 4);
	}

	public final void a(long value, int tag) {
		out.write(tag);
		number(value, 8);
	}

	public final void a(byte value, int tag) {
		out.write(tag);
		out.write(value);
	}

	public final void a(String value, int tag) {
		if (value != null) {
			a(value.getBytes(StandardCharsets.UTF_8), tag);
		}
	}

	public final void a(byte[] value, int tag) {
		if (value != null) {
			out.write(tag);
			number(value.length, 4);
			out.write(value, 0, value.length);
		}
	}

	private void number(long value, int size) {
		for (int k = size - 1; k >= 0; k--) {
			out.write((int) (value >>> (8 * k)));
		}
	}
}
