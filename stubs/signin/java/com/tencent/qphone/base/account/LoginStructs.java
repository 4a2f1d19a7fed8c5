// Stands in for the missing sign-in request and reply structs of AccountCenter (plain holders).
package com.tencent.qphone.base.account;

import java.util.ArrayList;

final class LoginStructs {
	static final class RequestHeader {
		RequestHeader(int cmd, int seq, int ssoSeq, String uin, String clientId, String clientVersion,
				String imei) {
		}
	}

	static final class AuthParas {
		int type;

		byte[] data;
	}

	static final class RequestAuth {
		RequestAuth(byte[] a1) {
		}
	}

	static final class RequestAuthWlogin {
		RequestAuthWlogin(byte[] a1, byte[] wloginSig, int sdkVersion, byte[] extra) {
		}
	}

	static final class RequestVerifyPic {
		RequestVerifyPic(byte[] verifySig, String code) {
		}
	}

	static final class RequestRefreshVPic {
		RequestRefreshVPic(byte flag) {
		}
	}

	static final class RespondHeader {
		String uin;

		int result;

		int cmd;

		int seqNo;

		int sidLength;

		int sessionSeq;

		byte[] encryptedKey;

		byte[] d1;

		byte[] authData;

		int getSessionSeq() {
			return sessionSeq;
		}

		byte[] getD1() {
			return d1;
		}

		byte[] getAuthData() {
			return authData;
		}

		int getErrorCode() {
			return result;
		}
	}

	static final class RespondAuth {
		byte[] authData;

		byte[] pic;

		String note;
	}

	static final class RespondVerifyPic {
		byte[] authData;

		byte[] pic;
	}

	static final class RespondRefreshVPic {
		byte[] authData;

		byte[] pic;

		String note;
	}

	static final class ResponseNameExchangeUin {
		byte[] authData;

		byte[] pic;

		String note;

		byte[] wloginSig;

		Object sigSession;
	}

	static final class ResponseAuthWlogin {
		byte[] wloginSig;

		byte[] authData;

		byte[] pic;

		String note;
	}

	static final class RespondReFetchSid {
		byte[] sid;

		byte[] getSid() {
			return sid;
		}
	}

	static final class RespondCustomSig {
		ArrayList sigs = new ArrayList();
	}

	static final class CustomSig {
		long type;

		byte[] data;
	}

	static final class UserMainAccount {
		long type;

		byte[] account;
	}

	static final class UserSimpleInfo {
		byte[] d1;

		byte[] d2;

		byte[] keyDigest;

		byte[] nick;
	}

	static final class AuthandGetKeyResult {
		int result;

		byte[] encryptedKey;
	}
}
