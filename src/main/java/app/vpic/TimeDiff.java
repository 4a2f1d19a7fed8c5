package app.vpic;

import com.a.b.a.c_2;
import com.a.b.a.e;
import com.a.b.a.g;
import com.a.b.a.h;
import com.a.b.a.i;

/**
 * Single int under tag 0, named time_diff in the debug output.
 */
public final class TimeDiff extends h {
	public TimeDiff() {
	}

	public int timeDiff = 0;

	public final int getTimeDiff() {
		return timeDiff;
	}

	/**
	 * A non-TimeDiff argument throws ClassCastException instead of returning false.
	 */
	@Override
	public final boolean equals(Object o) {
		TimeDiff t = (TimeDiff) o;
		return i.a(timeDiff, t.timeDiff);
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
	public final void a(g _os) {
		_os.a(timeDiff, 0);
	}

	@Override
	public final void a(e _is) {
		timeDiff = _is.a(timeDiff, 0, true);
	}

	@Override
	public final void a(StringBuilder _ds, int _level) {
		c_2 _ds2 = new c_2(_ds, _level);
		_ds2.a(timeDiff, "time_diff");
	}
}
