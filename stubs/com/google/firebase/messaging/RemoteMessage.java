// Stand-in for the Firebase Cloud Messaging class com.google.firebase.messaging.RemoteMessage (not the real library).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A data message: its key/value pairs, in the order given. */
public class RemoteMessage {

	private final Map<String, String> data;

	public RemoteMessage(Map<String, String> data) {
		this.data = Collections.unmodifiableMap(new LinkedHashMap<String, String>(data));
	}

	public Map<String, String> getData() {
		return data;
	}
}
