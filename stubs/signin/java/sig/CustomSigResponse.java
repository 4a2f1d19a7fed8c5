// Stands in for the missing custom signature reply.
package sig;

import java.util.ArrayList;

public final class CustomSigResponse {
	public ArrayList sigs = new ArrayList();
}
