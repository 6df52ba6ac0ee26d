/*
 * Stand-in for Firebase Cloud Messaging: the service the app extends, so the app runs on the JVM.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's messaging services. Nothing delivers messages or tokens on its own here: a
 * caller hands them in through {@link #onMessageReceived(RemoteMessage)} and
 * {@link #onNewToken(String)}, which do nothing unless overridden.
 */
public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
