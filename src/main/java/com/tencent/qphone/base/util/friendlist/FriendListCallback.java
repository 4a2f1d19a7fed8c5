/*
 * Per-request listener that decodes a successful reply according to the request's command and then
 * passes the message on. For the avatar command the buffer goes through PkgResponse.decode, and
 * the body's text, or its number as a string, is stored as an attribute under the reply's command.
 * The friend, group and troop list commands read a named struct from a decoder fed the buffer and
 * store it the same way. A failed decode or a null struct marks the message as business failure
 * 1005, and in every case the message then goes to remoteCallback. Transport events are relayed to
 * nextCallback, which onRequestResult loads from the owner and a successful onResponse clears.
 */
package com.tencent.qphone.base.util.friendlist;

import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IActionListener;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.LogUtil;

import friendlist.FriendListResp;
import friendlist.GroupListResp;
import friendlist.TroopListResp;

/**
 * 服务回调，用于处理返回的数据
 *
 */
final class FriendListCallback extends BaseActionListener {

	final FriendListHelper owner;
	ToServiceMsg request;
	BaseActionListener nextCallback = null;
	IActionListener remoteCallback;

	
	public FriendListCallback(FriendListHelper owner, ToServiceMsg request, IActionListener callback) {
		this.owner = owner;
		this.request = request;
		this.remoteCallback = callback;
	}
	
	/**
	 * 回调
	 * 
	 * @param fromServiceMsg 返回数据包
	 */
	@Override
	public final void onResponse(FromServiceMsg fromServiceMsg) {
		if (fromServiceMsg.isSuccess()) {
			if (this.nextCallback != null) {
				// Once a reply succeeds the relay target is dropped, so later server events for
				// this request are no longer forwarded.
				this.nextCallback = null;
			}
			byte[] responsePkg = fromServiceMsg.getWupBuffer();
			
			if (request.serviceCmd.equals("CImgService.GetUserDefineAvatar")) {
				PkgResponse pkgResp = new PkgResponse();
				if (pkgResp.decode(responsePkg)) {
					String txtResponseBody = pkgResp.body.getText();
					if (txtResponseBody == null) {
						// Short bodies have no text, so their numeric value is stored as a decimal
						// string; a value of 5 becomes "5".
						fromServiceMsg.addAttribute(fromServiceMsg.serviceCmd, ""+ pkgResp.body.getValue());
					} else {
						fromServiceMsg.addAttribute(fromServiceMsg.serviceCmd, txtResponseBody);
					}
				} else {
					Integer rc = 1005; // 返回结果解包错误
					fromServiceMsg.setBusinessFail(rc, "返回结果解包有误");
				}
			}else{
				com.a.a.a.e wupDecoder = new com.a.a.a.e((byte) 0);
				((com.a.a.a.c_2) wupDecoder).a("UTF-8");
				wupDecoder.a(responsePkg);
				LogUtil.isDebugEnabled(); // debug开关

				// A command matching none of the three branches gets no attribute and is forwarded
				// unchanged.
				if (request.serviceCmd.equals("friendlist.getFriendList")) {
					FriendListResp flresp = (FriendListResp)wupDecoder.b("FLRESP", new FriendListResp());
					if (flresp == null) {
						Integer rc = 1005; // 返回结果错误
						fromServiceMsg.setBusinessFail(rc, "返回结果有误");
					} else {
						fromServiceMsg.addAttribute(fromServiceMsg.serviceCmd, flresp);
					}
				} else if (request.serviceCmd.equals("friendlist.getGroupList")) {
					GroupListResp glresp = (GroupListResp)wupDecoder.b("GLRESP", new GroupListResp());
					if (glresp == null) {
						Integer rc = 1005;
						fromServiceMsg.setBusinessFail(rc, "返回结果有误");
					} else {
						fromServiceMsg.addAttribute(fromServiceMsg.serviceCmd, glresp);
					}
				} else if (request.serviceCmd.equals("friendlist.getTroopList")) {
					TroopListResp gtlresp = (TroopListResp)wupDecoder.b("GTLRESP",new TroopListResp());
					if (gtlresp == null) {
						Integer rc = 1005;
						fromServiceMsg.setBusinessFail(rc, "返回结果有误");
					} else {
						fromServiceMsg.addAttribute(fromServiceMsg.serviceCmd, gtlresp);
					}
				}
				
			}
		}
		// Runs after the success branch and for failures alike, so remoteCallback sees the message
		// with any attribute or business failure set above.
		if (remoteCallback != null) {
			try {
				remoteCallback.onResponseReceived(fromServiceMsg);
			} catch (RemoteException e) {
				LogUtil.logError("FriendListHelper", "callback msg error", e);
			}
		}
	}
	
	@Override
	public final void onErrorResponse(FromServiceMsg fromServiceMsg) {
		LogUtil.isDebugEnabled(); // debug开关
		
		// Error replies take the same path, so remoteCallback receives them too.
		onResponse(fromServiceMsg);
	}

	@Override
	public final void onServerResponse(FromServiceMsg fromServiceMsg) {
		if (nextCallback != null) {
			try {
				nextCallback.onServerResponse(fromServiceMsg);
			} catch (Exception e) {
				LogUtil.logError("FriendListHelper", "callback msg error", e);
			}
		}
	}

	@Override
	public final void onServerMessage(String serverName, ToServiceMsg toMsg, FromServiceMsg fromMsg) {
		if (nextCallback != null) {
			try {
				nextCallback.onServerMessage(serverName, toMsg, fromMsg);
			} catch (Exception e) {
				LogUtil.logError("FriendListHelper", "callback msg error", e);
			}
		}
	}

	@Override
	public final void onRequestResult(int requestSec, int connType, String serverName, int result, byte[] wupBuffer, String errorInfo) {
		// The listener is taken from the owner's holder at this moment. The other forwarding
		// methods do nothing until this has run.
		nextCallback = owner.transport.listener;
		if (nextCallback != null) {
			try {
				// Exceptions thrown by the relayed listener are logged and swallowed, here and in
				// the other relay methods, so they do not reach the caller.
				nextCallback.onRequestResult(requestSec, connType, serverName, result, wupBuffer, errorInfo);
			} catch (Exception e) {
				LogUtil.logError("FriendListHelper", "callback msg error", e);
			}
		}
	}

	@Override
	public final void onSendFailed(ToServiceMsg toMsg, int reason, String errorInfo) {
		if (nextCallback != null) {
			try {
				nextCallback.onSendFailed(toMsg, reason, errorInfo);
			} catch (Exception e) {
				LogUtil.logError("FriendListHelper", "callback msg error", e);
			}
		}
	}

	@Override
	public final void onSend(ToServiceMsg msg) {
		if (nextCallback != null) {
			try {
				nextCallback.onSend(msg);
			} catch (Exception e) {
				LogUtil.logError("FriendListHelper", "callback msg error", e);
			}
		}
	}
	
}
