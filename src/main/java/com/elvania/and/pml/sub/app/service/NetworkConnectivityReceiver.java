/*
 * Responds to connectivity broadcasts, but only while a subscriber is logged in. It reads the
 * active network, and if the XMPP connection service is running it sends a NETWORK_STATUS_CHANGED
 * intent to this app's service with change and connection flags. Otherwise it restarts that
 * service and sends a bringOffline intent. The static last network name is shared with
 * setLastActiveNetworkName, which seeds it so that the next broadcast on the same network type is
 * not reported as a change.
 */
package com.elvania.and.pml.sub.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.service.AndroidServiceManager;

public class NetworkConnectivityReceiver extends BroadcastReceiver {
	
	/**
	 * Static, so it is shared by every receiver instance in the process; it starts as null, so the
	 * first non-null type name counts as a change.
	 */
	private static String lastActiveNetworkName = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			ConnectivityManager conMgr =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr != null) {
				boolean loggedIn = PMLAppCache.isSubscriberLoggedIn(context);
				if (loggedIn) {
					AndroidServiceManager asm = new AndroidServiceManager(context);
					NetworkInfo network = conMgr.getActiveNetworkInfo();
					if (network != null && asm.xmppConnectionService_running()) {
						String networkName = network.getTypeName();
						boolean networkChanged  = false;
						boolean connectedOrConnecting = network.isConnectedOrConnecting();
						boolean connected  = network.isConnected();
						// For example, with "WIFI" stored and "MOBILE" now active, networkChanged
						// is true and "MOBILE" is stored, and a later "MOBILE" broadcast sends
						// false.
						if (!networkName.equals(lastActiveNetworkName)) {
							lastActiveNetworkName = networkName;
							networkChanged = true;
						}
						Intent svcIntent = new Intent("ispot4u.action.NETWORK_STATUS_CHANGED");
						// Limits delivery to a service in this app's own package.
						svcIntent.setPackage(context.getPackageName());
						svcIntent.putExtra("networkChanged", networkChanged);
						svcIntent.putExtra("connectedOrConnecting", connectedOrConnecting);
						svcIntent.putExtra("connected", connected);
						context.startService(svcIntent);
					}else if (network != null && !asm.xmppConnectionService_running()) {
						asm.xmppConnectionService_stop();
						asm.xmppConnectionService_start();
						Intent svcIntent = new Intent("ispot4u.action.NETWORK_STATUS_CHANGED");
						svcIntent.setPackage(context.getPackageName());
						svcIntent.putExtra("bringOffline", true);
						context.startService(svcIntent);
					}
					// Checked on every broadcast while logged in, even when no network is active.
					if (!asm.emergencyDetectionService_running())
						asm.emergencyDetectionService_start();
				}
			}
		} catch (Throwable th) {
			// Any failure, Errors included, is logged and swallowed, so one bad broadcast does not
			// crash the app.
			Log.e("NetworkConnectivityReceiver", "Failed to handle connectivity change", th);
		}
	}
	
	
	/**
	 * Records the current network type without notifying any service; with no active network the
	 * previous name is kept.
	 */
	public static void setLastActiveNetworkName(Context ctx) {
		ConnectivityManager conMgr =  (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conMgr.getActiveNetworkInfo();
		if (network!=null) 
			lastActiveNetworkName  = network.getTypeName();
	}

}
