/*
 * Field-form body that keeps the field's value bytes as text in fieldValue, while readFrom reads
 * the short that follows the format byte; getText stays null, so callers use getValue.
 */
package com.tencent.qphone.base.util.friendlist;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 整数格式的回应包的业务字段
 */
final class ShortResponseField extends ResponseField {
	short		value;

	public ShortResponseField(short type, int fieldId, byte[] data, byte formatFlag) {
		this.type = type;
		this.fieldId = fieldId;
		this.fieldLength = (short)data.length;
		this.fieldValue = new String(data);
		this.fieldType = formatFlag;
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
