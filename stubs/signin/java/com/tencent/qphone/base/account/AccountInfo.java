// Stands in for the missing account record of the sign-in service internals: uin, state and the
// named key blobs, kept as one config line ("uin,loggedIn,name,hex,...").
package com.tencent.qphone.base.account;

import com.a.b.a.a_2;
import com.tencent.qphone.base.remote.SimpleAccount;

import java.util.HashMap;
import java.util.Map;

final class AccountInfo {
	private final String uin;

	private final HashMap<String, byte[]> keys = new HashMap<>();

	private boolean loggedIn;

	private boolean syncEnabled;

	private int requestId;

	private int sessionSeq;

	int ssoSeq;

	AccountInfo(String uin) {
		this.uin = uin;
	}

	static AccountInfo fromConfig(String config) {
		String[] parts = config.split(",", -1);
		AccountInfo info = new AccountInfo(parts[0]);
		info.loggedIn = Boolean.parseBoolean(parts[1]);
		for (int k = 2; k + 1 < parts.length; k += 2) {
			info.keys.put(parts[k], a_2.a(parts[k + 1]));
		}
		return info;
	}

	final String serialize() {
		StringBuilder sb = new StringBuilder(uin).append(',').append(loggedIn);
		for (Map.Entry<String, byte[]> key : keys.entrySet()) {
			if (key.getValue() != null) {
				sb.append(',').append(key.getKey()).append(',').append(a_2.a(key.getValue()));
			}
		}
		return sb.toString();
	}

	final SimpleAccount toSimpleAccount() {
		return new SimpleAccount(uin, getNick() == null ? uin : new String(getNick()), loggedIn);
	}

	final String getUin() {
		return uin;
	}

	final boolean isLoggedIn() {
		return loggedIn;
	}

	final void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	final boolean isSyncEnabled() {
		return syncEnabled;
	}

	final void setSyncEnabled(boolean syncEnabled) {
		this.syncEnabled = syncEnabled;
	}

	final void setLoginTime(long time) {
	}

	final void setSid(String sid) {
	}

	final int getRequestId() {
		return requestId;
	}

	final void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	final int getSessionSeq() {
		return sessionSeq;
	}

	final void setSessionSeq(int sessionSeq) {
		this.sessionSeq = sessionSeq;
	}

	final byte[] getA1() {
		return keys.get("A1");
	}

	final byte[] getA2() {
		return keys.get("A2");
	}

	final void setA2(byte[] value) {
		keys.put("A2", value);
	}

	final byte[] getD1() {
		return keys.get("D1");
	}

	final void setD1(byte[] value) {
		keys.put("D1", value);
	}

	final byte[] getD2() {
		return keys.get("D2");
	}

	final void setD2(byte[] value) {
		keys.put("D2", value);
	}

	final byte[] getA2Key() {
		return keys.get("A2Key");
	}

	final void setA2Key(byte[] value) {
		keys.put("A2Key", value);
	}

	final byte[] getS2() {
		return keys.get("S2");
	}

	final byte[] getMainAccount() {
		return keys.get("MainAccount");
	}

	final void setMainAccount(byte[] value) {
		keys.put("MainAccount", value);
	}

	final byte[] getLoginKey() {
		return keys.get("LoginKey");
	}

	final byte[] getNick() {
		return keys.get("Nick");
	}

	final void setNick(byte[] value) {
		keys.put("Nick", value);
	}

	final byte[] getVerifySig() {
		return keys.get("VerifySig");
	}

	final void setKeyDigest(byte[] value) {
		keys.put("KeyDigest", value);
	}

	final void setAuthData(byte[] value) {
		keys.put("AuthData", value);
	}

	final void setSessionKey(byte[] value) {
		keys.put("SessionKey", value);
	}
}
