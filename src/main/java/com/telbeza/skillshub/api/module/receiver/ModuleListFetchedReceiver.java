package com.telbeza.skillshub.api.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Broadcast reeceiver fired when service fetches module list from server.
 *
 */
public abstract class ModuleListFetchedReceiver extends BroadcastReceiver {

    /**
     * Action name which this Broadcast Receiver registered to broadcast to
     * other entities.
     */
    public static final String BROADCAST_ACTION = "com.telbeza.skillshub.MODULE_LIST_FETCHED";

    /**
     * Intent data key for broadcasting module id (MODULE_ID)
     */
    public static final String MODULE_ID = "module_id";
    /**
     * Register this Receiver to receive broadcast. This Receiver can be register
     * for [Activity] as well as for [Service]
     *
     * @param context
     */
    public void registerListener(final Context context) {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION);
        // Each registration is tied to this instance and context. The matching unRegisterListener
        // must use the same context.
        context.registerReceiver(this, intentFilter);
    }

    /**
     * @param context
     */
    public void unRegisterListener(final Context context) {
        // This throws IllegalArgumentException when the instance is not registered, for example on
        // a second unregister.
        context.unregisterReceiver(this);
    }

    /**
     * Callback method implemented by respective activities to be notified
     * that the module list was fetched.
     */
    public abstract void modulelListFetched();

    /**
     * Broadcast Receiver method to receive broadcast from service
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // The intent and any MODULE_ID extra are ignored, so subscribers learn only that a fetch
        // finished. onReceive is final, so subclasses can react only through modulelListFetched.
        modulelListFetched();
    }
}
