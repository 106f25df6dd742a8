/*
 * Receives Firebase Cloud Messaging callbacks and passes them to the subscriber app's services,
 * but only when a subscriber configuration is cached. The payload of a data message goes to a
 * SubscriberAppSyncProcessor, tagged with an "FCM: " prefix. A refreshed registration token is
 * pushed first to AppService and then to SubscriberUserService. Any Throwable inside the try
 * blocks is reported to Crashlytics rather than propagated.
 */
package com.elvania.and.pml.sub.app.service;

import com.elvania.and.pml.common.gcm.SubscriberAppSyncProcessor;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.service.AppService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

public class iSpot4uFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // With no cached subscriber configuration there is nothing to sync against, so the
            // message is dropped.
            if (PMLAppCache.getSubscriberConfig(getApplicationContext()) == null) {
                return;
            }
            if (remoteMessage.getData().size() > 0) {
                Map<String, String> params = remoteMessage.getData();
                Iterator<String> itr = params.values().iterator();
                String requestText = "FCM: ";
                SubscriberAppSyncProcessor syncProcessor = new SubscriberAppSyncProcessor(getApplicationContext());
                // Only the first value the data map's iterator yields is processed, and any other
                // entries are ignored. The size check above guarantees that next() has an element.
                syncProcessor.processRequest(itr.next(), requestText);
            }
        } catch (Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(t);
        }
    }

    @Override
    public void onNewToken(String newRegKey) {
        // This configuration check sits outside the try block, so without a cached configuration
        // the new token is not passed to either service.
        if (PMLAppCache.getSubscriberConfig(getApplicationContext()) == null) {
            return;
        }
        try {
            AppService appService = new AppService(getApplicationContext());
            appService.updateAppRegKey(newRegKey);
            SubscriberUserService userService = new SubscriberUserService(getApplicationContext());
            userService.processUpdateAppRegKey(newRegKey);
        } catch (Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(t);
        }
    }
}
