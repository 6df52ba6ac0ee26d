/*
 * Stand-in for Crashlytics: log calls only, so the app runs on the JVM.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * The crash-reporting kit given to {@link io.fabric.sdk.android.Fabric#with}. Nothing is reported
 * anywhere: {@link #log(String)} writes the message to the Android log.
 */
public class Crashlytics extends Kit<Void> {

    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
