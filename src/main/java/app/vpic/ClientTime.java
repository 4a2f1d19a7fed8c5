/*
 * Wraps one int, clientTime, as a subclass of h: a(g) passes it to out under index 0, a(e)
 * reassigns it from in under index 0, and a(StringBuilder, int) appends it under the label
 * clientTime.
 */
package app.vpic;

import com.a.b.a.c_2;
import com.a.b.a.e;
import com.a.b.a.g;
import com.a.b.a.h;
import com.a.b.a.i;

public final class ClientTime extends h {
	public ClientTime() {
	}

	public int clientTime = 0;

	@Override
	public final boolean equals(Object o) {
		// Casts without a type or null check, so any other argument throws an exception.
		ClientTime t = (ClientTime) o;
		return i.a(clientTime, t.clientTime);
	}

	@Override
	public final Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
			assert false;
		}
		return o;
	}

	@Override
	public final void a(g out) {
		out.a(clientTime, 0);
	}

	@Override
	public final void a(e in) {
		clientTime = in.a(clientTime, 0, true);
	}

	@Override
	public final void a(StringBuilder sb, int level) {
		c_2 dumper = new c_2(sb, level);
		dumper.a(clientTime, "clientTime");
	}
}
