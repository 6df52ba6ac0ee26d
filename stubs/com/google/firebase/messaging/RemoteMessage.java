/*
 * Stand-in for Firebase Cloud Messaging: the message the app reads, so the app runs on the JVM.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * A received message, read from the extras it arrives with. Its notification part is the
 * {@code gcm.n.title} and {@code gcm.n.body} extras.
 */
public class RemoteMessage {

    private final Bundle bundle;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The notification part, or null if the message has none. */
    public Notification getNotification() {
        if (notification == null && (bundle.containsKey("gcm.n.title") || bundle.containsKey("gcm.n.body"))) {
            notification = new Notification(bundle.getString("gcm.n.title"), bundle.getString("gcm.n.body"));
        }
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
