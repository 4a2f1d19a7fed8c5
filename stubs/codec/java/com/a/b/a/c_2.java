// Stands in for the missing debug dumper of the app.vpic structs: one "name: value" line per
// field, indented by level.
package com.a.b.a;

public final class c_2 {
	private final StringBuilder sb;

	private final int level;

	public c_2(StringBuilder sb, int level) {
		this.sb = sb;
		this.level = level;
	}

	public final void a(long value, String name) {
		a(String.valueOf(value), name);
	}

	public final void a(byte[] value, String name) {
		a(value == null ? null : a_2.a(value), name);
	}

	public final void a(String value, String name) {
		for (int k = 0; k < level; k++) {
			sb.append('\t');
		}
		sb.append(name).append(": ").append(value).append('\n');
	}
}
