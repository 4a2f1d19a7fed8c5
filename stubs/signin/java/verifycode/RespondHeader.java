// Stands in for the missing header of a verify-code reply (respType 0 auth, 1 verify, 2 refresh).
package verifycode;

public final class RespondHeader {
	public int respType;

	public int requestId;

	public int seqNo;

	public final int getSeqNo() {
		return seqNo;
	}
}
