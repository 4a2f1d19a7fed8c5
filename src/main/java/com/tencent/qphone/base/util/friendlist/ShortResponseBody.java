/*
 * Body whose payload is a single short read by readFrom; getText stays null, so FriendListCallback
 * reports the value as decimal text.
 */
package com.tencent.qphone.base.util.friendlist;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 整数格式的响应包体
 *
 */
final class ShortResponseBody extends ResponseBody {
	byte		type2			= 0x0a;					// 应答的2级类型
	short		value;
	
	public ShortResponseBody(short type, byte type2) {
		this.type 	= type;
		this.type2 	= type2;
	}

	@Override
	public final void readFrom(DataInputStream in) throws IOException {
		this.value = in.readShort();
	}

	@Override
	public final short getValue() {
		return value;
	}
	
}
