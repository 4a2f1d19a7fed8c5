package app.vpic;

import com.a.b.a.c_2;
import com.a.b.a.e;
import com.a.b.a.g;
import com.a.b.a.h;
import com.a.b.a.i;

/**
 * Refresh message with eight tags; 0 to 2 are required on read and 3 to 7 are optional.
 */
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

	/**
	 * Optional reference fields are skipped when null, so a reader sees them as absent; vpicTips
	 * and vpicSid are written with no null check.
	 */
	@Override
	public final void a(g _os) {
		_os.a(vpicBin, 0);
		_os.a(vpicTips, 1);
		_os.a(vpicSid, 2);
		_os.a(refreshFlag, 3);
		if (strToken != null) {
			_os.a(strToken, 4);
		}
		_os.a(cSecCtrlCode, 5);
		if (secCtrlInfo != null) {
			_os.a(secCtrlInfo, 6);
		}
		if (strPromptInfo != null) {
			_os.a(strPromptInfo, 7);
		}
	}

	// Lazily created one-byte defaults for the byte-array fields
	static byte[] defaultBinA;

	static byte[] defaultTipsB;

	static byte[] defaultSidC;

	/**
	 * Fields must be read in tag order 0 to 7 to match the writer.
	 */
	@Override
	public final void a(e _is) {
		if (defaultBinA == null) {
			defaultBinA = new byte[1];
			defaultBinA[0] = (byte) 0;
		}
		vpicBin = ((byte[]) _is.b(0, true));
		vpicTips = _is.a(1, true);
		vpicSid = _is.a(2, true);
		// Optional scalars keep their current value when the tag is absent.
		refreshFlag = _is.a(refreshFlag, 3, false);
		// An absent optional string arrives as whatever the reader returns for a missing tag, so
		// strToken may not stay at its empty default.
		strToken = _is.a(4, false);
		cSecCtrlCode = _is.a(cSecCtrlCode, 5, false);
		if (defaultTipsB == null) {
			defaultTipsB = new byte[1];
			defaultTipsB[0] = (byte) 0;
		}
		secCtrlInfo = ((byte[]) _is.b(6, false));
		if (defaultSidC == null) {
			defaultSidC = new byte[1];
			defaultSidC[0] = (byte) 0;
		}
		strPromptInfo = ((byte[]) _is.b(7, false));
	}

	@Override
	public final void a(StringBuilder _ds, int _level) {
		c_2 _ds2 = new c_2(_ds, _level);
		_ds2.a(vpicBin, "vpic_bin");
		_ds2.a(vpicTips, "vpic_tips");
		_ds2.a(vpicSid, "vpic_sid");
		_ds2.a(refreshFlag, "refreshFlag");
		_ds2.a(strToken, "strToken");
		_ds2.a(cSecCtrlCode, "cSecCtrlCode");
		_ds2.a(secCtrlInfo, "SecCtrlInfo");
		_ds2.a(strPromptInfo, "strPromptInfo");
	}
}
