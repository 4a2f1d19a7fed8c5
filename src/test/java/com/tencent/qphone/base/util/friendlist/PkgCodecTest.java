/*
 * Tests two things. First, that PkgRequest.toBytes lays out a length-prefixed frame with a header
 * at offset 20, and that PkgResponse.decode reads a text body from an answer built from those same
 * request bytes. Second, that a FriendListCallback passes transport events to the listener of the
 * helper it was built with, even after another helper is created with the same arguments.
 */
package com.tencent.qphone.base.util.friendlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.ListenerHolder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The avatar request's packing, and the decoding of an answer that carries its header. */
public class PkgCodecTest {
	@Test
	public void requestPacksItsLengthsAndUins_answerGivesItsText() throws Exception {
		byte[] face = {1, 2, 3, 4};
		byte[] request = new PkgRequest("10001", "10002", face).toBytes();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
		// The first int holds the whole frame's length, including these four bytes.
		assertEquals(request.length, in.readInt());
		in.readInt(); // request id
		assertEquals(100, in.readInt());
		assertEquals(10001, in.readInt());
		assertEquals(10002, in.readInt());
		assertEquals(0x0a, in.readByte());
		// Five ints take 20 bytes, so the header runs from the 0x0a byte at offset 20 to the end,
		// and its short is counted from there.
		assertEquals(request.length - 20, in.readShort()); // the header's length
		// The face bytes sit just before the single trailing byte, which is 3.
		assertArrayEquals(face, Arrays.copyOfRange(request, request.length - 5, request.length - 1));
		assertEquals(3, request[request.length - 1]);

		// the answer: the request's first four ints and its header, info and uin blocks, then a text body
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// Copies the first four ints (length, request id, 100, 10001) and skips the fifth int, the
		// 10002 uin. The first int still holds the request's length, not the answer's, and decode
		// accepts it.
		answer.write(request, 0, 16);
		// Copies 46 bytes from offset 20, so the answer's prefix is 16 + 46 = 62 bytes long.
		answer.write(request, 20, 1 + 27 + 8 + 10);
		DataOutputStream out = new DataOutputStream(answer);
		out.write(new byte[] {0, 1, 0}); // bare body, text format, flag
		out.writeInt(0); // timestamp
		out.writeInt(0); // serial
		out.writeShort(0); // status
		byte[] text = "http://avatar.example/10002.png".getBytes();
		out.writeShort(text.length);
		out.write(text);
		// The body ends with the same trailing 3 as the request.
		out.writeByte(3);
		PkgResponse response = new PkgResponse();
		assertTrue(response.decode(answer.toByteArray()));
		assertEquals("http://avatar.example/10002.png", response.body.getText());
		assertEquals(10001, response.userInfo.uin);

		// 60 bytes stops inside the 62-byte copied prefix, so decode must report false rather than
		// throw.
		assertFalse(new PkgResponse().decode(Arrays.copyOf(answer.toByteArray(), 60))); // cut short
	}

	@Test
	public void transportEventsReachTheListenerOfTheRequestsHelper() {
		List<String> heard = new ArrayList<>();
		FriendListHelper helper = FriendListHelper.create(1, null, holder("first", heard));
		FriendListHelper.create(1, null, holder("second", heard));
		ToServiceMsg request = new ToServiceMsg("", "10001", "CImgService.GetUserDefineAvatar");
		FriendListCallback callback = new FriendListCallback(helper, request, null);
		callback.onRequestResult(1, 0, "", 0, null, "");
		callback.onSend(request);
		// Each event reaches the first holder once and never reaches the second one.
		assertEquals(Arrays.asList("first", "first"), heard);
	}

	/**
	 * Builds a holder whose listener records its name on onRequestResult and onSend only; every
	 * other callback is empty.
	 */
	private static ListenerHolder holder(String name, List<String> heard) {
		ListenerHolder holder = new ListenerHolder();
		holder.listener = new BaseActionListener() {
			@Override
			public void onResponse(FromServiceMsg msg) {
			}

			@Override
			public void onErrorResponse(FromServiceMsg msg) {
			}

			@Override
			public void onServerResponse(FromServiceMsg msg) {
			}

			@Override
			public void onServerMessage(String serverName, ToServiceMsg to, FromServiceMsg from) {
			}

			@Override
			public void onRequestResult(int requestSeq, int connType, String serverName, int result,
					byte[] wupBuffer, String errorInfo) {
				heard.add(name);
			}

			@Override
			public void onSendFailed(ToServiceMsg to, int reason, String errorInfo) {
			}

			@Override
			public void onSend(ToServiceMsg to) {
				heard.add(name);
			}
		};
		return holder;
	}
}
