package com.telbeza.skillshub.api.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Broadcast reeceiver fired when service completely process a module.
 *
 */
public abstract class ModuleProcessedReceiver extends BroadcastReceiver {

    /**
     * Action name which this Broadcast Receiver registered to broadcast to
     * other entities.
     */
    public static final String BROADCAST_ACTION = "com.telbeza.skillshub.MODULE_PROCESSED";

    /**
     * Intent data key for broadcasting module id (MODULE_ID)
     */
    public static final String MODULE_ID = "module_id";

    /**
     * Intent data key for broadcasting boolean value (MODULE_DOWNLOAD_SUCCESS)
     */
    public static final String MODULE_DOWNLOAD_SUCCESS = "module_download_success";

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
    public abstract void moduleProcessed(String moduleId, Boolean isDownloaded);

    /**
     * Broadcast Receiver method to receive broadcast from service
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Senders must attach extras: getExtras() returns null for an intent without any. A
        // missing MODULE_ID arrives as null. A missing MODULE_DOWNLOAD_SUCCESS reads as false and
        // is boxed, so isDownloaded is never null and absence looks like failure.
        moduleProcessed(intent.getExtras().getString(MODULE_ID),
                intent.getExtras().getBoolean(MODULE_DOWNLOAD_SUCCESS));
    }
}
