// Stand-in for the Firebase Cloud Messaging class com.google.firebase.messaging.FirebaseMessagingService (not the real library).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain Service with the two hooks the app overrides. Nothing delivers messages to it: a test
 * or run calls onMessageReceived(new RemoteMessage(data)) or onNewToken(token) itself.
 */
public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
