/*
 * Ad configuration is loaded by ConfigFetchTask, and the results land through ConfigFetchCallback,
 * which sets adNetwork and lastFetchTime and then calls initProvider to start Unity Ads with the
 * listener. Each requestAd either reports success at once for a user with a matching ad token, or
 * shows a rewarded or interstitial placement. The outcome reaches the caller later through
 * UnityAdsListener. Completed rewarded videos are counted in the "ConfigApp" preference
 * "watchedVideos", and once that count reaches the configured reward, the next request succeeds
 * without showing an ad and the count goes back to 0.
 */
package com.obtarex.masdedetv.provider;

import android.app.Activity;

import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.model.ads.AdNetwork;
import com.obtarex.masdedetv.model.ads.AdProvider;
import com.obtarex.masdedetv.model.ads.AdType;
import com.obtarex.masdedetv.prefs.PreferenceStore;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Date;
import java.util.Set;

/**
 * Singleton that picks and shows ads according to a remote config. The Activity from the latest
 * getInstance call is kept until the next call.
 */
public class AdManager {
    private static AdManager instance;
    /**
     * Read by ConfigFetchTask to obtain the provider, so it must be set before fetchAdConfig runs.
     */
    Activity activity;
    /**
     * Null until the first fetch callback; afterwards it is replaced on every completed fetch.
     */
    AdNetwork adNetwork;
    /**
     * Epoch milliseconds of when the fetch was started, not of when it ended; the callback sets
     * it.
     */
    Long lastFetchTime;
    private static final String TAG = "c";
    private UnityAdsListener listener;
    /**
     * Only the most recent listener passed to showAd gets results, so a new request redirects the
     * outcome of an ad that is still playing.
     */
    private ResultListener callback;
    /**
     * Cleared at the start of each rewarded show; only a COMPLETED "rewardedVideo" sets it.
     */
    private boolean rewardGranted = false;

    private AdManager(Activity activity) {
        this.activity = activity;
        fetchAdConfig();
    }

    /**
     * A missing preference counts as 0, so the first completion stores 1.
     */
    private void incrementWatchedVideos() {
        PreferenceStore configPrefs = PreferenceStore.getInstance(activity, "ConfigApp");
        int videos = configPrefs.getOrDefault("watchedVideos", 0) + 1;
        configPrefs.put("watchedVideos", videos);
    }

    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            if (callback != null) {
                callback.onError(new CustomException(s));
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // SKIPPED reports rewardGranted, which showRewarded cleared, so a skipped ad normally
            // reports false. COMPLETED reports true for both placements, but only "rewardedVideo"
            // is counted.
            switch (finishState) {
                case ERROR:
                    if (callback != null) {
                        callback.onError(new CustomException("Error en UnityAdsFinish"));
                    }
                    break;
                case SKIPPED:
                    if (callback != null) {
                        callback.onSuccess(rewardGranted);
                    }
                    break;
                case COMPLETED:
                    if (placementId.equals("rewardedVideo")) {
                        rewardGranted = true;
                        incrementWatchedVideos();
                    }
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                    break;
            }
        }

        @Override
        public void onUnityAdsReady(String s) {
        }

