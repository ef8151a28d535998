/*
 * Defines a Binder service that accepts requests with an asynchronous callback, registers a login
 * callback, reports readiness and executes a named request on a JSON string. A service extends
 * Stub and implements the four methods, and onTransact unpacks each call, invokes it and writes
 * the reply. Callback binders arriving in a transaction are wrapped through the Stub.asInterface
 * methods of IRemoteCallBack and IRemoteLoginCallBack.
 */
package com.elbeto.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteService extends IInterface {
	public void sendRequest(RemoteRequest request, IRemoteCallBack callBack);
	public boolean registerLoginCallBack(IRemoteLoginCallBack loginCallBack);
	public boolean isReady();
	public String execute(String requestName, String json);

	public abstract class Stub extends Binder implements RemoteService {

		private static final String DESCRIPTOR = "com.elbeto.client.httpservice.aidl.RemoteService";
		/**
		 * Callers must use these exact codes; onTransact passes any other code to Binder.
		 */
		static final int TRANSACTION_sendRequest = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_registerLoginCallBack = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Handled codes keep this true; only the default branch replaces it with Binder's
			// answer.
			boolean value = true;
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				break;
			case TRANSACTION_sendRequest:
				data.enforceInterface(DESCRIPTOR);
				RemoteRequest requestObj;
				// A zero int means the caller sent a null request; otherwise RemoteRequest's
				// fields follow.
				if (0 != data.readInt()) {
					requestObj = (RemoteRequest) RemoteRequest.CREATOR.createFromParcel(data);
				} else {
					requestObj = null;
				}
				// The callback arrives as a binder after the request and is wrapped as a local
				// object or a proxy; a null binder gives a null callback.
				this.sendRequest(requestObj, IRemoteCallBack.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			case TRANSACTION_isReady:
				data.enforceInterface(DESCRIPTOR);
				boolean isReady = isReady();
				reply.writeNoException();
				// The status is written before the result, so a caller must read the exception
				// status first and then the int, where 1 means ready.
				reply.writeInt(isReady ? 1 : 0);
				break;
			case TRANSACTION_registerLoginCallBack:
				data.enforceInterface(DESCRIPTOR);
				boolean registerResult = registerLoginCallBack(IRemoteLoginCallBack.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(registerResult ? 1 : 0);
				break;
			case TRANSACTION_execute:
				data.enforceInterface(DESCRIPTOR);
				// The first string read is the request name and the second is the JSON, and the
				// returned string goes into the reply after the status.
				String result = execute(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeString(result);
				break;
			default:
				value = super.onTransact(code, data, reply, flags);
			}
			return value;
		}
	}
}
