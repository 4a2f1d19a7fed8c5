// Stands in for the missing auth reply that asks for a verify code.
package verifycode;

public final class RespondAuth {
	public String sid;

	public byte[] pic;

	public String note;
}
