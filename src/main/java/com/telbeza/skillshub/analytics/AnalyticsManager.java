package com.telbeza.skillshub.analytics;

import android.content.Context;
import android.os.Build;

import com.telbeza.skillshub.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

/**
 * Process-wide singleton wrapping a single static MixpanelAPI instance shared by all callers.
 */
public class AnalyticsManager {

	private static final String TAG = AnalyticsManager.class.getSimpleName();
	private static AnalyticsManager analyticsManager = null;
	
	private static MixpanelAPI mMixpanel;
	private static int mixPanelInitilized = 0;			
	
	public synchronized static AnalyticsManager getInstance(Context mContext) {
		
		// Below Ice Cream Sandwich Mixpanel is never initialised, and getInstance still returns a
		// manager.
		if (hasIceCreamSandwich() && mMixpanel == null) {
			initMixPanelTool(mContext);
		}
		
		if (analyticsManager == null) {
			analyticsManager = new AnalyticsManager();
		}
		return analyticsManager;
	}
	private static void initMixPanelTool(Context mContext) {
		if (mMixpanel == null) {

			// Mix Panel initialize
			mMixpanel = MixpanelAPI.getInstance(mContext, mContext
					.getText(R.string.mixpanel_token).toString());
		}
	}
	public static boolean hasIceCreamSandwich() {
		// Can use static final constants like HONEYCOMB, declared in later
		// versions
		// of the OS since they are inlined at compile time. This is guaranteed
		// behavior.
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	/**
	 * Requires getInstance to have initialised Mixpanel on API 14 or higher; otherwise mMixpanel
	 * is null and this call throws.
	 */
	public void trackEventWithProperties(String event_key ,JSONObject mixpanel_properties){
		mMixpanel.track(event_key , mixpanel_properties);
	}
	public void trackEvent(String event_key ){
		mMixpanel.track(event_key);
	}

}
