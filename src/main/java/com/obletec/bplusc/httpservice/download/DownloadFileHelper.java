/*
 * Runs one download on its own thread and reports each step as a DownloadInfo: status 2 after
 * every chunk, 3 when done, 4 on an I/O error, 6 when free space is short and 8 for an HTTP error
 * code. cancel only sets a flag, which stops both the read loop and any further broadcasts.
 */
package com.obletec.bplusc.httpservice.download;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.database.entity.DownloadInfo;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到存储根目录，并以 CLIENT_UPDATE_BROADCAST 广播进度（extra "downloadData"）
 */
public class DownloadFileHelper extends Thread {

    private final Context context;
    private final String url;
    /**
     * Volatile because cancel is called from a different thread than run.
     */
    private volatile boolean cancelled = false;

    private String filePath;
    private long startTime;
    private int downloadedSize;
    private String totalSize;

    public DownloadFileHelper(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * Stops the download; nothing more is broadcast.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // Example: a url ending in "/files/app.apk" gives the storage root followed directly by
        // "app.apk".
        filePath = StorageUtil.getStorageRoot() + url.substring(url.lastIndexOf('/') + 1);
        startTime = System.currentTimeMillis();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() >= 400) {
                broadcast(8, "HTTP " + conn.getResponseCode());
                return;
            }
            // This is -1 when the server sends no length. In that case the free-space check always
            // passes and the short-transfer check below never fires.
            long length = conn.getContentLengthLong();
            totalSize = Long.toString(length);
            if (StorageUtil.getFreeSpace() < length) {
                broadcast(6, null);
                return;
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(filePath);
            byte[] buffer = new byte[8192];
            int n;
            try {
                // The flag is tested before each read, so a cancel stops the loop after at most
                // one more chunk of up to 8192 bytes.
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloadedSize += n;
                    broadcast(2, null);
                }
            } finally {
                out.close();
                in.close();
            }
            // An early end of stream becomes status 4 through the catch below. After a cancel, the
            // partial file stays and nothing is sent.
            if (!cancelled && downloadedSize < length) {
                throw new IOException("transfer broken at " + downloadedSize + " of " + length);
            }
            broadcast(3, null);
        } catch (IOException e) {
            broadcast(4, e.toString());
        }
    }

    private void broadcast(int status, String extraInfo) {
        if (cancelled) {
            return;
        }
        DownloadInfo info = new DownloadInfo();
        info.status = status;
        info.filePath = filePath;
        info.startTime = startTime;
        // Progress reports carry finishTime 0; every other status stamps the current time.
        info.finishTime = status == 2 ? 0 : System.currentTimeMillis();
        info.downloadedSize = downloadedSize;
        info.totalSize = totalSize;
        info.extraInfo = extraInfo;
        context.sendBroadcast(new Intent("CLIENT_UPDATE_BROADCASTcom.elbeto.client").setPackage(context.getPackageName())
                .putExtra("downloadData", info));
    }
}
