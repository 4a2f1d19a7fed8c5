// Stands in for the missing store of custom face data; the stand-in holds none.
package com.tencent.qphone.base.core;

public final class FaceDataStore {
	public static byte[] getFaceData(String uin) {
		return null;
	}
}
