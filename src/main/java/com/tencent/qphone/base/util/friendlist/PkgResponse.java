/*
 * Decodes the server's avatar reply: four ints, a flag byte, the 27-byte header, the info block
 * and the user block, then a body whose class is chosen from its leading type bytes, and a
 * trailing byte. decode fills the fields in place and returns true only when no IOException
 * occurred. Any IOException, including running out of input, yields false and leaves the fields
 * partly filled.
 */
package com.tencent.qphone.base.util.friendlist;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import com.tencent.qphone.base.util.LogUtil;

/**
 * 服务端返回客户端获取自定义头像请求的应答
 *
 */
public final class PkgResponse {
	int					packetLength;
	int					requestId;							// 请求序列号
	int					clientVersion;
	int					reserved;
	
	byte				flag	= 0x0a;
	PkgHeader			header	= new PkgHeader();
	
	PkgInfo				pkgInfo			= new PkgInfo();
	UinInfo				userInfo		= new UinInfo();
	ResponseBody		body;								// 用于处理两种返回格式
	byte				trailer			= 0x03;				// 结尾
	
	public PkgResponse() {
		
	}
	
	public final boolean decode(byte[] respData) {
		boolean isOK = false;
		
		ByteArrayInputStream bytesIn = new ByteArrayInputStream(respData);
		DataInputStream in = new DataInputStream(bytesIn);
		try {
			packetLength 		= in.readInt();
			requestId 			= in.readInt();
			clientVersion 		= in.readInt();
			reserved 			= in.readInt();
			
			flag 				= in.readByte();
			
			header.length 		= in.readShort();
			header.version 		= in.readByte();
			in.read(header.reserved1);
			
			in.read(header.sequence);
			in.read(header.reserved2);
			
			in.read(header.sessionId);
			in.read(header.reserved3);
			
			in.read(header.timestamp);
			in.read(header.reserved4);
			
			header.flag 		= in.readByte();
			header.encryptType 	= in.readByte();
			in.read(header.reserved5);
			
			pkgInfo.type		= in.readShort();
			pkgInfo.length		= in.readShort();
			pkgInfo.command		= in.readShort();
			pkgInfo.options		= in.readShort();
			// An info length of 8 or less means no payload and leaves the empty default array; a
			// length of 12 reads 4 bytes.
			int payloadLen = pkgInfo.length - 8;
			if (payloadLen > 0) {
				pkgInfo.payload = new byte[payloadLen];
				in.read(pkgInfo.payload);
			}
			
			in.read(userInfo.prefix);
			userInfo.protocolVersion = in.readShort();
			in.read(userInfo.suffix);
			userInfo.uin = in.readInt();
			
			// 包体的返回数据
			byte type1st = in.readByte();
			// A first byte of 0 marks a plain body, where a second byte of 0x0a picks the short
			// form; any other first byte starts a field with id, length-prefixed value and format
			// byte, where 0x0a again picks the short form.
			if (type1st == 0x00) {
				byte type2nd = in.readByte();
				if (type2nd == 0x0a) {
					body = new ShortResponseBody((short)type1st, type2nd);
				} else {
					body = new StringResponseBody((short)type1st, type2nd);
				}
			} else {
				int fieldId = in.readInt();
				short fieldLen = in.readShort();
				// A negative length would make the allocation throw NegativeArraySizeException,
				// which decode does not catch, so it is turned into a decode failure.
				if (fieldLen < 0) {
					throw new IOException("invalid field length " + fieldLen);
				}
				byte[] value = new byte[fieldLen];
				in.read(value);
				byte type2nd = in.readByte();
				if (type2nd == 0x0a) {
					body = new ShortResponseField((short)type1st, fieldId, value, type2nd);
				} else {
					body = new StringResponseField((short)type1st, fieldId, value, type2nd);
				}
			}
			// Reads the rest of the chosen body before the trailer.
			body.readFrom(in);
			// 读结尾
			trailer = in.readByte();
			
			in.close();
			isOK = true;
		} catch (IOException e) {
			LogUtil.isErrorEnabled();
		}
		
		return isOK;
	}
	
}
