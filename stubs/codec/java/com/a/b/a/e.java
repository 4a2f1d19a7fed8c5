// Stands in for the missing struct reader (the form g writes): an absent optional field gives the
// current value (null for String, byte[]), an absent required one an IllegalStateException.
package com.a.b.a;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class e {
	private final byte[] data;

	private int pos;

	public e(byte[] data) {
		this.data = data;
	}

	public final int a(int current, int tag, boolean required) {
		return has(tag, required) ? (int) number(4) : current;
	}

	public final long a(long current, int tag, boolean required) {
		return has(tag, required) ? number(8) : current;
	}

	public final byte a(byte current, int tag, boolean required) {
		return has(tag, required) ? data[pos++] : current;
	}

	public final String a(int tag, boolean required) {
		byte[] bytes = b(tag, required);
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	public final byte[] b(int tag, boolean required) {
		if (!has(tag, required)) {
			return null;
		}
		int size = (int) number(4);
		pos += size;
		return Arrays.copyOfRange(data, pos - size, pos);
	}

	private boolean has(int tag, boolean required) {
		if (pos < data.length && data[pos] == tag) {
			pos++;
			return true;
		}
		if (required) {
			throw new IllegalStateException("required tag " + tag + " is missing");
		}
		return false;
	}

	private long number(int size) {
		long value = 0;
		for (int k = 0; k < size; k++) {
			value = (value << 8) | (data[pos++] & 0xff);
		}
		return value;
	}
}
