// Stands in for the missing base of the named-value packet e.
package com.a.a.a;

public abstract class c_2 {
	public final void a(String encoding) {
	}
}
