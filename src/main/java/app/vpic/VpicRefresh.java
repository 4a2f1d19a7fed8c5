/*
 * Carries vpicBin with its tips text and sid, a refresh flag, a token, a control code and two more
 * byte arrays, as a subclass of h. a(g) and a(e) number the eight fields 0 to 7 in declaration
 * order. In a(e), fields 0 to 2 are read with true and fields 3 to 7 with false. a(StringBuilder,
 * int) appends all eight, and some labels differ from the field names.
 */
package app.vpic;

import com.a.b.a.c_2;
import com.a.b.a.e;
import com.a.b.a.g;
import com.a.b.a.h;
import com.a.b.a.i;

public final class VpicRefresh extends h {
	public VpicRefresh() {
	}

	public byte[] vpicBin = null;

	public String vpicTips = "";

	public String vpicSid = "";

	public byte refreshFlag = 0;

	public String strToken = "";

	public byte cSecCtrlCode = 0;

	public byte[] secCtrlInfo = null;

	public byte[] strPromptInfo = null;

	@Override
	public final boolean equals(Object o) {
		VpicRefresh t = (VpicRefresh) o;
		// Compares all eight fields in declaration order, and && stops at the first mismatch.
		return i.a(vpicBin, t.vpicBin) && i.a(vpicTips, t.vpicTips)
				&& i.a(vpicSid, t.vpicSid)
				&& i.a(refreshFlag, t.refreshFlag)
				&& i.a(strToken, t.strToken)
				&& i.a(cSecCtrlCode, t.cSecCtrlCode)
				&& i.a(secCtrlInfo, t.secCtrlInfo)
				&& i.a(strPromptInfo, t.strPromptInfo);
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
		out.a(vpicBin, 0);
		out.a(vpicTips, 1);
		out.a(vpicSid, 2);
		out.a(refreshFlag, 3);
		// strToken, secCtrlInfo and strPromptInfo are skipped when null, so indices 4, 6 or 7 can
		// be missing, while 0 to 3 and 5 are always passed.
		if (strToken != null) {
			out.a(strToken, 4);
		}
		out.a(cSecCtrlCode, 5);
		if (secCtrlInfo != null) {
			out.a(secCtrlInfo, 6);
		}
		if (strPromptInfo != null) {
			out.a(strPromptInfo, 7);
		}
	}

	// Lazily created one-byte defaults for the byte-array fields
	static byte[] defaultVpicBin;

	static byte[] defaultSecCtrlInfo;

	static byte[] defaultPromptInfo;

	@Override
	public final void a(e in) {
		if (defaultVpicBin == null) {
			defaultVpicBin = new byte[1];
			defaultVpicBin[0] = (byte) 0;
		}
		vpicBin = in.b(0, true);
		vpicTips = in.a(1, true);
		vpicSid = in.a(2, true);
		// The two byte fields pass their current values to in.a, while the strings and arrays come
		// from in by index alone.
		refreshFlag = in.a(refreshFlag, 3, false);
		strToken = in.a(4, false);
		cSecCtrlCode = in.a(cSecCtrlCode, 5, false);
		if (defaultSecCtrlInfo == null) {
			defaultSecCtrlInfo = new byte[1];
			defaultSecCtrlInfo[0] = (byte) 0;
		}
		secCtrlInfo = in.b(6, false);
		if (defaultPromptInfo == null) {
			defaultPromptInfo = new byte[1];
			defaultPromptInfo[0] = (byte) 0;
		}
		strPromptInfo = in.b(7, false);
	}

	@Override
	public final void a(StringBuilder sb, int level) {
		c_2 dumper = new c_2(sb, level);
		dumper.a(vpicBin, "vpic_bin");
		dumper.a(vpicTips, "vpic_tips");
		dumper.a(vpicSid, "vpic_sid");
		dumper.a(refreshFlag, "refreshFlag");
		dumper.a(strToken, "strToken");
		dumper.a(cSecCtrlCode, "cSecCtrlCode");
		dumper.a(secCtrlInfo, "SecCtrlInfo");
		dumper.a(strPromptInfo, "strPromptInfo");
	}
}
