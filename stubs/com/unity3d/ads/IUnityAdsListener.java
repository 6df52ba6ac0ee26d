/*
 * Stand-in for Unity Ads: an ad service that never has an ad ready, so the app runs on the JVM
 * and takes its own path for "no ad".
 */
package com.unity3d.ads;

/**
 * Told about the ads of the placements: ready, started, finished (with how) or failed.
 */
public interface IUnityAdsListener {

    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
