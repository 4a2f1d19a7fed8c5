// Stands in for the missing decode error of UniPacket.
package com.wup.jce.codec;

public final class PacketDecodeException extends RuntimeException {
}
