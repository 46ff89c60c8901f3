/*
 * Asks the system ConnectivityManager for the active network and reports whether it is connected.
 */
package com.telbeza.skillshub.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectionDetector {

	private Context mContext;

	public ConnectionDetector(Context context) {
		mContext = context;
	}

	public boolean isConnectedToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as not connected; a connected network
		// does not by itself prove that the internet is reachable.
		NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
