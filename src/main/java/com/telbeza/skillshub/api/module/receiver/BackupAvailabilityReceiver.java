package com.telbeza.skillshub.api.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Broadcast reeceiver fired when backup service returns backup availability
 * information for a module.
 *
 */
public abstract class BackupAvailabilityReceiver extends BroadcastReceiver {

    /**
     * Action name which will be fired by
     * it to other entities.
     */
    public static final String BROADCAST_ACTION = "com.telbeza.skillshub.backup_availability_checked";

    /**
     * Intent data key for broadcasting boolean value (IS_BACKUP_AVAILABLE)
     */
    public static final String IS_BACKUP_AVAILABLE = "is_backup_available";

    /**
     * Register this Receiver to receive broadcast. This Receiver can be register
     * for [Activity] as well as for [Service]
     *
     * @param context
     */
    public void registerListener(final Context context) {
        // The filter matches only BROADCAST_ACTION. onReceive is left to subclasses and does not
        // check the action itself, so anything added to this filter reaches them unchanged.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION);
        context.registerReceiver(this, intentFilter);
    }

    /**
     * @param context
     */
    public void unRegisterListener(final Context context) {
        // Android throws IllegalArgumentException if this instance is not registered with the
        // given context, so pair each call with one earlier registerListener on the same context.
        context.unregisterReceiver(this);
    }

    /**
     * Callback method implemented by respective activities to handle the
     * backup availability broadcast.
     *
     * @param context
     * @param intent
     */
    @Override
    public abstract void onReceive(Context context, Intent intent);
}
