// Stands in for the missing action listener of the sign-in service internals.
package com.tencent.qphone.base.remote;

import android.os.RemoteException;

public interface IActionListener {
	void onReceive(FromServiceMsg msg) throws RemoteException;

	void onResponseReceived(FromServiceMsg msg) throws RemoteException;
}
