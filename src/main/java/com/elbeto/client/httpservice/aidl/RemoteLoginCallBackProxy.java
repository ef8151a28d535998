/*
 * Acts as the client-side proxy for IRemoteLoginCallBack, turning each call into a Binder
 * transaction. Each method fills a Parcel with the interface token and its arguments, transacts
 * with the code the Stub expects, then rethrows any exception the remote side recorded. Both
 * parcels are recycled in all cases.
 */
package com.elbeto.client.httpservice.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RemoteLoginCallBackProxy implements IRemoteLoginCallBack {

    /**
     * The remote binder that all calls are sent through; asBinder also returns it.
     */
    private IBinder binder;

    RemoteLoginCallBackProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void onLoginStatus(boolean loginLoading, int loginStatus) throws RemoteException {
        Parcel parcelData = Parcel.obtain();
        Parcel parcelReply = Parcel.obtain();

        try {
            // The Stub's enforceInterface checks this token before it reads any arguments.
            parcelData.writeInterfaceToken(IRemoteLoginCallBack.Stub.DESCRIPTOR);
            // Parcels carry booleans as ints here; the Stub treats any nonzero value as true.
            parcelData.writeInt(loginLoading ? 1 : 0);
            parcelData.writeInt(loginStatus);

            // Flag 0 makes this a two-way call, so the method waits until the remote onLoginStatus
            // has run and a reply exists.
            binder.transact(IRemoteLoginCallBack.Stub.TRANSACTION_onLoginStatus, parcelData, parcelReply, 0);
            // The Stub writes writeNoException after the callback returns, so this only throws if
            // the remote side reported an error.
            parcelReply.readException();

        } finally {
            // The finally block recycles both parcels even when transact or readException throws.
            parcelReply.recycle();
            parcelData.recycle();
        }
    }

    @Override
    public void onLoginResult(String appId, String requestCode, boolean requestSuccess, String resultCode)
            throws RemoteException {
        Parcel parcelData = Parcel.obtain();
        Parcel parcelReply = Parcel.obtain();

        try {
            parcelData.writeInterfaceToken(IRemoteLoginCallBack.Stub.DESCRIPTOR);
            parcelData.writeString(appId);
            parcelData.writeString(requestCode);
            // The boolean goes between the two leading strings and resultCode, the position the
            // Stub reads it from.
            parcelData.writeInt(requestSuccess ? 1 : 0);
            parcelData.writeString(resultCode);

            binder.transact(IRemoteLoginCallBack.Stub.TRANSACTION_onLoginResult, parcelData, parcelReply, 0);
            parcelReply.readException();

        } finally {
            parcelReply.recycle();
            parcelData.recycle();
        }
    }

}
