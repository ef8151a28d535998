/*
 * Defines a Binder callback with the single method onResponse, plus a Stub that serves it. A
 * receiver extends Stub and implements onResponse, while senders obtain an IRemoteCallBack through
 * asInterface. When the binder belongs to this process, asInterface returns the local Stub;
 * otherwise it wraps the binder in RemoteCallBackProxy. Incoming transactions reach onTransact,
 * which checks the interface token, unpacks the arguments and calls onResponse.
 */
package com.elbeto.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder-facing callback; incoming calls are unpacked by Stub.onTransact.
 */
public interface IRemoteCallBack extends IInterface {
	public abstract void onResponse(BlockParcel blockParcel, String requestname) throws RemoteException;

	public abstract class Stub extends Binder implements
			IRemoteCallBack {
		static final String DESCRIPTOR = "com.elbeto.client.httpservice.aidl.IRemoteCallBack";
		/**
		 * The sending side must use this same code, or onTransact will not recognise the call.
		 */
		static final int TRANSACTION_onResponse = IBinder.FIRST_CALL_TRANSACTION + 0;

		/**
		 * Construct the stub and attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an remote interface, generating a proxy if
		 * needed.
		 */
		public static IRemoteCallBack asInterface(IBinder obj) {
			IRemoteCallBack value = null;
			if (obj == null) {
				return null;
			}
			// This finds the object attached in the Stub constructor only when the binder lives in
			// the same process; otherwise it yields null and a proxy is built.
			IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
			if ((iInterface != null) && (iInterface instanceof IRemoteCallBack)) {
				value = (IRemoteCallBack) iInterface;
			} else {
				value = new RemoteCallBackProxy(obj);
			}
			return value;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case IBinder.INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onResponse: {
				data.enforceInterface(DESCRIPTOR);
				BlockParcel blockParcel;
				// A leading int marks presence: 0 means the sender passed a null BlockParcel, and
				// any other value means its fields follow.
				if (0 != data.readInt()) {
					blockParcel = (BlockParcel) BlockParcel.CREATOR
							.createFromParcel(data);
				} else {
					blockParcel = null;
				}
				// The BlockParcel is unpacked before the request name, so the sender must write it
				// first, even though it is the first parameter here as well.
				this.onResponse(blockParcel, data.readString());
				reply.writeNoException();
				return true;
			}
			}
			// Codes this Stub does not handle go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
