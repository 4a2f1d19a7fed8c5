/*
 * Info block of four shorts; length counts those 8 bytes plus the payload, so it is 8 when empty.
 */
package com.tencent.qphone.base.util.friendlist;

/**
 * 包的信息
 *
 */
final class PkgInfo {
	short		type;
	short		length			= 8;
	short		command			= (short)0x0804;
	short		options;
	byte[]		payload		= new byte[0];			// 默认为空

	public PkgInfo() {
		length  = (short)(8 + this.payload.length);
	}
	
}
