/*
 * Marshals each onResponse call into a Parcel and sends it through the wrapped binder to the
 * callback's stub in the other process.
 */
package com.elbeto.client.httpservice.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller-side wrapper that turns each response into a binder transaction.
 */
class RemoteCallBackProxy implements IRemoteCallBack {

    private IBinder binder;

    RemoteCallBackProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void onResponse(BlockParcel blockParcel, String requestname) throws RemoteException {
        Parcel parcelData = Parcel.obtain();
        Parcel parcelReply = Parcel.obtain();

        try {
            // The receiving stub checks this token first, so it must equal the descriptor on that
            // side.
            parcelData.writeInterfaceToken(IRemoteCallBack.Stub.DESCRIPTOR);
            // Write order must match the stub's reads: 1 and the block, or 0 for none, then the name.
            if (blockParcel != null) {
                parcelData.writeInt(1);
                blockParcel.writeToParcel(parcelData, 0);
            } else {
                parcelData.writeInt(0);
            }
            parcelData.writeString(requestname);

            // Flags 0 make this a two-way call that blocks until the other side has handled it.
            binder.transact(IRemoteCallBack.Stub.TRANSACTION_onResponse, parcelData, parcelReply, 0);
            // Rethrows here any exception that the remote side wrote into the reply.
            parcelReply.readException();

        } finally {
            // Both parcels return to the pool even when transact throws.
            parcelReply.recycle();
            parcelData.recycle();
        }
    }

}
