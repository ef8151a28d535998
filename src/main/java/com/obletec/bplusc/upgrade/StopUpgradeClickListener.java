/*
 * Handles a click that starts the upgrade download while also halting listening-book playback.
 * Offline, it shows a toast and returns. Otherwise it prepares the download, stops the player, and
 * refreshes the bookshelf task manager. It then dismisses the popup held in the static
 * UpgradeDialog.activePopup rather than one passed in.
 */
package com.obletec.bplusc.upgrade;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.BookshelfTaskManager;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.listeningbook.ListeningBookManager;
import com.elbeto.client.R;

/**
 * 网络可用时处理下载操作、停止听书播放并关闭当前弹出框，否则提示网络错误
 */
class StopUpgradeClickListener implements View.OnClickListener {

    /**
     * The dialog associated with this instance.
     */
    final UpgradeDialog dialog;

    StopUpgradeClickListener(final UpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {

            Toast.makeText(dialog, R.string.network_error_hint, Toast.LENGTH_LONG).show();
            return;
        }

        dialog.prepareDownload();
        
        // Playback stops only when both the manager and its player exist. If either is null, this
        // step is skipped.
        if (ListeningBookManager.getInstance() != null && ListeningBookManager.getInstance().getPlayer() != null) {
            ListeningBookManager.getInstance().getPlayer().stop();
        }
        
        if (BookshelfTaskManager.getInstance(dialog) != null) {
            BookshelfTaskManager.getInstance(dialog).refresh();
        }
        // The popup comes from shared static state and may be null, in which case nothing is
        // dismissed.
        if (UpgradeDialog.activePopup != null) {
            UpgradeDialog.activePopup.dismiss();
        }
    }
}
