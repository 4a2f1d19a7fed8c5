/*
 * Ten-byte user block: two reserved bytes, protocolVersion, two more reserved bytes and the uin as
 * the low 32 bits of the parsed number.
 */
package com.tencent.qphone.base.util.friendlist;

/**
 * 代表一个用户的信息
 *
 */
final class UinInfo {
	byte[]		prefix			= new byte[2];			// 保留区
	short		protocolVersion	= (short)293;
	byte[]		suffix			= new byte[2];			// 保留区
									
	int			uin;
	
	public UinInfo() {
	}
	
	public UinInfo(String Uin) {
		long lUin = Long.valueOf(Uin);
		
		this.uin = (int)lUin;
	}
	
}
