package com.telbeza.skillshub.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Broadcast receiver fired when the device's connectivity changes. The connectivity broadcast is
 * sticky, so a newly registered receiver hears the current state at once.
 */
public abstract class NetworkChangeReceiver extends BroadcastReceiver {

    public void registerListener(final Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unRegisterListener(final Context context) {
        context.unregisterReceiver(this);
    }
}
