/*
 * Text body read as flag, timestamp, serial, status and a length-prefixed text, with 13 fixed
 * bytes before the text; getText returns that text, which FriendListCallback stores as the reply
 * attribute.
 */
package com.tencent.qphone.base.util.friendlist;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 字符格式返回包体
 * 
 */
final class StringResponseBody extends ResponseBody {
	byte		type2;									// 应答的2级类型
	byte		flag;										// 应答的包标志
	int			timestamp;							// 时间戳
	int			serial;									// 流水
	short		status;									// 状态
	
	short		textLength;							// text长度
	String		text;										// 内容
	
	public StringResponseBody(short type, byte type2) {
		this.type 	= type;
		this.type2 	= type2;
	}

	@Override
	public final void readFrom(DataInputStream in) throws IOException {
		this.flag = in.readByte();
		this.timestamp = in.readInt();
		this.serial = in.readInt();
		this.status = in.readShort();
		this.textLength = in.readShort();
		if (textLength < 0) {
			throw new IOException("invalid text length " + textLength);
		}
		byte[] textBytes = new byte[textLength];
		in.read(textBytes);
		// Decoded with the platform default charset, so non-ASCII text depends on the device
		// setting.
		this.text = new String(textBytes);
	}

	@Override
	public final String getText() {
		return text;
	}
	
}
