package com.telbeza.skillshub.api.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Broadcast reeceiver fired when restore data has been saved.
 *
 */
public abstract class RestoreDataSaveReceiver extends BroadcastReceiver {

    /**
     * Action name which will be fired by
     * it to other entities.
     */
    public static final String BROADCAST_ACTION_RESTORE_SAVE = "com.telbeza.skillshub.restore_save";

    /**
     * Intent data key for broadcasting boolean value (IS_RESTORE_DATA_SAVED)
     */
    public static final String IS_RESTORE_DATA_SAVED = "is_restore_data_saved";

    /**
     * Register this Receiver to receive broadcast. This Receiver can be register
     * for [Activity] as well as for [Service]
     *
     * @param context
     */
    public void registerListener(final Context context) {
        // Only BROADCAST_ACTION_RESTORE_SAVE is matched, so the action check in onReceive always
        // passes for broadcasts delivered through this registration.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION_RESTORE_SAVE);
        context.registerReceiver(this, intentFilter);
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
        // Registration already filters to this action, so this check only guards direct calls or
        // overriding subclasses. An intent with a null action would throw here.
        if (intent.getAction().equals(BROADCAST_ACTION_RESTORE_SAVE)) {
            // Subclasses get the raw intent and read IS_RESTORE_DATA_SAVED themselves, including
            // the case where it is absent.
            updateRestoreProgress(intent);
        }
    }

    /**
     * Callback method implemented by respective activities to update the
     * restore progress.
     *
     * @param intent
     */
    protected abstract void updateRestoreProgress(Intent intent);

}
