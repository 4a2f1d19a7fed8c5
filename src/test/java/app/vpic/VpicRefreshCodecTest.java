package app.vpic;

import static org.junit.Assert.assertEquals;

import com.a.b.a.e;
import com.a.b.a.g;
import com.a.b.a.h;

import org.junit.Test;

public class VpicRefreshCodecTest {
	/** Writes the struct and reads the bytes back into the empty one given. */
	private static h readBack(h written, h read) {
		g out = new g();
		written.a(out);
		read.a(new e(out.a()));
		return read;
	}

	@Test
	public void optionalFieldsSetAndUnsetReadBackEqual() {
		VpicRefresh refresh = new VpicRefresh();
		refresh.vpicBin = new byte[] {1, 2, 3};
		refresh.vpicTips = "tips";
		refresh.vpicSid = "sid";
		refresh.refreshFlag = 1;
		refresh.strToken = "token";
		refresh.cSecCtrlCode = 2;
		refresh.secCtrlInfo = new byte[] {4};
		refresh.strPromptInfo = new byte[] {5, 6};
		assertEquals(refresh, readBack(refresh, new VpicRefresh()));

		refresh.strToken = null;
		refresh.secCtrlInfo = null;
		refresh.strPromptInfo = null;
		assertEquals(refresh, readBack(refresh, new VpicRefresh()));
	}

	@Test(expected = IllegalStateException.class)
	public void missingRequiredFieldIsAnError() {
		// vpicBin (tag 0, required) is null, so the writer leaves it out
		readBack(new VpicRefresh(), new VpicRefresh());
	}

	@Test
	public void longAndIntFieldsReadBackEqual() {
		// AccountFlag is the struct with a long (nFlag) and an int; the others reuse these paths
		AccountFlag flag = new AccountFlag();
		flag.nFlag = (1L << 40) + 7;
		flag.wNameLen = -3;
		flag.mainAccount = new byte[] {8, 9};
		assertEquals(flag, readBack(flag, new AccountFlag()));
	}
}
