package com.elbeto.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder-facing callback; incoming calls are unpacked by IRemoteCallBack$Stub.onTransact.
 */
public interface IRemoteCallBack extends IInterface {
	public abstract void onResponse(BlockParcel blockParcel, String requestname) throws RemoteException;
}
