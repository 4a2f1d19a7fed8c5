/*
 * Holds the custom-face block of an avatar request: the face id bytes with their length, a fixed
 * name and both UINs, which PkgRequest.toBytes writes field by field.
 */
package com.tencent.qphone.base.util.friendlist;

/**
 * 代表一个自定义头像
 *
 */
final class CustomFaceInfo {
	byte		nameLength;							// 名字长
	byte[]		faceName;							// 名字
	byte		faceType		= 0;
	int			uin;									// 用户uin
	byte		uinType		= 1;
	
	int			friendUin;							// 联系人的uin
	byte		friendType	= 1;					// 联系人的类型
	byte		useFlag		= 1;
	byte		sizeFlag		= 1;
	byte		extFlag		= 0;
	byte		formatType	= 8;
	short		dataLength;							// 数据长度
	byte[]		faceData;									// 数据区

	public CustomFaceInfo(String usrUin, String friUin, byte[] faceId) {
		// 存储头像ID
		faceData = faceId;
		dataLength = (short)faceData.length;

		// 名字
		faceName = "msf_custom_face".getBytes();
		nameLength = (byte)faceName.length;

		long lUsr = Long.valueOf(usrUin);
		long lFri = Long.valueOf(friUin);
		
		uin = (int)lUsr;
		uinType = 1;
		friendUin = (int)lFri;
		friendType = 1;
	}

	/**
	 * 自定义表情的大小
	 */
	public final int getSize() {
		// The 18 covers the eleven fixed fields toBytes writes beside name and data (eight bytes,
		// two ints, one short); a 15-byte name and 4 data bytes give 37.
		return faceName.length + 18 + faceData.length;
	}
	
}
