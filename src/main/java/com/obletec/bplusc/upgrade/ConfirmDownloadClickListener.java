/*
 * Handles the click that starts the upgrade download. With no network it shows a toast and stops.
 * Otherwise it asks the dialog to prepare the download, refreshes the bookshelf task manager when
 * one exists for the dialog, and dismisses the popup that hosts the button.
 */
package com.obletec.bplusc.upgrade;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.BookshelfTaskManager;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.ui.ReaderPopupDialog;
import com.elbeto.client.R;

/**
 * 网络可用时处理下载操作并关闭弹出框，否则提示网络错误
 */
class ConfirmDownloadClickListener implements View.OnClickListener {

    /**
     * The dialog associated with this instance.
     */
    final UpgradeDialog dialog;

    /**
     * The popup dialog associated with this instance.
     */
    final ReaderPopupDialog popup;

    ConfirmDownloadClickListener(final UpgradeDialog dialog, final ReaderPopupDialog popup) {
        this.dialog = dialog;
        this.popup = popup;
    }

    @Override
    public void onClick(final View v) {
        // The network check runs first, so neither the dialog nor the popup changes state when
        // offline. The popup stays open, which lets the user press the button again once the
        // network is back.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {

            Toast.makeText(dialog, R.string.network_error_hint, Toast.LENGTH_LONG).show();
            return;
        }

        dialog.prepareDownload();
        
        if (BookshelfTaskManager.getInstance(dialog) != null) {
            BookshelfTaskManager.getInstance(dialog).refresh();
        }
        popup.dismiss();
    }
}
