package com.elbeto.client.httpservice.aidl;

import android.os.IInterface;

/**
 * No method declares RemoteException, so implementations cannot throw it.
 */
public interface RemoteService extends IInterface {
	public void sendRequest(RemoteRequest request, IRemoteCallBack callBack);
	public boolean registerLoginCallBack(IRemoteLoginCallBack loginCallBack);
	public boolean isReady();
	public String execute(String port, String jsonRequestName);
}
