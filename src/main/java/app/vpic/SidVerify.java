/*
 * Pairs two strings, sid and verifyCode, as a subclass of h. They can be set through the
 * two-argument constructor or by a(e), and a(g) and a(e) both use index 0 for sid and index 1 for
 * verifyCode.
 */
package app.vpic;

import com.a.b.a.c_2;
import com.a.b.a.e;
import com.a.b.a.g;
import com.a.b.a.h;
import com.a.b.a.i;

public final class SidVerify extends h {
	public SidVerify() {
	}

	/**
	 * Stores the arguments as given, so a null argument replaces the empty-string default.
	 */
	public SidVerify(String sid, String verifyCode) {
		this.sid = sid;
		this.verifyCode = verifyCode;
	}

	public String sid = "";

	public String verifyCode = "";

	@Override
	public final boolean equals(Object o) {
		SidVerify t = (SidVerify) o;
		return i.a(sid, t.sid) && i.a(verifyCode, t.verifyCode);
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
		out.a(sid, 0);
		out.a(verifyCode, 1);
	}

	@Override
	public final void a(e in) {
		sid = in.a(0, true);
		verifyCode = in.a(1, true);
	}

	@Override
	public final void a(StringBuilder sb, int level) {
		c_2 dumper = new c_2(sb, level);
		dumper.a(sid, "sid");
		dumper.a(verifyCode, "verifyCode");
	}
}
