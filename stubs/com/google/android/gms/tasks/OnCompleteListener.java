/*
 * Stand-in for Google Play services tasks: only what the app calls, so the app runs on the JVM.
 */
package com.google.android.gms.tasks;

/**
 * Told when a {@link Task} has finished, successfully or not.
 */
public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
