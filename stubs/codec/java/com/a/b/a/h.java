// Stands in for the missing struct base of app.vpic: each struct writes itself to a g, reads
// itself from an e and dumps itself for debugging.
package com.a.b.a;

public abstract class h implements Cloneable {
	public abstract void a(g out);

	public abstract void a(e in);

	public abstract void a(StringBuilder sb, int level);
}
