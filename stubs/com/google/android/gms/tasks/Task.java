/*
 * Stand-in for Google Play services tasks: only what the app calls, so the app runs on the JVM.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * The result of an operation that may finish later.
 */
public abstract class Task<TResult> {

    /** True once the operation has finished without failing. */
    public abstract boolean isSuccessful();

    /**
     * Calls the listener on the main thread once the operation has finished; if it has already
     * finished, the call is posted to the main thread at once.
     */
    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
