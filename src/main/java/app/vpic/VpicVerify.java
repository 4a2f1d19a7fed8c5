package app.vpic;

import com.a.b.a.c_2;
import com.a.b.a.e;
import com.a.b.a.g;
import com.a.b.a.h;
import com.a.b.a.i;

/**
 * Verify message with seven tags; 0 and 1 are required and 2 to 6 are optional.
 */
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

	/**
	 * The tag numbers differ from VpicRefresh: here strToken is 2 and verifyFlag is 3, so the two
	 * message types cannot share field positions.
	 */
	@Override
	public final void a(g _os) {
		_os.a(vpicBin, 0);
		_os.a(vpicSid, 1);
		// A null token is left out of the output rather than written as empty.
		if (strToken != null) {
			_os.a(strToken, 2);
		}
		_os.a(verifyFlag, 3);
		_os.a(cSecCtrlCode, 4);
		if (secCtrlInfo != null) {
			_os.a(secCtrlInfo, 5);
		}
		if (strPromptInfo != null) {
			_os.a(strPromptInfo, 6);
		}
	}

	// Lazily created one-byte defaults for the byte-array fields
	static byte[] defaultBinD;

	static byte[] defaultBinE;

	static byte[] defaultSidF;

	@Override
	public final void a(e _is) {
		if (defaultBinD == null) {
			defaultBinD = new byte[1];
			defaultBinD[0] = (byte) 0;
		}
		vpicBin = ((byte[]) _is.b(0, true));
		vpicSid = _is.a(1, true);
		// Optional tags from 2 on may be absent; the scalars then keep their prior values.
		strToken = _is.a(2, false);
		verifyFlag = _is.a(verifyFlag, 3, false);
		cSecCtrlCode = _is.a(cSecCtrlCode, 4, false);
		if (defaultBinE == null) {
			defaultBinE = new byte[1];
			defaultBinE[0] = (byte) 0;
		}
		secCtrlInfo = ((byte[]) _is.b(5, false));
		if (defaultSidF == null) {
			defaultSidF = new byte[1];
			defaultSidF[0] = (byte) 0;
		}
		strPromptInfo = ((byte[]) _is.b(6, false));
	}

	@Override
	public final void a(StringBuilder _ds, int _level) {
		c_2 _ds2 = new c_2(_ds, _level);
		_ds2.a(vpicBin, "vpic_bin");
		_ds2.a(vpicSid, "vpic_sid");
		_ds2.a(strToken, "strToken");
		_ds2.a(verifyFlag, "verifyFlag");
		_ds2.a(cSecCtrlCode, "cSecCtrlCode");
		_ds2.a(secCtrlInfo, "SecCtrlInfo");
		_ds2.a(strPromptInfo, "strPromptInfo");
	}
}
