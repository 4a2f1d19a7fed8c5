/*
 * Builds and sends the custom-avatar request: requestAvatar loads the stored face id, encodes a
 * PkgRequest and sends it in a ToServiceMsg. The message's listener is a FriendListCallback
 * holding this helper, which gives the callback access to transport and remoteService.
 */
package com.tencent.qphone.base.util.friendlist;

import android.os.RemoteException;

import com.tencent.qphone.base.remote.ToServiceMsg;

/**
 * 好友列表帮助类
 */
public final class FriendListHelper {
	protected final String tag = "FriendListHelper";

	int appId;
	com.tencent.qphone.base.remote.IActionListener remoteService;
	protected long timeout = 30000L;
	private int retryCount = 1;
	
	/**
	 * FriendListCallback.onRequestResult reads its listener at that time, not when the request was
	 * made.
	 */
	com.tencent.qphone.base.util.ListenerHolder transport = null;

	private FriendListHelper(int appid, com.tencent.qphone.base.remote.IActionListener callback, com.tencent.qphone.base.util.ListenerHolder remote) {
		appId = appid;
		remoteService = callback;
		transport = remote;
	}

	public static FriendListHelper create(int appid, com.tencent.qphone.base.remote.IActionListener callback, com.tencent.qphone.base.util.ListenerHolder remote) {
		return new FriendListHelper(appid, callback, remote);
	}

	/**
	 * 请求自定义头像
	 * 
	 * @param fromUin 本端UIN
	 * @param toUin 对端UIN
	 */
	public final void requestAvatar(String fromUin, String toUin) throws RemoteException {
		// 读取定制面板id
		byte[] faceId = com.tencent.qphone.base.core.FaceDataStore.getFaceData(fromUin);
		// With no stored face id there is nothing to request, so the call returns without sending
		// or notifying anyone.
		if (faceId == null || faceId.length == 0) {
			return;
		}

		// 打包请求数据
		PkgRequest pkgRequest = new PkgRequest(fromUin, toUin, faceId);

		// 发送请求
		ToServiceMsg toServiceMsg = new ToServiceMsg("", fromUin, "CImgService.GetUserDefineAvatar");
		toServiceMsg.actionListener = new FriendListCallback(this, toServiceMsg, remoteService);
		toServiceMsg.putWupBuffer(pkgRequest.toBytes());
		if (toServiceMsg.getUin() == null || toServiceMsg.getUin().length() == 0) {
			throw new RuntimeException("uin is empty");
		}
		toServiceMsg.setAppId(appId);
		if (toServiceMsg.actionListener == null) {
			toServiceMsg.actionListener = remoteService;
		}
		// Only a message still at -1 gets the helper's default of 30000.
		if (toServiceMsg.getTimeout() == -1) {
			toServiceMsg.setTimeout(timeout);
		}
		// Each send takes the next value of the shared counter, so sequence numbers rise across
		// requests.
		toServiceMsg.setRequestSeq(com.tencent.qphone.base.core.MsgSender.getSeqCounter().incrementAndGet());
		com.tencent.qphone.base.core.MsgSender.send(toServiceMsg);
	}
	
}
