/*
 * Drives the upgrade from one activity. It shows a confirm popup, or progress dialog 1 when a
 * download is already running, and then starts a DownloadFileHelper thread. A receiver registered
 * for the activity's lifetime takes in that thread's broadcasts. currentStatus is static, so a
 * recreated activity resumes in the right state. The package-visible fields and methods serve the
 * receiver and listeners built here with this activity.
 */
package com.obletec.bplusc.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbeto.client.R;
import com.elbeto.client.httpservice.HttpNativeService;
import com.elbeto.client.httpservice.aidl.BlockParcel;
import com.elbeto.client.httpservice.aidl.ICallBack;
import com.obletec.bplusc.httpservice.download.DownloadFileHelper;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.reader.listeningbook.ListeningBookManager;
import com.obletec.bplusc.reader.ui.ReaderPopupDialog;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 客户端升级：提示升级、下载安装包并显示进度，下载完成后打开安装程序。
 * Intent extras: "packageUrl", the package to download, and "notifyMainActivity".
 */
public class UpgradeDialog extends Activity {

    /**
     * Values of currentStatus; updateStatus treats anything but STATUS_IDLE as a running download.
     */
    static final int STATUS_IDLE = 0;
    static final int STATUS_DOWNLOADING = 1;

    /**
     * Static so it outlives the activity: an UpgradeDialog opened during a download goes straight
     * to the progress dialog.
     */
    static int currentStatus = STATUS_IDLE;

    /**
     * The upgrade popup while it is shown.
     */
    static ReaderPopupDialog activePopup = null;

    boolean notifyMainActivity;
    int progress;
    ProgressBar progressBar;
    TextView sizeText;
    TextView percentText;

    String downloadFilePath;
    String reportStartTime;
    String reportFinishTime;
    String reportDownloadedSize;
    String reportExtraInfo;

    private String packageUrl;
    private DownloadFileHelper downloadTask = null;
    private DownloadProgressReceiver progressReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageUrl = getIntent().getStringExtra("packageUrl");
        notifyMainActivity = getIntent().getBooleanExtra("notifyMainActivity", false);
        progressReceiver = new DownloadProgressReceiver(this);
        // Not exported, so only broadcasts from inside the app arrive; DownloadFileHelper aims its
        // intent at this package with the same action.
        registerReceiver(progressReceiver, new IntentFilter("CLIENT_UPDATE_BROADCASTcom.elbeto.client"),
                RECEIVER_NOT_EXPORTED);
        updateStatus(currentStatus);
    }

    @Override
    protected void onDestroy() {
        // After this, progress broadcasts no longer reach the activity, while a running download
        // thread carries on.
        unregisterReceiver(progressReceiver);
        super.onDestroy();
    }

    /**
     * Dialog 1 shows the download's progress, dialog 4 its failure with a retry button.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            // showDialog caches this dialog, so the view fields below are set once per activity
            // and reused on each later show.
            ReaderPopupDialog popup = new ReaderPopupDialog(this, R.layout.upgrade_progress);
            progressBar = (ProgressBar) popup.findViewById(R.id.progress_bar);
            sizeText = (TextView) popup.findViewById(R.id.size_text);
            percentText = (TextView) popup.findViewById(R.id.percent_text);
            return popup;
        }
        if (id == 4) {
            ReaderPopupDialog popup = messagePopup(R.string.upgrade_failed, R.string.upgrade_retry);
            popup.findViewById(R.id.popup_button).setOnClickListener(new RetryDownloadClickListener(this, popup));
            return popup;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Builds the reader_popup layout with one message and one button; the caller attaches the
     * button's listener.
     */
    private ReaderPopupDialog messagePopup(int messageId, int buttonTextId) {
        ReaderPopupDialog popup = new ReaderPopupDialog(this, R.layout.reader_popup);
        ((TextView) popup.findViewById(R.id.popup_message)).setText(messageId);
        ((Button) popup.findViewById(R.id.popup_button)).setText(buttonTextId);
        return popup;
    }

    /**
     * While an audiobook plays, the button also stops it.
     */
    private void showUpgradePopup() {
        // Kept in the static field and shown directly rather than through showDialog, so the
        // activity does not manage or restore it.
        activePopup = messagePopup(R.string.upgrade_message, R.string.upgrade_confirm);
        if (ListeningBookManager.getInstance().getPlayer() != null) {
            activePopup.findViewById(R.id.popup_button).setOnClickListener(new StopUpgradeClickListener(this));
        } else {
            activePopup.findViewById(R.id.popup_button).setOnClickListener(new ConfirmDownloadClickListener(this, activePopup));
        }
        activePopup.show();
    }

    void prepareDownload() {
        // showDialog builds the progress views synchronously, before any broadcast from the thread
        // can be handled.
        showDialog(1);
        // Set before start, so a recreated activity shows progress even before the first broadcast
        // arrives.
        currentStatus = STATUS_DOWNLOADING;
        downloadTask = new DownloadFileHelper(this, packageUrl);
        downloadTask.start();
    }

    void resetDownloadTask() {
        if (downloadTask != null) {
            // Only sets the thread's flag; the thread stops after its current read and broadcasts
            // nothing more.
            downloadTask.cancel();
            downloadTask = null;
        }
        currentStatus = STATUS_IDLE;
    }

    void updateStatus(int status) {
        if (status == STATUS_IDLE) {
            showUpgradePopup();
        } else {
            showDialog(1);
        }
    }

    void onDownloadCompleted(String path) {
        // Opens the installer on the file through a file Uri; NEW_TASK starts it in a task of its
        // own.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Sends the platform the InstallSoftAck request with the outcome of the download.
     */
    void sendInstallAck(String result, String ackType, String statusCode, String errorCode, String clientVersion,
            String message, String startTime, String finishTime, String downloadedSize, String extraInfo) {
        // Each argument becomes a parameter of the same name, and null ones are dropped by the
        // form encoding. The answer is only logged, as "not sent" when the server can't be
        // reached.
        Bundle params = new Bundle();
        params.putString("result", result);
        params.putString("ackType", ackType);
        params.putString("statusCode", statusCode);
        params.putString("errorCode", errorCode);
        params.putString("clientVersion", clientVersion);
        params.putString("message", message);
        params.putString("startTime", startTime);
        params.putString("finishTime", finishTime);
        params.putString("downloadedSize", downloadedSize);
        params.putString("extraInfo", extraInfo);
        HttpNativeService.getInstance().sendRequestAsync(new NativeRequest("InstallSoftAck", params), new ICallBack() {
            @Override
            public void onResult(String requestname, BlockParcel blockParcel, Bundle extras) {
                Logger.debug("InstallSoftAck", blockParcel == null ? "not sent" : blockParcel.text);
            }
        });
    }

    /**
     * Rounds half-up to one decimal, e.g. 1.25 gives 1.3.
     */
    double getBigDecimalStringPointOne(double value) {
        // BigDecimal.valueOf goes through Double.toString, so 1.25 is rounded as written rather
        // than as its binary value, which is why it gives 1.3.
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }
}
