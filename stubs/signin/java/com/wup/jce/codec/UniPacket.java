// Stands in for the missing config service reply packet; it decodes nothing, so every name reads
// as its default.
package com.wup.jce.codec;

public final class UniPacket extends PacketBase {
	public UniPacket() {
	}

	public UniPacket(byte flag) {
	}

	public final void decode(byte[] data) {
	}

	public final Object get(String name, Object defaultValue) {
		return defaultValue;
	}
}
