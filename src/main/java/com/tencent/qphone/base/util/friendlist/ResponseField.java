package com.tencent.qphone.base.util.friendlist;

/**
 * 代表回应包的业务字段
 *
 */
class ResponseField extends ResponseBody {
	/**
	 * These hold the field header that PkgResponse.decode reads before readFrom is called.
	 */
	int			fieldId;								// Field_id
	short		fieldLength;							// Field_len
	String		fieldValue;									// Field_value
	byte		fieldType;									// FieldValue 格式(0x0a附属)
	
}
