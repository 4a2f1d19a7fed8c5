// Stands in for the missing request message of the sign-in service internals.
package com.tencent.qphone.base.remote;

import android.os.Bundle;

public final class ToServiceMsg {
	public String uin;

	public String serviceCmd;

	public int appId;

	public Bundle extraData = new Bundle();

	public IResponseCallback callback;

	public IActionListener actionListener;

	private final String serviceName;

	private int requestSsoSeq;

	private int requestSeq;

	private byte[] wupBuffer;

	private long timeout = -1L;

	private boolean needCallback;

	public ToServiceMsg(String serviceName, String uin, String serviceCmd) {
		this.serviceName = serviceName;
		this.uin = uin;
		this.serviceCmd = serviceCmd;
	}

	public ToServiceMsg(String serviceName, String uin, String serviceCmd, byte flag) {
		this(serviceName, uin, serviceCmd);
	}

	public final String getServiceName() {
		return serviceName;
	}

	public final String getUin() {
		return uin;
	}

	public final String getLoginName() {
		return uin;
	}

	public final String getServiceCmd() {
		return serviceCmd;
	}

	public final int getAppId() {
		return appId;
	}

	public final void setAppId(int appId) {
		this.appId = appId;
	}

	public final int getRequestSsoSeq() {
		return requestSsoSeq;
	}

	public final void setRequestSsoSeq(int requestSsoSeq) {
		this.requestSsoSeq = requestSsoSeq;
	}

	public final void setRequestSeq(int requestSeq) {
		this.requestSeq = requestSeq;
	}

	public final byte[] getWupBuffer() {
		return wupBuffer;
	}

	public final void setWupBuffer(byte[] wupBuffer) {
		this.wupBuffer = wupBuffer;
	}

	public final void putWupBuffer(byte[] wupBuffer) {
		this.wupBuffer = wupBuffer;
	}

	public final long getTimeout() {
		return timeout;
	}

	public final void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public final boolean isNeedCallback() {
		return needCallback;
	}

	public final void setNeedCallback() {
		this.needCallback = true;
	}
}
