/*
 * Carries a long flag, an int length and a byte array as a subclass of h. a(g) passes the three
 * fields to out under indices 0, 1 and 2, a(e) reassigns them from in under the same indices and
 * in the same order, and a(StringBuilder, int) appends them through c_2 with text labels.
 */
package app.vpic;

import com.a.b.a.c_2;
import com.a.b.a.e;
import com.a.b.a.g;
import com.a.b.a.h;
import com.a.b.a.i;

public final class AccountFlag extends h {
	public AccountFlag() {
	}

	public long nFlag = 0L;

	public int wNameLen = 0;

	public byte[] mainAccount = null;

	@Override
	public final boolean equals(Object o) {
		// The cast runs before any comparison, so an argument of another type throws
		// ClassCastException and null throws NullPointerException at the first field read.
		AccountFlag t = (AccountFlag) o;
		return i.a(nFlag, t.nFlag) && i.a(wNameLen, t.wNameLen)
				&& i.a(mainAccount, t.mainAccount);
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
		out.a(nFlag, 0);
		out.a(wNameLen, 1);
		out.a(mainAccount, 2);
	}

	// Lazily created one-byte default for the account bytes
	static byte[] defaultAccountBytes;

	@Override
	public final void a(e in) {
		// The current field values are passed to in.a along with each index, while mainAccount is
		// taken from in.b by index alone.
		nFlag = in.a(nFlag, 0, true);
		wNameLen = in.a(wNameLen, 1, true);
		if (defaultAccountBytes == null) {
			defaultAccountBytes = new byte[1];
			defaultAccountBytes[0] = (byte) 0;
		}
		mainAccount = in.b(2, true);
	}

	@Override
	public final void a(StringBuilder sb, int level) {
		c_2 dumper = new c_2(sb, level);
		dumper.a(nFlag, "nFlag");
		dumper.a(wNameLen, "wNameLen");
		dumper.a(mainAccount, "MainAccount");
	}
}
