// Stands in for the missing packet base of the config service replies.
package com.wup.jce.codec;

public abstract class PacketBase {
	public final void setEncoding(String encoding) {
	}
}
