// Stands in for the missing packet base of the custom signature reply.
package com.wire.codec.packet;

public abstract class BasePacket {
	public final void setEncoding(String encoding) {
	}
}
