package com.telbeza.skillshub.api.module.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Class responsible for modifying and querying for module
 * sync timestamps.
 *
 */
public class ModulePreferences {

    /**
     * Sharedpreferences keys.
     */
    private static final String PREF_MODULE_SYNC_TIMESTAMP = "pref_module_sync_timestamp";

    /**
     * Module sync interval.
     */
    public static final int MODULE_SYNC_INTERVAL = 1800000;

    /**
     * API to get last synced timestamp.
     *
     * @param context
     * @return
     */
    public static Long getModuleSyncTimestamp(final Context context) {
        // Read last synced timestamp from Sharedpreferences
        SharedPreferences sp;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        // 0L is returned when nothing was stored, so before the first save any elapsed-time check
        // against this value sees the module as long overdue.
        return sp.getLong(PREF_MODULE_SYNC_TIMESTAMP, 0L);
    }

    /**
     * API to set module sync time.
     *
     * @param context
     * @param value
     */
    public static void setModuleSyncTimestamp(final Context context,
                                              final Long value) {
        // Save current timestamp to Sharedpreferences for future sync status
        // checks.
        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // commit() writes synchronously on the calling thread, and its boolean result is ignored.
        // A null value fails when it is unboxed for putLong.
        sp.edit().putLong(ModulePreferences.PREF_MODULE_SYNC_TIMESTAMP, value)
                .commit();
    }
}
