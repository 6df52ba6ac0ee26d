/*
 * Stand-in for Firebase Instance ID: a local token, so the app runs on the JVM.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The messaging token of this app instance. There is no server: the token is made on this
 * device the first time it is asked for and stays the same until the process ends.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
