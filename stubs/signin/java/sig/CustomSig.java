// Stands in for the missing custom signature entry (type 9 access token, 10 ckey, 11 openid).
package sig;

public final class CustomSig {
	public long type;

	public int result;

	public byte[] value;
}
