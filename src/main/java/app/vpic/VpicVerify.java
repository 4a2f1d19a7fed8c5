/*
 * Carries vpicBin with its sid, a token, a verify flag, a control code and two more byte arrays,
 * as a subclass of h. a(g) and a(e) number the seven fields 0 to 6 in declaration order. In a(e),
 * indices 0 and 1 are read with true and 2 to 6 with false. a(StringBuilder, int) appends all
 * seven. Unlike VpicRefresh, there is no tips string, and verifyFlag sits at index 3.
 */
package app.vpic;

import com.a.b.a.c_2;
import com.a.b.a.e;
import com.a.b.a.g;
import com.a.b.a.h;
import com.a.b.a.i;

public final class VpicVerify extends h {
	public VpicVerify() {
	}

	public byte[] vpicBin = null;

	public String vpicSid = "";

	public String strToken = "";

	public byte verifyFlag = 0;

	public byte cSecCtrlCode = 0;

	public byte[] secCtrlInfo = null;

	public byte[] strPromptInfo = null;

	@Override
	public final boolean equals(Object o) {
		// Casts without checking, so null throws NullPointerException and another type throws
		// ClassCastException.
		VpicVerify t = (VpicVerify) o;
		return i.a(vpicBin, t.vpicBin) && i.a(vpicSid, t.vpicSid)
				&& i.a(strToken, t.strToken)
				&& i.a(verifyFlag, t.verifyFlag)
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
		out.a(vpicSid, 1);
		// A null strToken, secCtrlInfo or strPromptInfo is left out, so indices 2, 5 and 6 may be
		// absent, while 0, 1, 3 and 4 are always passed.
		if (strToken != null) {
			out.a(strToken, 2);
		}
		out.a(verifyFlag, 3);
		out.a(cSecCtrlCode, 4);
		if (secCtrlInfo != null) {
			out.a(secCtrlInfo, 5);
		}
		if (strPromptInfo != null) {
			out.a(strPromptInfo, 6);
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
		vpicSid = in.a(1, true);
		strToken = in.a(2, false);
		// verifyFlag and cSecCtrlCode pass their current values to in.a together with the index.
		verifyFlag = in.a(verifyFlag, 3, false);
		cSecCtrlCode = in.a(cSecCtrlCode, 4, false);
		if (defaultSecCtrlInfo == null) {
			defaultSecCtrlInfo = new byte[1];
			defaultSecCtrlInfo[0] = (byte) 0;
		}
		secCtrlInfo = in.b(5, false);
		if (defaultPromptInfo == null) {
			defaultPromptInfo = new byte[1];
			defaultPromptInfo[0] = (byte) 0;
		}
		strPromptInfo = in.b(6, false);
	}

	@Override
	public final void a(StringBuilder sb, int level) {
		c_2 dumper = new c_2(sb, level);
		dumper.a(vpicBin, "vpic_bin");
		dumper.a(vpicSid, "vpic_sid");
		dumper.a(strToken, "strToken");
		dumper.a(verifyFlag, "verifyFlag");
		dumper.a(cSecCtrlCode, "cSecCtrlCode");
		dumper.a(secCtrlInfo, "SecCtrlInfo");
		dumper.a(strPromptInfo, "strPromptInfo");
	}
}
