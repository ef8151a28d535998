/*
 * Defines a Binder callback that reports login progress and login outcome, with a Stub that
 * dispatches incoming transactions to the two abstract methods. The asInterface method returns the
 * local implementation when the binder lives in this process, or wraps it in
 * RemoteLoginCallBackProxy otherwise. The proxy and onTransact must agree on transaction codes and
 * on argument order.
 */
package com.elbeto.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteLoginCallBack extends IInterface {

    public abstract void onLoginResult(String appId, String requestCode, boolean requestSuccess, String resultCode)
            throws RemoteException;

    public abstract void onLoginStatus(boolean loginLoading, int loginStatus) throws RemoteException;

    public abstract class Stub extends Binder implements IRemoteLoginCallBack {

        static final String DESCRIPTOR = "com.elbeto.client.httpservice.aidl.IRemoteLoginCallBack";
        /**
         * These codes do not follow declaration order: onLoginStatus is FIRST_CALL_TRANSACTION and
         * onLoginResult is one above it. Swapping them would send each call to the wrong method.
         */
        static final int TRANSACTION_onLoginResult = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onLoginStatus = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteLoginCallBack asInterface(IBinder obj) {
            IRemoteLoginCallBack value = null;
            // A null binder yields a null callback instead of a proxy that would fail on first
            // use.
            if (obj == null) {
                value = null;
            } else {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                if ((iInterface != null) && (iInterface instanceof IRemoteLoginCallBack)) {
                    value = (IRemoteLoginCallBack) iInterface;
                } else {
                    value = new RemoteLoginCallBackProxy(obj);
                }
            }

            return value;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {

            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onLoginStatus:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the first int becomes the loading
                // flag (nonzero is true) and the second becomes the status, matching the proxy's
                // write order.
                this.onLoginStatus(data.readInt() != 0, data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_onLoginResult:
                data.enforceInterface(DESCRIPTOR);
                // The reads run appId, requestCode, an int that is true when nonzero, then
                // resultCode, exactly as RemoteLoginCallBackProxy writes them.
                this.onLoginResult(data.readString(), data.readString(), data.readInt() != 0, data.readString());
                reply.writeNoException();
                return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

    }
}
