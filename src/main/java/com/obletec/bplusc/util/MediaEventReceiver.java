/*
 * Relays storage media events to StorageUtil. Eject or bad removal runs the eject handling and
 * then clears the card flag, a mount sets the flag again, and other actions are ignored.
 */
package com.obletec.bplusc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * SD卡插拔事件
 */
class MediaEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
            StorageUtil.handleSdcardEject();
            StorageUtil.setSdcardFlag(false);
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            StorageUtil.setSdcardFlag(true);
        }
    }
}
