/*
 * Returns a device identifier that is worked out once and then cached in preferences through
 * PrefUtils. The first call tries the telephony device id, then the Wi-Fi MAC address, then
 * ANDROID_ID, and saves whichever it got. Later calls return the saved value without touching any
 * system service.
 */
package com.telbeza.skillshub.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AppUtils {
	public static String getDeviceId(Context mContext){
		String deviceId = null;
		
		// Check the preference for a pre-existing device id
		deviceId = PrefUtils.getSavedDeviceId(mContext);
		
		if(deviceId == null){
			TelephonyManager tManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE); 
	        if(tManager != null){
	        	String tmDevice = tManager.getDeviceId();
	        	// Each hardware source is read twice and accepted only if both reads match, the
	        	// value is non-empty and it does not start with ten zeros.
	        	String tmDevice2 = tManager.getDeviceId();
	        	
	        	// Devices with no phone radio skip the telephony value, even when a string was
	        	// returned.
	        	if(tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){
	        		if(tmDevice != null && tmDevice.length() != 0 && !tmDevice.startsWith("0000000000") && tmDevice.equals(tmDevice2))
	        			deviceId = tmDevice;    
	        	}
	        }
	        
	        if(deviceId == null){
		        	WifiManager wifiMgr = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		        	boolean wipeState = false; // wifi adapter state
		        	WifiInfo wifiInfo = null;
		        	
		        	if(wifiMgr != null){
		        		wipeState = wifiMgr.isWifiEnabled();
		        		// Wi-Fi is switched on if it was off so the MAC can be read, and wipeState
		        		// keeps the earlier state so the adapter is switched back off afterwards.
		        		if(!wipeState) {
		        			wifiMgr.setWifiEnabled(true);
		        		}
		        		
		        		wifiInfo = ( wifiMgr == null ) ? null : wifiMgr.getConnectionInfo();
		        	}
		        	
		        	if ( wifiInfo != null ) {
		        		String macAddr = wifiInfo.getMacAddress();
		        		String macAddr2 = wifiInfo.getMacAddress();
		        		
		        		if ( macAddr != null && macAddr.length() != 0 && !macAddr.startsWith("0000000000") && macAddr.equals(macAddr2))
		        			deviceId = macAddr; 
		        	}
		        	
		        	if(!wipeState && wifiMgr != null) {
	        			wifiMgr.setWifiEnabled(wipeState);
	        		}
	        }
							
			if(deviceId == null){
				deviceId =Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID); 
			}
			PrefUtils.saveDeviceId(mContext, deviceId);
		}
		return deviceId;
	}
}
