// Stands in for the missing in-process action listener of the sign-in service internals.
package com.tencent.qphone.base.util;

public interface LocalActionListener {
	void onActionFailed(String uin, int code, String msg);
}
