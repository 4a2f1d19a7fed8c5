// Stands in for the missing server list request of the config service.
package configservice;

import java.util.ArrayList;

public final class ServerListReq {
	public ArrayList uins;

	public int lastCheckTime;

	public String imsi;
}
