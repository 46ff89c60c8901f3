/*
 * Wraps the app's default SharedPreferences in static get and set pairs, with one private key
 * constant for each stored value. Reads fall back to false for flags, to anonymous for the
 * linked-account name and customer id, and to null for the module id and device id. Every write
 * goes through commit, which writes synchronously on the calling thread, and its boolean result is
 * ignored. AppUtils and SkyscapeAccountUtils read and write some of these values, so the key
 * strings must stay stable or the saved data is no longer found.
 */
package com.telbeza.skillshub.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {
	/**
	 * The key strings are what persist on disk, so renaming a constant is harmless but changing
	 * its string orphans the old value.
	 */
	private static final String PREF_SKULL = "pref_skull";
	private static final String PREF_INFO = "pref_info";
	private static final String PREF_SECTION_TITLE = "pref_section_title";
	private static final String PREF_SECTION_DETAIL_TITLE = "pref_section_detail_title";
	private static final String PREF_VIDEO = "pref_video";
	private static final String PREF_MENU = "pref_menu";
	private static final String PREF_CURRENT_MODULE_ID = "pref_current_module_id";
	private static final String PREF_DEVICE_ID = "pref_device_id";

	/** Skull tooltip */
	public static Boolean isSkullToolTipShown(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The false default means every tooltip counts as not yet shown on a fresh install or
		// after app data is cleared.
		return prefs.getBoolean(PREF_SKULL, false);
	}

	public static void markSkullToolTipShown(Context context,
			Boolean newTipShown) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Writes true whatever newTipShown holds, so once marked the tooltip stays marked until
		// app data is cleared.
		sp.edit().putBoolean(PREF_SKULL, true).commit();
	}

	/** Info tooltip */
	public static Boolean isInfoToolTipShown(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(PREF_INFO, false);
	}

	public static void markInfoToolTipShown(Context context,
			Boolean newTipShown) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PREF_INFO, true).commit();
	}

	/** Section title tooltip */
	public static Boolean isSectionTitleToolTipShown(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(PREF_SECTION_TITLE, false);
	}

	public static void markSectionTitleToolTipShown(Context context,
			Boolean newTipShown) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PREF_SECTION_TITLE, true).commit();
	}

	/** Section detail title tooltip */
	public static Boolean isSectionDetailTitleToolTipShown(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(PREF_SECTION_DETAIL_TITLE, false);
	}

	public static void markSectionDetailTitleToolTipShown(Context context,
			Boolean newTipShown) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PREF_SECTION_DETAIL_TITLE, true).commit();
	}

	/** Video tooltip */
	public static Boolean isVideoToolTipShown(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(PREF_VIDEO, false);
	}

	public static void markVideoToolTipShown(Context context,
			Boolean newTipShown) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PREF_VIDEO, true).commit();
	}

	/** Menu tooltip */
	public static Boolean isMenuToolTipShown(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(PREF_MENU, false);
	}

	public static void markMenuToolTipShown(Context context,
			Boolean newMenuTipShown) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PREF_MENU, true).commit();
	}

	/** Flag that stores whether the SML app is installed */
	private static final String PREF_SML_INSTALLED = "pref_sml_installed";

	/**
	 * Cached result of SkyscapeAccountUtils.isSMLAppInstalled as written by
	 * setSkyscapeAccountLinkingInfo, so it can be stale until that method runs again.
	 */
	public static Boolean isSMLAppInstalled(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(PREF_SML_INSTALLED, false);
	}

	public static void markSMLAppInstallStatus(Context context,
			Boolean newTipShown) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Unlike the tooltip markers, this stores the argument, so it can go back to false; the
		// Boolean is unboxed, so a null argument throws NullPointerException.
		sp.edit().putBoolean(PREF_SML_INSTALLED, newTipShown).commit();
	}

	/** Stores skyscape account user name */
	private static final String PREF_SKYSCAPE_USERNAME = "pref_skyscape_username";

	public static String getSkyscapeUserName(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The anonymous default matches the placeholder SkyscapeAccountUtils writes when no
		// account is linked, so an unset value and an unlinked account read the same.
		return prefs.getString(PREF_SKYSCAPE_USERNAME, "anonymous");
	}

	public static void setSkyscapeUserName(Context context, String username) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Overwrites the cached name directly; setSkyscapeAccountLinkingInfo also rewrites it on
		// each call.
		sp.edit().putString(PREF_SKYSCAPE_USERNAME, username).commit();
	}

	/** Stores skyscape account's customer id */
	private static final String PREF_SKYSCAPE_CUSTOMERID = "pref_skyscape_customerid";

	public static String getSkyscapeCustomerId(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString(PREF_SKYSCAPE_CUSTOMERID, "anonymous");
	}

	public static void setSkyscapeCustomerId(Context context,
			String skycapeCustomerId) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The customer id is kept alongside the username, and setSkyscapeAccountLinkingInfo resets
		// both together when no link is recorded.
		sp.edit().putString(PREF_SKYSCAPE_CUSTOMERID, skycapeCustomerId)
				.commit();
	}

	/** Stores current module id */
	public static String getCurrentModuleId(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Null means no module has been chosen yet, and callers must handle it.
		return prefs.getString(PREF_CURRENT_MODULE_ID, null);
	}

	public static void setCurrentModuleId(Context context, String moduleId) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_CURRENT_MODULE_ID, moduleId).commit();
	}

	private static final String PREF_SKYSCAPE_ACCOUNT_LINK = "pref_skyscape_account_link";

	public static Boolean isSkyscapeAccountLinked(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Read by setSkyscapeAccountLinkingInfo to decide whether the stored name and customer id
		// are kept or reset.
		return prefs.getBoolean(PREF_SKYSCAPE_ACCOUNT_LINK, false);
	}

	public static void markSkyscapeAccountLinkStatus(Context context,
			Boolean accountLinked) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PREF_SKYSCAPE_ACCOUNT_LINK, accountLinked)
				.commit();
	}

	/** Pref to mark if restore is in progress */
	private static final String PREF_RESTORE_PROGRESS = "pref_restore_progress";

	public static Boolean isRestoreInProgress(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Persists across process restarts, so a restore interrupted before markRestoreInProgress
		// stores false still reads true on the next launch.
		return prefs.getBoolean(PREF_RESTORE_PROGRESS, false);
	}

	public static void markRestoreInProgress(Context context,
			Boolean restoreInProgress) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The Boolean is unboxed for putBoolean, so a null argument throws NullPointerException.
		sp.edit().putBoolean(PREF_RESTORE_PROGRESS, restoreInProgress).commit();
	}

	/** Pref for stored device id for the current app install */
	public static String getSavedDeviceId(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Written and read by AppUtils.getDeviceId, and a non-null value here makes that method
		// skip every hardware lookup.
		return prefs.getString(PREF_DEVICE_ID, null);
	}

	public static void saveDeviceId(Context context, String deviceId) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_DEVICE_ID, deviceId).commit();
	}

	/** Pref for the product validation of the linked account, and the products it granted */
	private static final String PREF_PRODUCT_VALIDATED = "pref_product_validated";
	private static final String PREF_PRODUCTS = "pref_products";

	public static Boolean isProductValidated(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// False until setProductValidated stores true.
		return prefs.getBoolean(PREF_PRODUCT_VALIDATED, false);
	}

	public static void setProductValidated(Context context, Boolean productValidated) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Stored apart from the product set, so setting one does not change the other.
		sp.edit().putBoolean(PREF_PRODUCT_VALIDATED, productValidated).commit();
	}

	public static void setProducts(Context context, java.util.List<String> products) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The list is copied into a HashSet, so duplicates collapse and order is lost: [a, b, a]
		// is stored as {a, b}. A null list throws NullPointerException.
		sp.edit().putStringSet(PREF_PRODUCTS, new java.util.HashSet<String>(products)).commit();
	}
}
