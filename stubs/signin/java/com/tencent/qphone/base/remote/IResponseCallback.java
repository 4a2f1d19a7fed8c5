// Stands in for the missing reply callback of the sign-in service internals.
package com.tencent.qphone.base.remote;

import android.os.RemoteException;

public interface IResponseCallback {
	void onResponse(FromServiceMsg msg) throws RemoteException;
}
