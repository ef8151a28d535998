package com.elbeto.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteLoginCallBack extends IInterface {

    /**
     * The stub reads these in declaration order; the boolean travels as an int.
     */
    public abstract void onLoginResult(String extra0, String extra1, boolean extra2, String extra3)
            throws RemoteException;

    public abstract void onLoginStatus(boolean extra0, int extra1) throws RemoteException;

}
