/*
 * Bound service whose binder lets other apps use the platform requests. sendRequest queues work on
 * the shared HttpNativeService and relays each answer to the caller's IRemoteCallBack. A request
 * with api "login" also reports to the single registered login callback, first as loading and then
 * with the outcome. execute runs a request synchronously and returns only its text.
 */
package com.elbeto.client.httpservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.elbeto.client.httpservice.aidl.BlockParcel;
import com.elbeto.client.httpservice.aidl.ICallBack;
import com.elbeto.client.httpservice.aidl.IRemoteCallBack;
import com.elbeto.client.httpservice.aidl.IRemoteLoginCallBack;
import com.elbeto.client.httpservice.aidl.RemoteRequest;
import com.elbeto.client.httpservice.aidl.RemoteService;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;

/**
 * 对外提供的请求服务：其他应用绑定后经 NativeService 访问平台服务器
 */
public class HttpService extends Service {

    /**
     * The process-wide instance, so requests from all bound clients share one worker queue.
     */
    private final HttpNativeService nativeService = HttpNativeService.getInstance();

    /**
     * Holds only the latest registration; each call replaces the previous one, and it is never
     * cleared.
     */
    private IRemoteLoginCallBack loginCallBack = null;

    private final RemoteService.Stub binder = new RemoteService.Stub() {

        @Override
        public void sendRequest(final RemoteRequest request, final IRemoteCallBack callBack) {
            // The loading report goes out on the binder thread before the request is queued; the
            // outcome comes later on the worker thread.
            final boolean login = "login".equals(request.api);
            if (login) {
                reportLoginStatus(true, 0);
            }
            nativeService.sendRequestAsync(new NativeRequest(request.api, request.bundle), new ICallBack() {
                @Override
                public void onResult(String requestname, BlockParcel blockParcel, Bundle extras) {
                    if (login) {
                        // Runs before the client's own callback, so a login listener hears the
                        // outcome first.
                        reportLogin(request.bundle, blockParcel);
                    }
                    // A null callBack is allowed: the request still runs and a login is still
                    // reported.
                    if (callBack != null) {
                        try {
                            callBack.onResponse(blockParcel, requestname);
                        } catch (RemoteException e) {
                            Logger.error("HttpService", "onResponse: " + e);
                        }
                    }
                }
            });
        }

        @Override
        public boolean registerLoginCallBack(IRemoteLoginCallBack callBack) {
            // A null callback is refused and the earlier one is kept.
            if (callBack == null) {
                return false;
            }
            loginCallBack = callBack;
            return true;
        }

        @Override
        public boolean isReady() {
            return nativeService.isAvailable();
        }

        /**
         * Runs the request named requestName, with the JSON as its "json" parameter, at once;
         * returns the answer's text, or null when the server can't be reached.
         */
        @Override
        public String execute(String requestName, String json) {
            Bundle params = new Bundle();
            params.putString("json", json);
            // A one-element array lets the callback pass the value out. sendRequest calls back
            // before it returns, so answer[0] is set when it is read below.
            final String[] answer = new String[1];
            nativeService.sendRequest(new NativeRequest(requestName, params), new ICallBack() {
                @Override
                public void onResult(String requestname, BlockParcel blockParcel, Bundle extras) {
                    answer[0] = blockParcel == null ? null : blockParcel.text;
                }
            });
            return answer[0];
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void reportLoginStatus(boolean loginLoading, int loginStatus) {
        if (loginCallBack != null) {
            try {
                loginCallBack.onLoginStatus(loginLoading, loginStatus);
            } catch (RemoteException e) {
                Logger.error("HttpService", "onLoginStatus: " + e);
            }
        }
    }

    /**
     * Tells the login callback how the login ended: the HTTP code (0 when the server can't be
     * reached), and success for a 200.
     */
    private void reportLogin(Bundle params, BlockParcel blockParcel) {
        // Any non-null block carries "status", since sendRequest sets it whenever it builds one.
        // Example: a 401 reports status 401, failure and the message "401".
        int status = blockParcel == null ? 0 : blockParcel.bundle.getInt("status");
        if (loginCallBack != null) {
            try {
                loginCallBack.onLoginStatus(false, status);
                loginCallBack.onLoginResult(params.getString("appId"), params.getString("requestCode"),
                        status == 200, Integer.toString(status));
            } catch (RemoteException e) {
                Logger.error("HttpService", "login: " + e);
            }
        }
    }
}
