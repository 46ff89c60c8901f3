package com.telbeza.skillshub.api.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Broadcast reeceiver fired when service detects any module modification.
 *
 */
public abstract class ModuleUpdateReceiver extends BroadcastReceiver {

    /**
     * Action name which this Broadcast Receiver registered to broadcast to
     * other entities.
     */
    public static final String BROADCAST_ACTION = "com.telbeza.skillshub.MODULE_UPDATED";

    /**
     * Intent data key for broadcasting module id (MODULE_ID)
     */
    public static final String MODULE_ID = "module_id";

    /**
     * Intent data key for broadcasting last change time stamp (TIMESTAMP)
     */
    public static final String TIMESTAMP = "timestamp";

    /**
     * Register this Receiver to receive broadcast. This Receiver can be register
     * for [Activity] as well as for [Service]
     *
     * @param context
     */
    public void registerListener(final Context context) {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION);
        context.registerReceiver(this, intentFilter);
    }

    /**
     * @param context
     */
    public void unRegisterListener(final Context context) {
        // This throws IllegalArgumentException if this instance was not registered on this
        // context.
        context.unregisterReceiver(this);
    }

    /**
     * Callback method implemented by respective activities to retrieve
     * moduleId.
     *
     * @param moduleId
     */
    public abstract void moduleContentChanged(String moduleId, Long updatedTimestamp);

    /**
     * Broadcast Receiver method to receive broadcast from service
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Senders must attach extras, because getExtras() is null when there are none. A missing
        // TIMESTAMP reads as 0L and is boxed, so updatedTimestamp is never null and "no timestamp"
        // cannot be told apart from zero. A missing MODULE_ID arrives as null.
        moduleContentChanged(intent.getExtras().getString(MODULE_ID), intent
                .getExtras().getLong(TIMESTAMP));
    }
}
