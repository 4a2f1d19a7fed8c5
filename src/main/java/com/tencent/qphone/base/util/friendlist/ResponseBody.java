/*
 * Base reply body: readFrom consumes nothing, getValue gives 0 and getText gives null, which
 * callers treat as numeric.
 */
package com.tencent.qphone.base.util.friendlist;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 代表一个回应包体
 * 
 */
class ResponseBody {
	short		type	= 0;
	
	public void readFrom(DataInputStream in) throws IOException {
	}

	public short getValue() {
		return 0;
	}
	
	public String getText() {
		return null;
	}
	
}
