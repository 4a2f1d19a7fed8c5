// Stands in for the missing caller callback of the sign-in service internals.
package com.tencent.qphone.base.remote;

import android.os.RemoteException;

public interface RemoteCallback {
	void onResponse(FromServiceMsg msg) throws RemoteException;

	void onFailed(FromServiceMsg msg) throws RemoteException;
}
