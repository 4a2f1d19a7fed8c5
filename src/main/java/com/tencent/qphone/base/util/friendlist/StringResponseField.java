/*
 * Field-form text body: after the field header parsed in PkgResponse.decode, readFrom reads a tag
 * int, a flags short and a length-prefixed text, and getText returns that text.
 */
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
	public final void readFrom(DataInputStream in) throws IOException {
		this.tagValue = in.readInt();
		this.flags = in.readShort();
		this.textLength = in.readShort();
		// A negative length becomes an IOException, so decode reports failure instead of an
		// allocation error escaping.
		if (textLength < 0) {
			throw new IOException("invalid text length " + textLength);
		}
		byte[] textBytes = new byte[textLength];
		in.read(textBytes);
		this.text = new String(textBytes);
	}

	@Override
	public final String getText() {
		return text;
	}
	
}
