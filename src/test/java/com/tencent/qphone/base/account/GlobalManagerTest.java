/*
 * Checks that saveKsid stores an account's key in a properties file named msf_id2 under the
 * application's files directory, keyed by the account number. The stored value must equal the
 * string that com.a.b.a.a_2.a returns for the same bytes.
 */
package com.tencent.qphone.base.account;

import static org.junit.Assert.assertEquals;

import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.MsfUtils;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-in internals keep a session key in the app's own files. */
@RunWith(RobolectricTestRunner.class)
public class GlobalManagerTest {
	@Test
	public void savedKsidIsInTheAppsOwnFiles() throws Exception {
		// The static app field is set to the Robolectric application first, since the file path
		// below is built from it.
		GlobalManager.app = (BaseApplication) RuntimeEnvironment.getApplication();
		GlobalManager.saveKsid("10001", new byte[] {1, 2, 3});
		File file = new File(GlobalManager.app.getFilesDir(), "msf_id2");
		assertEquals(com.a.b.a.a_2.a(new byte[] {1, 2, 3}), MsfUtils.loadProperties(file.getPath()).getProperty("10001"));
	}
}
