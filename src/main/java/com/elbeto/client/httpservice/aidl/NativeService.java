/*
 * Declares a request service with an availability check, two ways to send a NativeRequest that
 * report to an ICallBack, and a reset.
 */
package com.elbeto.client.httpservice.aidl;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;

public interface NativeService {

	public boolean isAvailable();

	public void sendRequest(NativeRequest request, ICallBack callback);

	public void sendRequestAsync(NativeRequest request, ICallBack callback);

	public void reset();
}
