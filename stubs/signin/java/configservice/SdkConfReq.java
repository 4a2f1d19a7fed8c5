// Stands in for the missing SDK config request of the config service.
package configservice;

import java.util.ArrayList;

public final class SdkConfReq {
	public int confVersion;

	public int confSdkLastTime;

	public int confGetEspLastTime;

	public ArrayList uins;
}
