/*
 * Performs platform requests over HTTP and answers each one through an ICallBack. sendRequest does
 * the whole exchange on the calling thread. sendRequestAsync passes the same call to one worker
 * thread, so queued requests run strictly one after another in the order they were submitted.
 * reset empties that queue.
 */
package com.elbeto.client.httpservice;

import android.os.Bundle;

import com.elbeto.client.httpservice.aidl.BlockParcel;
import com.elbeto.client.httpservice.aidl.ICallBack;
import com.elbeto.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.UrlConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends native requests to the platform server over HTTP: a POST to UrlConstants.platformUrl plus
 * the request name, with the parameters form-encoded.
 */
public class HttpNativeService implements NativeService {

    /**
     * Set by the synchronized getInstance, so every caller shares one executor and one queue.
     */
    private static HttpNativeService instance = null;

    /**
     * One core thread, no extra threads and an unbounded queue: tasks queued here are never
     * rejected for capacity and never overlap. The zero keep-alive only concerns threads beyond
     * the core size, so the worker is kept.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static synchronized HttpNativeService getInstance() {
        if (instance == null) {
            instance = new HttpNativeService();
        }
        return instance;
    }

    @Override
    public boolean isAvailable() {
        return NetworkManager.getInstance().isNetworkAvailable();
    }

    /**
     * Answers on the caller's thread with the server's text and its HTTP code as bundle "status",
     * or with a null block when the server can't be reached.
     */
    @Override
    public void sendRequest(NativeRequest request, ICallBack callback) {
        BlockParcel blockParcel = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(UrlConstants.platformUrl + request.name).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(formEncode(request.params).getBytes("UTF-8"));
            out.close();

            // Sends the request and reads the status line. From 400 upwards the body comes from
            // the error stream, because getInputStream throws for those codes.
            int status = conn.getResponseCode();
            blockParcel = new BlockParcel(readText(status < 400 ? conn.getInputStream() : conn.getErrorStream()));
            blockParcel.bundle = new Bundle();
            blockParcel.bundle.putInt("status", status);
        } catch (IOException e) {
            Logger.error("HttpNativeService", request.name + ": " + e);
        }
        callback.onResult(request.name, blockParcel, request.params);
    }

    @Override
    public void sendRequestAsync(final NativeRequest request, final ICallBack callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendRequest(request, callback);
            }
        });
    }

    /**
     * Drops the requests still queued; one already sent is answered.
     */
    @Override
    public void reset() {
        executor.getQueue().clear();
    }

    /**
     * Joins key=value pairs with '&', with both sides URL-encoded as UTF-8 and values taken
     * through toString. Null values are skipped and a null bundle gives an empty body. Example:
     * a="x y" and b=2 give a=x+y&b=2, in the iteration order of keySet.
     */
    private static String formEncode(Bundle params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                            .append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
                }
            }
        }
        return form.toString();
    }

    /**
     * Buffers the whole body and decodes it as UTF-8, whatever charset the server names. A null
     * stream, which getErrorStream may return, gives an empty string.
     */
    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                text.write(buffer, 0, n);
            }
            in.close();
        }
        return text.toString("UTF-8");
    }
}
