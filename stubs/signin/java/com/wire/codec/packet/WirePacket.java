// Stands in for the missing custom signature reply packet; it decodes nothing, so no name is found.
package com.wire.codec.packet;

public final class WirePacket extends BasePacket {
	public WirePacket(byte flag) {
	}

	public final void decode(byte[] data) {
	}

	public final Object getByName(String name, Object proto) {
		return null;
	}
}
