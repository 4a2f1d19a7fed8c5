// Stands in for the missing reply message of the sign-in service: command, result and attributes.
package com.tencent.qphone.base.remote;

import android.os.Bundle;

import java.util.HashMap;

public final class FromServiceMsg {
	public String uin;

	public int appId;

	public String serviceCmd;

	public Bundle extraData = new Bundle();

	private final int requestId;

	private int requestSsoSeq;

	private int resultCode = 1000;

	private int businessFailCode;

	private String businessFailMsg;

	private final HashMap<String, Object> attributes = new HashMap<>();

	public FromServiceMsg(int appId, int requestId, String uin, String serviceCmd) {
		this.appId = appId;
		this.requestId = requestId;
		this.uin = uin;
		this.serviceCmd = serviceCmd;
	}

	public final boolean isSuccess() {
		return resultCode == 1000;
	}

	/** The stand-in carries no packet. */
	public final byte[] getWupBuffer() {
		return null;
	}

	public final String getUin() {
		return uin;
	}

	public final int getAppId() {
		return appId;
	}

	public final String getServiceCmd() {
		return serviceCmd;
	}

	public final void setServiceCmd(String serviceCmd) {
		this.serviceCmd = serviceCmd;
	}

	public final int getRequestId() {
		return requestId;
	}

	public final int getRequestSsoSeq() {
		return requestSsoSeq;
	}

	public final void setRequestSsoSeq(int requestSsoSeq) {
		this.requestSsoSeq = requestSsoSeq;
	}

	public final int getResultCode() {
		return resultCode;
	}

	public final int getBusinessFailCode() {
		return businessFailCode;
	}

	public final String getBusinessFailMsg() {
		return businessFailMsg;
	}

	public final void setBusinessFail(int code) {
		setBusinessFail(1001, code, null);
	}

	public final void setBusinessFail(int code, String msg) {
		setBusinessFail(1001, code, msg);
	}

	public final void setBusinessFail(int resultCode, int code, String msg) {
		this.resultCode = resultCode;
		this.businessFailCode = code;
		this.businessFailMsg = msg;
	}

	public final void addAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public final Object getAttribute(String key) {
		return attributes.get(key);
	}
}
