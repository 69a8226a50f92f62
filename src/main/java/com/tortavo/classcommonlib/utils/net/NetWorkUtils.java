/*
 * The constructor registers the receiver for the system connectivity broadcast. Each broadcast
 * then reads the active network and posts its status on the default EventBus. getNetStatus is
 * static, so other code can also call it directly for a one-off check.
 */
package com.tortavo.classcommonlib.utils.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the connection from its creation on and posts a NetWorkEvent on each change.
 */
public class NetWorkUtils extends BroadcastReceiver {

    public NetWorkUtils(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The status is read again from the ConnectivityManager rather than from the intent, so
        // the event reflects whichever network is active when the broadcast is handled.
        EventBus.getDefault().post(new NetWorkEvent(getNetStatus(context)));
    }

    /**
     * No active network, or one that is not connected, gives NONE. A connected Wi-Fi network gives
     * WIFI, and every other connected type gives MOBILE.
     */
    public static int getNetStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetWorkEvent.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetWorkEvent.WIFI : NetWorkEvent.MOBILE;
    }
}
