/*
 * Talks to a companion app identified by SML_APP_PACKAGE_NAME. It checks whether that app is
 * installed and new enough, opens its store page, and reads the logged-in account's customer id
 * and username from the content provider the app exposes. setSkyscapeAccountLinkingInfo ties this
 * to PrefUtils by caching the install state and resetting the stored account to anonymous when no
 * link is recorded.
 */
package com.telbeza.skillshub.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.telbeza.skillshub.R;

import java.util.HashMap;

public class SkyscapeAccountUtils {
	private static final String SML_APP_PACKAGE_NAME = "com.telbeza.android.ui";
	private static String AUTHORITY = "com.telbeza.android.ui.skyscapeaccountinfo";
	/**
	 * The provider URI is built from AUTHORITY, and the query asks only for the id, customer id
	 * and username columns listed in projection.
	 */
	private static final Uri CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/data");
	public static final String _ID = "_id";
	public static final String CUSTOMER_ID = "customerid";
	public static final String USER_NAME = "username";
	private static String[] projection = new String[] { _ID, CUSTOMER_ID,
			USER_NAME };

	/**
	 * Starts with both fields set to anonymous and replaces them only when the provider returns
	 * exactly one row. Zero rows, several rows, a null cursor or any exception during the query or
	 * reads leave the defaults, and the cursor is closed in finally on every path.
	 */
	public static HashMap<String, String> retrieveLoggedInUserInfo(
			Context context) {
		ContentResolver resolver = context.getContentResolver();
		HashMap<String, String> SkyscapeAccountInfo = new HashMap<String, String>();
		SkyscapeAccountInfo.put(CUSTOMER_ID, "anonymous");
		SkyscapeAccountInfo.put(USER_NAME, "anonymous");
		Cursor c = null;
		try {
			c = resolver.query(CONTENT_URI, projection, null, null, null);
			if (c != null && c.getCount() == 1) {
				// With a count of one, this loop body runs once.
				while (c.moveToNext()) {
					String customerId = c.getString(c
							.getColumnIndex(SkyscapeAccountUtils.CUSTOMER_ID));
					String userName = c.getString(c
							.getColumnIndex(SkyscapeAccountUtils.USER_NAME));
					SkyscapeAccountInfo.put(CUSTOMER_ID, customerId);
					SkyscapeAccountInfo.put(USER_NAME, userName);
				}
			}
		} catch (Exception e) {
			// Purposefully left empty
		} finally {
			if (c != null) c.close();
		}
		return SkyscapeAccountInfo;
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, and that is the only
	 * way this returns false.
	 */
	public static boolean isSMLAppInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(SML_APP_PACKAGE_NAME,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/*
	 * Update is required unless the installed SML version is newer than
	 * SML_APP_VERSION_CODE
	 */
	private static final int SML_APP_VERSION_CODE = 202003;

	public static boolean isSMLAppUpdateRequired(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean update_required = true;
		try {
			PackageInfo pinfo = pm.getPackageInfo(SML_APP_PACKAGE_NAME,
					PackageManager.GET_ACTIVITIES);
			// An installed versionCode of 202003 or lower, or a missing app, needs an update;
			// 202004 does not.
			if (pinfo.versionCode <= SML_APP_VERSION_CODE) {
				update_required = true;
			} else {
				update_required = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			update_required = true;
		}
		return update_required;
	}

	private static final String PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=";

	public static void redirectToSMLAppOnStore(Context context) {
		Uri uri = Uri.parse(PLAY_STORE_LINK + SML_APP_PACKAGE_NAME);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			// If no activity can open the view intent, a long toast reports the failure instead of
			// letting the exception escape.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getString(R.string.sml_app_launch_failure),
					Toast.LENGTH_LONG).show();
		}
	}

	public static String ACCOUNT_LINK_ACTION = "account_link_action";
	public static String VALUE_LINK = "Link";
	public static String VALUE_UNLINK = "Unlink";

	/**
	 * Refreshes the cached install flag, then rewrites the stored username and customer id. If the
	 * link flag is set, the saved values are read and written back unchanged; otherwise both
	 * become anonymous.
	 */
	public static void setSkyscapeAccountLinkingInfo(Context context) {
		Boolean SMLInstalled = SkyscapeAccountUtils.isSMLAppInstalled(context);
		// Mark skyscape app install status
		PrefUtils.markSMLAppInstallStatus(context, SMLInstalled);
		String userName = "anonymous";
		String customerId = "anonymous";
		if (PrefUtils.isSkyscapeAccountLinked(context)) {
			userName = PrefUtils.getSkyscapeUserName(context);
			customerId = PrefUtils.getSkyscapeCustomerId(context);
		}
		PrefUtils.setSkyscapeUserName(context, userName);
		PrefUtils.setSkyscapeCustomerId(context, customerId);
	}
}
