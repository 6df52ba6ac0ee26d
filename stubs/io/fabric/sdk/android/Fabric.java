/*
 * Stand-in for Fabric: log calls only, so the app runs on the JVM.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts the given kits. Nothing runs in the background: the kits are only named in the Android
 * log.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static Fabric with(Context context, Kit<?>... kits) {
        for (Kit<?> kit : kits) {
            Log.i(TAG, "Initializing " + kit.getClass().getName());
        }
        return new Fabric();
    }
}
