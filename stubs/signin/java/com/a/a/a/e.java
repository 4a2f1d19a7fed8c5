// Stands in for the missing named-value packet of the sign-in service internals. It holds the
// values put in; it encodes to no bytes and decodes nothing.
package com.a.a.a;

import java.util.HashMap;
import java.util.Set;

public final class e extends c_2 {
	private final byte version;

	private final HashMap<String, Object> values = new HashMap<>();

	private int requestId;

	private String servant;

	private String function;

	public e(byte version) {
		this.version = version;
	}

	public final void a(int requestId) {
		this.requestId = requestId;
	}

	public final int f() {
		return requestId;
	}

	public final void b(String servant) {
		this.servant = servant;
	}

	public final void c(String function) {
		this.function = function;
	}

	public final String e() {
		return function;
	}

	public final byte d() {
		return version;
	}

	public final void a(String name, Object value) {
		values.put(name, value);
	}

	/** The value put under name, or null. */
	public final Object b(String name, Object proto) {
		return values.get(name);
	}

	public final Set<String> a() {
		return values.keySet();
	}

	public final byte[] b() {
		return new byte[0];
	}

	public final void a(byte[] data) {
	}
}
