package app.vpic;

import com.a.b.a.c_2;
import com.a.b.a.e;
import com.a.b.a.g;
import com.a.b.a.h;
import com.a.b.a.i;

/**
 * Result code plus two byte arrays under tags 0 to 2; the arrays start out null.
 */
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

	/**
	 * All three fields are written with no null check, unlike the optional fields in the vpic
	 * messages.
	 */
	@Override
	public final void a(g _os) {
		_os.a(result, 0);
		_os.a(sid, 1);
		_os.a(reserve, 2);
	}

	// Lazily created one-byte defaults for the byte-array fields
	static byte[] defaultBytesD;

	static byte[] defaultBytesE;

	@Override
	public final void a(e _is) {
		result = _is.a(result, 0, true);
		// The one-byte static default is built here but is not passed to the reader call below it.
		if (defaultBytesD == null) {
			defaultBytesD = new byte[1];
			defaultBytesD[0] = (byte) 0;
		}
		sid = ((byte[]) _is.b(1, true));
		if (defaultBytesE == null) {
			defaultBytesE = new byte[1];
			defaultBytesE[0] = (byte) 0;
		}
		reserve = ((byte[]) _is.b(2, true));
	}

	@Override
	public final void a(StringBuilder _ds, int _level) {
		c_2 _ds2 = new c_2(_ds, _level);
		_ds2.a(result, "result");
		_ds2.a(sid, "sid");
		_ds2.a(reserve, "reserve");
	}
}
