// Stands in for the missing reply to a verify picture refresh.
package verifycode;

public final class RespondRefreshVPic {
	public String sid;

	public byte[] pic;

	public String note;
}
