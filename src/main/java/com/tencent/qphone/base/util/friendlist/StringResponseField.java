package com.tencent.qphone.base.util.friendlist;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 字符格式返回包的业务字段
 *
 */
final class StringResponseField extends ResponseField {
	int			tagValue;
	short		flags;
	short		textLength;
	String		text;
	
	public StringResponseField(short type, int fieldId, byte[] data, byte formatFlag) {
		this.type 			= type;
		this.fieldId 		= fieldId;
		this.fieldLength 	= (short)data.length;
		this.fieldValue 	= new String(data);
		this.fieldType	 	= formatFlag;
	}
	
	@Override
	public final void readFrom(DataInputStream dos) throws IOException {
		this.tagValue = dos.readInt();
		this.flags = dos.readShort();
		this.textLength = dos.readShort();
		// Rejecting a negative length avoids NegativeArraySizeException and turns it into a decode
		// failure.
		if (textLength < 0) {
			throw new IOException("invalid text length " + textLength);
		}
		byte[] messageTmp = new byte[textLength];
		dos.read(messageTmp);
		// Uses the platform default charset.
		this.text = new String(messageTmp);
	}

	@Override
	public final String getText() {
		return text;
	}
	
}
