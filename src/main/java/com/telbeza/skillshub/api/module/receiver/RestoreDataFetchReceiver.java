package com.telbeza.skillshub.api.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telbeza.skillshub.Manifest;

/**
 * Broadcast reeceiver fired when restore data has been fetched.
 *
 */
public abstract class RestoreDataFetchReceiver extends BroadcastReceiver {

    /**
     * Action name which will be fired by
     * it to other entities.
     */
    public static final String BROADCAST_ACTION_RESTORE_FROM_API = "com.telbeza.skillshub.restore_from_api";

    /**
     * Intent data key for broadcasting boolean value (IS_RESTORE_AVAILABLE)
     */
    public static final String IS_RESTORE_AVAILABLE = "is_restore_available";

    /**
     * Intent data key for broadcasting restore data (RESTORE_DATA)
     */
    public static final String RESTORE_DATA = "restore_data";

    /**
     * Register this Receiver to receive broadcast. This Receiver can be register
     * for [Activity] as well as for [Service]
     *
     * @param context
     */
    public void registerListener(final Context context) {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION_RESTORE_FROM_API);
        // Only a sender holding the app's signature permission reaches this receiver.
        context.registerReceiver(this, intentFilter, Manifest.permission.ACCESS_MODULE_API, null);
    }

    /**
     * @param context
     */
    public void unRegisterListener(final Context context) {
        context.unregisterReceiver(this);
    }

    /**
     * Broadcast Receiver method to receive broadcast from service
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter already limits delivery to this action, so the check only matters if
        // onReceive is called directly or a subclass adds actions. Unlike the module receivers,
        // onReceive is not final here. Calling equals on the constant first would tolerate a null
        // action.
        if (intent.getAction().equals(BROADCAST_ACTION_RESTORE_FROM_API)) {
            // The whole intent is passed on, and subclasses read IS_RESTORE_AVAILABLE and
            // RESTORE_DATA themselves.
            processRestoredData(intent);
        }
    }

    /**
     * Callback method implemented by respective activities to handle the
     * fetched restore data.
     *
     * @param intent
     */
    protected abstract void processRestoredData(Intent intent);
}
