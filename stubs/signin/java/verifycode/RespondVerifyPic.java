// Stands in for the missing reply to a typed verify code.
package verifycode;

public final class RespondVerifyPic {
	public String sid;

	public byte[] pic;
}