        @Override
        public void onUnityAdsStart(String s) {

        }
    }

    private void initUnityAds() {
        listener = new UnityAdsListener();
        // The last argument false turns off Unity test mode.
        UnityAds.initialize(activity, "YOUR_UNITY_GAME_ID", listener,false);
    }

    private void fetchAdConfig() {
        Date now = new Date();
        boolean fetchConfig = false;
        // Refresh the configuration when it is missing or older than an hour
        if (lastFetchTime == null || lastFetchTime <= 0 || (now.getTime() - lastFetchTime >= 1000 * 60 * 60) || adNetwork == null) {
            // lastFetchTime is set only when the callback runs, so calls made while a fetch is
            // still running start another one. Example: last fetch at 10:00 and a call at 10:59
            // gives 59 min < 60, so there is no fetch; a call at 11:00 fetches.
            fetchConfig = true;
        }
        // Non-release builds fetch on every call, whatever the age of the config.
        if (!AppUtils.isReleaseBuild(activity)) {
            fetchConfig = true;
        }
        if (fetchConfig) {
            new ConfigFetchTask(this, now).execute();
        }
    }

    private void resetWatchedVideos() {
        PreferenceStore configPrefs = PreferenceStore.getInstance(activity, "ConfigApp");
        configPrefs.put("watchedVideos", 0);
    }

    /**
     * Non-release builds overwrite the fetched config with UNITY/REWARDED. In release builds UNITY
     * is the fallback when there is no config or it names no provider.
     */
    private AdProvider getAdProvider() {
        if (!AppUtils.isReleaseBuild(activity)) {
            if (adNetwork == null) {
                adNetwork = new AdNetwork();
            }
            adNetwork.setAdProvider(AdProvider.UNITY);
            adNetwork.setAdType(AdType.REWARDED);
        }
        return adNetwork != null && adNetwork.getAdProvider() != null ? adNetwork.getAdProvider() : AdProvider.UNITY;
    }

    /**
     * Same override as getAdProvider; REWARDED is the fallback type.
     */
    private AdType getAdType() {
        if (!AppUtils.isReleaseBuild(activity)) {
            if (adNetwork == null) {
                adNetwork = new AdNetwork();
            }
            adNetwork.setAdProvider(AdProvider.UNITY);
            adNetwork.setAdType(AdType.REWARDED);
        }
        return adNetwork != null && adNetwork.getAdType() != null ? adNetwork.getAdType() : AdType.REWARDED;
    }

    private Integer getWatchedVideos() {
        PreferenceStore configPrefs = PreferenceStore.getInstance(activity, "ConfigApp");
        return configPrefs.getOrDefault("watchedVideos", 0);
    }

    private void showAd(ResultListener callback) {
        // Stored before showing so the listener can report to it; a BANNER type reaches default
        // and the callback is never called.
        this.callback = callback;
        switch (getAdType()) {
            case REWARDED:
                showRewarded(callback);
                break;
            case INTERSTICIAL:
                showInterstitial(callback);
                break;
            default:
                break;
        }
    }

    /**
     * Later calls return the first instance with their Activity, and refresh a config that is due.
     */
    public static AdManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new AdManager(activity);
        } else {
            instance.activity = activity;
            instance.fetchAdConfig();
        }
        return instance;
    }


    private void showInterstitial(ResultListener callback) {
        // When the placement is not ready, the error is reported at once and nothing waits for it
        // to load.
        if (UnityAds.isReady("video")) {
            UnityAds.show(activity, "video");
        } else if (callback != null) {
            callback.onError(new CustomException("Intersticial is not ready."));
        }
    }

    private void showRewarded(ResultListener callback) {
        // Reset first so a SKIPPED finish of this ad reports false.
        rewardGranted = false;
        if (UnityAds.isReady("rewardedVideo")) {
            // After enough watched videos the reward is granted without showing an ad
            if (adNetwork.getReward() != 0 && getWatchedVideos() >= adNetwork.getReward()) {
                // Example: reward 3 and watchedVideos 3 resets the counter to 0 and reports
                // success with no ad; with watchedVideos at 2, the ad plays. This check is made
                // only when the rewarded placement is ready.
                resetWatchedVideos();
                if (callback != null) {
                    callback.onSuccess(true);
                }
            } else {
                UnityAds.show(activity, "rewardedVideo");
            }
        } else if (callback != null) {
            callback.onError(new CustomException("Rewarded is not ready"));
        }
    }

    /**
     * Called after every config fetch; providers other than UNITY are not initialized.
     */
    public void initProvider() {
        switch (getAdProvider()) {
            case UNITY:
                initUnityAds();
                break;
            default:
                break;
        }
    }

    /**
     * A stored "user" that AppUtils.containsDecrypted finds in the "token-ads" set skips ads with
     * immediate success. Stored values of other types make the casts throw ClassCastException, and
     * providers other than UNITY never call the callback.
     */
    public void requestAd(ResultListener callback) {
        PreferenceStore tokensStore = PreferenceStore.getInstance(activity, "ConfigApp");
        String user = (String) tokensStore.get("user");
        Set<String> tokens = (Set<String>) tokensStore.get("token-ads");
        if (user != null && !user.isEmpty() && tokens != null && !tokens.isEmpty() && AppUtils.containsDecrypted(tokens, user)) {
            if (callback != null) {
                callback.onSuccess(true);
            }
        } else {
            switch (getAdProvider()) {
                case UNITY:
                    showAd(callback);
                    break;
                default:
                    break;
            }
        }
    }
}
