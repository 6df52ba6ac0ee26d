/*
 * Stand-in for Unity Ads: an ad service that never has an ad ready, so the app runs on the JVM
 * and takes its own path for "no ad".
 */
package com.unity3d.ads;

import android.app.Activity;

/**
 * The ad service. No ad is ever loaded: {@link #isReady(String)} is always false, and
 * {@link #show(Activity, String)} shows nothing and tells the listener from
 * {@link #initialize} that the placement finished with {@link FinishState#ERROR}.
 */
public class UnityAds {

    private static IUnityAdsListener listener;

    /** How a shown ad ended. */
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    /** Why the service failed. The stand-in reports none. */
    public enum UnityAdsError {
    }

    private UnityAds() {
    }

    /** Keeps the listener; nothing is loaded. */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        UnityAds.listener = listener;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
        if (listener != null) {
            listener.onUnityAdsFinish(placementId, FinishState.ERROR);
        }
    }
}
