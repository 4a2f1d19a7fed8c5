// Stands in for the missing gray list request of the config service.
package configservice;

public final class GrayUinCheckReq {
	public int appId;

	public String uin;
}
