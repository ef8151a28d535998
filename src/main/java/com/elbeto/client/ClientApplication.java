/*
 * Initialises process-wide singletons with the application context at start-up and registers the
 * storage-media receiver, which onTerminate removes again.
 */
package com.elbeto.client;

import android.app.Application;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.settings.SettingPreferences;
import com.obletec.bplusc.util.StorageUtil;

public class ClientApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because the static accessors of SettingPreferences need the instance that
        // init creates.
        SettingPreferences.init(this);
        NetworkManager.getInstance().setContext(this);
        StorageUtil.registerMediaReceiver(this);
    }

    @Override
    public void onTerminate() {
        StorageUtil.unregisterMediaReceiver(this);
        super.onTerminate();
    }
}
