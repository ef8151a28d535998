/*
 * Exercises HttpService end to end over raw Binder transactions, as a client in another process
 * would. Each test starts PlatformServer on a free port, points UrlConstants.platformUrl at it,
 * and binds HttpService through its intent action. Requests are hand-built Parcels that start with
 * the interface token and are sent by call() with codes 0 to 3 above FIRST_CALL_TRANSACTION.
 * Callbacks wrapped by foreign() push formatted answers onto the shared answers queue, which the
 * tests poll with a five-second limit. The native-service test skips the binder and checks which
 * thread delivers each result.
 */
package com.elbeto.client.httpservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.elbeto.client.httpservice.aidl.BlockParcel;
import com.elbeto.client.httpservice.aidl.ICallBack;
import com.elbeto.client.httpservice.aidl.IRemoteCallBack;
import com.elbeto.client.httpservice.aidl.IRemoteLoginCallBack;
import com.elbeto.client.httpservice.aidl.RemoteRequest;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.UrlConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.PlatformServer;

/**
 * Binds the request service as another app would and calls it through Parcels and transact,
 * against the platform stand-in. The client's callbacks reach the service as foreign binders,
 * so its answers go through RemoteCallBackProxy and RemoteLoginCallBackProxy.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

    /**
     * Written at the head of every request Parcel by data(). It has the same value as ACTION, the
     * action that resolves to HttpService.
     */
    private static final String TOKEN = "com.elbeto.client.httpservice.aidl.RemoteService";
    private static final String ACTION = "com.elbeto.client.httpservice.aidl.RemoteService";

    private HttpServer server;
    private IBinder service;
    /**
     * Callbacks fill this queue from binder threads, and a timed poll waits for asynchronous
     * replies. It is an instance field, so each test starts with it empty.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    @Before
    public void bind() throws Exception {
        // Port 0 makes the server take a free port, which getAddress() reads back to build the
        // base URL.
        server = PlatformServer.start(0, ".");
        UrlConstants.platformUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Intent intent = new Intent(ACTION).setPackage("com.elbeto.client");
        // Checks that the action, limited to this package, resolves to HttpService, so the binding
        // below is the one another app would get.
        assertEquals(HttpService.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // onBind is called directly and its binder is local, but every call below still goes
        // through transact and Parcels.
        service = Robolectric.buildService(HttpService.class, intent).create().get().onBind(intent);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void sendRequestIsReadyAndExecuteGoThroughTheBinder() throws Exception {
        // The keys are given out of order, and the expected echo lists them as {a=1, b=2}. The 200
        // is the "status" value that the callback reads from the reply bundle.
        sendRequest("echo", params("b", "2", "a", "1"));
        assertEquals("echo: echo {a=1, b=2} 200", answers.poll(5, TimeUnit.SECONDS));

        // Call 1 answers 1 while Robolectric's default network is active and 0 once the active
        // network is cleared.
        assertEquals(1, call(1, data()).readInt());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, call(1, data()).readInt());

        // Call 2 takes an api name and a JSON string and returns the reply text in the transaction
        // itself, not through a callback. The JSON shows up as the json parameter.
        Parcel execute = data();
        execute.writeString("book");
        execute.writeString("{\"id\":7}");
        assertEquals("book {json={\"id\":7}}", call(2, execute).readString());

        // With the server stopped the request fails, and the callback gets a null BlockParcel,
        // which it formats as "echo: null".
        server.stop(0);
        sendRequest("echo", params("a", "1"));
        assertEquals("echo: null", answers.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void loginIsReportedToTheLoginCallBack() throws Exception {
        IRemoteLoginCallBack.Stub loginCallBack = new IRemoteLoginCallBack.Stub() {
            @Override
            public void onLoginStatus(boolean loading, int status) {
                answers.add("status " + loading + " " + status);
            }

            @Override
            public void onLoginResult(String appId, String requestCode, boolean success, String resultCode) {
                answers.add("result " + appId + " " + requestCode + " " + success + " " + resultCode);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        Parcel register = data();
        // A null callback binder is refused with 0, while the foreign callback below is accepted
        // with 1.
        register.writeStrongBinder(null);
        assertEquals(0, call(3, register).readInt());
        register = data();
        register.writeStrongBinder(foreign(loginCallBack));
        assertEquals(1, call(3, register).readInt());

        // A successful login gives four answers in this order: the loading status, the final
        // status, the result echoing appId and requestCode, and then the ordinary response
        // callback.
        sendRequest("login", params("user", "reader", "password", "secret", "appId", "app1", "requestCode", "7"));
        assertEquals("status true 0", answers.poll(5, TimeUnit.SECONDS));
        assertEquals("status false 200", answers.poll(5, TimeUnit.SECONDS));
        assertEquals("result app1 7 true 200", answers.poll(5, TimeUnit.SECONDS));
        assertEquals("login: login {appId=app1, password=secret, requestCode=7, user=reader} 200",
                answers.poll(5, TimeUnit.SECONDS));

        // Without a password the server answers 401, which the result reports as success false
        // with code 401.
        sendRequest("login", params("user", "reader", "appId", "app1", "requestCode", "8"));
        assertEquals("status true 0", answers.poll(5, TimeUnit.SECONDS));
        assertEquals("status false 401", answers.poll(5, TimeUnit.SECONDS));
        assertEquals("result app1 8 false 401", answers.poll(5, TimeUnit.SECONDS));
        assertEquals("login: login {appId=app1, requestCode=8, user=reader} 401", answers.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void nativeServiceAnswersOnTheCallersThreadOrInTheBackground() throws Exception {
        final BlockingQueue<Thread> threads = new LinkedBlockingQueue<>();
        ICallBack callBack = new ICallBack() {
            @Override
            public void onResult(String requestname, BlockParcel blockParcel, Bundle extras) {
                // extras carries the request's own parameters, so its "a" is the value that was
                // sent.
                answers.add(requestname + " " + blockParcel.text + " " + blockParcel.bundle.getInt("status") + " " + extras.getString("a"));
                threads.add(Thread.currentThread());
            }
        };
        // HttpNativeService is an in-process singleton and takes a plain ICallBack instead of a
        // binder Stub.
        HttpNativeService nativeService = HttpNativeService.getInstance();
        // sendRequest calls back on the calling thread before it returns, so poll() without a wait
        // already finds the answer.
        nativeService.sendRequest(new NativeRequest("echo", params("a", "1")), callBack);
        assertEquals("echo echo {a=1} 200 1", answers.poll());
        assertEquals(Thread.currentThread(), threads.poll());

        // sendRequestAsync answers from another thread, which is why this poll waits and the
        // thread check expects a different thread.
        nativeService.sendRequestAsync(new NativeRequest("echo", params("a", "2")), callBack);
        assertEquals("echo echo {a=2} 200 2", answers.poll(5, TimeUnit.SECONDS));
        assertNotEquals(Thread.currentThread(), threads.poll());
    }

    /**
     * Builds the Parcel for call 0 in the order the service reads it: the non-null marker 1, then
     * the RemoteRequest, then the callback binder. Each response adds one line, "name: text
     * status" or "name: null", to answers.
     */
    private void sendRequest(String api, Bundle bundle) throws RemoteException {
        IRemoteCallBack.Stub callBack = new IRemoteCallBack.Stub() {
            @Override
            public void onResponse(BlockParcel blockParcel, String requestname) {
                answers.add(requestname + ": " + (blockParcel == null ? null
                        : blockParcel.text + " " + blockParcel.bundle.getInt("status")));
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        RemoteRequest request = new RemoteRequest();
        request.api = api;
        request.bundle = bundle;
        Parcel data = data();
        data.writeInt(1);
        request.writeToParcel(data, 0);
        data.writeStrongBinder(foreign(callBack));
        call(0, data);
    }

    /**
     * Reads the arguments as key, value, key, value. A repeated key keeps its last value.
     */
    private static Bundle params(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    private static Parcel data() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(TOKEN);
        return data;
    }

    /**
     * Transacts call number n of RemoteService; returns the reply past its exception header.
     */
    private Parcel call(int n, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        service.transact(IBinder.FIRST_CALL_TRANSACTION + n, data, reply, 0);
        // readException throws if the service wrote an exception header, so a failed call shows up
        // as a test error instead of a misread reply.
        reply.readException();
        return reply;
    }

    /**
     * A binder of another process: it has no local interface and hands each transaction on.
     */
    private static IBinder foreign(final IBinder stub) {
        // No interface is attached to this Binder, so queryLocalInterface returns null. The
        // service therefore has to wrap it in its proxy classes instead of calling the Stub
        // directly.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }
}
