/*
 * Holds analytics event names and property keys as string constants. It also provides a helper
 * that copies a string-to-string map into a JSONObject, so callers can build a properties object
 * in one call.
 */
package com.telbeza.skillshub.analytics;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUtils {

	public static final String MENU_OPTION = "Menu Option";
	public static final String SMART_SEARCH = "Smart Search";
	public static final String LOGGED_IN_AS = "Logged IN as";
	public static final String TITLE_DISPLAY_NAME = "Title Display Name";
	public static final String TOPIC_DISPLAY_NAME = "Topic Display Name";
	public static final String Name_SIMPLE = "Name";

	/**
	 * Each value is the exact text used wherever the constant is referenced. Editing a value
	 * changes that text for every caller, while renaming a constant changes nothing at runtime.
	 */
	public static final String REMOVED_RESOURCE = "Removed resource";
	public static final String ADDED_RESOURCE = "Added resource";
	public static final String CHOSE_TO_PURCHASE = "Chose to Purchase (attempted to purchase)";
	public static final String BOOKMARKED_PAGE = "Bookmarked Page";
	public static final String REGISTERED_AS_NEW_USER = "Registered as New User (registered - Anonymous to Registered)";
	public static final String OPENED_MED_BEATS = "Opened MedBeats";
	public static final String LAUNCH_APPLICATION = "Launched Application";
	public static final String PAGES_BROWSED_ON_WEBSITE = "Pages browsed on website";
	public static final String ACCESSEED_PRODUCT_DETAILS = "Accesseed Product Details";
	public static final String BROWSED_TITLES = "Browsed titles";
	public static final String ACCESSED_STORE = "Accessed Store (opened catalog)";
	public static final String ACCEPTED_LICENSE_TERMS = "Accepted License Terms";
	public static final String OPENED_LOGIN_SCREEN = "Opened Login Screen";
	public static final String OPENED_REGISTER_SCREEN = "Opened Register Screen";
	public static final String VIEWED_LICENSE = "Viewed License";
	public static final String ACCESSED_FROM = "Accessed From";
	public static final String VIEWED_TOPIC = "Viewed Topic (Topic Opened)";
	public static final String ELASTIC_MENU_OPTION_SELECTED = "Elastic Menu Option Selected";
	public static final String OPENED_SETTINGS = "Opened Settings";
	public static final String USER_SIGNED_OUT="User Signed Out";
	public static final String NAME = "Name (Title Display Name)";
	
	//floating menu analytics events
	public static final String USED_FLOATING_MENU = "Used Floating Menu";
	public static final String USED_BOOKMARK = "Used Bookmark";
	public static final String USED_HISTORY = "Used History";
	public static final String USED_SMART_LINK = "Used SmartLink";
	
	// property
	public static final String PRODUCT_NAME = "Product Name";
	/**
	 * These are keys that go with event values, as opposed to the event names above.
	 */
	public static final String PRODUCT_ID = "Product Id";

	public static final String TITLE_DOCUMENT_ID = "Title Document Id";
	public static final String SEARCHED = "Searched (String only when tapped to open)";
	public static final String LOGIN_ID = "login Id";
	public static final String LAUNCH_URL = "launch URL";
	
	public static final String CLICK_TO_DOWNLOAD = "Clicktodownload";

	/**
	 * Copies each map entry into a new JSONObject under the same key; for example, a map holding
	 * "Product Id" to "42" yields a JSONObject of that single pair. An empty map yields an empty
	 * object, and a null map fails with a NullPointerException when entrySet is called.
	 */
	public static JSONObject createPropertiesForMixPanel(
			Map<String, String> propertyMap) {
		JSONObject mixpanelProperty = new JSONObject();
		try {
			Iterator<Map.Entry<String, String>> it = propertyMap.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				// Map keys are unique, so each key is put only once and no earlier value is
				// overwritten.
				mixpanelProperty.put(pairs.getKey(), pairs.getValue());
			}
		} catch (JSONException e) {
			// The failure is only printed. Entries added before it stay in the returned object and
			// the rest are skipped.
			e.printStackTrace();
		}
		return mixpanelProperty;
	}
}
