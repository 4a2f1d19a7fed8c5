/*
 * Encodes the custom-avatar request. The constructor parses both UINs, takes the next request id,
 * builds the user and face blocks and precomputes the two length fields. toBytes then writes every
 * block big-endian in a fixed order, ending with subVersion.
 */
package com.tencent.qphone.base.util.friendlist;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 客户端向服务端发起获取自定义头像请求的请求包
 *
 */
public final class PkgRequest {
	/**
	 * It wraps after Integer.MAX_VALUE.
	 */
	private static final AtomicInteger	requestCounter	= new AtomicInteger();
	
	int			packetLength;
	int			requestId;								// 请求序列号
	int			clientVersion	= 100;					// 0x00000064
	
	int			uin;			// usrUin
	int			toUin;		// 对端uin

	byte		commandFlag	= 0x0a;					// 某个标志
	PkgHeader	header			= new PkgHeader();
	PkgInfo		pkgInfo			= new PkgInfo();
	
	UinInfo		userInfo;
	CustomFaceInfo faceInfo;
	byte		subVersion		= 0x03;
	
	public PkgRequest(String usrUin, String friUin, byte[] faceId) {
		long lUin = Long.valueOf(usrUin);
		long lToUin = Long.valueOf(friUin);
		
		// The casts keep the low 32 bits, so "4294967295" is written as FF FF FF FF (int -1).
		uin = (int)lUin;
		toUin = (int)lToUin;
		requestId = requestCounter.getAndIncrement();
		
		faceInfo = new CustomFaceInfo(usrUin, friUin, faceId);
		userInfo = new UinInfo(usrUin);
		
		// header.length counts the bytes from commandFlag to the end: 29 is commandFlag, the 27
		// header bytes and subVersion, so it equals packetLength minus the 20 leading int bytes.
		header.length = (short)(29 + pkgInfo.length + 10 + faceInfo.getSize());
		// packetLength equals the size toBytes produces: 20 int bytes, 1 flag, 27 header bytes and
		// 1 trailer make 49, plus the info block, 10 user-block bytes and the face block; 4
		// face-id bytes give 49+8+10+37 = 104.
		packetLength = 49 + pkgInfo.length + 10 + faceInfo.getSize();
		
	}
	
	public final byte[] toBytes() {
		byte[] request = null;
    	
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// The write order must match the length sums in the constructor; adding or resizing a
		// field means updating both.
		try {
			dos.writeInt(packetLength);
			dos.writeInt(requestId);
			dos.writeInt(clientVersion);
			dos.writeInt(uin);
			dos.writeInt(toUin);
			
			dos.writeByte(commandFlag);
			dos.writeShort(header.length);
			dos.writeByte(header.version);
			dos.write(header.reserved1);
			dos.write(header.sequence);
			dos.write(header.reserved2);
			dos.write(header.sessionId);
			dos.write(header.reserved3);
			dos.write(header.timestamp);
			dos.write(header.reserved4);
			dos.writeByte(header.flag);
			dos.writeByte(header.encryptType);
			dos.write(header.reserved5);
			
			dos.writeShort(pkgInfo.type);
			dos.writeShort(pkgInfo.length);
			dos.writeShort(pkgInfo.command);
			dos.writeShort(pkgInfo.options);
			dos.write(pkgInfo.payload);
			
			dos.write(userInfo.prefix);
			dos.writeShort(userInfo.protocolVersion);
			dos.write(userInfo.suffix);
			dos.writeInt(userInfo.uin);
			
			dos.writeByte(faceInfo.nameLength);
			dos.write(faceInfo.faceName);
			dos.writeByte(faceInfo.faceType);
			dos.writeInt(faceInfo.uin);
			dos.writeByte(faceInfo.uinType);
			dos.writeInt(faceInfo.friendUin);
			dos.writeByte(faceInfo.friendType);
			dos.writeByte(faceInfo.useFlag);
			dos.writeByte(faceInfo.sizeFlag);
			dos.writeByte(faceInfo.extFlag);
			dos.writeByte(faceInfo.formatType);

			dos.writeShort(faceInfo.dataLength);
			dos.write(faceInfo.faceData);
			
			dos.writeByte(subVersion);
			
			request = bos.toByteArray();
			dos.close();
		} catch (IOException e) {
			request = null;
		}

		return request;
	}
	
}
