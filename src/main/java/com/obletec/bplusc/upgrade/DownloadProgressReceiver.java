/*
 * Receives download-progress broadcasts and mirrors them into the upgrade dialog. Each broadcast
 * carries a serialized DownloadInfo. Its fields are copied into the dialog's report fields, turned
 * into a megabyte size label and a whole-number percentage for the progress bar, and then
 * dispatched by status to completion or failure handling. The receiver reads and writes the
 * dialog's package-visible fields directly, so the dialog's views must exist before broadcasts
 * arrive. The failure branches delete the partial file, remove dialog 1 and show dialog 4, and
 * statuses 4, 6, 7 and 8 also report the outcome through sendInstallAck.
 */
package com.obletec.bplusc.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.database.entity.DownloadInfo;
import com.obletec.bplusc.httpservice.download.DownloadFileHelper;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ReportManager;
import com.obletec.bplusc.util.ServiceRequest;
import com.obletec.bplusc.util.UrlConstants;
import com.elbeto.client.R;

/**
 * 下载进度显示控制器
 */
class DownloadProgressReceiver extends BroadcastReceiver {

    /**
     * Local reference to the dialog this receiver works for.
     */
    final UpgradeDialog dialog;

    DownloadProgressReceiver(final UpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The action must match this exact string. While sizeText is null, the whole broadcast is
        // ignored, because the label updates below dereference it.
        if (intent.getAction().equals("CLIENT_UPDATE_BROADCASTcom.elbeto.client") && dialog.sizeText != null) {
            DownloadInfo infoTemp = (DownloadInfo) intent.getExtras().getSerializable("downloadData");
            // A broadcast with status 1 is dropped before any field is copied or any view is
            // touched.
            if (infoTemp.status != 1) {
                // The dialog keeps the latest path and report values as strings. The
                // acknowledgements below take the same values directly from infoTemp.
                dialog.downloadFilePath = infoTemp.filePath;
                dialog.reportStartTime = Long.toString(infoTemp.startTime);
                dialog.reportFinishTime = Long.toString(infoTemp.finishTime);
                dialog.reportDownloadedSize = Integer.toString(infoTemp.downloadedSize);
                dialog.reportExtraInfo = infoTemp.extraInfo;
                
                long totalBytes = 0;
                // totalSize arrives as a string. When it is null or empty, totalBytes stays 0,
                // which later forces the percentage to 0. A non-numeric string makes parseLong
                // throw NumberFormatException.
                if (infoTemp.totalSize != null && !"".equals(infoTemp.totalSize)) {
                    totalBytes = Long.parseLong(infoTemp.totalSize);
                }
                long runBytes = infoTemp.downloadedSize;
                // Converts bytes to megabytes for the label, for example 3,670,016 / 1,048,576 =
                // 3.5. The result then goes through the dialog's getBigDecimalStringPointOne.
                double run = runBytes / (1024.0 * 1024);
                double total = totalBytes / (1024.0 * 1024);

                double runM = dialog.getBigDecimalStringPointOne(run);
                double totalM = dialog.getBigDecimalStringPointOne(total);
                // The percentage uses long arithmetic with 100L multiplied first, so the integer
                // division does not truncate to 0. For example, 524,288 of 2,097,152 bytes gives
                // 52,428,800 / 2,097,152 = 25. If either size is zero the percentage is 0, which
                // avoids dividing by zero.
                if (runBytes != 0 && totalBytes != 0) {
                    dialog.progress = (int) (100L * runBytes / totalBytes);
                } else {
                    dialog.progress = 0;
                }
                
                if (dialog.progress <= 100) {
                    // When the progress bar is gone, the download is abandoned. The partial file
                    // is deleted, dialog 1 is removed, the task is reset and the status is
                    // refreshed from UpgradeDialog.currentStatus.
                    if (dialog.progressBar == null) {
                        DownloadFileHelper.deleteFile(dialog.downloadFilePath);
                        dialog.removeDialog(1);
                       dialog.resetDownloadTask();
                       dialog.updateStatus(UpgradeDialog.currentStatus);
                    } else {
                        dialog.progressBar.setProgress(dialog.progress);
                    }
                }

                // 进度超过100%时按下载失败处理
                if (dialog.progress > 100) {
                    // More bytes downloaded than the reported total takes this path without any
                    // acknowledgement. The size and percentage labels below are still updated
                    // afterwards.
                    DownloadFileHelper.deleteFile(dialog.downloadFilePath);
                    dialog.removeDialog(1);
                    dialog.showDialog(4);
                }

                StringBuilder sizeTempBuilder = new StringBuilder();
                // For example, runM 1.5 and totalM 10.0 give "1.5M/10.0M   ".
                sizeTempBuilder.append(runM).append("M/").append(totalM).append("M   ");
                dialog.sizeText.setText(sizeTempBuilder.toString());

                sizeTempBuilder = new StringBuilder();
                sizeTempBuilder.append(dialog.progress).append("%");
                dialog.percentText.setText(sizeTempBuilder.toString());

                // A status not listed here only gets the UI updates above.
                switch (infoTemp.status) {
                case 1: {
                    DownloadFileHelper.deleteFile(dialog.downloadFilePath);
                    break;
                }
                
                case 3: {
                    // 取得最后下载文件的路径
                    String downloadFilePath = infoTemp.filePath;

                    // With a path, the dialog receives the finished file and the task is reset. A
                    // null path instead files an error report built from codeBase + 7016, with the
                    // null path in its message. The acknowledgement below is sent in both cases.
                    if (downloadFilePath != null) {
                        dialog.onDownloadCompleted(downloadFilePath);
                       dialog.resetDownloadTask();
                    } else {
                        String serviceUrl = UrlConstants.codePrefix + (UrlConstants.codeBase + 7016);
                        String debugMessage = "UpgradeDialog.DownloadContentController.STATUS_COMPLETED entered : downloadFilePath" + downloadFilePath;
                        ReportManager.getInstance().reportError(context, new ServiceRequest("Service", serviceUrl, null),
                                null, debugMessage);
                    }

                    dialog.sendInstallAck("0", "1", "0", null, AppConfig.clientVersion, null,
                            Long.toString(infoTemp.startTime), Long.toString(infoTemp.finishTime),
                            Integer.toString(infoTemp.downloadedSize), infoTemp.extraInfo);

                    // notifyMainActivity alone decides whether the main activity is told that the
                    // upgrade file is ready.
                    if (dialog.notifyMainActivity) {
                        LocalMainActivity.getInstance().handleUpgradeDownloaded();
                    }
                    
                    break;
                }

                case 4: {
                    // Unlike statuses 6 and 7, this branch does not reset the download task.
                    DownloadFileHelper.deleteFile(dialog.downloadFilePath);
                    dialog.removeDialog(1);
                    dialog.showDialog(4);
                    dialog.sendInstallAck("1", "1", null, "99", AppConfig.clientVersion, null,
                            Long.toString(infoTemp.startTime), Long.toString(infoTemp.finishTime),
                            Integer.toString(infoTemp.downloadedSize), infoTemp.extraInfo);
                    break;
                }

                case 6: { // 磁盘空间不足
                    DownloadFileHelper.deleteFile(dialog.downloadFilePath);
                    // Statuses 6 and 7 show the same toast and run the same cleanup. They differ
                    // only in the acknowledgement arguments and in the error log that status 6
                    // writes.
                    Toast.makeText(dialog, dialog.getString(R.string.no_free_space_alert), Toast.LENGTH_SHORT).show();
                    dialog.removeDialog(1);
                    dialog.showDialog(4);
                    dialog.resetDownloadTask();
                    dialog.sendInstallAck("0", "1", "2", null, AppConfig.clientVersion, null,
                            Long.toString(infoTemp.startTime), Long.toString(infoTemp.finishTime),
                            Integer.toString(infoTemp.downloadedSize), infoTemp.extraInfo);
                    Logger.error("InstallSoftAck", "no spcace for download file!");
                    break;
                }

                case 7: {
                    DownloadFileHelper.deleteFile(dialog.downloadFilePath);
                    Toast.makeText(dialog, dialog.getString(R.string.no_free_space_alert), Toast.LENGTH_SHORT).show();
                    dialog.removeDialog(1);
                    dialog.showDialog(4);
                    dialog.resetDownloadTask();
                    dialog.sendInstallAck("1", "1", null, "3", AppConfig.clientVersion, null,
                            Long.toString(infoTemp.startTime), Long.toString(infoTemp.finishTime),
                            Integer.toString(infoTemp.downloadedSize), infoTemp.extraInfo);
                    break;
                }

                case 8: { // 服务器发生异常
                    // Handled like status 4, plus an error log entry after the acknowledgement.
                    DownloadFileHelper.deleteFile(dialog.downloadFilePath);
                    dialog.removeDialog(1);
                    dialog.showDialog(4);
                    dialog.sendInstallAck("1", "1", null, "2", AppConfig.clientVersion, null,
                            Long.toString(infoTemp.startTime), Long.toString(infoTemp.finishTime),
                            Integer.toString(infoTemp.downloadedSize), infoTemp.extraInfo);
                    Logger.error("InstallSoftAck", "plantform exception ack!");
                    break;
                }

                default:
                    break;
                }
            }
        }
    }
}
