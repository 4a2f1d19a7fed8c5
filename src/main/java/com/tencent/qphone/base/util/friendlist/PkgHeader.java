/*
 * Fixed 27-byte header, written by PkgRequest.toBytes and read in place by PkgResponse.decode; the
 * arrays are sized for the wire and start zeroed.
 */
package com.tencent.qphone.base.util.friendlist;

/**
 * 请求包头
 *
 */
final class PkgHeader {
	short			length;

	byte			version;
	byte[]			reserved1		= new byte[2];

	byte[]			sequence		= new byte[4];
	byte[]			reserved2		= new byte[2];

	byte[]			sessionId		= new byte[4];
	byte[]			reserved3		= new byte[2];

	byte[]			timestamp		= new byte[4];
	byte[]			reserved4		= new byte[2];

	byte			flag;
	byte			encryptType;
	byte[]			reserved5		= new byte[2];
	
	
	public PkgHeader() {
	}
	
}
