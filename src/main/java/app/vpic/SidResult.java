/*
 * Carries an int result and two byte arrays, sid and reserve, as a subclass of h. a(g) and a(e)
 * both use indices 0, 1 and 2 in that order, so the two must be changed together. a(StringBuilder,
 * int) appends the same three fields with labels, and getSid hands back the field's own array.
 */
package app.vpic;

import com.a.b.a.c_2;
import com.a.b.a.e;
import com.a.b.a.g;
import com.a.b.a.h;
import com.a.b.a.i;

public final class SidResult extends h {
	public SidResult() {
	}

	public int result = 0;

	public byte[] sid = null;

	public final byte[] getSid() {
		return sid;
	}

	public byte[] reserve = null;

	@Override
	public final boolean equals(Object o) {
		// Casts first, so null throws NullPointerException and another type throws
		// ClassCastException; the && chain stops at the first unequal field.
		SidResult t = (SidResult) o;
		return i.a(result, t.result) && i.a(sid, t.sid)
				&& i.a(reserve, t.reserve);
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
		out.a(result, 0);
		out.a(sid, 1);
		out.a(reserve, 2);
	}

	// Lazily created one-byte defaults for the byte-array fields
	static byte[] defaultSid;

	static byte[] defaultReserve;

	@Override
	public final void a(e in) {
		// result passes its current value to in.a, while both arrays come only from in.b by index.
		result = in.a(result, 0, true);
		if (defaultSid == null) {
			defaultSid = new byte[1];
			defaultSid[0] = (byte) 0;
		}
		sid = in.b(1, true);
		if (defaultReserve == null) {
			defaultReserve = new byte[1];
			defaultReserve[0] = (byte) 0;
		}
		reserve = in.b(2, true);
	}

	@Override
	public final void a(StringBuilder sb, int level) {
		c_2 dumper = new c_2(sb, level);
		dumper.a(result, "result");
		dumper.a(sid, "sid");
		dumper.a(reserve, "reserve");
	}
}
