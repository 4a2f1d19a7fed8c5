/*
 * Holds two ints, vpicType and vpicFormat, as a subclass of h. They are passed to out and read
 * from in under indices 0 and 1 and appended under the labels vpic_type and vpic_format. The
 * no-argument constructor leaves both at 0, and the byte constructor sets both to 1.
 */
package app.vpic;

import com.a.b.a.c_2;
import com.a.b.a.e;
import com.a.b.a.g;
import com.a.b.a.h;
import com.a.b.a.i;

public final class VpicTypeInfo extends h {
	public VpicTypeInfo() {
	}

	/**
	 * Creates an instance with type and format both set to 1; the argument is ignored.
	 */
	public VpicTypeInfo(byte flag) {
		vpicType = 1;
		vpicFormat = 1;
	}

	public int vpicType = 0;

	public int vpicFormat = 0;

	@Override
	public final boolean equals(Object o) {
		VpicTypeInfo t = (VpicTypeInfo) o;
		return i.a(vpicType, t.vpicType) && i.a(vpicFormat, t.vpicFormat);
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
		out.a(vpicType, 0);
		out.a(vpicFormat, 1);
	}

	@Override
	public final void a(e in) {
		// Reads in the same order as a(g) writes: vpicType at index 0, then vpicFormat at index 1.
		vpicType = in.a(vpicType, 0, true);
		vpicFormat = in.a(vpicFormat, 1, true);
	}

	@Override
	public final void a(StringBuilder sb, int level) {
		c_2 dumper = new c_2(sb, level);
		dumper.a(vpicType, "vpic_type");
		dumper.a(vpicFormat, "vpic_format");
	}
}
