/*
 * Wraps one int, timeDiff, as a subclass of h: it is passed to out and read from in under index 0
 * and appended under the label time_diff, and getTimeDiff returns the field directly.
 */
package app.vpic;

import com.a.b.a.c_2;
import com.a.b.a.e;
import com.a.b.a.g;
import com.a.b.a.h;
import com.a.b.a.i;

public final class TimeDiff extends h {
	public TimeDiff() {
	}

	public int timeDiff = 0;

	public final int getTimeDiff() {
		return timeDiff;
	}

	@Override
	public final boolean equals(Object o) {
		// Casts without a check, so null or another type throws.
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
	public final void a(g out) {
		out.a(timeDiff, 0);
	}

	@Override
	public final void a(e in) {
		timeDiff = in.a(timeDiff, 0, true);
	}

	@Override
	public final void a(StringBuilder sb, int level) {
		c_2 dumper = new c_2(sb, level);
		dumper.a(timeDiff, "time_diff");
	}
}
